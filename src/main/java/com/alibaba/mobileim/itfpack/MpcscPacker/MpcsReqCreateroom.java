/*
 * Builds a create-room request: set the name and contact list, then the native packData encodes
 * them under MPCS_REQ_CREATEROOM. unpackData ignores its input and returns 0.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import java.util.ArrayList;

public class MpcsReqCreateroom implements Packer {
	static final public int CMD_ID = MpcscCmd.MPCS_REQ_CREATEROOM;

	public MpcsReqCreateroom() {

	}

	public String getRoomName() {
		return roomName_;
	}

	public void setRoomName(String roomName_) {
		this.roomName_ = roomName_;
	}

	public ArrayList getContactList() {
		return contactList_;
	}

	/**
	 * Keeps the caller's list, not a copy, so later edits reach packData.
	 */
	public void setContactList(ArrayList contactList_) {
		this.contactList_ = contactList_;
	}

	public int unpackData(byte data[]) {
		return 0;
	}

	public native byte[] packData();

	private String roomName_;

	private ArrayList contactList_;
}
