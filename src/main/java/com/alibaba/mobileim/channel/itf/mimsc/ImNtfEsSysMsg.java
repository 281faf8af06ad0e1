/*
 * Decodes this pushed notice: the native unpackData sets the type and the key-value map, and
 * packData returns null because it is only received.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import java.util.Map;

/**
 * A pushed e-service system message: its type and key-value pairs.
 */
public class ImNtfEsSysMsg implements ItfPacker {
	public static final int CMD_ID = 0x01020104;
	private int type_;
	/**
	 * The getter returns this map itself, not a copy.
	 */
	private Map<String, String> info_;

	public int getType() {
		return type_;
	}
	public void setType(int type) {
		type_ = type;
	}
	public Map<String, String> getInfo() {
		return info_;
	}
	public void setInfo(Map<String, String> info) {
		info_ = info;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
