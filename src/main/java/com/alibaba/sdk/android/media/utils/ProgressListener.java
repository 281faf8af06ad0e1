package com.alibaba.sdk.android.media.utils;

/**
 * Hears how many bytes of a request body have been written.
 */
public interface ProgressListener {
    void transferred(long num, long total);
}
