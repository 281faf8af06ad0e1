package com.alibaba.mobileim.model;

public class DownEventtype$DownEventStringLong implements DownEventtype$DownEventType {

	public long longArg;
	public String stringArg;

	/**
	 * The constructor takes the string first and the long second.
	 */
	public DownEventtype$DownEventStringLong(String stringArg, long longArg) {
		this.stringArg = stringArg;
		this.longArg = longArg;
	}
}
