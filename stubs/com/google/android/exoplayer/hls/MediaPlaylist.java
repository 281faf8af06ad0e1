// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): an HLS media playlist (HlsMediaPlaylist): its segment uris.
package com.google.android.exoplayer.hls;

import java.util.List;

public final class MediaPlaylist extends HlsPlaylist {

    public final List<String> segments;

    public MediaPlaylist(String baseUri, List<String> segments) {
        super(baseUri);
        this.segments = segments;
    }
}
