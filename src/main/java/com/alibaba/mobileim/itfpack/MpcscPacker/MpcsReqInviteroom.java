/*
 * Builds an invite request for a room: the user IDs to add and a remark, encoded by the native
 * packData under MPCS_REQ_INVITEROOM. unpackData ignores its input and returns 0.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class MpcsReqInviteroom implements Packer {
	static final public int CMD_ID = MpcscCmd.MPCS_REQ_INVITEROOM;

	public MpcsReqInviteroom() {

	}

	public String getRoomId() {
		return roomId_;
	}

	public void setRoomId(String roomId_) {
		this.roomId_ = roomId_;
	}

	public ArrayList getUserIds() {
		return userIds_;
	}

	/**
	 * Stores the given list itself, not a copy, so it must be complete before packData runs.
	 */
	public void setUserIds(ArrayList userIds_) {
		this.userIds_ = userIds_;
	}

	public String getRemark() {
		return remark_;
	}

	public void setRemark(String remark_) {
		this.remark_ = remark_;
	}

	public int unpackData(byte data[]) {
		return 0;
	}

	public native byte[] packData();

	private String roomId_;
	private ArrayList userIds_;
	// 验证消息
	private String remark_;
}
