// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): the ID3 metadata parser (Id3Parser).
package com.google.android.exoplayer.metadata.id3;

public final class Id3Parser {
}
