package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * The acknowledgement of a received message: its kind, its body and whether it was taken.
 */
public class MsgAck implements ItfPacker {
	private byte type_;
	private byte[] message_;
	private byte ackResult_;

	public byte getType() {
		return type_;
	}
	public void setType(byte type) {
		type_ = type;
	}
	public byte[] getMessage() {
		return message_;
	}
	public void setMessage(byte[] message) {
		message_ = message;
	}
	public byte getAckResult() {
		return ackResult_;
	}
	public void setAckResult(byte ackResult) {
		ackResult_ = ackResult;
	}

	@Override
	public native byte[] packData();

	@Override
	public int unpackData(byte[] buf) {
		return 0;
	}
}
