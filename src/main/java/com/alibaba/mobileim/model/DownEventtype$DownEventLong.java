package com.alibaba.mobileim.model;

/**
 * Event payload carrying a single long in longArg.
 */
public class DownEventtype$DownEventLong implements DownEventtype$DownEventType {

	public long longArg;

	public DownEventtype$DownEventLong(long longArg) {
		this.longArg = longArg;
	}
}
