package com.alibaba.mobileim.model;

/**
 * Event payload carrying two untyped object references.
 */
public class DownEventtype$DownEventObject2 implements DownEventtype$DownEventType {
	public Object obj1;
	public Object obj2;

	public DownEventtype$DownEventObject2(Object obj1, Object obj2) {
		this.obj1 = obj1;
		this.obj2 = obj2;
	}
}
