/*
 * Adds a byte size and a content stream to the cached file metadata, with an expiry test and a
 * metadata copy.
 */
package com.alibaba.mobileim.xblink.cache;

import com.alibaba.mobileim.xblink.util.CommonUtils;

import java.io.InputStream;

public class WrapFileInfo extends FileInfo {
    public static final long MAX_AGE_FOR_HTML = 3600000;

    public long size;
    public InputStream inputStream;

    public boolean isExpired() {
        long delta = expireTime - System.currentTimeMillis();
        // An HTML entry whose expireTime lies more than an hour ahead also counts as expired: two
        // hours ahead gives a delta of 7200000, which exceeds 3600000.
        return delta < 0 || (CommonUtils.isHtml(this.mimeType) && delta > MAX_AGE_FOR_HTML);
    }

    /**
     * A null argument yields an empty instance, and size and inputStream are never copied.
     */
    public static WrapFileInfo wrap(FileInfo fileInfo) {
        WrapFileInfo wrapFileInfo = new WrapFileInfo();
        if (fileInfo != null) {
            wrapFileInfo.etag = fileInfo.etag;
            wrapFileInfo.expireTime = fileInfo.expireTime;
            wrapFileInfo.lastModified = fileInfo.lastModified;
            wrapFileInfo.fileName = fileInfo.fileName;
            wrapFileInfo.mimeType = fileInfo.mimeType;
            wrapFileInfo.encoding = fileInfo.encoding;
        }
        return wrapFileInfo;
    }
}
