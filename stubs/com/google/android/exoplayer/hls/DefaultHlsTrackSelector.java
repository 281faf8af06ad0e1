// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): the HLS track selector (DefaultHlsTrackSelector): which renditions a chunk source reads.
package com.google.android.exoplayer.hls;

import android.content.Context;

public final class DefaultHlsTrackSelector {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_SUBTITLE = 2;

    private final int type;

    private DefaultHlsTrackSelector(int type) {
        this.type = type;
    }

    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        return new DefaultHlsTrackSelector(TYPE_DEFAULT);
    }

    public static DefaultHlsTrackSelector newAudioInstance() {
        return new DefaultHlsTrackSelector(TYPE_AUDIO);
    }

    public static DefaultHlsTrackSelector newSubtitleInstance() {
        return new DefaultHlsTrackSelector(TYPE_SUBTITLE);
    }

    public int getType() {
        return type;
    }
}
