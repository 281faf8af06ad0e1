/*
 * InputStream handed out for a cached resource whose data may still be in preparation. The first
 * bulk read calls lwait on the shared LockObject, then serves bytes from CacheManager's entry for
 * the url. If no lock was given or the lock's result is nonzero, reads return -1, and message 402
 * goes to the handler when the url is the page's own url. close releases the underlying cache
 * stream and drops the handler.
 */
package com.alibaba.mobileim.xblink.cache;

import android.os.Handler;

import com.alibaba.mobileim.xblink.thread.LockObject;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.IOException;
import java.io.InputStream;

public class CacheWrapperStream extends InputStream {

    private static final String TAG = "CacheWrapperStream";

    private InputStream mInput;

    private LockObject mLock;

    private String mUrl;

    private String mPageUrl;

    private Handler mHandler;

    /**
     * Ensures lwait is called once per stream, on the first read(byte[], int, int).
     */
    private boolean isStarted = false;

    @Override
    public int read() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + " read() ");
        }

        return 0;
    }

    public CacheWrapperStream(String url, LockObject lock, String pageUrl, Handler handler) {
        this.mUrl = url;
        this.mLock = lock;
        this.mPageUrl = pageUrl;
        this.mHandler = handler;
    }

    @Override
    public int read(byte[] b) throws IOException {
        // Reads into the whole array; a null array throws NullPointerException here.
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int offset, int len) throws IOException {
        // Later calls skip lwait and go straight to the result check.
        if (!isStarted) {
            isStarted = true;

            if (mLock != null) {
                if (TaoLog.getLogStatus()) {
                    TaoLog.i(TAG, mUrl + ", wait for prepare data");
                }
                mLock.lwait();
            }
        }

        int ret = -1;
        // A result of 0 is the only success value; any other result, or a null lock, yields -1.
        if (mLock != null && mLock.result == 0) {
            ret = readCache(mUrl, b, offset, len);
        } else {
            // notify the page that its main resource could not be served
            if (mUrl.equals(mPageUrl) && mHandler != null) {
                // Sent on every failing read of the page url, not just the first, until close
                // clears the handler.
                mHandler.sendEmptyMessage(402);
            }
        }

        return ret;
    }

    private int readCache(String url, byte[] b, int offset, int len) throws IOException {
        // The cache entry is looked up once, and its stream is kept in mInput for every later
        // read.
        if (mInput == null) {
            CacheManager mgr = CacheManager.getInstance();
            WrapFileInfo info = mgr.getFromCache(url);
            if (info == null) {
                if (TaoLog.getLogStatus()) {
                    TaoLog.w(TAG, "readFile null fileinfo");
                }
                // A missing entry returns -1 and stores nothing, so the next read looks the entry
                // up again.
                return -1;
            }

            mInput = info.inputStream;
        }

        int ret = mInput.read(b, offset, len);
        if (TaoLog.getLogStatus()) {
            TaoLog.d(TAG, "readFile read: " + ret);
        }
        return ret;
    }

    @Override
    public void close() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", close ");
        }
        if (mInput != null) {
            try {
                mInput.close();
            } catch (IOException e) {
                TaoLog.e(TAG, "inputStream close exception, " + e.getMessage());
            } finally {
                // Cleared in finally even when close fails, so a later successful read would look
                // the entry up again.
                mInput = null;
            }
        }

        // Dropping the handler stops further 402 messages after close.
        this.mHandler = null;

        super.close();
    }

    @Override
    public int available() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", available ");
        }
        // InputStream's own available always reports 0, so callers cannot size buffers from it.
        return super.available();
    }

    @Override
    public void mark(int readlimit) {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", mark ");
        }

        super.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", markSupported ");
        }
        // InputStream reports false here, and reset below throws IOException because mark is
        // unsupported.
        return super.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", reset ");
        }
        super.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", skip byteCount:" + byteCount);
        }
        // InputStream.skip reads through read(byte[], int, int), so skipping also triggers the
        // wait and consumes cached bytes.
        return super.skip(byteCount);
    }

}
