/*
 * Wraps a single boolean refresh flag assigned by the constructor.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 通知微客服
 *
 */
public class LsCustomerRefresh {
	public boolean refresh;

	public LsCustomerRefresh(boolean refresh) {
		this.refresh = refresh;
	}
}
