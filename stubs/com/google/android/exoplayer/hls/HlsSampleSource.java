// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): HlsSampleSource: the samples of one HLS chunk source.
package com.google.android.exoplayer.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.SampleSource;

public final class HlsSampleSource implements SampleSource {

    public interface EventListener {
    }

    private final HlsChunkSource chunkSource;

    public HlsSampleSource(HlsChunkSource chunkSource, DefaultLoadControl loadControl, int bufferSizeContribution,
            Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.chunkSource = chunkSource;
    }

    @Override
    public Uri getUri() {
        return chunkSource.getPlaylistUri();
    }
}
