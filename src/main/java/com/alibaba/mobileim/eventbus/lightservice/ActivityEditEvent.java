/*
 * Carries a success flag and a boxed activity id; the only constructor overwrites both field
 * defaults, so activityId may end up null.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 活动编辑成功
 *
 */
public class ActivityEditEvent {
	public boolean isSuccess = false;
    public Long activityId = -1L;

	public ActivityEditEvent(boolean isSuccess, Long activityId) {
		this.isSuccess = isSuccess;
        this.activityId = activityId;
	}
}
