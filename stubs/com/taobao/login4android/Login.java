/*
 * Stands in for the sign-in library (login4android): a plain local stand-in over the sign-in UI
 * (com.ali.user.mobile). It registers its caller with that UI and keeps the session of a finished
 * sign-in in SharedPreferences, tells the app of sign-in, cancel and logout through the
 * LoginAction broadcasts, and on logout opens the sign-in screen.
 */
package com.taobao.login4android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.login.AbsNotifyFinishCaller;
import com.ali.user.mobile.login.DefaultLoginCaller;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.rpc.login.model.MtopMloginServiceLoginResponseData;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;

import java.util.Map;

public class Login {

    private static final String PREFS = "login4android_session";
    private static final String NICK = "nick";
    private static final String USER_ID = "userId";
    private static final String SID = "sid";
    private static final String ECODE = "ecode";
    private static final String LOGIN_TOKEN = "loginToken";
    private static final String ONE_TIME_TOKEN = "oneTimeToken";

    private static Context sContext;
    private static BroadcastReceiver sCancelReceiver;

    public static synchronized void init(Context context, String ttid, String version, LoginEnvType envType,
                                         Map<String, String> extras, DefaultTaobaoAppProvider provider) {
        sContext = context.getApplicationContext();
        AliUserLogin.registOnLoginCaller(sContext, new SessionLoginCaller());
        if (sCancelReceiver == null) {
            sCancelReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LoginBroadcastHelper.sendLoginBroadcast(context, LoginAction.NOTIFY_LOGIN_CANCEL);
                }
            };
            LocalBroadcastManager.getInstance(sContext).registerReceiver(sCancelReceiver,
                    new IntentFilter(DefaultLoginCaller.ACTION_CANCEL));
        }
    }

    private static SharedPreferences prefs() {
        return sContext == null ? null : sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public static String getNick() {
        return get(NICK);
    }

    public static String getUserId() {
        return get(USER_ID);
    }

    public static String getSid() {
        return get(SID);
    }

    public static String getEcode() {
        return get(ECODE);
    }

    public static String getLoginToken() {
        return get(LOGIN_TOKEN);
    }

    public static String getOneTimeToken() {
        return get(ONE_TIME_TOKEN);
    }

    /** The local session carries no cookies, so there are none to set again. */
    public static void refreshCookies() {
    }

    public static void logout(Context context) {
        sContext = context.getApplicationContext();
        prefs().edit().clear().apply();
        LoginBroadcastHelper.sendLoginBroadcast(context, LoginAction.NOTIFY_LOGOUT);
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Keeps the session of a finished sign-in, then lets the sign-in UI finish and tells the app. */
    private static class SessionLoginCaller extends DefaultLoginCaller {

        @Override
        public void filterLogin(MtopMloginServiceLoginResponseData result, AbsNotifyFinishCaller notifyCaller) {
            if (result == null || result.returnValue == null || result.returnValue.data == null) {
                super.filterLogin(result, notifyCaller);
                return;
            }
            JSONObject data = JSON.parseObject(result.returnValue.data);
            prefs().edit().putString(NICK, data.getString("nick")).putString(USER_ID, data.getString("userId"))
                    .putString(SID, data.getString("sid")).putString(ECODE, data.getString("ecode"))
                    .putString(LOGIN_TOKEN, data.getString("autoLoginToken"))
                    .putString(ONE_TIME_TOKEN, data.getString("havanaSsoToken")).apply();
            super.filterLogin(result, notifyCaller);
            LoginBroadcastHelper.sendLoginBroadcast(sContext, LoginAction.NOTIFY_LOGIN_SUCCESS);
        }
    }
}
