/*
 * Carries a single tab string, public and assigned by the constructor.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 用来切换ls不同的fragment
 *
 */
public class SwitchLsFragmentEvent {
	public String tab;

	public SwitchLsFragmentEvent(String tab) {
		this.tab = tab;
	}
}
