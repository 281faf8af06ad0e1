package com.alibaba.mobileim.gingko.model.robot.push;

/**
 * One push channel of a bot: its name, whether it is on ("true"), and the action that switches it.
 */
public class Result {

	private String displayName;
	private String status;
	private String protocol;

	public String getDisplayName() {
		return displayName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProtocol() {
		return protocol;
	}
}
