package com.alibaba.wxlib.util;

/**
 * Names of the modules and points the app reports through AppMonitorWrapper.
 */
public class AppMonitorConstants {

    public enum Module {
        WEBVIEW("WebView");

        public final String name;

        Module(String name) {
            this.name = name;
        }
    }

    public enum MonitorPoint {
        AUTO_LOGIN("AutoLogin");

        public final String name;

        MonitorPoint(String name) {
            this.name = name;
        }
    }
}
