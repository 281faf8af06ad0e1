// Stand-in for the Taobao short-video SDK: a message with a left and a right button.
package com.taobao.av.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class NewDialog {
    private final AlertDialog dialog;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    public NewDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    public void setMsg(String msg) {
        dialog.setMessage(msg);
    }

    public void setLeftMsg(String text) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
    }

    public void setRightMsg(String text) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
    }

    public void setLeftMsgListener(View.OnClickListener listener) {
        leftListener = listener;
    }

    public void setRightMsgListener(View.OnClickListener listener) {
        rightListener = listener;
    }

    /**
     * The buttons keep the dialog open; their listeners decide when it closes.
     */
    public void show() {
        dialog.show();
        bind(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), leftListener);
        bind(dialog.getButton(DialogInterface.BUTTON_POSITIVE), rightListener);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private static void bind(Button button, View.OnClickListener listener) {
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }
}
