/*
 * Decodes the reply to a reception-mode query: the native unpackData sets a one-byte return code,
 * a long timestamp and the onServer byte, and packData returns null because it is only received.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * The e-service reception mode.
 */
public class ImRspEhelpGetSrvMode implements ItfPacker {
	private byte retcode_;
	private long timestamp_;
	private byte onServer_;

	public byte getRetcode() {
		return retcode_;
	}
	public void setRetcode(byte retcode) {
		retcode_ = retcode;
	}
	public long getTimestamp() {
		return timestamp_;
	}
	public void setTimestamp(long timestamp) {
		timestamp_ = timestamp;
	}
	public byte getOnServer() {
		return onServer_;
	}
	public void setOnServer(byte onServer) {
		onServer_ = onServer;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public native int unpackData(byte[] buf);
}
