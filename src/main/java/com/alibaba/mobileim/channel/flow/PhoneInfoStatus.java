package com.alibaba.mobileim.channel.flow;

/**
 * What the checks need to know about the phone and its network.
 */
public interface PhoneInfoStatus {

    boolean isNetworkAvailable();

    /** "wifi", "2g", "3g", "4g", "mobile" or "none" */
    String getNetworkType();

    boolean isWifi();

    /** the phone's own IPv4 address on the active network, or null */
    String getLocalIpAddress();

    String getPhoneModel();

    String getOsVersion();

    String getAppVersion();
}
