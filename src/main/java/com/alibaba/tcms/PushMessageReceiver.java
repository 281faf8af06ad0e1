/*
 * Turns notification click and removal broadcasts into actions: a click opens the app named by the
 * message's appId, and a removal clears the unread count. onReceive reads the PushMessage extra,
 * logs it and dispatches on the action. Both handlers are protected so a subclass can change them.
 */
package com.alibaba.tcms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.tcms.notice.PushMessage;
import com.alibaba.tcms.notice.PushNotificationManager;
import com.alibaba.tcms.service.XPushMessageHandleService;
import com.alibaba.tcms.utils.PushLog;

/**
 * Receives the clicks on and removals of the default notifications that
 * {@link PushNotificationManager} shows itself (actions com.alibaba.xpush.notification_click /
 * com.alibaba.xpush.notification_remove, the {@link PushMessage} in "extra_message").
 */
public class PushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "PushMessageReceiver";

    public static final String ACTION_CLICK = "com.alibaba.xpush.notification_click";
    public static final String ACTION_REMOVE = "com.alibaba.xpush.notification_remove";
    public static final String EXTRA_MESSAGE = "extra_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        PushMessage message = null;
        // The extra is read inside a catch of Throwable, so a bad parcel leaves message null
        // instead of crashing the receiver.
        try {
            message = intent.getParcelableExtra(EXTRA_MESSAGE);
        } catch (Throwable e) {
            PushLog.w(TAG, "read extra_message failed", e);
        }
        PushLog.d(TAG, "onReceive action:" + action + " msgId:" + (message == null ? "" : message.msgId));
        // Actions other than the two constants fall through and do nothing.
        if (ACTION_CLICK.equals(action)) {
            onNotificationClicked(context, message);
        } else if (ACTION_REMOVE.equals(action)) {
            onNotificationRemoved(context, message);
        }
    }

    protected void onNotificationClicked(Context context, PushMessage message) {
        // A null message passes a null appId on to openApp.
        XPushMessageHandleService.openApp(context, message == null ? null : message.appId);
    }

    protected void onNotificationRemoved(Context context, PushMessage message) {
        try {
            // Errors from the notification manager are logged, not thrown.
            PushNotificationManager.getInstance(context.getApplicationContext()).clearUnreadCount();
        } catch (Throwable e) {
            PushLog.w(TAG, "clearUnreadCount failed", e);
        }
    }
}
