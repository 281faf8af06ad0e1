/*
 * Wraps the Uri a video view plays; the Uri is fixed once constructed.
 */
package com.alibaba.mobileim.kit.mediaplayer;

import android.net.Uri;

/**
 * 视频播放的数据源
 */
public class MediaSource {

    private final Uri mUri;

    public MediaSource(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
