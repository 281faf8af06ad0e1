/*
 * Pairs a URL string with a flag saying whether loading it requires login.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 加载url
 *
 */
public class LoadUrlEvent {

	public String url;
	public boolean needLogin;
	
	public LoadUrlEvent(String url, boolean needLogin) {
		this.url = url;
		this.needLogin = needLogin;
	}
}
