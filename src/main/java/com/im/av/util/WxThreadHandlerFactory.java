/*
 * Hands out ThreadHandler objects, each owning a lazily started HandlerThread and a Handler bound
 * to its looper. The factory is a lazily created singleton. Its mCount counter is shared by all
 * handlers it creates and numbers their thread names from 1.
 */
package com.im.av.util;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.taobao.av.util.DeviceUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class WxThreadHandlerFactory {

    private static String TAG = "WxThreadHandler";

    private WxThreadHandlerFactory() {
    }

    public static volatile WxThreadHandlerFactory INSTANCE = null;

    public static WxThreadHandlerFactory getInstance() {
        synchronized (WxThreadHandlerFactory.class) {
            if (INSTANCE == null) {
                INSTANCE = new WxThreadHandlerFactory();
            }
            return INSTANCE;
        }
    }

    /**
     * Each call returns a new ThreadHandler, and no thread starts until getHandler is first
     * called.
     */
    public ThreadHandler get() {
        return new ThreadHandler();
    }

    public class ThreadHandler {
        private HandlerThread thread;
        private Handler mHandler;
        private String threadName;

        private void init() {
            threadName = "WxThreadHandlerFactoryThread#" + mCount.getAndIncrement();
            if (DeviceUtils.isApkDebugable()) Log.d(TAG, threadName + " init");
            thread = new HandlerThread(threadName);
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }

        /**
         * After quitSafely clears mHandler, the next call here starts a fresh thread with a new
         * number.
         */
        public Handler getHandler() {
            if (mHandler == null) {
                if (DeviceUtils.isApkDebugable()) Log.d(TAG, threadName + " mHandler == null");
                init();
            }
            return mHandler;
        }

        public void quitSafely() {
            mHandler = null;
            if (thread == null) return;
            // quitSafely on API 18 and above still runs messages already due. Older releases only
            // have quit, which drops every pending message.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
            if (DeviceUtils.isApkDebugable()) Log.d(TAG, threadName + " quitSafely");
        }
    }

    private final AtomicInteger mCount = new AtomicInteger(1);
}
