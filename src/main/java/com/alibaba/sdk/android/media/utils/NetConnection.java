package com.alibaba.sdk.android.media.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class NetConnection {

    /**
     * The BSSID of the Wi-Fi network the device is on; null when it is on none.
     */
    public static String getWifiBSSID(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }
}
