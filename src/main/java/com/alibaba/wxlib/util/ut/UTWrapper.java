/*
 * Each analytics call builds one verbose WxLog line tagged UTWrapper from the method name and its
 * arguments. The shorter overloads fill in null or false and delegate. The page calls take the
 * page name from the activity's class.
 */
package com.alibaba.wxlib.util.ut;

import android.app.Activity;

import com.alibaba.mobileim.channel.util.WxLog;

import java.util.Map;

/**
 * Stands in for the user-tracking (UT) analytics SDK: events are written to the debug log only.
 */
public class UTWrapper {

    private static final String TAG = "UTWrapper";

    public static final int UT_MINI = 1;

    /**
     * Delegates with null for both arguments and the map, which then print as "null".
     */
    public static void controlClick(String page, String control) {
        controlClick(page, control, null, null, null);
    }

    public static void controlClick(String page, String control, String arg1, String arg2) {
        controlClick(page, control, arg1, arg2, null);
    }

    public static void controlClick(String page, String control, String arg1, String arg2, Map<String, String> args) {
        // String concatenation prints a null argument as "null" and prints args through its
        // toString.
        WxLog.v(TAG, "controlClick " + page + " " + control + " " + arg1 + " " + arg2 + " " + args);
    }

    public static void commitUTEvent(int eventId, String arg1, String arg2) {
        WxLog.v(TAG, "commitUTEvent " + eventId + " " + arg1 + " " + arg2);
    }

    public static void commitCustomUTEvent(String page, int eventId, boolean realTime, String arg1, String arg2,
                                           String arg3, Map<String, String> args) {
        WxLog.v(TAG, "commitCustomUTEvent " + page + " " + eventId + " " + arg1 + " " + arg2 + " " + arg3 + " " + args);
    }

    public static void commitTBSEvent(int eventId, String page, double value, String arg1, String arg2, String arg3,
                                      Map<String, String> args, boolean isWxApp) {
        // realTime defaults to false.
        commitTBSEvent(eventId, page, value, false, arg1, arg2, arg3, args, isWxApp);
    }

    public static void commitTBSEvent(int eventId, String page, double value, boolean realTime, String arg1, String arg2,
                                      String arg3, Map<String, String> args, boolean isWxApp) {
        // realTime and isWxApp are accepted but not logged.
        WxLog.v(TAG, "commitTBSEvent " + eventId + " " + page + " " + value + " " + arg1 + " " + arg2 + " " + arg3 + " " + args);
    }

    public static void enterPage(Activity activity) {
        // Uses the activity's simple class name as the page name, so activity must not be null
        // here.
        enterPage(activity, activity.getClass().getSimpleName());
    }

    public static void enterPage(Activity activity, String page) {
        // Only page is logged; activity is not read.
        WxLog.v(TAG, "enterPage " + page);
    }

    public static void leavePage(Activity activity) {
        // Logs the simple class name of the activity.
        WxLog.v(TAG, "leavePage " + activity.getClass().getSimpleName());
    }
}
