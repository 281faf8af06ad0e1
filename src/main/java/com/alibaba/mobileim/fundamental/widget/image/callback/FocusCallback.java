package com.alibaba.mobileim.fundamental.widget.image.callback;

import android.graphics.Rect;

/**
 * A feature of a FeatureImageView that takes part in the view's focus changes.
 */
public interface FocusCallback {

	void beforeOnFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect);

	void afterOnFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect);

	void beforeOnWindowFocusChanged(boolean hasWindowFocus);

	void afterOnWindowFocusChanged(boolean hasWindowFocus);
}
