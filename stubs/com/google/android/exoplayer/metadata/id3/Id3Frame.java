// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): one frame of ID3 metadata in the stream.
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {
}
