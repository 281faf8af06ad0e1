// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): DefaultAllocator, the buffer allocator.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}
