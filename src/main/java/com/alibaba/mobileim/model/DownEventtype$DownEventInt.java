package com.alibaba.mobileim.model;

/**
 * Event payload carrying a single int in intArg.
 */
public class DownEventtype$DownEventInt implements DownEventtype$DownEventType {

	public int intArg;

	public DownEventtype$DownEventInt(int intArg) {
		this.intArg = intArg;
	}
}
