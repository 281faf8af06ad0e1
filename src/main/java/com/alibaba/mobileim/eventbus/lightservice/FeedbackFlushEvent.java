/*
 * Carries a single trade record id string, public and assigned by the constructor.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 刷新某笔交易的反馈
 *
 */
public class FeedbackFlushEvent {

    public String tradeRecordId;

    public FeedbackFlushEvent(String tradeRecordId) {
        this.tradeRecordId = tradeRecordId;
    }
}
