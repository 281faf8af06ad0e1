package com.alibaba.mobileim.gingko.model.order;

/**
 * Result of an order operation: what to show (eventType, e.g. "toast") and its text.
 */
public class OrderOpResult {

	private String eventType;
	private String msg;

	public String getEventType() {
		return eventType;
	}

	public String getMsg() {
		return msg;
	}
}
