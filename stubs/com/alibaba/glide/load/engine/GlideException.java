/*
 * Stands in for the image loading library's load failure (glide).
 */
package com.alibaba.glide.load.engine;

import java.io.IOException;

public final class GlideException extends IOException {

    public GlideException(String message) {
        super(message);
    }

    public GlideException(String message, Throwable cause) {
        super(message, cause);
    }
}
