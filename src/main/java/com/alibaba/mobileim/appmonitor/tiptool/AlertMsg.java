package com.alibaba.mobileim.appmonitor.tiptool;

import java.io.Serializable;

/**
 * One alert of the monitor: when and how severe (an android.util.Log level), the tab it belongs
 * to (alertId and name), its text and detail lines.
 */
public class AlertMsg implements Serializable {
	public long time;
	public int level;
	private int alertId;
	private String name;
	private String avatar;
	private String msgContent;
	private String[] detailArray;

	public int getAlertId() {
		return alertId;
	}

	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setDetailArray(String[] detailArray) {
		this.detailArray = detailArray;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
