/*
 * Plain holder of one contact's read state, used as the element of ImRspReadTimes and the payload
 * of ImNtfMessageRead; setters store values as given and getters return them unchecked.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * How far a contact has read: the time, the count and the last message read.
 */
public class ReadTimes {
	private String contact_;
	/**
	 * Kept as raw bytes and stored without copying, so the caller's array is shared.
	 */
	private byte[] lastMessage_;
	private long lastmsgTime_;
	private int msgCount_;
	private long msgId_;
	/**
	 * An int, unlike the long lastmsgTime and msgId fields.
	 */
	private int timestamp_;

	public String getContact() {
		return contact_;
	}
	public void setContact(String contact) {
		contact_ = contact;
	}
	public byte[] getLastMessage() {
		return lastMessage_;
	}
	public void setLastMessage(byte[] lastMessage) {
		lastMessage_ = lastMessage;
	}
	public long getLastmsgTime() {
		return lastmsgTime_;
	}
	public void setLastmsgTime(long lastmsgTime) {
		lastmsgTime_ = lastmsgTime;
	}
	public int getMsgCount() {
		return msgCount_;
	}
	public void setMsgCount(int msgCount) {
		msgCount_ = msgCount;
	}
	public long getMsgId() {
		return msgId_;
	}
	public void setMsgId(long msgId) {
		msgId_ = msgId;
	}
	public int getTimestamp() {
		return timestamp_;
	}
	public void setTimestamp(int timestamp) {
		timestamp_ = timestamp;
	}
}
