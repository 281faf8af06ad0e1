/*
 * Holds one activity and gives it alerts, toasts and a reused progress dialog. Alerts and the
 * progress dialog are not shown once the activity is finishing.
 */
package com.ali.user.mobile.base.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The dialogs, toasts and progress of one sign-in page.
 */
public class ActivityUIHelper {

    private final Activity mActivity;
    private ProgressDialog mProgressDialog;

    public ActivityUIHelper(Activity activity) {
        mActivity = activity;
    }

    public void alert(String title, String message, String positiveButton, DialogInterface.OnClickListener positiveListener,
                      String negativeButton, DialogInterface.OnClickListener negativeListener) {
        // No dialog is built for a finishing activity, whose window may already be gone.
        if (mActivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message);
        // A null label leaves its button out, so two null labels give a dialog with no buttons.
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, positiveListener);
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, negativeListener);
        }
        builder.show();
    }

    public void toast(String message, int duration) {
        Toast.makeText(mActivity, message, duration).show();
    }

    public void showProgress(String tip) {
        // Built once and reused; each call replaces the message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
        }
        mProgressDialog.setMessage(tip);
        if (!mActivity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The page is going: its progress goes with it.
     */
    public void finish() {
        // Only dismisses the dialog; the activity itself is not finished here.
        dismissProgress();
    }
}
