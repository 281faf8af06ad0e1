/*
 * Keeps a webview login fresh by allowing an automatic login at most once per 12-hour window for
 * each account. isCookieOverTime reads the time of the last successful cookie setup from
 * preferences. startCheckAutoLoginInvalid queues RepTaskForAutoLogin only when that time is stale
 * and no task is already pending. The task checks staleness again and runs the automatic login
 * only while the app is in the foreground. notifyCookieSetSuccess then stores the current time
 * only when the login succeeded.
 */
package com.alibaba.mobileim.gingko.presenter.autologin;

import android.content.Context;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.Date;

/**
 * 该功能主要为打开webview 提供自动登入的功能
 * 本地持久化 上一次webview 种cookie 的时间
 */
public class H5AutoLoginMgr {
    private static final String TAG = "H5AutoLoginMgr";
    private Context mContext;
    /**
     * 上一次fetch cookie 的时间
     */
    private long lastTokenGotTime = 0;
    /**
     * Set before the task is queued and cleared at the end of RepTaskForAutoLogin.run, so repeated
     * calls queue only one check at a time.
     */
    private boolean isRunning = false;

    private EgoAccount egoAccount;

    public H5AutoLoginMgr(EgoAccount account) {
        WxLog.d(TAG, "H5AutoLoginMgr onCreate");
        this.egoAccount = account;
        mContext = WangXinApi.getApplication();
    }


    /**
     * 检测H5页面是否已经登录
     *
     */
    public void startCheckAutoLoginInvalid() {
        if (!isRunning && isCookieOverTime()) {
            WxLog.d(TAG,"startCheckAutoLoginInvalid is running:");
            isRunning = true;
            WXThreadPoolMgr.getInstance().execute(new RepTaskForAutoLogin());
        }
    }

    /**
     * webview 种 cookie 超过12 小时需要重新登入
     */
    public boolean isWebviewShouldNeedLogin() {
        return isCookieOverTime();
    }

    /**
     * 初始化的时候
     */
    public void init() {
        lastTokenGotTime = 0L;
    }

    /**
     * @description 检测 webview cookie 是不是12小时之内有设置过的， 如果有就不用再去设置了
     */
    public boolean isCookieOverTime() {
        // The preference key is "lastGotCookieTime" plus the account name, so each account keeps
        // its own time; with no account the suffix is empty.
        String account = egoAccount == null ? "" : egoAccount.getAccount();
        // lastTokenGotTime is overwritten from preferences on every call, so its in-memory value
        // never outlives one check.
        lastTokenGotTime = PrefsTools.getLongPrefs(mContext, "lastGotCookieTime" + account, 0L);
        if (lastTokenGotTime == 0) {
            return true;
        }
        // 12 * 60 * 60 * 1000 is 43,200,000 ms. A cookie stored at 10:00 is still fresh at 21:59
        // and stale from 22:00 on. A null account always counts as stale.
        if (egoAccount == null || System.currentTimeMillis() - lastTokenGotTime >= 12 * 60 * 60 * 1000) {
            return true;
        }else {
            return false;
        }
    }

    public void notifyCookieSetSuccess(boolean success){

        WxLog.d(TAG, "notifyCookieSetSuccess " + new Date(System.currentTimeMillis()).toLocaleString());
        // Only a successful setup stores the time; after a failure the cookie stays stale and the
        // next check tries again.
        if (success) {
            String account = egoAccount == null ? "" : egoAccount.getAccount();
            PrefsTools.setLongPrefs(mContext, "lastGotCookieTime" + account, System.currentTimeMillis());
        }

    }

    /**
     * 检测 token
     */
    public class RepTaskForAutoLogin implements Runnable {
        @Override
        public void run() {

            // Staleness is checked again on the worker thread, since another check may have stored
            // a fresh time after this task was queued.
            if (isCookieOverTime()) {
                // In the background nothing is stored, so the next call while the app is in the
                // foreground will run the login.
                if (Utility.isTopActivity(mContext)) {
                    boolean success = MtopServiceManager.getInstance().wxAutoLogin(true);
                    // 3: mtop 登录成功
                    boolean isLogin = MtopServiceManager.getInstance().getLoginState() == 3;
                    notifyCookieSetSuccess(success && isLogin);
                    WxLog.d(TAG, "RepTaskForAutoLogin running fetchCookies");
                } else {
                    WxLog.d(TAG, "RepTaskForAutoLogin running in background");
                }
            }else {
                WxLog.d(TAG, "RepTaskForAutoLogin running in times");
            }
            // Cleared on every branch so that a later startCheckAutoLoginInvalid call can queue
            // another task.
            isRunning = false;
        }

    }


}
