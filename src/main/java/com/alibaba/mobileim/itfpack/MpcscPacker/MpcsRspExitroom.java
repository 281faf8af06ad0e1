/*
 * Holds the reply to an exit-room request, just a return code byte and the room ID, decoded by the
 * native unpackData under MPCS_RSP_EXITROOM; packData returns null.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class MpcsRspExitroom implements Packer {
	static final public int CMD_ID = MpcscCmd.MPCS_RSP_EXITROOM;

	public MpcsRspExitroom() {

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


	public native int unpackData(byte data[]);

	public byte[] packData() {
		return null;
	}

	private byte retcode_;
	private String roomId_;
}
