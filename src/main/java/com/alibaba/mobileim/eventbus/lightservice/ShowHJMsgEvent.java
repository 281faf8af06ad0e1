/*
 * Holds no data; its type alone is the signal to receivers.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 显示欢聚消息提示
 *
 */
public class ShowHJMsgEvent {

	public ShowHJMsgEvent() {

	}
}
