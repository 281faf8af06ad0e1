package com.alibaba.mobileim.channel.itf.mpcsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * Asks for the ids of the rooms the user is in.
 */
public class MpcsReqRoomidlist implements ItfPacker {
	public static final int CMD_ID = 0x0D000008;


	@Override
	public native byte[] packData();

	@Override
	public int unpackData(byte[] buf) {
		return 0;
	}
}
