/*
 * One instance per folder string, but every instance shares one static memory LRU keyed by URL or
 * path, so the same key seen through two folders yields one bitmap. getBitmap falls back to disk
 * and fills memory; putBitmap and removeBitmap touch only memory, and no file is written here.
 * findOrCreateCache must run before any instance method, since it creates the shared LRU.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Image cache of one folder: decoded bitmaps in memory (an eighth of the heap), backed by the
 * downloaded files of that folder.
 */
public class IMImageCache implements ImageLoader.ImageCache {

    private static final Map<String, IMImageCache> sCaches = new HashMap<String, IMImageCache>();
    private static LruCache<String, Bitmap> sMemoryCache;

    private final String mDir;

    private IMImageCache(String dir) {
        mDir = dir;
    }

    public static synchronized IMImageCache findOrCreateCache(Context context, String dir) {
        if (sMemoryCache == null) {
            // Budget in kilobytes: a 64 MB heap gives 65536 / 8 = 8192 KB.
            int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            sMemoryCache = new LruCache<String, Bitmap>(maxKb) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Cost in KB: a 100x100 ARGB_8888 bitmap has 400 row bytes, so 400 * 100 /
                    // 1024 = 39.
                    return value.getRowBytes() * value.getHeight() / 1024;
                }
            };
        }
        IMImageCache cache = sCaches.get(dir);
        if (cache == null) {
            cache = new IMImageCache(dir);
            sCaches.put(dir, cache);
        }
        return cache;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : sMemoryCache.get(key);
    }

    /**
     * From memory, else decoded from the folder's copy of the URL or from the path itself.
     */
    @Override
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = getBitmapFromMemCache(key);
        if (bitmap != null || key == null) {
            return bitmap;
        }
        // The key is tried first as a local path; only when that file is missing and a folder is
        // set is the folder's MD5-named copy tried.
        File file = new File(key);
        if (!file.isFile() && mDir != null) {
            file = new File(mDir, WXUtil.getMD5FileName(key));
        }
        if (file.isFile()) {
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding is reported as a miss instead of thrown.
                return null;
            }
            if (bitmap != null) {
                sMemoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            sMemoryCache.put(key, bitmap);
        }
    }

    public void removeBitmap(String key) {
        if (key != null) {
            sMemoryCache.remove(key);
        }
    }
}
