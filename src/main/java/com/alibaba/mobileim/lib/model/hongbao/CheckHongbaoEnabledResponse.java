/*
 * Holds two integer flags, each with a message, one pair for creating and one for picking. All
 * four fields are read through getters, and this class never assigns them.
 */
package com.alibaba.mobileim.lib.model.hongbao;

public class CheckHongbaoEnabledResponse {

    private int createEnable;
    private String createMsg;
    private int pickEnable;
    private String pickMsg;

    public int getCreateEnable() {
        return createEnable;
    }

    public String getCreateMsg() {
        return createMsg;
    }

    public int getPickEnable() {
        return pickEnable;
    }

    public String getPickMsg() {
        return pickMsg;
    }
}
