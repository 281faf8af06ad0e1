/*
 * Keeps resource files in a shared in-memory LRU cache keyed by string, weighing entries in
 * kilobytes against a tenth of the maximum heap. put marks each entry's stream so that get can
 * rewind it under a lock, copy its bytes and return a fresh WrapFileInfo, leaving the cached
 * stream for later readers. When LruCache is unavailable the cache is never created, and each
 * method returns early or null.
 */
package com.alibaba.mobileim.xblink.cache;

import android.os.Build;
import android.util.LruCache;

import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 资源内存缓存
 *
 */
public class WVMemoryCache {
    private static final String TAG = "WVMemoryCache";
    private static WVMemoryCache memoryCache = null;
    private LruCache<String, WrapFileInfo> mLruCache;

    /**
     * Synchronized so that concurrent first calls create a single shared instance, though the
     * public constructor still allows separate ones.
     */
    public static synchronized WVMemoryCache getInstance() {
        if (null == memoryCache) {
            memoryCache = new WVMemoryCache();
        }
        return memoryCache;
    }

    public WVMemoryCache() {
        // maxMemory is in bytes, so dividing by 10240 gives a tenth of the heap in kilobytes, the
        // unit sizeOf uses; a 64 MB heap gives 6553.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / (1024 * 10));
        // android.util.LruCache exists only from API 12, so on older platforms mLruCache stays
        // null and isEnabled returns false.
        if (Build.VERSION.SDK_INT > 11) {
            this.mLruCache = new LruCache<String, WrapFileInfo>(maxMemory) {
                @Override
                protected int sizeOf(String key, WrapFileInfo value) {
                    // Integer division means an entry under 1024 bytes weighs zero against the
                    // limit.
                    return (int) value.size / 1024;
                }
            };
        }
    }


    public WrapFileInfo get(String key) {
        if (null == mLruCache || null == key) {
            return null;
        }

        final WrapFileInfo wrapFileInfo = mLruCache.get(key);
        if (wrapFileInfo != null) {
            if (TaoLog.getLogStatus()) {
                TaoLog.d(TAG, "get from cache, " + key + " size:" + wrapFileInfo.size);
            }
            // Each reader gets a copy with its own stream over the cached bytes, read from the
            // start; a failed read is only logged.
            byte[] data = new byte[(int) wrapFileInfo.size];
            try {
                // Locks the cached entry so that two readers cannot interleave reset and read on
                // its one shared stream.
                synchronized (wrapFileInfo) {
                    wrapFileInfo.inputStream.reset();
                    wrapFileInfo.inputStream.read(data);
                }
            } catch (IOException e) {
                TaoLog.e(TAG, "" + e);
            }
            // wrap copies only the metadata fields, so size and the new stream are set here.
            WrapFileInfo copy = WrapFileInfo.wrap(wrapFileInfo);
            copy.size = wrapFileInfo.size;
            copy.inputStream = new ByteArrayInputStream(data);
            return copy;
        }
        return wrapFileInfo;
    }

    public void put(String key, WrapFileInfo value) {
        if (mLruCache == null || null == key || null == value) {
            return;
        }
        // The mark lets get() reset this stream to its start to copy it for each reader.
        value.inputStream.mark(Integer.MAX_VALUE);
        mLruCache.put(key, value);
        if (TaoLog.getLogStatus()) {
            TaoLog.d(TAG, "put cache, " + key + " size:" + value.size);
        }
    }

    public void remove(String key) {
        if (null == mLruCache || null == key) {
            return;
        }
        mLruCache.remove(key);

        if (TaoLog.getLogStatus()) {
            TaoLog.d(TAG, "remove cache, " + key);
        }
    }

    public void evictAll() {
        if (null != mLruCache) {
            mLruCache.evictAll();
        }
    }

    public boolean isEnabled() {
        return mLruCache != null;
    }
}
