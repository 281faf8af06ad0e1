/*
 * Carries one activityId string; here the id is a String, unlike the Long in ActivityEditEvent.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 进入了某个活动的群聊了
 *
 */
public class TribeAddEvent {
    public String activityId;
    public TribeAddEvent(String activityId) {
        this.activityId = activityId;
    }
}
