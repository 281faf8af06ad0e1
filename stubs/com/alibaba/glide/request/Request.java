/*
 * Stands in for the image loading library's request (glide).
 */
package com.alibaba.glide.request;

public interface Request {

    void clear();

    boolean isRunning();
}
