/*
 * Carries no fields; receivers react to its type alone.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 是否显示红点
 */
public class FeedbackRedPointEvent {

    public FeedbackRedPointEvent() {
    }
}
