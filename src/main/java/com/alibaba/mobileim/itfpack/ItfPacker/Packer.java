package com.alibaba.mobileim.itfpack.ItfPacker;

public interface Packer {
	public int unpackData(byte[] data);

	public byte[] packData();
}
