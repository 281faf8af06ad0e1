/*
 * Request whose last-time and count fields are serialized by the native packData, so set both
 * before packing or they go out as 0; unpackData reads nothing and always returns 0.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

@Deprecated  
public class ImReqDelofflinemsg implements ItfPacker{
	public static final int CMD_ID = 16777247;
	private int lastTime_;
	private int count_;
	
	public int getLastTime() {
		return lastTime_;
	}
	public void setLastTime(int lastTime) {
		lastTime_ = lastTime;
	}
	public int getCount() {
		return count_;
	}
	public void setCount(int count) {
		count_ = count;
	}

	@Override
	public native byte[] packData();

	@Override
	public int unpackData(byte[] buf) {
		return 0;
	}
}
