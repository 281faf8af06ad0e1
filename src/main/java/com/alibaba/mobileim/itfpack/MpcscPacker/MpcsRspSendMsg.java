/*
 * Holds the reply to a send-message request: return code, room ID, a long send time and a long
 * message sync order. The native unpackData decodes it under MPCS_RSP_SEND_MSG, and packData
 * returns null.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class MpcsRspSendMsg implements Packer {
	static final public int CMD_ID = MpcscCmd.MPCS_RSP_SEND_MSG;

	public MpcsRspSendMsg() {

	}

	public byte getRetcode() {
		return retcode_;
	}

	public void setRetcode(byte retcode_) {
		this.retcode_ = retcode_;
	}

	public String getRoomId() {
		return roomId_;
	}

	public void setRoomId(String roomId_) {
		this.roomId_ = roomId_;
	}

	public long getSendTime() {
		return sendTime_;
	}

	public void setSendTime(long sendTime_) {
		this.sendTime_ = sendTime_;
	}

	public long getMsgTimes() {
		return msgTimes_;
	}

	public void setMsgTimes(long msgTimes_) {
		this.msgTimes_ = msgTimes_;
	}

	public native int unpackData(byte data[]);

	public byte[] packData() {
		return null;
	}

	private byte retcode_;
	private String roomId_;
	private long sendTime_;
	/**
	 * Set to 0 explicitly, which is also the default for a long, so getMsgTimes returns 0 until it
	 * is set.
	 */
	private long msgTimes_=0;
}
