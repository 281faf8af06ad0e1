/*
 * Ends sessions in response to three app-defined broadcast actions. For kick-off inside the
 * application, it records the logout time in seconds for the "longid" extra, logs out of IM and
 * the Taobao SDK, and sets both fragments' code to 1; an exception there exits the app. For
 * kick-off elsewhere, it logs out of IM, sends a UT event and stops the wake alarm. For
 * account-out, it inspects the top activity of the most recent task. The mainTabExit action does
 * nothing.
 */
package com.alibaba.mobileim.gingko.loginmember.data.taobao;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.ui.login.WxAppAccountFragment;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.util.MsgArriveRateStatisticsManager;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.login4android.Login;

import java.util.List;

public class WxAppOffReceiver extends BroadcastReceiver {
    private static final String TAG = "WxAppOffReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.alibaba.mobileim.kickoff".equals(intent.getAction())) {
            if (Util.atApplication(context)) {
                String longid;
                // A missing "longid" extra is recorded as an empty string rather than null.
                if (intent.hasExtra("longid")) {
                    longid = intent.getStringExtra("longid");
                } else {
                    longid = "";
                }
                // 退出数据分析
                MsgArriveRateStatisticsManager.getInstance().updateLogoutTime(
                        System.currentTimeMillis() / 1000, longid);

                try {
                    Utility.logout(context);
                    // 淘宝登出
                    Login.logout(context);
                    TaobaoLoginFragment.code = 1;
                    WxAppAccountFragment.code = 1;
                } catch (Exception e) {
                    WxLog.w(TAG, "mOffReceiver", e);
                    // If either logout throws, the app exits immediately instead of setting the
                    // fragment codes.
                    Util.delayExit(0);
                }
            } else {
                Utility.logout(context);
                UTWrapper.commitUTEvent(65144, "LoginCaller", "Kick_off");
                AlarmReceiver.stopAwake(context);
            }

        } else if ("com.alibaba.mobileim.accountout".equals(intent.getAction())) {
            WxLog.d(TAG, "ACTION_ACCOUNTOUT");
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName currentActivity = null;
            try {
                // Only the most recent task is requested; any exception is logged and leaves
                // currentActivity null.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
                if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                    currentActivity = runningTaskInfos.get(0).topActivity;
                }

            } catch (Exception e) {
                WxLog.w(TAG, "mOffReceiver", e);
            }
            // When the top activity can't be determined, no logout of any kind happens.
            if (currentActivity != null) {
                String className = currentActivity.getClassName();
                WxLog.d(TAG, "top activity:: " + className);
                // When the SDK's login screen is on top, both logouts are skipped so the login in
                // progress isn't interrupted.
                if (!TextUtils.isEmpty(className)
                        && className.equals(UserLoginActivity.class.getName())) {
                    WxLog.d(TAG, "in login activity");// 走到这里说明当前在淘宝登录中所以不触发淘宝登出
                } else {
                    String pckgname = currentActivity.getPackageName();
                    // 判断是不是自己应用,如果是自己应用在淘宝登出
                    if (!TextUtils.isEmpty(pckgname) && pckgname.equals(context.getPackageName())) {
                        Login.logout(context);
                    }
                    Utility.logout(context);
                }
            }

        } else if ("com.alibaba.mobileim.mainTabExit".equals(intent.getAction())) {

        }
    }
}
