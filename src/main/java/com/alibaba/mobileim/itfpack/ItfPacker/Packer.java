/*
 * Extends ItfPacker with unpacking from a byte array, returning an int, and packing back to bytes.
 */
package com.alibaba.mobileim.itfpack.ItfPacker;

import com.alibaba.mobileim.channel.itf.ItfPacker;

public interface Packer extends ItfPacker {
	public int unpackData(byte[] data);

	public byte[] packData();
}
