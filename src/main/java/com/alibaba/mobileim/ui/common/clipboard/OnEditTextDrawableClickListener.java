package com.alibaba.mobileim.ui.common.clipboard;

/**
 * Told of a click on the drawable at the right end of a ClipboardEditText.
 */
public interface OnEditTextDrawableClickListener {

	void onClick();
}
