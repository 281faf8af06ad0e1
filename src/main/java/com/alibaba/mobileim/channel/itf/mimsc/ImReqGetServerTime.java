/*
 * Has no fields, so the native packData alone builds the request; unpackData returns 0 without
 * reading anything.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * Asks for the server time.
 */
public class ImReqGetServerTime implements ItfPacker {
	public static final int CMD_ID = 16777507;


	@Override
	public native byte[] packData();

	@Override
	public int unpackData(byte[] buf) {
		return 0;
	}
}
