package com.alibaba.mobileim.model;

/**
 * Event payload carrying a single string in stringArg.
 */
public class DownEventtype$DownEventString implements DownEventtype$DownEventType {

	public String stringArg;

	public DownEventtype$DownEventString(String stringArg) {
		this.stringArg = stringArg;
	}
}
