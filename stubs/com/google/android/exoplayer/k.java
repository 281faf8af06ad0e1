// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): SampleSourceTrackRenderer, a track read from sample sources (shrunk name k).
package com.google.android.exoplayer;

public class k extends TrackRenderer {

    private final SampleSource[] sources;

    public k(SampleSource... sources) {
        this.sources = sources;
    }

    public SampleSource[] getSources() {
        return sources;
    }
}
