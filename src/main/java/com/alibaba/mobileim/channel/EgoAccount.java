/*
 * Wraps an IEgoAccount. The id, account name, login and online state, tokens, auth url and server
 * time are read from or written to it. The app id, init state, extra info, PC-online flags, cloud
 * open time and login settings live only in this object. States cross that boundary as raw values
 * and are turned into the WXType enums on the way in and out.
 */
package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.IEgoAccount;

/**
 * The SDK's handle on one account: the channel's context plus the login settings and the states
 * the SDK keeps for it.
 */
public class EgoAccount {

    private final IEgoAccount mEgo;
    /**
     * Created once and final, so callers change login settings on the returned instance rather
     * than replacing it.
     */
    private final LoginParam mLoginParam = new LoginParam();
    /**
     * Starts idle and changes only through setInitState.
     */
    private WXType.WXInitState mInitState = WXType.WXInitState.idle;
    private int mAppid;
    private String mExtraInfo;
    private boolean mPCWWOnline;
    /**
     * Starts true; HttpChannel.setNotifyMsgWhenPCOnline updates it only after the server accepts
     * the change.
     */
    private boolean mNotifyMsgWhenPCWWOnline = true;
    private long mCloudOpenTime;

    public EgoAccount(IEgoAccount ego) {
        mEgo = ego;
    }

    public IEgoAccount asInterface() {
        return mEgo;
    }

    public String getAccount() {
        return mEgo.getAccount();
    }

    /**
     * getID and getEgoId both return the wrapped account's id.
     */
    public String getID() {
        return mEgo.getId();
    }

    public void setID(String id) {
        mEgo.setId(id);
    }

    public String getEgoId() {
        return mEgo.getId();
    }

    public int getAppid() {
        return mAppid;
    }

    public void setAppid(int appid) {
        mAppid = appid;
    }

    public LoginParam getLoginParam() {
        return mLoginParam;
    }

    public WXType.WXInitState getInitState() {
        return mInitState;
    }

    public void setInitState(WXType.WXInitState state) {
        mInitState = state;
    }

    public WXType.WXLoginState getLoginState() {
        // Converted through the enum's valueOf from the raw state the wrapped account reports.
        return WXType.WXLoginState.valueOf(mEgo.getLoginState());
    }

    public boolean isLoginSuccess() {
        return mEgo.isLoginSuccess();
    }

    public WXType.WXOnlineState getOnlineState() {
        return WXType.WXOnlineState.valueOf(mEgo.getOnlineState());
    }

    public void setOnlineState(WXType.WXOnlineState state) {
        // Stored in the wrapped account as the enum's raw value, the form getOnlineState converts
        // back.
        mEgo.setOnlineState(state.getValue());
    }

    public String getToken() {
        return mEgo.getLoginToken();
    }

    public void resetToken(String token) {
        mEgo.updateTokenAfterBindPhone(token);
    }

    public String getWebToken() {
        return mEgo.getWebTokenNew();
    }

    public String getAuthUrl() {
        return mEgo.getAuthUrl();
    }

    public long getServerTime() {
        return mEgo.getServerTime();
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    public boolean isPCWWOnline() {
        return mPCWWOnline;
    }

    public void setPCWWOnline(boolean online) {
        mPCWWOnline = online;
    }

    public boolean isNotifyMsgWhenPCWWOnline() {
        return mNotifyMsgWhenPCWWOnline;
    }

    public void setNotifyMsgWhenPCWWOnline(boolean notify) {
        mNotifyMsgWhenPCWWOnline = notify;
    }

    /**
     * When the account turned on cloud message sync, in seconds; 0 when unknown.
     */
    public long getCloudOpenTime() {
        return mCloudOpenTime;
    }

    public void setCloudOpenTime(long time) {
        mCloudOpenTime = time;
    }
}
