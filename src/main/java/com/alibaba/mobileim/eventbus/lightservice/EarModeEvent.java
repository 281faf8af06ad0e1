/*
 * Event object whose single public flag tells whether ear mode is on.
 */
package com.alibaba.mobileim.eventbus.lightservice;

public class EarModeEvent {
    public boolean isEarMode;
}
