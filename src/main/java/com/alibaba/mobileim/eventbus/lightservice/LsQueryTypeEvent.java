/*
 * Carries one int queryType, public and assigned by the only constructor.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 类型变化
 * 
 */
public class LsQueryTypeEvent {
	public int queryType;

	public LsQueryTypeEvent(int queryType) {
		this.queryType = queryType;
	}
}
