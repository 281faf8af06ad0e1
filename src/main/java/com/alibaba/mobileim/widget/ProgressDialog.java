package com.alibaba.mobileim.widget;

import android.content.Context;

/**
 * The client's progress dialog: a spinner with a message.
 */
public class ProgressDialog extends android.app.ProgressDialog {
	public ProgressDialog(Context context) {
		super(context);
	}
}
