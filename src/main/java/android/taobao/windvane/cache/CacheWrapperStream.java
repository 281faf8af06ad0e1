/*
 * Streams a cached web resource whose bytes may still be in preparation on another thread. The
 * three-argument read picks its source from the URL: a common URL waits on the shared LockObject
 * if the cache manager does not yet know the file, then reads the cached file or falls back; a
 * "file:" URL reads straight from the local path. The underlying stream is opened on the first
 * read and kept in mInput, so later reads continue where the last one stopped, and close releases
 * it. The other overrides only log and defer to InputStream's defaults.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.stat.UserTrackUtil;
import com.alibaba.mobileim.xblink.util.TaoLog;
import android.taobao.windvane.util.WVUrlUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 代理流
 * 
 */
public class CacheWrapperStream extends InputStream {
    private static final String TAG = "CacheWrapperStream";

    private LockObject mLock;
    private String mUrl;
    private InputStream mInput;
    private String mMimeType;

    public CacheWrapperStream(String wrapUrl, String mimeType, LockObject lock) {
        mUrl = wrapUrl;
        mLock = lock;
        mMimeType = mimeType;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (WVUrlUtil.isCommonUrl(mUrl)) {
            // Waiting happens only while the cache manager has no FileInfo for this URL; if the
            // entry already exists, reading proceeds without blocking.
            if (CacheManager.getInstance().getFileInfo(mUrl) == null && mLock != null) { // 当文件不在管理器时，就等待
                if (TaoLog.getLogStatus()) {
                    TaoLog.i(TAG, mUrl + ", wait for prepare data");
                }
                // Returns only after another thread calls lnotify on this same lock.
                mLock.lwait();
            }
            // A result of 0 is the normal outcome; a null lock also lands in the fallback branch,
            // even when the file is already cached.
            if (mLock != null && mLock.result == 0) { // 未发生错误
                return readFile(mUrl, buffer, byteOffset, byteCount);
            } else {
                // On failure, HTML requests are served a fixed 404 page through the same readFile
                // path; other types report end of stream with -1.
                if (mMimeType.equals("text/html")) {
                    return readFile("http://windvane/404.html", buffer, byteOffset, byteCount);
                } else {
                    return -1;
                }
            }
        } else if (mUrl.startsWith("file:")) {
            return readLocalFile(buffer, byteOffset, byteCount);
        }
        return -1;
    }

    private int readLocalFile(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // mInput is shared with readFile, so whichever path opens it first is the one that later
        // reads continue from.
        if (mInput == null) {
            if (mUrl == null) {
                if (TaoLog.getLogStatus()) {
                    TaoLog.w(TAG, "readLocalFile null fileinfo");
                }
                return -1;
            }
            try {
                // Strips the scheme to get the path, e.g. "file:/sdcard/a.js" becomes
                // "/sdcard/a.js".
                mInput = new FileInputStream(mUrl.substring("file:".length()));
            } catch (FileNotFoundException e) {
                TaoLog.e(TAG, "readLocalFile file not exist. mUrl: " + mUrl);
                return -1;
            }
        }
        int length = mInput.read(buffer, byteOffset, byteCount);
        if (TaoLog.getLogStatus()) {
            TaoLog.d(TAG, "readLocalFile read: " + length);
        }
        return length;
    }

    private int readFile(String wrapUrl, byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        if (mInput == null) {
            // Resolves the URL to the stored record; with no record the read reports end of stream
            // rather than throwing.
            WrapFileInfo wrapFileInfo = CacheManager.getInstance().getWrapFileInfo(wrapUrl, null);
            if (wrapFileInfo == null) {
                if (TaoLog.getLogStatus()) {
                    TaoLog.w(TAG, "readFile null fileinfo");
                }
                return -1;
            }
            mInput = wrapFileInfo.getFileStream();
        }

        // Passes through the underlying stream's count, which is -1 at end of data.
        int length = mInput.read(buffer, byteOffset, byteCount);
        if (TaoLog.getLogStatus()) {
            TaoLog.d(TAG, "readFile read: " + length);
        }
        
        return length;
    }

    /**
     * Closes this stream. Concrete implementations of this class should free
     * any resources during close of the stream.
     * 
     * @throws IOException If an issue occurred closing this stream.
     */
    @Override
    public void close() throws IOException {
        if (TaoLog.getLogStatus()){
            TaoLog.i(TAG, mUrl + ", close ");
        }
        if (mInput != null) {
            try {
                mInput.close();
            } catch (IOException e) {
                TaoLog.e(TAG, "inputStream close exception, " + e.getMessage());
                // A close failure is reported as a tracking event carrying the URL; the finally
                // block clears mInput so a repeated close does nothing.
                UserTrackUtil.commitEvent("Page_WindVane", 21042, "WrapperInputStream close exception", mUrl, "", "");
            } finally {
                mInput = null;
            }
        }
        super.close();
    }

    @Override
    public int available() throws IOException {
        if (TaoLog.getLogStatus()){
            TaoLog.i(TAG, mUrl + ", available ");
        }
        // InputStream's default returns 0, so callers get no size hint from this stream.
        return super.available();
    }

    @Override
    public void mark(int readlimit) {
        if (TaoLog.getLogStatus()){
            TaoLog.i(TAG, mUrl + ", mark ");
        }
        super.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        if (TaoLog.getLogStatus()){
            TaoLog.i(TAG, mUrl + ", markSupported ");
        }
        return super.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        if (TaoLog.getLogStatus()){
            TaoLog.i(TAG, mUrl + ", reset ");
        }
        super.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (TaoLog.getLogStatus()){
            TaoLog.i(TAG, mUrl + ", skip byteCount:" + byteCount);
        }
        // The default skip reads and discards through read(byte[], int, int), so skipping also
        // triggers the wait and lazy open.
        return super.skip(byteCount);
    }

	@Override
	public int read() throws IOException {
		if (TaoLog.getLogStatus()) {
			TaoLog.i(TAG, mUrl + " read() ");
		}

		return 0;
	}
}
