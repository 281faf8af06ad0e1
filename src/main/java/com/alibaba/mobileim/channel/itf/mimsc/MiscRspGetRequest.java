/*
 * Decodes the check-code reply: the native unpackData sets the return code and the raw result
 * bytes, which stay undecoded here; packData returns null because this type is only received.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * The answer to a check code; result holds an AuthCodeRsp.
 */
public class MiscRspGetRequest implements ItfPacker {
	public static final int CMD_ID = 16842803;
	private int retcode_;
	private byte[] result_;

	public int getRetcode() {
		return retcode_;
	}
	public void setRetcode(int retcode) {
		retcode_ = retcode;
	}
	public byte[] getResult() {
		return result_;
	}
	public void setResult(byte[] result) {
		result_ = result;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
