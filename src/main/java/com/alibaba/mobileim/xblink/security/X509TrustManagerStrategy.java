package com.alibaba.mobileim.xblink.security;

import javax.net.ssl.X509TrustManager;

/**
 * The trust manager that the web container's HTTPS connections use; null means the system one.
 */
public class X509TrustManagerStrategy {

    private static X509TrustManager sTrustManager;

    public static synchronized void setX509TrustManager(X509TrustManager trustManager) {
        sTrustManager = trustManager;
    }

    public static synchronized X509TrustManager getX509TrustManager() {
        return sTrustManager;
    }
}
