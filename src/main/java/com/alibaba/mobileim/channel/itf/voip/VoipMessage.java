package com.alibaba.mobileim.channel.itf.voip;

/**
 * A notice of the server about a call (type "precall": a call is coming; "voipgreeting"), valid
 * until its expire time, in seconds of server time.
 */
public class VoipMessage {
	private final String type;
	private final long expireTime;

	public VoipMessage(String type, long expireTime) {
		this.type = type;
		this.expireTime = expireTime;
	}

	public String getType() {
		return type;
	}

	/** whether the notice still holds at now, in seconds */
	public boolean isValid(long now) {
		return now <= expireTime;
	}
}
