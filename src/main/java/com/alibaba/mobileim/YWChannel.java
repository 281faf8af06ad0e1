package com.alibaba.mobileim;

import android.content.Context;
import android.content.res.Resources;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;

/**
 * 通道层的应用信息和网络状态
 */
public class YWChannel {

    private static final YWChannel sInstance = new YWChannel();

    private NetWorkState mNetWorkState;

    private YWChannel() {
    }

    public static YWChannel getInstance() {
        return sInstance;
    }

    public static Context getApplication() {
        return IMChannel.getApplication();
    }

    public static Resources getResources() {
        return getApplication().getResources();
    }

    public static ClassLoader getClassLoader() {
        return getApplication().getClassLoader();
    }

    public static int getAppId() {
        return IMChannel.getAppId();
    }

    public static String getAppKey() {
        return IMChannel.getAppKey();
    }

    public synchronized NetWorkState getNetWorkState() {
        if (mNetWorkState == null) {
            mNetWorkState = new NetWorkState();
        }
        return mNetWorkState;
    }
}
