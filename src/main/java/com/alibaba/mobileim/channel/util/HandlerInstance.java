/*
 * Lazily starts one named HandlerThread and gives every caller the same Handler on its looper.
 */
package com.alibaba.mobileim.channel.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The shared background Handler for database work.
 */
public class HandlerInstance {

    private static Handler sHandler;

    public static synchronized Handler getInstance() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("wx-db-handler");
            // The thread has to be started first, because getLooper returns null for a thread that
            // is not running.
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }
}
