package com.alibaba.mobileim.fundamental.widget.image.feature;

/**
 * A feature that keeps the view it was added to.
 */
public abstract class AbsFeature<T> implements Feature<T> {

	private T mHost;

	@Override
	public void setHost(T host) {
		mHost = host;
	}

	@Override
	public T getHost() {
		return mHost;
	}
}
