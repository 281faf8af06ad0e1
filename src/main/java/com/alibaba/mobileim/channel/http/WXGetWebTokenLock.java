package com.alibaba.mobileim.channel.http;

import com.alibaba.mobileim.channel.constant.WXType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Lets one caller at a time fetch an app token of a kind; the others wait for its result.
 */
public class WXGetWebTokenLock {

    private static final long TIMEOUT = 15000;
    private static final Map<WXType.WXAppTokenType, WXGetWebTokenLock> sLocks =
            new EnumMap<WXType.WXAppTokenType, WXGetWebTokenLock>(WXType.WXAppTokenType.class);

    private boolean mFetching;

    public static synchronized WXGetWebTokenLock getWXGetWebTokenLock(WXType.WXAppTokenType type) {
        WXGetWebTokenLock lock = sLocks.get(type);
        if (lock == null) {
            lock = new WXGetWebTokenLock();
            sLocks.put(type, lock);
        }
        return lock;
    }

    /**
     * True when the caller should fetch the token itself; false after another caller's fetch ended.
     */
    public synchronized boolean doWait() throws InterruptedException {
        if (!mFetching) {
            mFetching = true;
            return true;
        }
        waitForNotify();
        return false;
    }

    public synchronized void waitForNotify() throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (mFetching) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                mFetching = false;
                break;
            }
            wait(left);
        }
    }

    public synchronized void doNotifyAll() throws InterruptedException {
        mFetching = false;
        notifyAll();
    }
}
