package com.alibaba.mobileim.gingko.model.robot.subscribe;

/**
 * The user's subscription to one bot; status is "true" when subscribed.
 */
public class Result {

	private String botNick;
	private String status;

	public String getBotNick() {
		return botNick;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
