/*
 * Static entry point for the UT reporting layer. init starts the report pipeline and the
 * background session-ID setup. The setters keep the app key, user nick and log flag in
 * package-visible static fields that other classes such as UTSessionID read, and report hands a
 * UTData to the UTDataReport singleton.
 */
package com.alibaba.sdk.android.media.ut;

import android.content.Context;
import android.util.Log;

import com.ut.mini.UTAnalytics;

/**
 * UTAgent
 */
public class UTAgent {
    static String mediaAppKey;
    static String userNick;
    static boolean enableLog = false;
    /**
     * UTAgent初始化
     */
    public static void init(Context context) {
        UTDataReport.init();
        UTSessionID.asyncInit(context.getApplicationContext());
    }


    /**
     * 设置appKey
     */
    public static void setMediaAppkey(String appKey) {
        // A null key is stored as an empty string.
        mediaAppKey = appKey != null ? appKey : "";
    }

    /**
     * 设置userNick
     */
    public static void setUserNick(String usrNick) {
        userNick = usrNick;
    }

    /**
     * 获取UTSessionID
     */
    public static String sessionID() {
        return UTSessionID.sessionId();
    }

    /**
     * 获取UTSession Header
     */
    public static String sessionHeader() {
        return UTSessionID.HTTP_SESSION_ID;
    }

    /**
     * 开启UT log
     */
    public static void setEnableLog(boolean enableLog) {
        UTAgent.enableLog = enableLog;
        // Only turning logging on reaches UTAnalytics; passing false just clears the flag.
        if (UTAgent.enableLog) {
            try {
                UTAnalytics.getInstance().turnOnDebug();
            } catch (Throwable e) {
                Log.i("UTAgent", "UTAgent setEnableLog exception." + e.toString());
            }
        }
    }

    /**
     * 上报UTData
     */
    public static void report(UTData utData) {
        UTDataReport.getInstance().report(utData);
    }
}
