/*
 * Keeps the features of one host view in the order they were added, with at most one feature of
 * each exact class. Each feature gets the host when it is added and null when it is removed or
 * cleared. init runs each feature's constructor in list order.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The features of one view, in the order they were added; at most one of each class.
 */
public class FeatureList<T> extends ArrayList<Feature<? super T>> implements IFeatureList<T> {

	private final T mHost;

	public FeatureList(T host) {
		mHost = host;
	}

	@Override
	public void init(Context context, AttributeSet attrs, int defStyle) {
		for (Feature<? super T> feature : this) {
			feature.constructor(context, attrs, defStyle);
		}
	}

	@Override
	public boolean addFeature(Feature<? super T> feature) {
		if (feature == null) {
			return false;
		}
		for (Feature<? super T> existing : this) {
			// Classes are compared exactly, so a subclass of a feature already present is still
			// added; findIMFeature and removeIMFeature match the same way.
			if (existing.getClass() == feature.getClass()) {
				return false;
			}
		}
		add(feature);
		feature.setHost(mHost);
		return true;
	}

	@Override
	public Feature<? super T> findIMFeature(Class<? extends Feature<? super T>> clazz) {
		for (Feature<? super T> feature : this) {
			if (feature.getClass() == clazz) {
				return feature;
			}
		}
		return null;
	}

	@Override
	public boolean removeIMFeature(Class<? extends Feature<? super T>> clazz) {
		boolean removed = false;
		for (Iterator<Feature<? super T>> it = iterator(); it.hasNext(); ) {
			Feature<? super T> feature = it.next();
			if (feature.getClass() == clazz) {
				it.remove();
				feature.setHost(null);
				removed = true;
			}
		}
		return removed;
	}

	@Override
	public void clearFeatures() {
		for (Feature<? super T> feature : this) {
			feature.setHost(null);
		}
		// Hosts are unset before the list is emptied, while the features can still be reached.
		clear();
	}
}
