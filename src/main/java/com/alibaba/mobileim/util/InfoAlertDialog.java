/*
 * Builds and shows, in one call of show(), an alert dialog from the fields as they stand at that
 * moment: title and icon from resources, and an inflated layout whose text view gets the message,
 * with a close button that has no listener of its own.
 */
package com.alibaba.mobileim.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.widget.AlertDialog;

/**
 * A dialog that shows one piece of information under an icon and a title, with a close button.
 */
public class InfoAlertDialog {
	public int iconResId;
	public int titleResId;
	public String message;
	public Context context;
	/**
	 * show() looks up a TextView with id ali_info_dialog_context_text in whatever layout is set
	 * here, so a replacement layout must contain that id.
	 */
	public int layoutResId = R.layout.ali_web_link_info_dialog_context;

	public InfoAlertDialog(int iconResId, int titleResId, String message, Context context) {
		this.iconResId = iconResId;
		this.titleResId = titleResId;
		this.message = message;
		this.context = context;
	}

	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public Dialog show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId);
		builder.setIcon(iconResId);
		View view = LayoutInflater.from(context).inflate(layoutResId, null);
		((TextView) view.findViewById(R.id.ali_info_dialog_context_text)).setText(message);
		builder.setView(view, 20, 0, 20, 0);
		builder.setPositiveButton(R.string.CClose, null);
		Dialog dialog = builder.create();
		// show() is called before returning, so the caller gets a dialog already on screen.
		dialog.show();
		return dialog;
	}
}
