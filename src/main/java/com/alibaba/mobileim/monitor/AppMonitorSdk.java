package com.alibaba.mobileim.monitor;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Starts the app monitor. Its points go to the debug log through AppMonitorWrapper, so there is
 * no server session to open here.
 */
public class AppMonitorSdk {

    private static final String TAG = "AppMonitorSdk";

    public static void init(String ttid, String appKey) {
        WxLog.i(TAG, "init ttid=" + ttid);
    }
}
