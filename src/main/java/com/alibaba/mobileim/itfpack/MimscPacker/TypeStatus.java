package com.alibaba.mobileim.itfpack.MimscPacker;

/**
 * Wraps a single type byte with no range check.
 */
public class TypeStatus {
	private byte type_;

	public byte getType() {
		return type_;
	}

	public void setType(byte type) {
		this.type_ = type;
	}
	
}
