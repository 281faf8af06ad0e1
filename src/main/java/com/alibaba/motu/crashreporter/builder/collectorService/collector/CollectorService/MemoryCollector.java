/*
 * Crash-report collector that adds no fields, because collect leaves the map unchanged. The
 * constructor stores the context and then registers callbacks. On API 14 or later it registers a
 * ComponentCallbacks2 on the application context, and all of its configuration and memory
 * callbacks are empty. On older versions it only logs a warning.
 */
package com.alibaba.motu.crashreporter.builder.collectorService.collector.CollectorService;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.alibaba.motu.crashreporter.builder.collectorService.collector.InternalCollector;
import com.alibaba.motu.crashreporter.global.CrashReportField;
import com.alibaba.motu.crashreporter.logger.MotuLogger;

import java.util.Map;

public final class MemoryCollector implements InternalCollector {
    private Context context;

    public MemoryCollector(Context context) {
        this.context = context;

        registerActivityLifecycleCallbacks();
    }

    @Override
    public void collect(Map<CrashReportField, String> collectedDatas) {

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerActivityLifecycleCallbacks() {
        if (14 <= Build.VERSION.SDK_INT) {
            // Registration happens only when the application context is an Application; otherwise
            // nothing is registered and no warning is logged.
            if (this.context.getApplicationContext() instanceof Application) {
                this.context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks2Impl());
            }
        } else {
            MotuLogger.w(String.format("build version %s not suppert registerComponentCallbacks, registerActivityLifecycleCallbacks failed.", Build.VERSION.SDK_INT));
        }
    }

    /**
     * A non-static inner class, so each registered instance keeps a reference to the
     * MemoryCollector that created it.
     */
    private class ComponentCallbacks2Impl implements ComponentCallbacks2 {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {

        }

        @Override
        public void onTrimMemory(int level) {

        }
    }
}
