package com.alibaba.mobileim.model;

/**
 * Event payload carrying one int and one string.
 */
public class DownEventtype$DownEventIntString implements DownEventtype$DownEventType {

	public int intArg;
	public String stringArg;

	public DownEventtype$DownEventIntString(int intArg, String stringArg) {
		this.intArg = intArg;
		this.stringArg = stringArg;
	}
}
