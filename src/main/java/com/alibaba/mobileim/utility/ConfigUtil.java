package com.alibaba.mobileim.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.channel.IMChannel;

/**
 * Fixed client settings of the contact screens.
 */
public class ConfigUtil {

    private ConfigUtil() {
    }

    /**
     * Minimum time in ms between two online-state queries of one contact group:
     * {@link Constants#getWWOnlineInterval_WIFI} on Wi-Fi, otherwise
     * {@link Constants#getWWOnlineInterval_NON_WIFI}.
     */
    public static long getWWOnlineInterval() {
        return isWifi(IMChannel.getApplication())
                ? Constants.getWWOnlineInterval_WIFI
                : Constants.getWWOnlineInterval_NON_WIFI;
    }

    private static boolean isWifi(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (SecurityException e) {
            return false;
        }
    }
}
