/*
 * Builds the check-code request: the caller sets the session id and the typed code, the native
 * packData encodes them under CMD_ID, and unpackData reads nothing and returns 0.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * Sends the check code typed by the user for a session.
 */
public class MiscReqGetRequest implements ItfPacker {
	public static final int CMD_ID = 16777523;
	private String sessionId_;
	private String checkCode_;

	public String getSessionId() {
		return sessionId_;
	}
	public void setSessionId(String sessionId) {
		sessionId_ = sessionId;
	}
	public String getCheckCode() {
		return checkCode_;
	}
	public void setCheckCode(String checkCode) {
		checkCode_ = checkCode;
	}

	@Override
	public native byte[] packData();

	@Override
	public int unpackData(byte[] buf) {
		return 0;
	}
}
