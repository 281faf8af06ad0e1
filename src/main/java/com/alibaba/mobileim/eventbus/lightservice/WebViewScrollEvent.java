/*
 * Pairs an event type string with an event page string, both public and assigned by the
 * constructor.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 网页上滚动的事件
 *
 */
public class WebViewScrollEvent {

    public String eventType;
    public String eventPage;

    public WebViewScrollEvent(String eventType, String eventPage) {
        this.eventType = eventType;
        this.eventPage = eventPage;
    }
}
