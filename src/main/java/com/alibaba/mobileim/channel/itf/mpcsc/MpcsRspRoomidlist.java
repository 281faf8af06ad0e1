/*
 * Decodes the room-list reply: the native unpackData sets the return code and the list of room
 * ids, and packData returns null because this type is only received. The getter shares the list
 * itself.
 */
package com.alibaba.mobileim.channel.itf.mpcsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import java.util.ArrayList;

/**
 * The ids of the rooms the user is in.
 */
public class MpcsRspRoomidlist implements ItfPacker {
	public static final int CMD_ID = 0x0D010008;
	private int retcode_;
	private ArrayList<String> roomsId_;

	public int getRetcode() {
		return retcode_;
	}
	public void setRetcode(int retcode) {
		retcode_ = retcode;
	}
	public ArrayList<String> getRoomsId() {
		return roomsId_;
	}
	public void setRoomsId(ArrayList<String> roomsId) {
		roomsId_ = roomsId;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
