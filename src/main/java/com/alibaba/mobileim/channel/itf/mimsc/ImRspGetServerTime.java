/*
 * Decodes the server-time reply: the native unpackData sets the return code and the time as a
 * long, and packData returns null because this type is only received.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * The server time, in milliseconds.
 */
public class ImRspGetServerTime implements ItfPacker {
	public static final int CMD_ID = 16842787;
	private int retcode_;
	/**
	 * Stays 0 until unpacked or set.
	 */
	private long serverTime_;

	public int getRetcode() {
		return retcode_;
	}
	public void setRetcode(int retcode) {
		retcode_ = retcode;
	}
	public long getServerTime() {
		return serverTime_;
	}
	public void setServerTime(long serverTime) {
		serverTime_ = serverTime;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
