/*
 * Reads connectivity from the active network, using the app context held in GlobalConfig. When
 * that context or the connectivity service is absent, the network counts as missing and not Wi-Fi.
 */
package com.alibaba.mobileim.xblink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.xblink.config.GlobalConfig;

public class NetWork {

    private static NetworkInfo activeNetwork() {
        Context context = GlobalConfig.context;
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetWorkNull() {
        NetworkInfo info = activeNetwork();
        // True means offline: either there is no active network or it is not connected.
        return info == null || !info.isConnected();
    }

    public static boolean isWiFiActive() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
