package com.alibaba.sdk.android.media.utils;

/**
 * One step applied to each item of a walk, such as each file of a cache directory.
 */
interface Process<T> {
    void perform(T t);
}
