/*
 * Reacts to two kinds of broadcast: the token action stores a non-empty token and then calls
 * updateDeviceToken, and any other action only logs its msg extra.
 */
package com.alibaba.tcms.hwpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.tcms.XPushManager;
import com.alibaba.tcms.utils.PushLog;

/**
 * Hears the Huawei push module: a new token is kept (where getHWPushToken reads it) and sent to
 * the push server.
 */
public class HWBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "HWBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.alibaba.hwpush.action_token".equals(intent.getAction())) {
            String token = intent.getStringExtra("token");
            PushLog.d(TAG, "huawei token:" + token);
            if (!TextUtils.isEmpty(token)) {
                // The key holds XPushManager.appKey as it is at this moment, so each appKey keeps
                // its own token; a null appKey yields a key ending in null.
                IMPrefsTools.getPreferences(context, "push_sp").edit()
                        .putString("push_token_key_" + XPushManager.appKey, token).apply();
                XPushManager.getInstance().updateDeviceToken();
            }
        } else {
            PushLog.d(TAG, "huawei message:" + intent.getStringExtra("msg"));
        }
    }
}
