/*
 * Holds the web container's app-wide settings in two places. Static fields hold the Application,
 * the gateway and CDN URLs (ONLINE by default) and the cache switch. One shared instance holds the
 * app keys and ids copied from XBAppParams. The getters return null until initParams has been
 * called with non-null params.
 */
package com.alibaba.mobileim.xblink.config;

import android.app.Application;

import com.alibaba.mobileim.xblink.XBAppParams;

/**
 * Settings of the web container for the whole app: the application, its keys, the server URLs
 * of the chosen environment, and whether pages may be cached.
 */
public class GlobalConfig {

    public static Application context;
    public static String baseUrl = EnvEnum.ONLINE.getMtopUrl();
    public static String cdnConfigUrl = EnvEnum.ONLINE.getCDNUrl();
    public static boolean GLOBAL_ENABLE_CACHE = true;

    private static final GlobalConfig sInstance = new GlobalConfig();

    private String ttid;
    private String appKey;
    private String appSecret;
    private String appTag;
    private String appVersion;
    private String deviceId;

    public static GlobalConfig getInstance() {
        return sInstance;
    }

    /**
     * A null params object returns early and keeps whatever values were set before, so a second
     * call with null does not clear them.
     */
    public void initParams(XBAppParams params) {
        if (params == null) {
            return;
        }
        ttid = params.ttid;
        appKey = params.appKey;
        appSecret = params.appSecret;
        appTag = params.appTag;
        appVersion = params.appVersion;
        deviceId = params.deviceId;
    }

    public String getTtid() {
        return ttid;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppTag() {
        return appTag;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
