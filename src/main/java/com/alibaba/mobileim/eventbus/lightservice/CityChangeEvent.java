/*
 * Pairs the previous city name with the current one, as two public strings assigned by the
 * constructor.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 城市发生了切换
 */
public class CityChangeEvent {
    public String lastCity;
    public String currentCity;

    public CityChangeEvent(String lastCity, String currentCity) {
        this.lastCity = lastCity;
        this.currentCity = currentCity;
    }
}
