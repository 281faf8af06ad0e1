// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): DefaultUriDataSource (shrunk name g), reads a uri over HTTP(S).
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class g extends HttpDataSource {

    public g(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        super(userAgent, 8000, 8000, false);
    }
}
