/*
 * Has no fields; receivers respond to the event type alone.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 列表阅读完了
 * 
 */
public class TribeListHasReadEvent {
    public TribeListHasReadEvent() {
        
    }
}
