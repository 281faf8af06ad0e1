// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): TextRenderer, what captions are handed to.
package com.google.android.exoplayer.text;

public interface TextRenderer {
}
