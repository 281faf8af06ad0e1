package com.alibaba.mobileim.xplugin.tcms;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.tcms.VConnManager;
import com.alibaba.tcms.XPushManager;
import com.alibaba.tcms.client.SDKHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

/**
 * The IM channel's use of the TCMS connection: starting it, its private channel, heartbeats and
 * the facts it attaches to its reports.
 */
public class TcmsOperWrapper {

    private static final TcmsOperWrapper sInstance = new TcmsOperWrapper();
    private static volatile long sServerTime;

    private Application mApplication;
    private WXType.WXEnvType mEnvType;

    public static TcmsOperWrapper getInstance() {
        return sInstance;
    }

    public void prepareTCMS(Application application, String appKey, WXType.WXEnvType envType) {
        mApplication = application;
        mEnvType = envType;
        XPushManager.getInstance().init(application, appKey, null);
    }

    public WXType.WXEnvType getWxEnvType() {
        return mEnvType;
    }

    public void startService(Context context) {
        VConnManager.getInstance().startService();
    }

    public String getPrivateChannelNo() {
        return VConnManager.getInstance().getPrivateChannelNo();
    }

    public void sendHeartBeat() {
        VConnManager.getInstance().sendHeartbeat();
    }

    public void clearWearyCheck() {
        VConnManager.getInstance().clearWearyCheck();
    }

    public void unRegPublicClient(String packageName) {
        if (mApplication != null) {
            SDKHelper.unRegClient(mApplication, packageName);
        }
    }

    /**
     * The IM server's time (seconds) as the IM channel last learned it.
     */
    public static void updateServerTimeToTcms(long serverTime) {
        sServerTime = serverTime;
    }

    public static long getServerTime() {
        return sServerTime;
    }

    public static void addExtraInfo(String info) {
        XPushManager.addExtraInfo(info);
    }

    /**
     * After an IM login the push channel is switched on for the account, in the background: enablePush
     * waits for the push service's answer, and the login's callback holds the IM channel.
     */
    public static void afterLoginSuccess() {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                XPushManager.getInstance().enablePush();
            }
        });
    }
}
