/*
 * Three overloads turn a page, a control or an event id, plus any extra arguments, into one
 * space-separated line for WxLog.v, and do nothing else with the event.
 */
package com.alibaba.mobileim.channel.util;

import java.util.Arrays;

/**
 * Stands in for the TBS user-tracking calls: events are written to the debug log only.
 */
public class TBSWrapper {

    private static final String TAG = "TBSWrapper";

    public static void commitTBSEvent(String page, String control) {
        // WxLog's default level is DEBUG, so these verbose lines are dropped unless
        // initLogLevel(Log.VERBOSE) has been called.
        WxLog.v(TAG, page + " " + control);
    }

    public static void commitTBSEvent(String page, String control, String... args) {
        // Arrays.toString brackets the extras, so commitTBSEvent("Chat", "Send", "a", "b") logs
        // "Chat Send [a, b]".
        WxLog.v(TAG, page + " " + control + " " + Arrays.toString(args));
    }

    public static void commitTBSEvent(int eventId, String page, double value, String arg1, String arg2, String arg3,
                                      String... args) {
        // A null varargs array prints as "null", not as an empty pair of brackets.
        WxLog.v(TAG, eventId + " " + page + " " + value + " " + arg1 + " " + arg2 + " " + arg3 + " " + Arrays.toString(args));
    }
}
