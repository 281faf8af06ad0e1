// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): MetadataTrackRenderer: timed metadata of a stream.
package com.google.android.exoplayer.metadata;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;

public final class MetadataTrackRenderer<T> extends SampleSourceTrackRenderer {

    public interface MetadataRenderer<T> {
    }

    public MetadataTrackRenderer(SampleSource source, Object metadataParser, MetadataRenderer<T> metadataRenderer,
            Looper metadataRendererLooper) {
        super(source);
    }
}
