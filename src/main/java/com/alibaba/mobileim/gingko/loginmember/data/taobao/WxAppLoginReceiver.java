/*
 * Reacts to broadcasts from the Taobao login SDK. On login success, resolveLoginSuccess records
 * monitoring counters and passes the nick to the device-security components. It then logs in the
 * matching IM account with a one-time token, re-initialises the MTOP service and stores the
 * session cookies. On cancel, it stops the wake alarm and exits the app. The IM login result
 * arrives asynchronously in WangXinLoginCallback, which reads the loginAccount and mWangXinAccount
 * fields assigned before login is called. On success, the callback starts or stops the push
 * service and then opens the guide or main tab on the main thread. On failure, it logs out of the
 * IM account (except for code 261), shows a toast and logs out of the SDK.
 */
package com.alibaba.mobileim.gingko.loginmember.data.taobao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.InetIOService;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.ILoginResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.SecurityInfo;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.ui.login.GuideActivity;
import com.alibaba.mobileim.ui.login.GuideConstants;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.util.MsgArriveRateStatisticsManager;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.datacollection.IDataCollectionComponent;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.dp.DeviceSecuritySDK;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.ut.mini.UTAnalytics;

import mtopsdk.mtop.intf.Mtop;

public class WxAppLoginReceiver extends BroadcastReceiver {

    private static final String TAG = "WxAppLoginReceiver";

    /**
     * The prefixed account id built from the SDK nick; the login callback uses it as the key for
     * arrival statistics and the xpush check.
     */
    private String loginAccount;
    private IWangXinAccount mWangXinAccount;

    /**
     * This handler is bound to the main looper, so activity starts and toasts posted from the
     * login callback run on the UI thread whatever thread delivers the result.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // The intent's action string is mapped to the LoginAction constant with the same name.
            LoginAction action = LoginAction.valueOf(intent.getAction());
            if (action != null) {
                WxLog.d(TAG, "onReceive: " + action);
                switch (action) {
                    case NOTIFY_LOGIN_SUCCESS:
                        resolveLoginSuccess(context);
                        break;

                    case NOTIFY_LOGIN_CANCEL:
                        // 淘宝登入页取消，退出应用,并清理未发出的唤醒Alarm
                        UTWrapper.commitUTEvent(65144, "TaobaoActionReceiver",
                                "LOGIN_CANCEL_ACTION");
                        AlarmReceiver.stopAwake(IMChannel.getApplication());
                        Util.delayExit(0);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void resolveLoginSuccess(Context context) {
        // 统一登录带指标，统计到WW SDK的TLOG中
        AppMonitorWrapper
                .counterCommitWithNetStatus("Login_LoginCaller", "UnifyLogin", 1.0);

        // Resets the static app-start timestamp and records when unified login began, in epoch
        // milliseconds.
        Util.sWxStartTime = 0;
        Util.sUnifyLoginStartTime = System.currentTimeMillis();

        // BQC监控 更新用户的帐号信息，可以在dashboard上区分不同帐号的数据
        UTAnalytics.getInstance().updateUserAccount(Login.getNick(), Login.getUserId());

        // 发送登录成功的通知，发送nick方式
        DeviceSecuritySDK dscomponment = DeviceSecuritySDK.getInstance(context);
        dscomponment.sendLoginResult(Login.getNick());

        // If getInstance throws SecException, sgm stays null and the nick is simply not passed to
        // data collection; the login continues.
        SecurityGuardManager sgm = null;
        try {
            sgm = SecurityGuardManager.getInstance(context);
        } catch (SecException e) {
            e.printStackTrace();
        }
        if (sgm != null) {
            IDataCollectionComponent dataCollectionComponent = sgm.getDataCollectionComp();
            if (dataCollectionComponent != null) {
                dataCollectionComponent.setNick(Login.getNick());
            }
        }

        // 执行登录操作
        if (!TextUtils.isEmpty(Login.getNick())) {
            // The same prefixed id is used for the account lookup and later by the callback, so
            // both refer to one account.
            loginAccount = AccountUtils.addCnhHupanPrefix(Login.getNick());
            // 获取到用户实例后，可以直接使用了
            mWangXinAccount = WangXinApi.getInstance().getAccount(loginAccount);
            if (mWangXinAccount != null) {
                // 除了用户名与密码登录外，还支持havanaToken token加密方式的登录。
                YWLoginParam param = YWLoginParam.createLoginParam(Login.getNick(), Login.getOneTimeToken());
                param.setPwdType(YWPwdType.havana_token);
                // The IM login is given a 30 * 1000 = 30000 ms timeout; its outcome comes back
                // through WangXinLoginCallback, not as a return value.
                mWangXinAccount.login(new WangXinLoginCallback(), param, 30 * 1000);

                // reInit runs right after login is started, without waiting for the callback.
                MtopServiceManager.getInstance().reInit(context, mWangXinAccount);
            } else {
                WxLog.e(TAG, "mWangXinAccount is emply ");
            }

            // 统一登录带指标，统计到WW SDK的TLOG中
            AppMonitorWrapper.alarmCommitSuccessWithNetStatus("Login_LoginCaller",
                    "UnifyLogin");

            // Cookies are initialised whenever the nick is non-empty, even when the account lookup
            // returned null.
            initCookies();
        }
    }

    /**
     * Shows the guide once: a stored guide version below 440 plus the showGuide flag opens
     * GuideActivity and stores 440. For example, stored 0 opens the guide, and the next call sees
     * 440 < 440 as false and opens the main tab with CLEAR_TOP. NEW_TASK is needed because the
     * activity is started from the application context. The local "finish_action" broadcast is
     * sent in both cases.
     */
    private void startMainTab() {
        Intent intent = new Intent();
        if (PrefsTools.getGuideVersion(IMChannel.getApplication()) < 440
                && GuideConstants.showGuide) {
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClass(IMChannel.getApplication(), GuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IMChannel.getApplication().startActivity(intent);
            PrefsTools.setGuideVersion(IMChannel.getApplication(), 440);
        } else {
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClass(IMChannel.getApplication(), MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            IMChannel.getApplication().startActivity(intent);
        }
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(
                new Intent("finish_action"));
    }

    /**
     * Refreshes the SDK cookies before reading sid, user id, ecode and token, then hands them to
     * Mtop, MtopServiceManager and SecurityInfo so that later MTOP calls carry the new session.
     */
    private void initCookies() {
        Login.refreshCookies();
        Mtop.instance(IMChannel.getApplication()).registerSessionInfo(
                Login.getSid(), Login.getUserId());
        MtopServiceManager.getInstance().setGetSidSuc(true);
        MtopServiceManager.getInstance().saveSid(Login.getNick(),
                Login.getSid(), Login.getEcode(), Login.getLoginToken());
        SecurityInfo.getSecurityInfo().updateEcode(Login.getSid(), Login.getEcode());
    }

    /**
     * This is a non-static inner class, so it reads the receiver's loginAccount, mWangXinAccount
     * and handler fields as they stand when the result arrives.
     */
    public class WangXinLoginCallback implements ILoginResult {

        @Override
        public void onSuccess() {
            // 统一登录与旺信登录成功带指标，统计到WW SDK的TLOG中
            AppMonitorWrapper.alarmCommitSuccessWithNetStatus("Login_LoginCaller",
                    "UnifyLoginAndWxLogin");

            if (!TextUtils.isEmpty(loginAccount)) {
                MsgArriveRateStatisticsManager.getInstance().updateLoginTime(
                        mWangXinAccount.getServerTime() / 1000, loginAccount);
                Intent pushService = new Intent(IMChannel.getApplication(), InetIOService.class);

                // Because the first clause requires bit 0 of the inet mode config, the middle
                // clause reduces to getOfflineXpushEnable(). The push service is stopped and the
                // app marked to exit only when bit 0 is set, offline xpush is enabled and xpush is
                // enabled for this account. For example, config 3 with both flags true stops it,
                // while config 2 starts it.
                if ((InetIO.getInstance().getInetModeConfig() & 1) != 0
                        && ((InetIO.getInstance().getInetModeConfig() & 1) == 0 || WXUtil
                                .getOfflineXpushEnable())
                        && InetIO.getInstance().isXPushEnable(loginAccount)) {
                    IMChannel.setShouldExitApp(true);
                    IMChannel.getApplication().stopService(pushService);
                } else {
                    IMChannel.setShouldExitApp(false);
                    try {
                        // Any Throwable from startService is discarded, so navigation to the main
                        // tab still happens.
                        IMChannel.getApplication().startService(pushService);
                    } catch (Throwable e) {
                    }
                }
            }

            // Navigation is posted to the main-looper handler because the success callback may run
            // off the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startMainTab();

                }
            });

        }

        @Override
        public void onFailed(final int code, final String detailMsg) {
            // Failure handling is posted to the main thread because it shows a Toast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WxLog.e("login", "ww login failed " + code + " msg=" + detailMsg);
                    AppMonitorWrapper.alarmCommitFailWithNetStatus("Login_LoginCaller",
                            "UnifyLoginAndWxLogin", String.valueOf(code), detailMsg);
                    // Code 261 leaves the IM account logged in; every other code logs it out.
                    if (code != 261) {
                        if (mWangXinAccount != null) {
                            mWangXinAccount.loginOut();
                        }
                    }
                    if (code == -2) {

                    }
                    // An empty detail message falls back to a fixed "login failed, please retry"
                    // text; otherwise the detail message itself is shown.
                    if (TextUtils.isEmpty(detailMsg)) {
                        Toast.makeText(IMChannel.getApplication(), "旺信登录失败，请重试!", Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        Toast.makeText(IMChannel.getApplication(), "" + detailMsg,
                                Toast.LENGTH_SHORT).show();
                    }

                    //当旺信登录失败的时候，退出淘宝登录
                    Login.logout(IMChannel.getApplication());

                }
            });

        }
    }
}
