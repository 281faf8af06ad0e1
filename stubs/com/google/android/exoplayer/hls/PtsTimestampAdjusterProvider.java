// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): the timestamp adjuster provider (PtsTimestampAdjusterProvider) that chunk sources of one stream share.
package com.google.android.exoplayer.hls;

public final class PtsTimestampAdjusterProvider {
}
