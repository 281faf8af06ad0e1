/*
 * Holds one message record: a sender id, a one-byte type, a raw byte payload, a send time and a
 * message id, each behind a plain getter and setter.
 */
package com.alibaba.mobileim.itfpack.MpcsstrcPacker;

public class MpcsMessage {

	private String fromId_;
	private byte type_;
	/**
	 * The getter and setter hand over the same array reference, so edits through either side show
	 * in the record.
	 */
	private byte[] message_;
	private long sendTime_;
	/**
	 * Starts at 0, so a record whose id was never set reads back as 0.
	 */
	private long msgId_ = 0;		//消息id
	
	public String getFromId() {
		return fromId_;
	}
	public void setFromId(String imId) {
		this.fromId_ = imId;
	}
	public byte getType() {
		return type_;
	}
	public void setType(byte type) {
		this.type_ = type;
	}
	public byte[] getMessage() {
		return message_;
	}
	public void setMessage(byte[] message) {
		this.message_ = message;
	}
	public long getSendTime() {
		return sendTime_;
	}
	public void setSendTime(long sendTime) {
		this.sendTime_ = sendTime;
	}
	public long getMsgId() {
		return msgId_;
	}
	public void setMsgId(long msgId) {
		this.msgId_ = msgId;
	}
	
}
