// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): an HLS playlist (HlsPlaylist), master or media.
package com.google.android.exoplayer.hls;

public abstract class HlsPlaylist {

    public final String baseUri;

    protected HlsPlaylist(String baseUri) {
        this.baseUri = baseUri;
    }
}
