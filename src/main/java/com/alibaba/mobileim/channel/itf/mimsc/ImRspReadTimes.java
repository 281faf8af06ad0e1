/*
 * Decodes the read-state reply: the native unpackData sets the return code and a list of ReadTimes
 * records, and packData returns null. The list is handed out as is, not copied.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import java.util.ArrayList;

/**
 * How far each contact has read.
 */
public class ImRspReadTimes implements ItfPacker {
	private int retcode_;
	private ArrayList<ReadTimes> readTimesList_;

	public int getRetcode() {
		return retcode_;
	}
	public void setRetcode(int retcode) {
		retcode_ = retcode;
	}
	public ArrayList<ReadTimes> getReadTimesList() {
		return readTimesList_;
	}
	public void setReadTimesList(ArrayList<ReadTimes> readTimesList) {
		readTimesList_ = readTimesList;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
