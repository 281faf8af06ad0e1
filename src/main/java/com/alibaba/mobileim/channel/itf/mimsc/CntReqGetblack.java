/*
 * Builds the request for black-list entries: the caller sets timestamp, count and flag, and the
 * native packData encodes them under CMD_ID.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * Asks for the black list changed since timestamp.
 */
public class CntReqGetblack implements ItfPacker {
	public static final int CMD_ID = 33554441;
	private int timestamp_;
	private int count_;
	private int flag_;

	public int getTimestamp() {
		return timestamp_;
	}
	public void setTimestamp(int timestamp) {
		timestamp_ = timestamp;
	}
	public int getCount() {
		return count_;
	}
	public void setCount(int count) {
		count_ = count;
	}
	public int getFlag() {
		return flag_;
	}
	public void setFlag(int flag) {
		flag_ = flag;
	}

	@Override
	public native byte[] packData();

	@Override
	public int unpackData(byte[] buf) {
		// Only sent, never received, so unpacking reads nothing and returns 0.
		return 0;
	}
}
