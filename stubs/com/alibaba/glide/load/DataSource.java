/*
 * Stands in for the image loading library's data source kinds (glide).
 */
package com.alibaba.glide.load;

public enum DataSource {
    LOCAL,
    REMOTE
}
