/*
 * Receives an application's reply: the native unpackData fills the return code and response data
 * from the bytes of CMD_ID, and packData returns null because this type is never sent.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * The answer of a server-side application.
 */
public class CascRspSiteApp implements ItfPacker {
	public static final int CMD_ID = 0x01010112;
	private int retcode_;
	private String rspData_;

	public int getRetcode() {
		return retcode_;
	}
	public void setRetcode(int retcode) {
		retcode_ = retcode;
	}
	public String getRspData() {
		return rspData_;
	}
	public void setRspData(String rspData) {
		rspData_ = rspData;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
