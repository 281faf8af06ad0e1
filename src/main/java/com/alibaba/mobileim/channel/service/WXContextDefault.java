/*
 * Holds the per-account login session: online state, login and web tokens, cloud-sync settings,
 * sign keys and a server clock estimate. Login state itself is not stored here but read live from
 * InetIO by account. Server time is kept as a seconds value paired with the elapsedRealtime moment
 * it was received. getServerTime extrapolates from that pair. When the device clock runs more than
 * a minute ahead, it reports this at most once per hour and calls updateServerTime, whose
 * SocketChannel callback re-anchors the pair through setServerTime and then setClientLocalTime.
 */
package com.alibaba.mobileim.channel.service;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.B2BConstant;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.xplugin.tcms.TcmsOperWrapper;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.io.Serializable;

/**
 *
 * 默认实现了WXContext,主要管理了登陆和一些网络属性
 *
 */
public class WXContextDefault implements IEgoAccount, Serializable {
    private static final String TAG = "WXContextDefault";
    private static final long serialVersionUID = 2102447472913923488L;
    public IChannelListener mChannelListener;
    private String mId;
    public int mAppId;
    private String mAccount;
    private String mLoginToken;
    private String mWebTokenNew;
    /**
     * Transient, so it is null again after the context is deserialized.
     */
    private transient String mAuthUrl;
    private String mCloudUniqKey;
    private String mCloudToken;
    private boolean mIsCloudOpened;
    private long mCloudGetQStatBTime;
    private long mCloudExpire;
    private long mCloudTokenTime;
    private String mCloudQToken;
    private byte mLoginType = WXType.WXOnlineState.offline.getValue();
    /**
     * setOnlineState copies the current mLoginType here before overwriting it, so this holds the
     * state from one change back.
     */
    private byte mLastOnlineState = WXType.WXOnlineState.offline.getValue();
    /**
     * Server time in seconds, as received; getServerTime multiplies it by 1000.
     */
    private long mServerTime;
    /**
     * elapsedRealtime value in milliseconds captured when mServerTime was received; zero means
     * there is no anchor yet.
     */
    private long mClientLocalTime;

    private String mSignKey;
    private String mSignValue;
    private String mLoginId;
    /**
     * 每小时最多报一次错
     */
    private long mLastCountTime;
    /**
     * Minimum gap in milliseconds between two WrongServerTime reports.
     */
    private final long HOUR = 3600 * 1000;
    /**
     * Allowed drift of one minute, in milliseconds, before a clock is treated as wrong.
     */
    private final long TIME_GAP = 60000;

    WXContextDefault(String account) {
        mLoginType = WXType.WXOnlineState.offline.getValue();
        mLastOnlineState = WXType.WXOnlineState.offline.getValue();
        mLoginToken = "";
        // Restores the time of the last WrongServerTime report so the hourly limit survives
        // process restarts; it is read before the empty-account check, so it runs even when
        // construction then throws.
        mLastCountTime = IMPrefsTools.getLongPrefs(
                IMChannel.getApplication(), "ServerTime", 0);
        if (TextUtils.isEmpty(account)) {
            throw new WXRuntimeException(
                    "try to get a empty account's WXContext!");
        }

        if (mAccount != null && !mAccount.equals(account)) {
            WxLog.e("WxContext",
                    "account not equal2 old = " + mAccount + " new = " + account,
                    new RuntimeException());
        }
        mAccount = account;
        // getLoginId falls back to the account when this comes back empty.
        mLoginId = B2BConstant.getLoginId(account);
        WxLog.i(TAG, "account = " + mAccount + ", loginId = " + mLoginId);
    }

    @Override
    public byte getLastOnlineState() {
        return mLastOnlineState;
    }

    @Override
    public byte getOnlineState() {
        return mLoginType;
    }

    @Override
    public void setOnlineState(byte s) {
        mLastOnlineState = mLoginType;
        mLoginType = s;
    }

    @Override
    public int getLoginState() {
        // Read from InetIO by account on every call rather than cached in this object.
        return InetIO.getInstance().getLoginState(mAccount);
    }

    @Override
    public boolean isLoginSuccess() {
        return InetIO.getInstance().getLoginState(mAccount) == WXType.WXLoginState.success
                .getValue();
    }

    @Override
    public String getAccount() {
        return mAccount;
    }

    @Override
    public String getLoginToken() {
        return mLoginToken;
    }

    public void setLoginToken(String loginToken) {
        mLoginToken = loginToken;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getWebToken() {
        return "";
    }

    @Override
    public void setWebTokenNew(String webtoken) {
        mWebTokenNew = webtoken;
    }

    @Override
    public String getAuthUrl() {
        return mAuthUrl;
    }

    public void setAuthUrl(String url) {
        mAuthUrl = url;
    }

    @Override
    public long getServerTime() {
        // Uses elapsedRealtime, which ignores wall-clock changes. With mServerTime 1000 s, anchor
        // 5000 ms and elapsedRealtime now 8000 ms, the result is 1000000 + 3000 = 1003000 ms.
        long serverTime = mServerTime * 1000 + SystemClock.elapsedRealtime() - mClientLocalTime;
        long systemTime = System.currentTimeMillis();
        // Only a device clock ahead of the estimate by over 60000 ms triggers this. While no
        // server time is known the estimate is near zero, so this branch fires and requests one.
        if (systemTime - serverTime > TIME_GAP) {
            // Hourly limit on the monitor report, persisted under the ServerTime preference.
            if (systemTime - mLastCountTime > HOUR) {
                AppMonitorWrapper.counterCommit("Time", "WrongServerTime", getId(),
                        1.0);
                mLastCountTime = systemTime;
                IMPrefsTools.setLongPrefs(IMChannel.getApplication(), "ServerTime", mLastCountTime);
            }
            // 本地时间与推算的服务器时间偏差过大，重新获取服务器时间
            updateServerTime();
        }
        // 服务器时间尚未获取时，先用系统时间顶上
        if (SystemClock.elapsedRealtime() <= mClientLocalTime || mServerTime == 0 || mClientLocalTime == 0) {
            // Also covers elapsedRealtime not being past the anchor, such as an anchor restored by
            // deserialization from an earlier boot.
            return System.currentTimeMillis();
        } else {

            return serverTime;

        }

    }

    @Override
    public void setServerTime(long serverTime) {
        mServerTime = serverTime;
        // Forwards the same seconds value to the TCMS plugin.
        TcmsOperWrapper.updateServerTimeToTcms(serverTime);
        WxLog.d(TAG, "setServerTime, mServerTime = " + mServerTime);
        // Compares in milliseconds. Unlike getServerTime, this reports a device clock that is off
        // by more than a minute in either direction.
        if (Math.abs(System.currentTimeMillis() - serverTime * 1000) > TIME_GAP) {
            AppMonitorWrapper.counterCommit("Time", "WrongLocalTime", getId(),
                    1.0);
        }
    }

    public void updateServerTime() {
        // Time of the last finished request, success or error, persisted so the one-hour throttle
        // holds across restarts; DEBUG builds skip the throttle.
        long lastTime = IMPrefsTools.getLongPrefs(IMChannel.getApplication(), "LAST_GET_SERVER_TIME", 0);
        long now = System.currentTimeMillis();
        if (now - lastTime > 3600000 || IMChannel.DEBUG) {
            // Prevents a second request while one is in flight; the flag is cleared only in the
            // callback.
            if (isUpdatingServerTime) {
                return;
            }
            isUpdatingServerTime = true;
            SocketChannel.getInstance().getServerTime(this, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    try {
                        // The stamp and the flag are set first, so a failed cast below still
                        // releases the in-flight flag.
                        IMPrefsTools.setLongPrefs(IMChannel.getApplication(), "LAST_GET_SERVER_TIME", System.currentTimeMillis());
                        isUpdatingServerTime = false;
                        // The first result is the server time in seconds; zero is ignored and
                        // keeps the previous anchor.
                        long serverTime = (Long) result[0];
                        if (serverTime != 0) {
                            setServerTime(serverTime);
                            // Taken right after setServerTime so that the seconds value and its
                            // elapsedRealtime anchor describe the same moment.
                            setClientLocalTime(SystemClock.elapsedRealtime());
                        }
                        WxLog.d(TAG, "updateServerTime success, serverTime = " + serverTime);
                    } catch (Exception e) {
                        WxLog.e(TAG, "updateServerTime error", e);
                    }
                }

                @Override
                public void onError(int errCode, String info) {
                    // Errors also stamp the time, so outside DEBUG a failing request is not
                    // retried for another hour.
                    IMPrefsTools.setLongPrefs(IMChannel.getApplication(), "LAST_GET_SERVER_TIME", System.currentTimeMillis());
                    isUpdatingServerTime = false;
                    WxLog.e(TAG, "updateServerTime error, code = " + errCode + ", info = " + info);
                }

                @Override
                public void onProgress(int progress) {

                }
            }, 10);
        }
    }

    /**
     * In-flight flag for updateServerTime, reset by both callback branches.
     */
    private boolean isUpdatingServerTime = false;

    @Override
    public void setClientLocalTime(long localTime) {
        mClientLocalTime = localTime;
    }

    @Override
    public String getWebTokenNew() {
        return mWebTokenNew;
    }

    @Override
    public String getCloudUniqKey() {
        return mCloudUniqKey;
    }

    @Override
    public void setCloudUniqKey(String uniqKey) {
        mCloudUniqKey = uniqKey;
    }

    @Override
    public String getCloudToken() {
        return mCloudToken;
    }

    @Override
    public void setCloudToken(String qtoken) {
        mCloudToken = qtoken;
    }

    @Override
    public long getCloudGetQStatBTime() {
        return mCloudGetQStatBTime;
    }

    @Override
    public void setCloudGetQStatBTime(long qStatBTime) {
        mCloudGetQStatBTime = qStatBTime;
    }

    @Override
    public boolean isCloudOpened() {
        return mIsCloudOpened;
    }

    @Override
    public void setCloudIsOpened(boolean open) {
        mIsCloudOpened = open;
    }

    @Override
    public long getCloudExpire() {
        return mCloudExpire;
    }

    @Override
    public void setCloudExpire(long expire) {
        mCloudExpire = expire;
    }

    @Override
    public long getCloudTokenTime() {
        return mCloudTokenTime;
    }

    @Override
    public void setCloudTokenTime(long tokentime) {
        mCloudTokenTime = tokentime;
    }

    @Override
    public void updateTokenAfterBindPhone(String loginToken) {
        this.setLoginToken(loginToken);
    }

    @Override
    public void restoreTokenFromDB(String loginToken) {
        mLoginToken = loginToken;
    }

    @Override
    public String getSignValue() {
        return mSignValue;
    }

    @Override
    public String getSignKey() {
        return mSignKey;
    }

    @Override
    public void setSignWebToken(String signkey, String signvalue) {
        mSignKey = signkey;
        mSignValue = signvalue;
    }

    public String getLoginId() {
        // Falls back to the raw account when B2BConstant yielded no login id.
        if (!TextUtils.isEmpty(mLoginId)) {
            return mLoginId;
        }
        return getAccount();
    }

    @Override
    public void setId(String mId) {
        WxLog.d(TAG, "setId:" + mId);
        this.mId = mId;
    }
}
