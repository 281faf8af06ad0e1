/*
 * Sends UTData events to the UT analytics default tracker through one lazily created instance;
 * init only makes sure that instance exists.
 */
package com.alibaba.sdk.android.media.ut;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.Map;

/**
 * Hands the SDK's events to the app's statistics tracker.
 */
class UTDataReport {

    private static UTDataReport sInstance;

    static void init() {
        getInstance();
    }

    static synchronized UTDataReport getInstance() {
        if (sInstance == null) {
            sInstance = new UTDataReport();
        }
        return sInstance;
    }

    /**
     * Copies the event name and each property into a custom hit, then hands the built hit to the
     * default tracker.
     */
    void report(UTData data) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(data.event);
        for (Map.Entry<String, String> entry : data.properties.entrySet()) {
            builder.setProperty(entry.getKey(), entry.getValue());
        }
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }
}
