package com.alibaba.mobileim.utility;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.WxLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One daily "unique visitor" record of the install channel (ttid): either for the app start or
 * for a login. The record is kept in the preferences under a key per kind, with the day
 * (yyyyMMdd) it was made; {@link #run()} does nothing when today's record exists. The
 * statistics server of the original app is not part of this build, so the record is only
 * logged and kept locally.
 */
public class TtidUvHelper implements Runnable {

    private static final String TAG = "TtidUvHelper";
    static final String KEY_STARTUP_UV_DAY = "ttid_startup_uv_day";
    static final String KEY_LOGIN_UV_DAY = "ttid_login_uv_day";

    private final Context mContext;
    private final EgoAccount mWxContext;
    private final boolean mLogin;

    /**
     * @param wxContext the logged-in account, or null before login
     * @param login true for the login record, false for the start record
     */
    public TtidUvHelper(Context context, EgoAccount wxContext, boolean login) {
        mContext = context;
        mWxContext = wxContext;
        mLogin = login;
    }

    public boolean isLogin() {
        return mLogin;
    }

    String prefKey() {
        return mLogin ? KEY_LOGIN_UV_DAY : KEY_STARTUP_UV_DAY;
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** True when no record of this kind was made today. */
    public boolean isDue() {
        if (mContext == null) {
            return false;
        }
        return !TextUtils.equals(today(), PrefsTools.getStringPrefs(mContext, prefKey()));
    }

    @Override
    public void run() {
        if (!isDue()) {
            return;
        }
        String ttid = FileTools.readTTID(mContext);
        String account = mWxContext == null ? "" : mWxContext.getAccount();
        WxLog.d(TAG, (mLogin ? "login" : "startup") + " uv, ttid=" + ttid + ", account=" + account);
        PrefsTools.setStringPrefs(mContext, prefKey(), today());
    }
}
