/*
 * Decodes the answer to adding a black-list entry: the native unpackData fills the return code,
 * the affected black id and a timestamp, and packData returns null because the client only
 * receives this command.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * The answer to putting a user on the black list.
 */
public class CntRspAddblack implements ItfPacker {
	public static final int CMD_ID = 33619975;
	private int retcode_;
	private String blackId_;
	/**
	 * Stays 0 until unpackData or setTimestamp assigns it.
	 */
	private int timestamp_;

	public int getRetcode() {
		return retcode_;
	}
	public void setRetcode(int retcode) {
		retcode_ = retcode;
	}
	public String getBlackId() {
		return blackId_;
	}
	public void setBlackId(String blackId) {
		blackId_ = blackId;
	}
	public int getTimestamp() {
		return timestamp_;
	}
	public void setTimestamp(int timestamp) {
		timestamp_ = timestamp;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
