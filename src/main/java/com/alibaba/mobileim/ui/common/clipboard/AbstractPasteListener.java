/*
 * Handles a paste by reading the system clipboard text as a file path and passing the file to the
 * subclass, but only when checkImages accepts the text and the file exists. It returns true only
 * in that case.
 */
package com.alibaba.mobileim.ui.common.clipboard;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

public abstract class AbstractPasteListener implements OnPasteListener {

	@Override
	public boolean performPaste(View v) {
		ClipboardManager clipboardManager = (ClipboardManager) v.getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);

		if (!clipboardManager.hasText()) {
			return false;
		}
		String clipContent = clipboardManager.getText().toString();
		if (TextUtils.isEmpty(clipContent)) {
			return false;
		}

		// The subclass judges the raw text before it is ever tried as a file.
		if (!checkImages(clipContent)) {
			return false;
		}

		File f = new File(clipContent);
		if (!f.exists()) {
			return false;
		}
		Context context = v.getContext();
		processImages(context, f);

		return true;
	}

	protected abstract void processImages(Context context, File file);

	protected abstract boolean checkImages(String text);
}
