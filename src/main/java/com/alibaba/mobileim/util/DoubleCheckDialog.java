/*
 * Keeps one pending server check in static fields: its flag, where -1 means none, and its text
 * decoded as UTF-8. showCheck replaces any dialog on screen, and shows the new one right away when
 * NotifyManager's context is an activity; otherwise onResume shows it later. Either button clears
 * the pending check and sends checkAuth or cancelAuth with the flag captured when the dialog was
 * built. cancelCheck drops the check and dismisses its dialog.
 */
package com.alibaba.mobileim.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.widget.AlertDialog;

import java.io.UnsupportedEncodingException;

/**
 * The server's second check of a sign-in: it shows the check's text and sends the typed answer
 * back (checkAuth) or gives it up (cancelAuth). A check that comes while no screen is shown waits
 * for the next screen to resume.
 */
public class DoubleCheckDialog {
	/**
	 * -1 means no check is waiting; onResume shows a dialog only when a check is waiting and none
	 * is on screen.
	 */
	static int pendingFlag = -1;
	static String pendingText;
	static Dialog shown;

	public static void showCheck(int flag, byte[] data) {
		pendingFlag = flag;
		try {
			pendingText = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset.
			pendingText = new String(data);
		}
		// Any older dialog is dismissed, so only the newest check is on screen.
		cancelShown();
		if (NotifyManager.context instanceof Activity) {
			show((Activity) NotifyManager.context);
		}
	}

	public static void cancelCheck() {
		pendingFlag = -1;
		cancelShown();
	}

	public static void onResume(Activity activity) {
		if (pendingFlag != -1 && shown == null) {
			show(activity);
		}
	}

	private static void cancelShown() {
		if (shown != null) {
			shown.dismiss();
			shown = null;
		}
	}

	private static void show(Activity activity) {
		// The flag is captured now, so a later showCheck cannot change which check this dialog
		// answers.
		final int flag = pendingFlag;
		final EditText answer = new EditText(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so the user leaves it through one of the two buttons, and each of them
		// clears the pending state.
		builder.setMessage(pendingText).setView(answer).setCancelable(false)
				.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shown = null;
						pendingFlag = -1;
						if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.mAliwwServiceUtil != null) {
							AppManager.aliwwInstance.mAliwwServiceUtil.checkAuth(flag, answer.getText().toString());
						}
					}
				}).setNegativeButton(R.string.CCancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shown = null;
						pendingFlag = -1;
						if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.mAliwwServiceUtil != null) {
							AppManager.aliwwInstance.mAliwwServiceUtil.cancelAuth(flag);
						}
					}
				});
		shown = builder.create();
		shown.show();
	}
}
