/*
 * Builds a send-message request (room, type byte, message bytes, target ID, long message ID) for
 * the native packData to encode under MPCS_REQ_SEND_MSG; unpackData ignores its input and returns
 * 0.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class MpcsReqSendMsg implements Packer {
	static final public int CMD_ID = MpcscCmd.MPCS_REQ_SEND_MSG;

	public MpcsReqSendMsg() {

	}

	public String getRoomId() {
		return roomId_;
	}

	public void setRoomId(String roomId_) {
		this.roomId_ = roomId_;
	}

	public byte getMsgType() {
		return msgType_;
	}

	public void setMsgType(byte msgType_) {
		this.msgType_ = msgType_;
	}

	public byte[] getMessage() {
		return message_;
	}

	/**
	 * Keeps the caller's array, not a copy, so later edits reach packData.
	 */
	public void setMessage(byte[] message_) {
		this.message_ = message_;
	}

	public String getTargetId() {
		return targetId_;
	}

	public void setTargetId(String targetId_) {
		this.targetId_ = targetId_;
	}

	public long getMsgId() {
		return msgId_;
	}

	public void setMsgId(long msgId_) {
		this.msgId_ = msgId_;
	}

	private String roomId_;
	private byte msgType_;
	private byte[] message_;
	/**
	 * Starts as an empty string, not null, when no target is set.
	 */
	private String targetId_="";
	private long msgId_;
	public native byte[] packData();

	public int unpackData(byte data[]) {
		return 0;
	}

}
