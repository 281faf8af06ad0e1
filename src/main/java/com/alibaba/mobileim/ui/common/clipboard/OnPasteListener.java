package com.alibaba.mobileim.ui.common.clipboard;

import android.view.View;

/**
 * Handles a paste into a ClipboardEditText before the text is pasted.
 */
public interface OnPasteListener {

	/**
	 * @return true when the paste has been handled, so the text is not pasted
	 */
	boolean performPaste(View v);
}
