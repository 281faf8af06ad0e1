package com.alibaba.mobileim.model;

public class DownEventtype$DownEventStringStringLong implements DownEventtype$DownEventType {

	public long logArg;
	public String stringArg1;
	public String stringArg2;

	/**
	 * The long is passed last and is stored in the field logArg.
	 */
	public DownEventtype$DownEventStringStringLong(String stringArg1, String stringArg2, long logArg) {
		this.stringArg1 = stringArg1;
		this.stringArg2 = stringArg2;
		this.logArg = logArg;
	}
}
