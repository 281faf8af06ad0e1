/*
 * Reports connectivity from the ConnectivityManager's active network, reached through the
 * application context that init stores. Until init runs, both queries see no network, so
 * isConnection gives false and getNetState gives NET_NO.
 */
package com.alibaba.sdk.android.media.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's network as the SDK sees it; init gives it the context to ask.
 */
public final class NetUtils {

    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context, so the static field does not hold on to an Activity.
        sContext = context.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        if (sContext == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnection() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static NetState getNetState() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetState.NET_WIFI;
        }
        // Mobile subtypes map to generations: the five listed older types are 2G, LTE is 4G, and
        // any other subtype, including unknown ones, counts as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetState.NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetState.NET_4G;
            default:
                return NetState.NET_3G;
        }
    }
}
