/*
 * Callback for a get-token request that pulls an "ssotoken" field out of the JSON token in the
 * response and saves it on a pool thread under the account's short user ID. It also records
 * whether a token was found. When it is built with a lock object, both onSuccess and onError
 * notify that lock, so a thread waiting on it resumes either way and can then read isResult.
 */
package com.alibaba.mobileim.gingko.presenter.account.sso;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetToken;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import org.json.JSONException;
import org.json.JSONObject;

class GetSsoTokenNotify implements IWxCallback {
    private static final String TAG = "GetSsoTokenNotify";
    private EgoAccount egoAccount;
    private String nick;
    /**
     * Starts false and becomes true only when the response holds a non-empty "ssotoken" value.
     */
    private boolean result;
    private Object lock;

    public GetSsoTokenNotify(EgoAccount account) {
        egoAccount = account;
        // The short form of the account ID is used as the account name when the token and SSO
        // setting are saved.
        nick = AccountUtils.getShortUserID(egoAccount.getID());

        result = false;
    }

    public GetSsoTokenNotify(EgoAccount account, Object o) {
        this(account);
        this.lock = o;
    }

    @Override
    public void onSuccess(Object... result) {
        // Exactly one result element is expected; an empty or longer array takes the logging
        // branch and leaves result false.
        if (result != null && result.length == 1) {
            ImRspGetToken imRspGetToken = (ImRspGetToken) result[0];
            if (IMChannel.DEBUG && imRspGetToken != null)
                WxLog.v("test", "ReqGetToken retcode:" + imRspGetToken.getRetcode() + " type:" + (int) imRspGetToken.getType());
            if (imRspGetToken != null) {
                String token = imRspGetToken.getToken();
                JSONObject jsonObject = null;
                try {
                    if (!TextUtils.isEmpty(token)) {
                        jsonObject = new JSONObject(token);
                        if (jsonObject.has("ssotoken")) {
                            String ssotoken = jsonObject.getString("ssotoken");
                            if (!TextUtils.isEmpty(ssotoken)) {
                                // Saving runs on a pool thread, so result can already be true
                                // before the token and setting are written.
                                WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

                                    @Override
                                    public void run() {
                                        WxSsoManager.saveSsoToken(IMChannel.getApplication(), ssotoken, nick);
                                        WxSsoManager.saveSsoSetting(nick, egoAccount.getServerTime());
                                    }
                                });
                                this.result = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed token JSON is logged and leaves result false; the lock is still
                    // notified below.
                    WxLog.w(TAG, "onSuccess", e);
                }
            }
        } else {
            WxLog.d("test", "ReqGetToken type=32 failed");
        }
        // wake up the thread waiting for the token
        if (lock != null)
            synchronized (lock) {
                if (lock != null)
                    lock.notify();
            }
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * The lock is notified here as well, so a thread waiting on it resumes when the request fails.
     */
    @Override
    public void onError(int errCode, String description) {
        WxLog.d("test", "ReqGetToken type=32 failed");
        if (lock != null)
            synchronized (lock) {
                lock.notify();
            }
    }

    /**
     * This is only meaningful after onSuccess or onError has run; a caller woken from the lock
     * reads it then.
     */
    public boolean isResult() {
        return result;
    }

}
