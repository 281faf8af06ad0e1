package com.alibaba.mobileim.ui.multi.common;

/**
 * Told when an item of the gallery is checked or unchecked.
 */
public interface OnCheckChangedListener {

	void OnCheckChanged();
}
