package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * Searches people nearby (longitude and latitude in millionths of a degree) or people you may know.
 */
public class ImReqSearchLatentContact implements ItfPacker {
	public static final int CMD_ID = 16777313;
	private byte type_;
	private int longitude_;
	private int latitude_;

	public byte getType() {
		return type_;
	}
	public void setType(byte type) {
		type_ = type;
	}
	public int getLongitude() {
		return longitude_;
	}
	public void setLongitude(int longitude) {
		longitude_ = longitude;
	}
	public int getLatitude() {
		return latitude_;
	}
	public void setLatitude(int latitude) {
		latitude_ = latitude;
	}

	@Override
	public native byte[] packData();

	@Override
	public int unpackData(byte[] buf) {
		return 0;
	}
}
