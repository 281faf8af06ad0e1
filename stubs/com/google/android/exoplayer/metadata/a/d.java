// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): the ID3 metadata parser (Id3Parser).
package com.google.android.exoplayer.metadata.a;

public final class d {
}
