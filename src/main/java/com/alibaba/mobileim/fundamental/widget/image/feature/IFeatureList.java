/*
 * The operations of a view that holds features: running their constructors, adding one, finding or
 * removing one by class, and removing them all.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A view that features can be added to.
 */
public interface IFeatureList<T> {

	void init(Context context, AttributeSet attrs, int defStyle);

	boolean addFeature(Feature<? super T> feature);

	Feature<? super T> findIMFeature(Class<? extends Feature<? super T>> clazz);

	boolean removeIMFeature(Class<? extends Feature<? super T>> clazz);

	void clearFeatures();
}
