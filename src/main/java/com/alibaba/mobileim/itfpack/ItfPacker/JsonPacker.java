/*
 * Contract for objects packed to a string and unpacked from one, returning an int.
 */
package com.alibaba.mobileim.itfpack.ItfPacker;

public interface JsonPacker {
	public int unpackData(String jString);

	public String packData();
}
