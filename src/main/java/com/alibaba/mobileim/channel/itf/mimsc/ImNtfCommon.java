package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * A pushed notice named by its operation (message_filter, message_security, need_auth_check) with JSON data.
 */
public class ImNtfCommon implements ItfPacker {
	public static final int CMD_ID = 0x01020102;
	private String operation_;
	private String data_;

	public String getOperation() {
		return operation_;
	}
	public void setOperation(String operation) {
		operation_ = operation;
	}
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
