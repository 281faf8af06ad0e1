// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): DataSource, where media bytes are read from.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    /** Opens the resource at uri for reading; the caller closes the stream. */
    InputStream open(String uri) throws IOException;
}
