// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): UriLoadable, with the parser of what a uri holds.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable {

    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }
}
