/*
 * Static helpers for URLs, intents, app lookups, the clipboard and link text. isSafeUrl checks a
 * host against a built-in list and then against a JSON array kept in private shared preferences.
 * writeWhiteHosts stores that array under the same file and key that isSafeUrl reads. The methods
 * keep no state beyond those preferences.
 */
package com.cyrarex.kakalib.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Arrays;
import java.util.List;

/**
 * Helpers of the scan SDK: URLs and whether they are safe, the browser, other apps, the clipboard.
 */
public class KaKaLibUtils {

    /**
     * The preferences file that holds both the host list and the message that readHuoyanPRMsg
     * reads.
     */
    private static final String SP_NAME = "kakalib";
    private static final String KEY_WHITE_HOSTS = "white_hosts";
    private static final String KEY_PR_MSG = "huoyan_pr_msg";

    /**
     * Entries match exactly or as a dot-separated parent domain.
     */
    private static final List<String> SAFE_HOSTS = Arrays.asList("taobao.com", "tmall.com", "alipay.com", "taobao.net",
            "etao.com", "alibaba.com", "tb.cn");

    /**
     * Compared with the whole lower-cased host, with no subdomain matching.
     */
    private static final List<String> SHORT_LINK_HOSTS = Arrays.asList("m.tb.cn", "t.cn", "dwz.cn");

    public static boolean isHttpUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    /**
     * Short links, whose page the gateway has to tell.
     */
    public static boolean urlNeedTranslate(Context context, String url) {
        String host = Uri.parse(url).getHost();
        // A URL without a host gives false.
        return host != null && SHORT_LINK_HOSTS.contains(host.toLowerCase());
    }

    /**
     * A page on one of the known safe hosts, or on a host of the stored white list, or a
     * subdomain of one.
     */
    public static boolean isSafeUrl(String url, Context context) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();
        for (String safe : SAFE_HOSTS) {
            // The required dot makes m.x.com match x.com, while mx.com does not.
            if (host.equals(safe) || host.endsWith("." + safe)) {
                return true;
            }
        }
        try {
            // A missing key reads as "[]", which means no extra hosts.
            JSONArray white = new JSONArray(context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                    .getString(KEY_WHITE_HOSTS, "[]"));
            for (int i = 0; i < white.length(); i++) {
                String safe = white.getString(i).toLowerCase();
                if (host.equals(safe) || host.endsWith("." + safe)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and ends the check with false.
            KakaLibLog.Loge("KaKaLibUtils", "white hosts: " + e.getMessage());
        }
        return false;
    }

    /**
     * Keeps the white list of hosts, a JSON array.
     */
    public static void writeWhiteHosts(Context context, String config) {
        // The string is stored as given; isSafeUrl parses it only when it checks a URL.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_WHITE_HOSTS, config).apply();
    }

    public static String readHuoyanPRMsg(Context context) {
        // Null when nothing is stored under the key.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_PR_MSG, null);
    }

    /**
     * Opens url in the app's own browser when KaKaLibConfig.customOpenBrowserIntents gives one
     * (the page as the intent's data and its "URL" extra), else in the phone's browser.
     */
    public static boolean openAnUrlByBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent;
        if (KaKaLibConfig.customOpenBrowserIntents != null && !KaKaLibConfig.customOpenBrowserIntents.isEmpty()) {
            // Only the first configured action is used.
            intent = new Intent(KaKaLibConfig.customOpenBrowserIntents.get(0));
            intent.setData(Uri.parse(url));
            intent.putExtra("URL", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            KakaLibLog.Loge("KaKaLibUtils", "open " + url + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is not installed or has no launcher activity.
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the app's own package info cannot be found.
            return "";
        }
    }

    public static Point getScreenSize(Activity activity) {
        // The size in pixels for the current orientation.
        return new Point(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
    }

    public static boolean copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || text == null) {
            return false;
        }
        // The clip has no label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    /**
     * Shows text with its web links, phone numbers and mail addresses tappable.
     */
    public static void setTextViewFilterUrl(Context context, TextView textView, String text) {
        textView.setText(text);
        // Run after setText, because addLinks turns the text already set into tappable spans.
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
    }
}
