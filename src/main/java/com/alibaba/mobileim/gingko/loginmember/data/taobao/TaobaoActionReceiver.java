/*
 * Listens for broadcasts from the login SDK and reacts according to the action string. Success,
 * failure, open and init actions are only logged or ignored. A cancel records an analytics event,
 * stops the wake alarm and asks the app to exit. The received context and intent are kept in
 * fields and are overwritten by every broadcast.
 */
package com.alibaba.mobileim.gingko.loginmember.data.taobao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class TaobaoActionReceiver extends BroadcastReceiver{
    private Intent intent;
    private Context context;
    public final static String TAG = "AliuserActionReceiver";

    public final static boolean showGuide = true;

    public TaobaoActionReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        this.intent = intent;
        this.context = context;
        String action = intent.getAction();
        Log.v(TAG, "onReceive| action : " + action);
        // The success branch does nothing; only the cancel branch changes application state.
        if (action.equals("com.ali.user.sdk.login.SUCCESS")) {
        } else if (action.equals("com.ali.user.sdk.login.FAIL")) {
            WxLog.d(TAG, "login fail action");
        } else if (action.equals("com.ali.user.sdk.login.CANCEL")) {
            // Cancelling login ends the app: the event is committed first, then the awake alarm is
            // stopped, and only then is the exit requested with zero delay.
            UTWrapper.commitUTEvent(65144, "TaobaoActionReceiver", "LOGIN_CANCEL_ACTION");
            AlarmReceiver.stopAwake(IMChannel.getApplication());
            Util.delayExit(0);
        }else if (action.equals("com.ali.user.sdk.login.OPEN")) {
            WxLog.d(TAG, "login open action");
        }else if (action.equals("com.ali.user.sdk.biz.inited.action")) {
            WxLog.d(TAG, "login init action");
        }
    }
}
