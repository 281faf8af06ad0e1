/*
 * Decodes a pushed configuration notice of CMD_ID: the native unpackData stores its JSON text in
 * data, and packData returns null because it is only received.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * Pushed client configuration, as JSON.
 */
public class ImNtfConfig implements ItfPacker {
	public static final int CMD_ID = 16908384;
	private String data_;

	public String getData() {
		return data_;
	}
	public void setData(String data) {
		data_ = data;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
