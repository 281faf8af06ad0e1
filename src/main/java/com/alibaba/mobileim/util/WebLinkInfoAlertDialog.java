/*
 * Shows an info dialog whose message is rendered as HTML with tappable links. It uses the title,
 * icon, layout and message held by InfoAlertDialog, and sets its own layout at construction.
 */
package com.alibaba.mobileim.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.widget.AlertDialog;

/**
 * 展示简单信息的Dialog（支持WebLink）
 * 
 *
 */
public class WebLinkInfoAlertDialog extends InfoAlertDialog {

	public WebLinkInfoAlertDialog(int iconResId, int titleResId, String message, Context context) {
		super(iconResId, titleResId, message, context);
		// Replaces the parent's layout, so show inflates a layout with the
		// ali_info_dialog_context_text view.
		setLayoutResId(R.layout.ali_web_link_info_dialog_context);
	}
	
	@Override
	public Dialog show(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId);
		builder.setIcon(iconResId);
		View view = LayoutInflater.from(context).inflate(layoutResId, null);
		TextView textView = (TextView)view.findViewById(R.id.ali_info_dialog_context_text);
		// Html.fromHtml turns tags such as anchors into spans, which the movement method on the
		// next line makes respond to taps.
		textView.setText(Html.fromHtml(message));
		textView.setMovementMethod(LinkMovementMethod.getInstance());//这个可以让点击变得有效
		builder.setView(view,20,0,20,0);
		builder.setPositiveButton(R.string.CClose, null);
		Dialog dialog = builder.create();
		// Returned already showing, so callers need not call show again.
		dialog.show();
		return dialog;
	}
	
}
