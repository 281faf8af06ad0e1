package com.alibaba.tcms.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.tcms.notice.PushMessage;
import com.alibaba.tcms.notice.PushNotificationManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Pushes that carry a notification of their own ("notify" with title and content) are shown by
 * the push service at once, without waking the app.
 */
public class XPushMsgManager {

    private static final String TAG = "XPushMsgManager";

    public static void statisticXPushArrival(String data, String appKey, long msgId) {
        PushLog.d(TAG, "arrived " + appKey + " msgId=" + msgId);
    }

    /**
     * true when the push was shown as a notification here.
     */
    public static boolean processPushExtraData(Context context, JSONObject push, String appName, String appKey,
                                               HashMap<String, Object> notificationConfigs,
                                               HashMap<String, Boolean> needBadgerConfigs,
                                               HashMap<String, String> appNameMap) {
        JSONObject notify = push == null ? null : push.optJSONObject("notify");
        if (notify == null || TextUtils.isEmpty(notify.optString("content"))) {
            return false;
        }
        PushMessage message = new PushMessage();
        message.appId = appName;
        message.msgId = push.optLong("msgId");
        message.title = notify.optString("title");
        message.content = notify.optString("content");
        message.iconUrl = notify.optString("icon", null);
        message.action = notify.optString("action", null);
        message.notifyTime = System.currentTimeMillis();
        PushNotificationManager.getInstance(context).showNotification(message);
        return true;
    }
}
