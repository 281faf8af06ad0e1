/*
 * Stands in for the image loading library's disk cache strategies (glide); the stand-in keeps no
 * disk cache, so the strategy is only recorded.
 */
package com.alibaba.glide.load.engine;

public enum DiskCacheStrategy {
    ALL,
    RESOURCE
}
