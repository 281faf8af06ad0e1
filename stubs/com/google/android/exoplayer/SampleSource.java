// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): SampleSource, a source of media samples; the stream it reads is what the app's WxPlayer hands to the platform player.
package com.google.android.exoplayer;

import android.net.Uri;

public interface SampleSource {

    /** The stream this source reads. */
    Uri getUri();
}
