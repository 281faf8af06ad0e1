/*
 * Turns analytics calls (alarms, counters, stat records and time-cost marks) into verbose log
 * lines under one tag, and does nothing else with them. Shorter overloads pass a null argument,
 * which is printed as the word null. The WithNetStatus variants put net or nonet into the argument
 * slot, based on SysUtil's current connectivity. They report nonet whenever SysUtil has no
 * Application.
 */
package com.alibaba.wxlib.util;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Stands in for the AppMonitor performance analytics: points are written to the debug log only.
 */
public class AppMonitorWrapper {

    private static final String TAG = "AppMonitorWrapper";

    private static String netStatus() {
        return SysUtil.checkNetAvailable() ? "net" : "nonet";
    }

    public static void alarmCommitSuccess(String module, String point) {
        alarmCommitSuccess(module, point, null);
    }

    public static void alarmCommitSuccess(String module, String point, String arg) {
        WxLog.v(TAG, "alarm success " + module + "." + point + " " + arg);
    }

    public static void alarmCommitSuccessWithNetStatus(String module, String point) {
        alarmCommitSuccess(module, point, netStatus());
    }

    public static void alarmCommitFail(String module, String point, String errorCode, String errorMsg) {
        alarmCommitFail(module, point, null, errorCode, errorMsg);
    }

    public static void alarmCommitFail(String module, String point, String arg, String errorCode, String errorMsg) {
        WxLog.v(TAG, "alarm fail " + module + "." + point + " " + arg + " " + errorCode + " " + errorMsg);
    }

    public static void alarmCommitFailWithNetStatus(String module, String point, String errorCode, String errorMsg) {
        alarmCommitFail(module, point, netStatus(), errorCode, errorMsg);
    }

    public static void counterCommit(String module, String point, double value) {
        counterCommit(module, point, null, value);
    }

    public static void counterCommit(String module, String point, String arg, double value) {
        WxLog.v(TAG, "counter " + module + "." + point + " " + arg + " " + value);
    }

    public static void counterCommitWithNetStatus(String module, String point, double value) {
        counterCommit(module, point, netStatus(), value);
    }

    public static void counterCommitWithNetStatus(String module, String point, String arg, double value) {
        // Joins the caller's argument and the net status with a comma, so arg chat while offline
        // gives chat,nonet.
        counterCommit(module, point, arg + "," + netStatus(), value);
    }

    public static void statCommit(String module, String point, String[] dimensionNames, String[] dimensionValues,
                                  String[] measureNames, String[] measureValues) {
        StringBuilder sb = new StringBuilder("stat ").append(module).append('.').append(point);
        // Names and values are paired by index up to the shorter array, and a null array prints
        // nothing. For example, names a and b with the single value 1 print only a=1.
        for (int i = 0; dimensionNames != null && dimensionValues != null && i < Math.min(dimensionNames.length, dimensionValues.length); i++) {
            sb.append(' ').append(dimensionNames[i]).append('=').append(dimensionValues[i]);
        }
        for (int i = 0; measureNames != null && measureValues != null && i < Math.min(measureNames.length, measureValues.length); i++) {
            sb.append(' ').append(measureNames[i]).append('=').append(measureValues[i]);
        }
        WxLog.v(TAG, sb.toString());
    }

    public static void timeCostBeginCommit(String module, String point, String arg) {
        // Begin and end are separate lines stamped with wall-clock milliseconds, and whoever reads
        // the log works out the cost, so stamps 1000 and 1250 mean 250 ms.
        WxLog.v(TAG, "begin " + module + "." + point + " " + arg + " " + System.currentTimeMillis());
    }

    public static void timeCostEndCommit(String module, String point, String arg) {
        WxLog.v(TAG, "end " + module + "." + point + " " + arg + " " + System.currentTimeMillis());
    }
}
