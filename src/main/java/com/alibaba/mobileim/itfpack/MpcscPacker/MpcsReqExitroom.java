/*
 * Builds an exit-room request that holds only the room ID, which the native packData encodes under
 * MPCS_REQ_EXITROOM; unpackData ignores its input and returns 0.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

public class MpcsReqExitroom implements Packer {
	static final public int CMD_ID = MpcscCmd.MPCS_REQ_EXITROOM;

	public MpcsReqExitroom() {

	}

	public String getRoomId() {
		return roomId_;
	}

	public void setRoomId(String roomId_) {
		this.roomId_ = roomId_;
	}

	public int unpackData(byte data[]) {
		return 0;
	}

	public native byte[] packData();

	private String roomId_;
}
