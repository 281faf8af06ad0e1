// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): DefaultLoadControl, the buffer budget that sample sources share.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.d;

public class DefaultLoadControl {

    private final d allocator;

    public DefaultLoadControl(d allocator) {
        this.allocator = allocator;
    }
}
