// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): DefaultUriDataSource, reads a uri over HTTP(S).
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource extends HttpDataSource {

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        super(userAgent, 8000, 8000, false);
    }
}
