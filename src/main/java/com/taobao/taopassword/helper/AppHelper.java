/*
 * Static helpers for sharing passwords. They map a target to an app package and launch that app.
 * They also keep the last password this app made in private preferences, and hex-encode an
 * HMAC-SHA1 signature. Each method stands alone and shares no state beyond the preferences file.
 */
package com.taobao.taopassword.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taobao.taopassword.type.TPTargetType;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppHelper {
    private static final String TAG = "AppHelper";
    private static final String PREFS = "taopassword";
    private static final String KEY_SELF = "self_password";

    /**
     * The package of the app that a target stands for.
     */
    public static String getPageName(TPTargetType type) {
        // Both WEIXIN targets map to the same package; every other target gives null.
        if (type == TPTargetType.WEIXIN || type == TPTargetType.WEIXINPENGYOUQUAN) {
            return "com.tencent.mm";
        }
        return null;
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The launch intent is null when the package is not installed or has no launcher activity,
        // so the method logs and returns.
        if (intent == null) {
            Log.i(TAG, "openApp: " + packageName + " is not installed");
            return;
        }
        // NEW_TASK is needed because the context may be an application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The last password (or its url) that this app made, or null.
     */
    public static String get(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SELF, null);
    }

    public static void set(Context context, String password) {
        // apply writes asynchronously, and each call replaces the previous password.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SELF, password).apply();
    }

    /**
     * The HMAC-SHA1 of data under key, in hex; null when it cannot be made.
     */
    public static String staticEncryptData(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacSHA1"));
            byte[] sign = mac.doFinal(data.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : sign) {
                // The mask turns each byte into 0 to 255, so each prints as exactly two hex
                // digits; for example, byte -1 becomes 255, which prints "ff". A 20-byte digest
                // gives 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.w(TAG, "staticEncryptData", e);
            return null;
        }
    }
}
