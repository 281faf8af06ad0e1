/*
 * get reads a whole file into an Entry that does not expire, put writes an entry's data back to
 * that file, and remove or invalidate delete it. File access is synchronized on the instance,
 * which getInstance creates once.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.android.volley.Cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * Volley's response cache kept as plain image files: a key that is a path names its file, any
 * other key (a URL) is stored in the image folder under its MD5 name. Stored files never expire.
 */
public class DiskBasedCache implements Cache {

    private static DiskBasedCache sInstance;

    public static synchronized DiskBasedCache getInstance() {
        if (sInstance == null) {
            sInstance = new DiskBasedCache();
        }
        return sInstance;
    }

    /**
     * A key starting with the path separator is used as the file path unchanged; a URL instead
     * maps to imageRootPath plus its MD5 file name.
     */
    private static File fileOf(String key) {
        if (key.startsWith(File.separator)) {
            return new File(key);
        }
        return new File(Constants.imageRootPath, WXUtil.getMD5FileName(key));
    }

    @Override
    public synchronized Entry get(String key) {
        if (key == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the file length up front; the loop fills it and stops early if
        // the stream ends, leaving the rest zero.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
        Entry entry = new Entry();
        entry.data = data;
        // Both TTLs at Long.MAX_VALUE make Volley treat a hit as fresh, so it is served without a
        // network request.
        entry.ttl = Long.MAX_VALUE;
        entry.softTtl = Long.MAX_VALUE;
        entry.lastModified = file.lastModified();
        // No response headers are kept, only the body bytes.
        entry.responseHeaders = Collections.emptyMap();
        return entry;
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        if (key == null || entry == null || entry.data == null) {
            return;
        }
        File file = fileOf(key);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(entry.data);
        } catch (IOException e) {
            // A failed write deletes the file, so get does not later return a partial image.
            file.delete();
        } finally {
            close(out);
        }
    }

    @Override
    public void initialize() {
        new File(Constants.imageRootPath).mkdirs();
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        // Only a full expiry deletes the file; a soft invalidate changes nothing, as entries carry
        // no expiry to lower.
        if (fullExpire) {
            remove(key);
        }
    }

    @Override
    public synchronized void remove(String key) {
        if (key != null) {
            fileOf(key).delete();
        }
    }

    @Override
    public synchronized void clear() {
        // Only the image folder's own files are deleted; files stored under path keys elsewhere
        // stay.
        File[] files = new File(Constants.imageRootPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
