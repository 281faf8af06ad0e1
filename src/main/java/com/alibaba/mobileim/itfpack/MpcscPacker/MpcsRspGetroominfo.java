/*
 * Holds the reply to a get-room-info request: return code, room ID and room details, decoded by
 * the native unpackData under MPCS_RSP_GETROOMINFO; packData returns null.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;
import com.alibaba.mobileim.itfpack.MpcsstrcPacker.RoomInfo;

public class MpcsRspGetroominfo implements Packer {
	static final public int CMD_ID = MpcscCmd.MPCS_RSP_GETROOMINFO;

	public MpcsRspGetroominfo() {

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

	public RoomInfo getInfo() {
		return info_;
	}

	public void setInfo(RoomInfo info_) {
		this.info_ = info_;
	}


	public native int unpackData(byte data[]);

	public byte[] packData() {
		return null;
	}

	private byte retcode_;
	private String roomId_;
	/**
	 * Created here, so getInfo is non-null unless setInfo was given null, as in MpcsRspCreateroom.
	 */
	private RoomInfo info_= new RoomInfo();
}
