/*
 * Keeps one progress dialog, created on the first show and released on dismiss.
 */
package com.im.av.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.im.av.view.IWxDialog;
import com.im.av.view.WxCountDownProgressDialog;
import com.im.av.view.WxFilterTransferDialog;
import com.im.av.view.WxOriginalOutputDialog;

/**
 * 一个显示ProgressDialog的统一入口
 *
 */
public class IMProgressDialogUtils {
    private IWxDialog mProgressDialog;
    public static final int TYPE_COUNTDOWN = 1;
    public static final int TYPE_FILTER_TRANSFER = 2;
    public static final int TYPE_ORIGINAL_OUTPUT = 3;

    /**
     * Does nothing unless context is an Activity that is not finishing. The dialog kind is fixed
     * by the type of the call that creates it; while it exists, later calls only change its
     * message and cancel listener. When none exists, type must be one of the three constants.
     * Errors from show are ignored.
     */
    public void showProgressDialog(Context context, CharSequence message,
                                   DialogInterface.OnCancelListener listener, int type) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        if (mProgressDialog == null) {
            if (type == TYPE_COUNTDOWN) {
                mProgressDialog = new WxCountDownProgressDialog(context, 5);
            } else if (type == TYPE_FILTER_TRANSFER) {
                mProgressDialog = new WxFilterTransferDialog(context);
            } else if (type == TYPE_ORIGINAL_OUTPUT) {
                mProgressDialog = new WxOriginalOutputDialog(context);
                mProgressDialog.setCancelable(false);
            }
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(listener);
        try {
            mProgressDialog.show();
        } catch (Exception e) {
            // failures to show the dialog are ignored
        }
    }


    /**
     * The dialog is released only if showing, so the next show builds one of the newly requested
     * type.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Ignored when no dialog is showing.
     */
    public void setMessage(String message) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
        }
    }
}
