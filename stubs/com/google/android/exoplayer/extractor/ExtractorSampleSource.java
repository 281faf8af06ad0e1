// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): ExtractorSampleSource, the samples of a plain media file (mp4).
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;

public final class ExtractorSampleSource implements SampleSource {

    private final Uri uri;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, DefaultAllocator allocator, int requestedBufferSize) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
