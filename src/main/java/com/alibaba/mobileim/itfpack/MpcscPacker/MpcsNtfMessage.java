/*
 * Carries a new-message notification for a room, with the room, sender and message type, under
 * CMD_ID MPCS_NTF_MESSAGE. Decoding is in the native unpackData, and packData returns null, so
 * Java handles only the receive direction.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

//发送消息通知
public class MpcsNtfMessage implements Packer {
	static final public int CMD_ID = MpcscCmd.MPCS_NTF_MESSAGE;

	public MpcsNtfMessage() {

	}

	public String getRoomId() {
		return roomId_;
	}

	public void setRoomId(String roomId_) {
		this.roomId_ = roomId_;
	}

	public String getFromId() {
		return fromId_;
	}

	public void setFromId(String fromId_) {
		this.fromId_ = fromId_;
	}

	public byte getMsgType() {
		return msgType_;
	}

	public void setMsgType(byte msgType_) {
		this.msgType_ = msgType_;
	}

	private String roomId_;
	private String fromId_;
	private byte msgType_;

	/**
	 * Native, bound through JNI; what its int result means is set on the native side.
	 */
	public native int unpackData(byte data[]);

	public byte[] packData() {
		return null;
	}

}
