package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.channel.util.WXUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Image cache of one folder for the image loaders of the corner screens: decoded bitmaps in
 * memory (a sixteenth of the heap) and a file per URL in the folder (MD5 name of the URL).
 * A bitmap put into the cache is also written to its file, so it survives the process.
 */
public class DiskImageCache implements ImageLoader.ImageCache {

    private static final Map<String, DiskImageCache> sCaches = new HashMap<String, DiskImageCache>();

    private final File mDir;
    private final LruCache<String, Bitmap> mMemory;

    private DiskImageCache(String dir) {
        mDir = dir == null ? null : new File(dir);
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
        mMemory = new LruCache<String, Bitmap>(Math.max(maxKb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
            }
        };
    }

    /** One cache per folder; the folder is created when missing. */
    public static synchronized DiskImageCache findOrCreateCache(Context context, String dir) {
        DiskImageCache cache = sCaches.get(dir);
        if (cache == null) {
            cache = new DiskImageCache(dir);
            if (cache.mDir != null && !cache.mDir.exists()) {
                cache.mDir.mkdirs();
            }
            sCaches.put(dir, cache);
        }
        return cache;
    }

    private File fileOf(String key) {
        return mDir == null ? null : new File(mDir, WXUtil.getMD5FileName(key));
    }

    @Override
    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = mMemory.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        File file = fileOf(key);
        if (file != null && file.isFile()) {
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                return null;
            }
            if (bitmap != null) {
                mMemory.put(key, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        mMemory.put(key, bitmap);
        File file = fileOf(key);
        if (file == null || file.exists()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Drops the memory copy and the file of key. */
    public void removeBitmap(String key) {
        if (key == null) {
            return;
        }
        mMemory.remove(key);
        File file = fileOf(key);
        if (file != null) {
            file.delete();
        }
    }

    /** Empties the memory part; the files stay. */
    public void clearMemory() {
        mMemory.evictAll();
    }
}
