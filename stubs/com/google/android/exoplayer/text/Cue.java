// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): one caption shown over the video.
package com.google.android.exoplayer.text;

public class Cue {
}
