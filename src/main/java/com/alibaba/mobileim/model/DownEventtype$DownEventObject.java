package com.alibaba.mobileim.model;

/**
 * Event payload carrying one untyped object reference.
 */
public class DownEventtype$DownEventObject implements DownEventtype$DownEventType {
	public Object obj;

	public DownEventtype$DownEventObject(Object obj) {
		this.obj = obj;
	}
}
