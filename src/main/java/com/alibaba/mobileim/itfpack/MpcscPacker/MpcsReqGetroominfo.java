/*
 * Builds a get-room-info request from a room ID plus two long sync orders, one for messages and
 * one for members. The native packData encodes it under MPCS_REQ_GETROOMINFO, and unpackData
 * ignores its input and returns 0.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class MpcsReqGetroominfo implements Packer {
	static final public int CMD_ID = MpcscCmd.MPCS_REQ_GETROOMINFO;

	public MpcsReqGetroominfo() {

	}

	public String getRoomId() {
		return roomId_;
	}

	public void setRoomId(String roomId_) {
		this.roomId_ = roomId_;
	}

	public long getMsgTimes() {
		return msgTimes_;
	}

	public void setMsgTimes(long msgTimes_) {
		this.msgTimes_ = msgTimes_;
	}

	public long getMemberTimes() {
		return memberTimes_;
	}

	public void setMemberTimes(long memberTimes_) {
		this.memberTimes_ = memberTimes_;
	}

	public int unpackData(byte data[]) {
		return 0;
	}

	public native byte[] packData();

	private String roomId_;
	/**
	 * Defaults to 0 if setMsgTimes is never called, as memberTimes_ does.
	 */
	private long msgTimes_;
	//设置请求的成员信息同步次序,用户获取成员信息
	private long memberTimes_;
}
