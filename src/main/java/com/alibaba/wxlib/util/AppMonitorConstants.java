package com.alibaba.wxlib.util;

/**
 * Names of the modules and points the app reports through AppMonitorWrapper.
 */
public class AppMonitorConstants {

    public static class Module {
        public static final String WEBVIEW = "WebView";
    }

    public static class MonitorPoint {
        public static final String AUTO_LOGIN = "AutoLogin";
    }
}
