// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): SampleSourceTrackRenderer, a track read from sample sources.
package com.google.android.exoplayer;

public class SampleSourceTrackRenderer extends TrackRenderer {

    private final SampleSource[] sources;

    public SampleSourceTrackRenderer(SampleSource... sources) {
        this.sources = sources;
    }

    public SampleSource[] getSources() {
        return sources;
    }
}
