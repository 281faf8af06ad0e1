/*
 * Carries no data; only its type conveys the signal, through an empty constructor.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 定位到的城市和用户切换的不一致
 */
public class DifferentCitySelectEvent {
    public DifferentCitySelectEvent() {

    }
}
