// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): DefaultBandwidthMeter.
package com.google.android.exoplayer.upstream;

public final class DefaultBandwidthMeter {
}
