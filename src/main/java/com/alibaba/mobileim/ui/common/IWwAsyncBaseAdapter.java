package com.alibaba.mobileim.ui.common;

/**
 * An adapter that redraws its list at once and loads what its items need afterwards.
 */
public interface IWwAsyncBaseAdapter {

	void notifyDataSetChanged();

	void notifyDataSetChangedWithAsyncLoad();

	void loadAsyncTask();
}
