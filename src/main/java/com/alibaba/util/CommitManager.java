package com.alibaba.util;

import android.app.Activity;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Stands in for the user-tracking of clicks and events: they are written to the debug log only.
 */
public class CommitManager {

    private static final String TAG = "CommitManager";

    public static String getActivityPageName(Activity activity) {
        return activity == null ? "" : "Page_" + activity.getClass().getSimpleName();
    }

    public static void commitClick(String page, String control) {
        WxLog.v(TAG, "click " + page + " " + control);
    }

    public static void commitEvent(String event, String page, long value, String key1, String value1, String key2,
                                   String value2) {
        WxLog.v(TAG, "event " + event + " " + page + " " + value + " " + key1 + "=" + value1 + " " + key2 + "=" + value2);
    }
}
