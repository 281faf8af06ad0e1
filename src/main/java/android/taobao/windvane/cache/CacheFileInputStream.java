/*
 * Reads a cached file like a normal FileInputStream and, when closed, reports to UserTrackUtil the
 * times at construction and at close for the resource URL and page URL given to the three-argument
 * constructor. close always attempts the underlying close first and reports a failure to close as
 * an event instead of throwing. It then clears the name and URL fields.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.stat.UserTrackUtil;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件流的包装类，需要传入处理缓存的资源的url，visit统计到这个类来处理
 */
public class CacheFileInputStream extends FileInputStream {
    private static final String TAG = "CacheFileInputStream";

    private String name; /* 打印日志使用 */

    private String mUrl;
    private String mPageUrl;
    /**
     * Set only by the three-argument constructor; the File and FileDescriptor constructors leave
     * it at 0 and the URLs null.
     */
    private long start = 0;

    public CacheFileInputStream(File file) throws FileNotFoundException {
        super(file);
        name = file.toString();
    }

    public CacheFileInputStream(FileDescriptor fd) {
        super(fd);
    }

    public CacheFileInputStream(String path, String url, String pageUrl)
            throws FileNotFoundException {
        super(path);
        name = path;

        mUrl = url;
        mPageUrl = pageUrl;
        start = System.currentTimeMillis();

    }

    @Override
    public void close() {

        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", close");
        }

        /*
         * stream must be closed. Whatever.
         */
        try {
            super.close();
        } catch (final IOException e) {
            // The IOException is swallowed here, so callers of close never see it; the event
            // carries the file path kept in name.
            UserTrackUtil.commitEvent("Page_WindVane",
                    21042,
                    "FileInputStream close exception", name, "", "");
        }

        long end = System.currentTimeMillis();

        if (UserTrackUtil.isNeedTrack(mUrl)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("onError", -1);
            params.put("name", mUrl);
            // req is the construction time and res the close time, e.g. a stream opened at 1000 ms
            // and closed at 1250 ms reports req 1000 and res 1250.
            params.put("req", start);
            params.put("res", end);
            params.put("code", "999");
            UserTrackUtil.webTrack(mPageUrl, params);
        }

        // With the fields cleared, a second close still runs the tracking check, now with a null
        // URL.
        name = null;
        mUrl = null;
        mPageUrl = null;
    }
}
