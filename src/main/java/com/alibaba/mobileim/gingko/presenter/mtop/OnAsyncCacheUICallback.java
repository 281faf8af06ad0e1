/*
 * Callback contract that delivers a cached result of type T to the UI.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

public interface OnAsyncCacheUICallback<T> {

	void onCacheUpdateUI(T pojo);
}
