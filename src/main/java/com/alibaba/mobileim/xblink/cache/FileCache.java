/*
 * Stores files by name in one directory and keeps their FileInfo in an access-ordered
 * LinkedHashMap, mirrored to a JSON index file in the same directory. The constructor creates the
 * directory and loads that index. write stores the bytes, records the info, evicts the least
 * recently used entries beyond capacity, and rewrites the index; delete, updateFileInfo and clear
 * also rewrite it. Every public method that touches the map is synchronized on the cache.
 */
package com.alibaba.mobileim.xblink.cache;

import com.alibaba.mobileim.xblink.util.TaoLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Files kept in one folder under their file names, with an index of their FileInfo. When more
 * than capacity files are kept, the least recently used ones are removed.
 */
public class FileCache {

    private static final String TAG = "FileCache";
    /**
     * trim and clear delete only names held in mIndex, so the index file itself stays.
     */
    private static final String INDEX_FILE = "wvcache.index";

    private final File mDir;
    private final int mCapacity;
    private final boolean mSdcard;
    /**
     * The true third argument orders entries by access: get and put move an entry to the end, so
     * the first entry is the least recently used. read does not touch the map, so it does not
     * refresh recency.
     */
    private final LinkedHashMap<String, FileInfo> mIndex = new LinkedHashMap<String, FileInfo>(16, 0.75f, true);

    FileCache(File dir, int capacity, boolean sdcard) {
        mDir = dir;
        mCapacity = capacity;
        mSdcard = sdcard;
        mDir.mkdirs();
        loadIndex();
    }

    public String getDirPath() {
        return mDir.getAbsolutePath();
    }

    public boolean isSdcard() {
        return mSdcard;
    }

    public synchronized int size() {
        return mIndex.size();
    }

    public synchronized FileInfo getFileInfo(String fileName) {
        return fileName == null ? null : mIndex.get(fileName);
    }

    public synchronized boolean write(FileInfo info, ByteBuffer data) {
        if (info == null || info.fileName == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(mDir, info.fileName));
            out.getChannel().write(data);
        } catch (IOException e) {
            TaoLog.e(TAG, "write " + info.fileName + " failed: " + e);
            return false;
        } finally {
            close(out);
        }
        // The entry is recorded only after a successful write. trim runs before saving, so the
        // saved index does not list evicted files.
        mIndex.put(info.fileName, info);
        trim();
        saveIndex();
        return true;
    }

    public synchronized byte[] read(String fileName) {
        File file = new File(mDir, fileName);
        if (!file.isFile()) {
            return null;
        }
        // The file is read whole into a buffer sized from its length. A stream that ends early
        // returns null rather than a short array.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized boolean delete(String fileName) {
        mIndex.remove(fileName);
        saveIndex();
        // The entry and index are updated even if the file delete fails; the return value reports
        // only the file.
        return new File(mDir, fileName).delete();
    }

    public synchronized void updateFileInfo(FileInfo info) {
        if (info != null && info.fileName != null && mIndex.containsKey(info.fileName)) {
            mIndex.put(info.fileName, info);
            saveIndex();
        }
    }

    public synchronized void clear() {
        for (String name : mIndex.keySet()) {
            new File(mDir, name).delete();
        }
        mIndex.clear();
        saveIndex();
    }

    private void trim() {
        Iterator<Map.Entry<String, FileInfo>> it = mIndex.entrySet().iterator();
        // Walks from the least recently used entry, deleting files until the size is back to
        // mCapacity. For example, with capacity 3 and a fourth write, only the first entry goes.
        while (mIndex.size() > mCapacity && it.hasNext()) {
            new File(mDir, it.next().getKey()).delete();
            it.remove();
        }
    }

    private void loadIndex() {
        // Called from the constructor after mDir is created. A missing index file leaves the cache
        // empty.
        byte[] data = read(INDEX_FILE);
        if (data == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(new String(data, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                FileInfo info = new FileInfo();
                info.fileName = o.getString("fileName");
                info.mimeType = o.optString("mimeType", null);
                info.encoding = o.optString("encoding", null);
                info.etag = o.optString("etag", null);
                info.expireTime = o.optLong("expireTime");
                info.lastModified = o.optLong("lastModified");
                info.sha256ToHex = o.optString("sha256", null);
                // Entries are put in saved order, which restores the access order. If parsing
                // fails partway, the entries read before the bad one stay.
                mIndex.put(info.fileName, info);
            }
        } catch (JSONException e) {
            // Files on disk without an index entry are not picked up again.
            TaoLog.w(TAG, "bad cache index, starting empty");
        } catch (IOException e) {
            TaoLog.w(TAG, "cannot read cache index");
        }
    }

    private void saveIndex() {
        JSONArray array = new JSONArray();
        try {
            // Iterating values does not change access order, and the array keeps that order for
            // loadIndex.
            for (FileInfo info : mIndex.values()) {
                JSONObject o = new JSONObject();
                o.put("fileName", info.fileName);
                o.put("mimeType", info.mimeType);
                o.put("encoding", info.encoding);
                o.put("etag", info.etag);
                o.put("expireTime", info.expireTime);
                o.put("lastModified", info.lastModified);
                o.put("sha256", info.sha256ToHex);
                array.put(o);
            }
        } catch (JSONException e) {
            // Saving is skipped, leaving the previous index file as it was.
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(mDir, INDEX_FILE));
            out.write(array.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            TaoLog.w(TAG, "cannot write cache index");
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
