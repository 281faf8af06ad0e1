/*
 * Builds one dialog per call of show(): the title is fixed, the message comes from NotifyManager
 * for the contact's id, and an EditText collects the note; Yes passes the contact's id and the
 * typed text to the service util of AppManager's instance, and Cancel runs the listener given at
 * construction.
 */
package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.widget.AlertDialog;

/**
 * Asks for the note sent with a request to add a contact that checks who adds it, and sends the
 * request with it.
 */
public class InputVerifyAlertDialog {
	final ContactModel contact;
	final Context context;
	/**
	 * May be null, as the two-argument constructor passes it; it goes to the negative button
	 * unchanged.
	 */
	final DialogInterface.OnClickListener cancelListener;

	public InputVerifyAlertDialog(ContactModel contact, Context context) {
		this(contact, context, null);
	}

	public InputVerifyAlertDialog(ContactModel contact, Context context, DialogInterface.OnClickListener cancelListener) {
		this.contact = contact;
		this.context = context;
		this.cancelListener = cancelListener;
	}

	public void show() {
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context).setTitle(R.string.SysText_AddContactVerifyTitle)
				.setMessage(NotifyManager.getAddVerifyMessage(contact.contact)).setView(input)
				.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When the app instance or its service util is null, the typed note is
						// dropped and nothing is sent.
						if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.mAliwwServiceUtil != null) {
							AppManager.aliwwInstance.mAliwwServiceUtil.sendVerifyInfo(contact.contact, input.getText().toString());
						}
					}
				}).setNegativeButton(R.string.CCancle, cancelListener).create().show();
	}
}
