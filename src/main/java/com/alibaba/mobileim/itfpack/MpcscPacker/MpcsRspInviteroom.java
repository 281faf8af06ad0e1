/*
 * Holds the reply to an invite request: return code, room ID, invited user IDs, member sync order
 * and a return message. The native unpackData decodes it under MPCS_RSP_INVITEROOM, and packData
 * returns null. The long member sync order shares its name with the memberTimes field of
 * MpcsReqGetroominfo.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

//邀请回调
public class MpcsRspInviteroom implements Packer {
	static final public int CMD_ID = MpcscCmd.MPCS_RSP_INVITEROOM;

	public MpcsRspInviteroom() {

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

	public ArrayList getUserIds() {
		return userIds_;
	}

	public void setUserIds(ArrayList userIds_) {
		this.userIds_ = userIds_;
	}

	public long getMemberTimes() {
		return memberTimes_;
	}

	public void setMemberTimes(long memberTimes_) {
		this.memberTimes_ = memberTimes_;
	}

	public String getRetmsg() {
		return retmsg_;
	}

	public void setRetmsg(String retmsg_) {
		this.retmsg_ = retmsg_;
	}

	public native int unpackData(byte data[]);

	public byte[] packData() {
		return null;
	}

	private byte retcode_;
	private String roomId_;
	//邀请成员
	private ArrayList userIds_;
	//成员信息同步时的次序
	private long memberTimes_;
	/**
	 * Unlike MpcsRspExitroom and MpcsRspGetroominfo, this reply and MpcsRspCreateroom also carry a
	 * return message.
	 */
	private String retmsg_;
}
