/*
 * Shows an alert with the given title and message. Its positive button asks the app's service
 * helper to add the contact back; its negative button just closes the alert.
 */
package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.widget.AlertDialog;

/**
 * Tells that a contact added this account, and offers to add that contact back.
 */
public class BeAddContactAlertDialog {
	final ContactModel contact;
	final int titleResId;
	final String message;
	final Context context;

	public BeAddContactAlertDialog(ContactModel contact, int titleResId, String message, Context context) {
		this.contact = contact;
		this.titleResId = titleResId;
		this.message = message;
		this.context = context;
	}

	public void showDialog() {
		new AlertDialog.Builder(context).setTitle(titleResId).setMessage(message)
				.setPositiveButton(R.string.TAddFriend, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If the app instance or its service helper is gone, the tap sends nothing
						// and the dialog still closes.
						if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.mAliwwServiceUtil != null) {
							AppManager.aliwwInstance.mAliwwServiceUtil.addContact(contact.contact);
						}
					}
				}).setNegativeButton(R.string.CClose, null).create().show();
	}
}
