/*
 * Holds a list of user status entries that only the native unpackData fills; packData returns
 * null, so this type is decoded from bytes but never encoded.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import java.util.ArrayList;

@Deprecated
public class ImNtfStatus implements ItfPacker {
	public static final int CMD_ID = android.R.id.secondaryProgress;
	private ArrayList userStatusList_;
	
	public ArrayList getUserStatusList() {
		return userStatusList_;
	}
	public void setUserStatusList(ArrayList userStatusList) {
		userStatusList_ = userStatusList;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
