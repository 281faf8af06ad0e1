// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): DefaultAllocator (shrunk name d), the buffer allocator.
package com.google.android.exoplayer.upstream;

public final class d {

    private final int individualAllocationSize;

    public d(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}
