/*
 * Decodes the logon-info reply: the native unpackData sets the return code and a list of
 * LogonSessionInfo records, and packData returns null. The getter returns the list itself, so
 * callers share it with this object.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import java.util.ArrayList;

/**
 * The sessions of the same account on other platforms.
 */
public class ImRspGetLogonInfo implements ItfPacker {
	private int retcode_;
	private ArrayList<LogonSessionInfo> sessionList_;

	public int getRetcode() {
		return retcode_;
	}
	public void setRetcode(int retcode) {
		retcode_ = retcode;
	}
	public ArrayList<LogonSessionInfo> getSessionList() {
		return sessionList_;
	}
	public void setSessionList(ArrayList<LogonSessionInfo> sessionList) {
		sessionList_ = sessionList;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
