/*
 * Builds the read receipt: the caller sets the contact id and the list of read message ids, the
 * native packData encodes them under CMD_ID, and unpackData reads nothing and returns 0.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import java.util.ArrayList;

/**
 * Tells the sender that messages were read.
 */
public class ImReqSetMsgReaded implements ItfPacker {
	public static final int CMD_ID = 16777746;
	private String contactId_;
	private ArrayList<Long> msgIds_;

	public String getContactId() {
		return contactId_;
	}
	public void setContactId(String contactId) {
		contactId_ = contactId;
	}
	public ArrayList<Long> getMsgIds() {
		return msgIds_;
	}
	public void setMsgIds(ArrayList<Long> msgIds) {
		msgIds_ = msgIds;
	}

	@Override
	public native byte[] packData();

	@Override
	public int unpackData(byte[] buf) {
		return 0;
	}
}
