package com.alibaba.mobileim.model;

/**
 * Event payload carrying two ints, kept in constructor order.
 */
public class DownEventtype$DownEventIntInt implements DownEventtype$DownEventType {

	public int intArg1;
	public int intArg2;

	public DownEventtype$DownEventIntInt(int intArg1, int intArg2) {
		this.intArg1 = intArg1;
		this.intArg2 = intArg2;
	}
}
