package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * A system notice carried in a message; type 1 is an order status change in JSON.
 */
public class NotifyMessage implements ItfPacker {
	private int type_;
	private String message_;

	public int getType() {
		return type_;
	}
	public void setType(int type) {
		type_ = type;
	}
	public String getMessage() {
		return message_;
	}
	public void setMessage(String message) {
		message_ = message;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
