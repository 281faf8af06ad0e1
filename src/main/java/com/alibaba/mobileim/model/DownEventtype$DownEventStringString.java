package com.alibaba.mobileim.model;

public class DownEventtype$DownEventStringString implements DownEventtype$DownEventType {

	public String stringArg1;
	public String stringArg2;

	public DownEventtype$DownEventStringString(String stringArg1, String stringArg2) {
		this.stringArg1 = stringArg1;
		this.stringArg2 = stringArg2;
	}
}
