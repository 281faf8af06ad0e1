/*
 * Decodes the black-list reply: the native unpackData fills the return code, a timestamp, a total
 * count and the list of black ids; packData returns null because this type is only received.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import java.util.ArrayList;

/**
 * The black list.
 */
public class CntRspGetblack implements ItfPacker {
	public static final int CMD_ID = 33619977;
	private int retcode_;
	private int timestamp_;
	private int totalCount_;
	/**
	 * Null until unpackData or setBlackList assigns it; the getter hands out this same list, so a
	 * caller's changes to it show through here.
	 */
	private ArrayList<String> blackList_;

	public int getRetcode() {
		return retcode_;
	}
	public void setRetcode(int retcode) {
		retcode_ = retcode;
	}
	public int getTimestamp() {
		return timestamp_;
	}
	public void setTimestamp(int timestamp) {
		timestamp_ = timestamp;
	}
	public int getTotalCount() {
		return totalCount_;
	}
	public void setTotalCount(int totalCount) {
		totalCount_ = totalCount;
	}
	public ArrayList<String> getBlackList() {
		return blackList_;
	}
	public void setBlackList(ArrayList<String> blackList) {
		blackList_ = blackList;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
