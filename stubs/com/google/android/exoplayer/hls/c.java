// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): the HLS track selector (DefaultHlsTrackSelector): which renditions a chunk source reads.
package com.google.android.exoplayer.hls;

import android.content.Context;

public final class c {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_SUBTITLE = 2;

    private final int type;

    private c(int type) {
        this.type = type;
    }

    public static c newDefaultInstance(Context context) {
        return new c(TYPE_DEFAULT);
    }

    public static c newAudioInstance() {
        return new c(TYPE_AUDIO);
    }

    public static c newSubtitleInstance() {
        return new c(TYPE_SUBTITLE);
    }

    public int getType() {
        return type;
    }
}
