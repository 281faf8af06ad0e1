/*
 * Answers connectivity questions from the active network reported by ConnectivityManager; with no
 * active network, or one that is not connected, each check gives false.
 */
package com.alibaba.wxlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as no network, which keeps isNetworkOnline from failing before
        // SysUtil has an Application.
        NetworkInfo info = context == null ? null : active(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkOnline() {
        return isNetworkAvailable(SysUtil.getApplication());
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = active(context);
        // Only the active network counts, so a phone on Wi-Fi with mobile data also switched on
        // reports Wi-Fi and not mobile.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** connected over the mobile (cellular) network */
    public static boolean isMobile(Context context) {
        NetworkInfo info = context == null ? null : active(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
