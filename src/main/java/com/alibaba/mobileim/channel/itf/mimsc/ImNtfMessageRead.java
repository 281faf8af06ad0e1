/*
 * Decodes the read notice: the native unpackData fills one ReadTimes record, which the getter
 * returns as is; packData returns null because this type is only received.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * Pushed when the other side read messages.
 */
public class ImNtfMessageRead implements ItfPacker {
	public static final int CMD_ID = 0x01020105;
	private ReadTimes readTimes_;

	public ReadTimes getReadTimes() {
		return readTimes_;
	}
	public void setReadTimes(ReadTimes readTimes) {
		readTimes_ = readTimes;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
