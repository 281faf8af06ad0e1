/*
 * Commits events under one event id through UTWrapper: one when a load runs with roaming off, and
 * one when a load times out, tagged with the network kind and the conversation.
 */
package com.alibaba.mobileim.lib.presenter.cloudmessage;

import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * Reports how roaming loads go: loads with roaming off, and loads that timed out.
 */
public class CollectCloudDataHelper {

    private static final int EVENT_ID = 65144;

    public static void collectCloseCloudMessageData() {
        UTWrapper.commitUTEvent(EVENT_ID, "CloudMessage", "closed");
    }

    public static void collectTimeOutData(NetWorkState state, String conversation) {
        // A null state gives unknown; otherwise no network is checked before wifi, and anything
        // else counts as mobile.
        String network = state == null ? "unknown" : state.isNetWorkNull() ? "none" : state.isWifiNetWork() ? "wifi" : "mobile";
        UTWrapper.commitUTEvent(EVENT_ID, "CloudMessageTimeOut", network + " " + conversation);
    }
}
