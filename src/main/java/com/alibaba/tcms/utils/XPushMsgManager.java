/*
 * processPushExtraData turns a push's "extradata" into a PushMessage. The app's settings are
 * looked up in the maps by appKey plus a suffix, and the message is handed to
 * PushNotificationManager. A false return leaves the push for the caller. Quiet hours silence
 * sound and vibration but still show the notification.
 */
package com.alibaba.tcms.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.tcms.notice.PushMessage;
import com.alibaba.tcms.notice.PushNotificationManager;
import com.alibaba.tcms.service.TCMSService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Pushes whose "extradata" carries a notification ({"title","content","action","iconUrl",
 * "notifyTime","notifyId","extra":{...}}) are shown by the push service itself, through
 * {@link PushNotificationManager}, with the app's notification settings (icons, sound,
 * vibration, badge, quiet hours).
 */
public class XPushMsgManager {

    private static final String TAG = "XPushMsgManager";

    /**
     * Only logs the arrival.
     */
    public static void statisticXPushArrival(String data, String appKey, long msgId) {
        PushLog.d(TAG, "arrived " + appKey + " msgId=" + msgId);
    }

    /**
     * true when the push was handed on as a notification here.
     */
    public static boolean processPushExtraData(Context context, JSONObject push, String appName, String appKey,
                                               HashMap<String, Object> notificationConfigs,
                                               HashMap<String, Boolean> needBadgerConfigs,
                                               HashMap<String, String> appNameMap) {
        JSONObject data = extraData(push);
        // Without extradata or with empty content, nothing is shown and the caller keeps the push.
        if (data == null || TextUtils.isEmpty(data.optString("content"))) {
            return false;
        }
        PushMessage message = new PushMessage();
        message.msgId = push.optLong("msgId");
        // An entry under appKey + "_AppName" overrides appName as the app id.
        message.appId = appNameMap != null && appNameMap.get(appKey + "_AppName") != null
                ? appNameMap.get(appKey + "_AppName") : appName;
        message.title = data.optString("title");
        if (TextUtils.isEmpty(message.title)) {
            // An empty title falls back to the app's label, or to "" when that lookup fails.
            message.title = appLabel(context, message.appId);
        }
        message.content = data.optString("content");
        message.iconUrl = data.optString("iconUrl", null);
        message.action = data.optString("action", null);
        // Absent notifyTime or notifyId read as 0.
        message.notifyTime = data.optLong("notifyTime");
        message.notifyId = data.optInt("notifyId");
        message.eventId = push.optString("eventid", null);
        message.ack = push.optInt("ack");
        // Only Integer values count, and any other type or a missing key gives 0.
        message.smallIconId = intConfig(notificationConfigs, appKey + TCMSService.SMALLICON_KEY, 0);
        message.largeIconId = intConfig(notificationConfigs, appKey + TCMSService.LARGEICON_KEY, 0);
        message.soundId = intConfig(notificationConfigs, appKey + TCMSService.SOUND_KEY, 0);
        // This lookup does not check for null, so notificationConfigs must be non-null here.
        Object soundPath = notificationConfigs.get(appKey + TCMSService.SOUND_PATH_KEY);
        message.soundUriStr = soundPath instanceof String ? (String) soundPath : null;
        // Sound and vibration default to on when unset or not Boolean.
        message.needRing = boolConfig(notificationConfigs, appKey + TCMSService.NEED_SOUND_KEY, true);
        message.needVibrate = boolConfig(notificationConfigs, appKey + TCMSService.NEED_VIBRATE_KEY, true);
        Boolean badger = needBadgerConfigs == null ? null : needBadgerConfigs.get(appKey + "_Badger");
        // The badge is shown only for an explicit true under appKey + "_Badger".
        message.needBadger = badger != null && badger;
        if (inQuietHours(notificationConfigs, appKey)) {
            message.needRing = false;
            message.needVibrate = false;
        }
        JSONObject extra = data.optJSONObject("extra");
        if (extra != null) {
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every extra value is stored as text, so a nested object becomes its JSON string.
                message.extra.put(key, extra.optString(key));
            }
        }
        PushNotificationManager.getInstance(context.getApplicationContext()).showNotification(message);
        return true;
    }

    private static JSONObject extraData(JSONObject push) {
        // extradata may be a JSON object or a string holding one. Anything else, or malformed
        // text, which is logged, gives null.
        Object value = push == null ? null : push.opt("extradata");
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String && ((String) value).trim().startsWith("{")) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                PushLog.w(TAG, "bad extradata " + value);
            }
        }
        return null;
    }

    private static int intConfig(HashMap<String, Object> configs, String key, int def) {
        Object value = configs == null ? null : configs.get(key);
        // A Long or a numeric string does not match and gives def.
        return value instanceof Integer ? (Integer) value : def;
    }

    private static boolean boolConfig(HashMap<String, Object> configs, String key, boolean def) {
        Object value = configs == null ? null : configs.get(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /** within the app's do-not-disturb hours (start and end as hour and minute; may span midnight) */
    private static boolean inQuietHours(HashMap<String, Object> configs, String appKey) {
        // Quiet hours apply only when a start hour is configured. The other parts default to 0.
        if (configs == null || !configs.containsKey(appKey + TCMSService.START_HOUR_KEY)) {
            return false;
        }
        int start = intConfig(configs, appKey + TCMSService.START_HOUR_KEY, 0) * 60
                + intConfig(configs, appKey + TCMSService.START_MIN_KEY, 0);
        int end = intConfig(configs, appKey + TCMSService.END_HOUR_KEY, 0) * 60
                + intConfig(configs, appKey + TCMSService.END_MIN_KEY, 0);
        // Equal start and end mean no quiet hours at all.
        if (start == end) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The end minute is excluded. Example: 22:30 to 07:00 gives start 1350 and end 420. Since
        // start is greater than end, the range spans midnight, so 23:00 (1380) and 06:59 (419) are
        // quiet and 12:00 (720) is not. 13:00 to 14:00 gives 780 to 840, quiet from 13:00 up to
        // but not including 14:00.
        return start < end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    private static String appLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // An empty package name looks up the caller's own app.
            ApplicationInfo info = pm.getApplicationInfo(TextUtils.isEmpty(packageName) ? context.getPackageName()
                    : packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            return "";
        }
    }
}
