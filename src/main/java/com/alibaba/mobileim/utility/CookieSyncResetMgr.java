package com.alibaba.mobileim.utility;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieSyncManager;

/**
 * Keeps cookie syncs apart: after a sync, no other is started until the sync timer of
 * CookieSyncManager has been reset a moment later.
 */
public class CookieSyncResetMgr {

    private static final long RESET_DELAY = 1000;
    private static final CookieSyncResetMgr sInstance = new CookieSyncResetMgr();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mResetPending;

    private final Runnable mReset = new Runnable() {
        @Override
        public void run() {
            try {
                CookieSyncManager.getInstance().resetSync();
            } catch (IllegalStateException e) {
                // CookieSyncManager was never created
            }
            synchronized (CookieSyncResetMgr.this) {
                mResetPending = false;
            }
        }
    };

    public static CookieSyncResetMgr getInstance() {
        return sInstance;
    }

    public synchronized boolean canCookieSync() {
        return !mResetPending;
    }

    public synchronized void startResetCookieSyncManager(boolean synced) {
        if (synced && !mResetPending) {
            mResetPending = true;
            mHandler.postDelayed(mReset, RESET_DELAY);
        }
    }
}
