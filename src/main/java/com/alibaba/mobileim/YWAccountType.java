/*
 * The two account kinds, each with an int code that is carried in intent extras.
 */
package com.alibaba.mobileim;

/**
 * 账号类型：open为OpenIM账号，wx为旺信账号
 */
public enum YWAccountType {
    open(0),
    wx(1);

    private final int value;

    YWAccountType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static YWAccountType valueOf(int value) {
        // Any code other than 1 maps to open; for example, 5 gives open.
        return value == wx.value ? wx : open;
    }
}
