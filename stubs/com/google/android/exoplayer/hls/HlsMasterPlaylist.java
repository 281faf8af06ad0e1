// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): an HLS master playlist (HlsMasterPlaylist): its variant streams and alternative renditions.
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {

    public final List<String> variants;
    public final List<String> audios;
    public final List<String> subtitles;

    public HlsMasterPlaylist(String baseUri, List<String> variants, List<String> audios, List<String> subtitles) {
        super(baseUri);
        this.variants = variants;
        this.audios = audios;
        this.subtitles = subtitles;
    }
}
