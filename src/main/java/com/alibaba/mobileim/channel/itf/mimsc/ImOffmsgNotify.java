/*
 * Carries a count and a size in bytes that the native unpackData fills from a received buffer;
 * packData returns null, so nothing is encoded.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

@Deprecated
public class ImOffmsgNotify implements ItfPacker {
	private int count_;
	private int size_;
	
	public int getCount() {
		return count_;
	}
	public void setCount(int count) {
		count_ = count;
	}
	public int getSize() {
		return size_;
	}
	public void setSize(int sizeBytes){
		size_ = sizeBytes;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);

}
