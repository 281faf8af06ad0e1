package com.alibaba.mobileim.gingko.model.settings;

/**
 * The user's message setting for one tribe: flag is how its messages are received, atFlag whether
 * @ messages are.
 */
public class YWTribeSettingsModel {

	private long tribeId;
	private int flag;
	private int atFlag;

	public YWTribeSettingsModel(long tribeId, int flag, int atFlag) {
		this.tribeId = tribeId;
		this.flag = flag;
		this.atFlag = atFlag;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setAtFlag(int atFlag) {
		this.atFlag = atFlag;
	}
}
