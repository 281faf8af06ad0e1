// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): the vendor's HTTP data source that can keep what it loads under a cache folder.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.exoplayer.util.Predicate;

public final class CachedHttpDataSource extends HttpDataSource {

    private final String cachePath;

    /** cachePolicy: the app's policy object for the cache folder; contentTypePredicate may be null. */
    public CachedHttpDataSource(String userAgent, Predicate<String> contentTypePredicate, DefaultBandwidthMeter bandwidthMeter, int connectTimeoutMillis,
            int readTimeoutMillis, boolean allowCrossProtocolRedirects, String cachePath, Object cachePolicy) {
        super(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects);
        this.cachePath = cachePath;
    }
}
