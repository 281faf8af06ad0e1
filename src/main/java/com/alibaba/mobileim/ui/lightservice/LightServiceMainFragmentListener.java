/*
 * Declares the callback that reports which page index was selected.
 */
package com.alibaba.mobileim.ui.lightservice;

public interface LightServiceMainFragmentListener {
	void onPageSelected(int pos);
}
