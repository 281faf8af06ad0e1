// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): DefaultBandwidthMeter (shrunk name e).
package com.google.android.exoplayer.upstream;

public final class e {
}
