/*
 * Carries a single activityId string, the same payload shape as TribeAddEvent.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 离开了某个活动的群聊
 * 
 */
public class TribeLeaveEvent {
    public String activityId;

    public TribeLeaveEvent(String activityId) {
        this.activityId = activityId;
    }
}
