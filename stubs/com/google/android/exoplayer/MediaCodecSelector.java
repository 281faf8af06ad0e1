// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): MediaCodecSelector, which decoder a renderer picks.
package com.google.android.exoplayer;

public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
