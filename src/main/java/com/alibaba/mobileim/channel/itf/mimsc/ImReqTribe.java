/*
 * Builds a tribe request: the caller sets the operation name, request bytes and client data, and
 * the native packData encodes them under CMD_ID; nothing is unpacked, so unpackData returns 0.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * A tribe operation (see WXType.WXTribeOperation) with its JSON request.
 */
public class ImReqTribe implements ItfPacker {
	public static final int CMD_ID = 16777473;
	private String operation_;
	/**
	 * Held as raw bytes, unlike the two string fields, and stored without copying.
	 */
	private byte[] reqData_;
	private String cliData_;

	public String getOperation() {
		return operation_;
	}
	public void setOperation(String operation) {
		operation_ = operation;
	}
	public byte[] getReqData() {
		return reqData_;
	}
	public void setReqData(byte[] reqData) {
		reqData_ = reqData;
	}
	public String getCliData() {
		return cliData_;
	}
	public void setCliData(String cliData) {
		cliData_ = cliData;
	}

	@Override
	public native byte[] packData();

	@Override
	public int unpackData(byte[] buf) {
		return 0;
	}
}
