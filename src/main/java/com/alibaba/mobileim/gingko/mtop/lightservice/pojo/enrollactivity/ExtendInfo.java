/*
 * Holds extra enrollment details, a single address string that stays null until set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity;

public class ExtendInfo {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
