// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): TrackRenderer, one track of the player.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
