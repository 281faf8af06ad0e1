/*
 * Holds a user-status notification for a room under CMD_ID MPCS_NTF_USERSTS. It carries the user
 * who joined, their nickname, who invited them, a type byte, the member sync order and a remark.
 * The native unpackData decodes it. packData returns null, so Java never encodes this type.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

//用户状态通知
public class MpcsNtfUsersts implements Packer {
	static final public int CMD_ID = MpcscCmd.MPCS_NTF_USERSTS;

	public MpcsNtfUsersts() {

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

	public String getNickName() {
		return nickName_;
	}

	public void setNickName(String nickName_) {
		this.nickName_ = nickName_;
	}

	public String getInviter() {
		return inviter_;
	}

	public void setInviter(String inviter_) {
		this.inviter_ = inviter_;
	}

	public byte getType() {
		return type_;
	}

	public void setType(byte type_) {
		this.type_ = type_;
	}

	/**
	 * A long, like the memberTimes fields of MpcsReqGetroominfo and MpcsRspInviteroom.
	 */
	public long getMemberTimes() {
		return memberTimes_;
	}

	public void setMemberTimes(long memberTimes_) {
		this.memberTimes_ = memberTimes_;
	}

	public String getRemark() {
		return remark_;
	}

	public void setRemark(String remark_) {
		this.remark_ = remark_;
	}

	// 会话ID
	private String roomId_;
	// 加入的fromid
	private String fromId_;
	// 加入的fromid的昵称
	private String nickName_;
	// 邀请者fromid
	private String inviter_;
	// 类型
	private byte type_;
	// 成员信息同步次序
	private long memberTimes_;
	//备注
	private String remark_;

	/**
	 * Native, bound through JNI; its return code is defined by the native side, not here.
	 */
	public native int unpackData(byte data[]);

	public byte[] packData() {
		return null;
	}

}
