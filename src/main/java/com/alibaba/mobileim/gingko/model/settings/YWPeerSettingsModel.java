package com.alibaba.mobileim.gingko.model.settings;

/**
 * The user's message setting for one peer; flag is how that peer's messages are received.
 */
public class YWPeerSettingsModel {

	private String appKey;
	private String userId;
	private int flag;

	public YWPeerSettingsModel(String appKey, String userId, int flag) {
		this.appKey = appKey;
		this.userId = userId;
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
}
