package com.alibaba.tcms.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.tcms.notice.NotificationAppConfig;
import com.alibaba.wxlib.util.SysUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Pushes that carry a notification of their own ("notify" with title and content) are shown by
 * the push service at once; a tap opens the app they are for.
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
        Intent launch = SysUtil.getLauncherIntent(context, appName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(NotificationAppConfig.appIcon)
                .setContentTitle(notify.optString("title"))
                .setContentText(notify.optString("content"))
                .setAutoCancel(true);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify((int) push.optLong("msgId", System.currentTimeMillis()), builder.build());
        return true;
    }
}
