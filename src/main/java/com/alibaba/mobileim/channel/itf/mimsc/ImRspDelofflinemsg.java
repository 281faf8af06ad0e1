/*
 * Response holding one return code, which the native unpackData fills from a received buffer;
 * packData returns null, so this type is only decoded.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

@Deprecated
public class ImRspDelofflinemsg implements ItfPacker {
	public static final int CMD_ID = android.R.attr.configChanges;
	private int retcode_;
	
	public int getRetcode() {
		return retcode_;
	}
	public void setRetcode(int retcode) {
		retcode_ = retcode;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);

}
