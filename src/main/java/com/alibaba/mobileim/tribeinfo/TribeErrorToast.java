/*
 * Shows failure feedback for tribe operations on an activity. It either shows a short toast naming
 * the action and the error code, or a non-cancelable dialog that closes the activity once it is
 * confirmed. Both methods return without showing anything if the activity is null or already
 * finishing.
 */
package com.alibaba.mobileim.tribeinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 群操作失败的提示
 */
public class TribeErrorToast {

    /**
     * @param action 失败的操作，为空时只提示错误码
     */
    public static void show(Activity activity, String action, int code) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null or empty action is replaced by a generic word for "operation", so the error code
        // is always shown.
        String text = (TextUtils.isEmpty(action) ? "操作" : action) + "失败，错误码：" + code;
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 被踢出群或群被解散时提示，确认后关闭当前界面
     */
    public static void showKickDialog(final Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Because the dialog cannot be cancelled, the OK button is the only way out, and it also
        // finishes the activity.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }
}
