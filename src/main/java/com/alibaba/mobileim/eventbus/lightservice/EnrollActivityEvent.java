/*
 * Wraps the single EnrollActivity object passed to the constructor in a private field.
 */
package com.alibaba.mobileim.eventbus.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.EnrollActivity;

/**
 * 报名成功
 *
 */
public class EnrollActivityEvent {
	private EnrollActivity mActivity;

	public EnrollActivityEvent(EnrollActivity activity) {
		mActivity = activity;

	}

}
