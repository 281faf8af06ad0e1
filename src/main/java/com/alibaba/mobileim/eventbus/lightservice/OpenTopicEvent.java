/*
 * Carries the page URL as a single public string set at construction.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 打开专题页面
 *
 */
public class OpenTopicEvent {

	public String url;
	
	public OpenTopicEvent(String url) {
		this.url = url;
	}
}
