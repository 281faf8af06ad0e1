package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Remote configuration for a device model, such as the page that explains how to grant the app a
 * permission on that model. It is read from the app's config server, which comes with the server
 * work; until then a request answers that the server cannot be reached.
 */
public class QNMobileConfigService {

    public static final int ERROR_UNREACHABLE = -1;
    private static final QNMobileConfigService sInstance = new QNMobileConfigService();

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class Result {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static QNMobileConfigService getInstance() {
        return sInstance;
    }

    public void getMobileConfigResult(String brand, String model, String osVersion, String type, IWxCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_UNREACHABLE, "config server not reachable");
        }
    }
}
