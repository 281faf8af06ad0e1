/*
 * Pairs the previously selected city with the city the user confirmed; both strings are public,
 * mutable and may be null.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 用户选择确定切换当前选择的城市
 */
public class CityChangeConfirmEvent {
    public String lastCity;
    public String confirmCity;

    public CityChangeConfirmEvent(String lastCity, String confirmCity) {
        this.lastCity = lastCity;
        this.confirmCity = confirmCity;
    }
}
