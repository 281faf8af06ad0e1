/*
 * Builds the request that removes a black-list entry: the caller sets the black id, type and
 * remark, then the native packData encodes them under CMD_ID.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * Takes a user off the black list.
 */
public class CntReqDelblack implements ItfPacker {
	public static final int CMD_ID = 33554440;
	private String blackId_;
	private byte type_;
	private String remark_;

	public String getBlackId() {
		return blackId_;
	}
	public void setBlackId(String blackId) {
		blackId_ = blackId;
	}
	public byte getType() {
		return type_;
	}
	public void setType(byte type) {
		type_ = type;
	}
	public String getRemark() {
		return remark_;
	}
	public void setRemark(String remark) {
		remark_ = remark;
	}

	@Override
	public native byte[] packData();

	@Override
	public int unpackData(byte[] buf) {
		// Requests are never decoded here, so this returns 0 and the fields keep what was set.
		return 0;
	}
}
