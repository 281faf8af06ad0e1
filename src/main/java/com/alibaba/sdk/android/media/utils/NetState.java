/*
 * Network kinds the SDK tells apart, each with the lowercase label that getFormat returns, such as
 * "wifi" for NET_WIFI.
 */
package com.alibaba.sdk.android.media.utils;

public enum NetState {
    NET_NO("none"),
    NET_2G("2g"),
    NET_3G("3g"),
    NET_4G("4g"),
    NET_WIFI("wifi");

    private final String format;

    NetState(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
