/*
 * Wraps a Uri in a MediaSource, returning null instead when the Uri is null.
 */
package com.alibaba.mobileim.kit.mediaplayer;

import android.content.Context;
import android.net.Uri;

public class MediaSourceUtils {

    public static MediaSource uriToMediaSource(Context context, Uri uri) {
        return uri == null ? null : new MediaSource(uri);
    }
}
