/*
 * Holds a decoded answer to a check code: the native unpackData fills the return code and session
 * id from received bytes, and packData returns null because this type is only read.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * The result of a check code: a new session id.
 */
public class AuthCodeRsp implements ItfPacker {
	private int retcode_;
	private String sessionId_;

	public int getRetcode() {
		return retcode_;
	}
	public void setRetcode(int retcode) {
		retcode_ = retcode;
	}
	public String getSessionId() {
		return sessionId_;
	}
	public void setSessionId(String sessionId) {
		sessionId_ = sessionId;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
