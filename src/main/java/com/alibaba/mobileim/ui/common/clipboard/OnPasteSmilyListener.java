package com.alibaba.mobileim.ui.common.clipboard;

import android.view.View;

/**
 * Takes over the paste of a ClipboardEditText, e.g. to turn smiley codes into pictures.
 */
public interface OnPasteSmilyListener {

	void onPaste(View view);
}
