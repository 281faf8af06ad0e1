package com.ali.user.mobile.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.db.LoginHistoryOperater;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.rpc.login.model.MtopMloginServiceLoginResponseData;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * What the sign-in UI does with a sign-in answer. filterLogin finishes a sign-in: it keeps the
 * account for the account page, tells the app by the SUCCESS broadcast, then postFinishLogin tells
 * the page. An answer without a session is a failure. A caller registered with AliUserLogin
 * replaces this one and may run its own steps before handing back to it.
 */
public class DefaultLoginCaller {

    public static final String ACTION_SUCCESS = "com.ali.user.sdk.login.SUCCESS";
    public static final String ACTION_FAIL = "com.ali.user.sdk.login.FAIL";
    public static final String ACTION_CANCEL = "com.ali.user.sdk.login.CANCEL";

    public void filterLogin(MtopMloginServiceLoginResponseData result, AbsNotifyFinishCaller notifyCaller) {
        if (result == null || result.returnValue == null || result.returnValue.data == null) {
            failLogin(result == null ? null : result.message, notifyCaller);
            return;
        }
        LoginReturnData value = result.returnValue;
        JSONObject data = JSON.parseObject(value.data);
        Long loginTime = data.getLong("loginTime");
        HistoryAccount account = new HistoryAccount(value.showLoginId, value.mobile, data.getString("headPicLink"),
                value.hid, value.alipayHid != null ? value.alipayHid : 0, data.getString("autoLoginToken"),
                loginTime == null ? 0 : loginTime, value.deviceToken == null ? null : value.deviceToken.key,
                value.loginType, value.taobaoNick, value.email, value.alipayCrossed);
        account.setAccountId(value.accountId);
        LoginHistoryOperater.getInstance().saveHistory(account, value.deviceToken == null ? null : value.deviceToken.salt);
        broadcast(ACTION_SUCCESS);
        postFinishLogin(result, notifyCaller);
    }

    public void postFinishLogin(MtopMloginServiceLoginResponseData result, AbsNotifyFinishCaller notifyCaller) {
        if (notifyCaller != null) {
            notifyCaller.notifyFinish(true, null);
        }
    }

    public void failLogin(String failInfo, AbsNotifyFinishCaller notifyCaller) {
        broadcast(ACTION_FAIL);
        if (notifyCaller != null) {
            notifyCaller.notifyFinish(false, failInfo);
        }
    }

    private static void broadcast(String action) {
        Context context = AliUserLogin.getApplicationContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }
}
