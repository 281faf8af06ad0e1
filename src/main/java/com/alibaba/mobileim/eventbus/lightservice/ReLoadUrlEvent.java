/*
 * Has no fields; the event type itself is the whole message.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 重新加载url
 *
 */
public class ReLoadUrlEvent {

	public ReLoadUrlEvent() {
	}
}
