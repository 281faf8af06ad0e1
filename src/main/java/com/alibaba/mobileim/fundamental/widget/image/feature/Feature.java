package com.alibaba.mobileim.fundamental.widget.image.feature;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A piece of behaviour added to a view of type T, which calls it through the callback interfaces
 * that the feature implements.
 */
public interface Feature<T> {

	/**
	 * Reads what the feature needs from the view's attributes.
	 */
	void constructor(Context context, AttributeSet attrs, int defStyle);

	void setHost(T host);

	T getHost();
}
