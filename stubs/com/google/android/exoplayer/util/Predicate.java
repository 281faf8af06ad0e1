// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): Predicate.
package com.google.android.exoplayer.util;

public interface Predicate<T> {

    boolean evaluate(T t);
}
