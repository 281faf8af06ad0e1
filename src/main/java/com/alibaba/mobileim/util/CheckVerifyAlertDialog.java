/*
 * Shows the add request's message with two buttons. Yes accepts the contact's request through the
 * app's service helper; cancel rejects it, passing null as the second argument.
 */
package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.widget.AlertDialog;

/**
 * A contact asks to add this account: accepting or refusing answers it.
 */
public class CheckVerifyAlertDialog {
	final ContactModel contact;
	final String message;
	final Context context;

	public CheckVerifyAlertDialog(ContactModel contact, String message, Context context) {
		this.contact = contact;
		this.message = message;
		this.context = context;
	}

	public void showDialog() {
		new AlertDialog.Builder(context).setTitle(R.string.SysText_BeAddedContactVerifyTitle).setMessage(message)
				.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons check the app instance and its helper first; when either is
						// null, no answer is sent.
						if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.mAliwwServiceUtil != null) {
							AppManager.aliwwInstance.mAliwwServiceUtil.acceptAddContact(contact.contact);
						}
					}
				}).setNegativeButton(R.string.CCancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.mAliwwServiceUtil != null) {
							AppManager.aliwwInstance.mAliwwServiceUtil.rejectAddContact(contact.contact, null);
						}
					}
				}).create().show();
	}
}
