/*
 * Static helpers for SSO. They read the account currently logged in to the SSO service with a
 * bounded wait, build a signed SsoParam for SSO requests, and store the SSO account name and time
 * in preferences. getSsoParam caches a server timestamp and advances it with the device's
 * elapsed-realtime clock, so it asks MtopServiceManager for the time only while that cache is 0.
 * getCurrentSsoAccount hands the lookup to a pool thread and blocks the caller until that thread
 * signals or the wait runs out.
 */
package com.alibaba.mobileim.gingko.presenter.account.sso;

import android.accounts.AuthenticatorException;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.sso.SsoParam;
import com.alibaba.mobileim.channel.sso.WxSsoLoginRequest;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceUtil;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.PhoneInfo;
import com.taobao.android.sso.SsoManager;
import com.taobao.android.ssologin.SsoLogin;
import com.taobao.securityjni.SecretUtil;
import com.taobao.securityjni.tools.DataContext;

import java.util.LinkedHashMap;

public class WxSsoManager {
    private static final String TAG = "WxSsoManager";
    public static final String SSO_ACCOUNT = "ssoAccount";
    public static final String SSO_TIME = "ssoTime";
    /**
     * Three days in milliseconds: 1000 * 60 * 60 * 24 * 3 = 259,200,000, which still fits in an
     * int before it widens to long.
     */
    public static final long SSO_TIME_INTERVAl = 1000 * 60 * 60 * 24 * 3;

    public static void saveSsoToken(final Context context, final String token, final String account) {
    }

    /**
     * A mutable holder lets the pool thread pass the looked-up name back to the waiting caller.
     */
    private static class Account {
        private String account;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }
    }

    public static synchronized void logout(final Context context, final String account) {
    }

    /**
     * Returns null when the lookup throws or has not finished within the wait; because the method
     * is static synchronized, concurrent callers run one at a time.
     */
    public static synchronized String getCurrentSsoAccount(final Context context) {
        final Object lockObject = new Object();
        final Account account = new Account();
        // The done flag covers a worker that finishes before the caller reaches wait; without it
        // the notify would be missed and the caller would wait the full five seconds.
        final boolean[] done = new boolean[1];
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                WxLog.d(TAG, "start getCurrentSsoAccount");
                WxSsoLoginRequest request = new WxSsoLoginRequest();
                SsoLogin login = new SsoLogin(request, context);
                try {
                    String currentAccount = login.getLoginUserName();
                    WxLog.d(TAG, "current sso account" + currentAccount);
                    account.setAccount(currentAccount);
                } catch (SsoManager.UnauthorizedAccessException e) {
                    WxLog.w(TAG, "getCurrentSsoAccount", e);
                } catch (AuthenticatorException e) {
                    WxLog.w(TAG, "getCurrentSsoAccount", e);
                } catch (Exception e) {
                    WxLog.w(TAG, "getCurrentSsoAccount", e);
                } finally {
                    // Notifying in finally releases the caller on every outcome, including
                    // exceptions.
                    synchronized (lockObject) {
                        done[0] = true;
                        lockObject.notify();
                    }
                }
            }
        });
        // wait at most 5 seconds for the lookup
        synchronized (lockObject) {
            try {
                // The flag is checked under the same lock the worker holds while setting it, so
                // the worker's notify cannot fall between this check and the wait.
                if (!done[0]) {
                    lockObject.wait(5 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        WxLog.d(TAG, "end getCurrentSsoAccount");
        return account.getAccount();
    }

    public static String getDeviceId() {
        // A new device ID is created when the stored one is empty or null.
        String deviceId = MtopServiceUtil.getMtopDeviciId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = MtopServiceManager.getInstance().createDeviceId();
        }
        return deviceId;
    }

    /**
     * Holds the server timestamp fetched by getSsoParam, paired with localTimeStamp, the
     * elapsedRealtime reading taken at that moment; while it is 0 the next call fetches again.
     */
    private static long timeStamp;
    private static long localTimeStamp;

    /**
     * 构造带签名的sso参数，当前上下文不是Application时返回null
     *
     * @param sso
     * @return
     */
    public static SsoParam getSsoParam(String sso) {
        long thisTimeStamp = 0;
        if (timeStamp == 0) {
            timeStamp = MtopServiceManager.getInstance().getTimestamp();
            localTimeStamp = SystemClock.elapsedRealtime();
            thisTimeStamp = timeStamp;
        } else {
            // Estimates the current server time from elapsed device time: a timeStamp of 1,000,000
            // taken at elapsed 500 gives 1,002,000 once elapsed reaches 2,500, and changes to the
            // wall clock do not affect it.
            thisTimeStamp = timeStamp + (SystemClock.elapsedRealtime() - localTimeStamp);
        }
        SsoParam ssoParam = new SsoParam();
        String imei = PhoneInfo.getImei(IMChannel.getApplication());
        String imsi = PhoneInfo.getImsi(IMChannel.getApplication());
        String deviceId = getDeviceId();
        String ttid = FileTools.readTTID(IMChannel.getApplication());
        // LinkedHashMap keeps insertion order, so the fields reach the signer as SSO, DEV, TIME,
        // IMEI, IMSI; ttid is set on the result but is not signed.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("SSO", sso);
        params.put("DEV", deviceId);
        params.put("TIME", String.valueOf(thisTimeStamp));
        params.put("IMEI", imei);
        params.put("IMSI", imsi);
        DataContext dataContext = new DataContext(0, null);
        dataContext.category = 1;
        dataContext.type = 0;
        // The app key's bytes go into the signing context as extra data, and the same key is set
        // on the result.
        byte[] extdata = HttpChannel.getAppKey().getBytes();
        dataContext.extData = extdata;
        Context context = IMChannel.getApplication();
        if (context instanceof Application) {
            SecretUtil util = new SecretUtil((Application) context);
            String sign = util.getExternalSign(params, dataContext);
            ssoParam.setAppkey(HttpChannel.getAppKey());
            ssoParam.setSign(sign);
            ssoParam.setImei(imei);
            ssoParam.setImsi(imsi);
            ssoParam.setTimeStamp(thisTimeStamp);
            ssoParam.setDeviceId(deviceId);
            ssoParam.setTtid(ttid);
            if (IMChannel.DEBUG) {
                WxLog.d(TAG, ssoParam.toString());
            }
        } else {
            ssoParam = null;
        }
        return ssoParam;
    }

    /**
     * Overwrites the single global SSO_ACCOUNT and SSO_TIME entries, which are not keyed by
     * account.
     */
    public static void saveSsoSetting(final String nick, final long time) {
        PrefsTools.setStringPrefs(IMChannel.getApplication(), SSO_ACCOUNT, nick);
        PrefsTools.setLongPrefs(IMChannel.getApplication(), SSO_TIME, time);
    }
}
