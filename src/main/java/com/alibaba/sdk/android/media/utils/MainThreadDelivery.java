package com.alibaba.sdk.android.media.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs callbacks on the main thread: at once when already there, else posted.
 */
public final class MainThreadDelivery {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void run(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
