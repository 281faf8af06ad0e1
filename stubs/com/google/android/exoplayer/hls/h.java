// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): an HLS playlist (HlsPlaylist), master or media.
package com.google.android.exoplayer.hls;

public abstract class h {

    public final String baseUri;

    protected h(String baseUri) {
        this.baseUri = baseUri;
    }
}
