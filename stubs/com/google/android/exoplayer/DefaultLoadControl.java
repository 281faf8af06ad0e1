// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): DefaultLoadControl, the buffer budget that sample sources share.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DefaultAllocator;

public class DefaultLoadControl {

    private final DefaultAllocator allocator;

    public DefaultLoadControl(DefaultAllocator allocator) {
        this.allocator = allocator;
    }
}
