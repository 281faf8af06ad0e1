// Stand-in for the crash reporter SDK: once enabled it hands each uncaught exception to the
// listener and then to the handler that was installed before; nothing is uploaded.
package com.alibaba.motu.crashreporter;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MotuCrashReporter {
    private static final String TAG = "MotuCrashReporter";
    private static final MotuCrashReporter instance = new MotuCrashReporter();
    private volatile IUTCrashCaughtListener listener;
    private volatile String userNick;
    private boolean enabled;
    private ReporterConfigure configure = new ReporterConfigure();

    public static MotuCrashReporter getInstance() {
        return instance;
    }

    public synchronized void enable(Context context, String appId, String appKey, String appVersion,
            String channel, String userNick, ReporterConfigure configure) {
        if (enabled) {
            return;
        }
        enabled = true;
        this.userNick = userNick;
        if (configure != null) {
            this.configure = configure;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                IUTCrashCaughtListener l = listener;
                if (l != null) {
                    try {
                        Map<String, Object> extra = l.onCrashCaught(t, e);
                        Log.e(TAG, "crash of " + MotuCrashReporter.this.userNick + " in " + t.getName() + ": " + extra, e);
                    } catch (Throwable ignored) {
                    }
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public ReporterConfigure getConfigure() {
        return configure;
    }

    public void setCrashCaughtListener(IUTCrashCaughtListener listener) {
        this.listener = listener;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
