package com.im.av.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows the seconds left before recording starts; the caller sets each second as the message.
 */
public class WxCountDownProgressDialog extends ProgressDialog implements IWxDialog {

    public WxCountDownProgressDialog(Context context, int seconds) {
        super(context);
        setIndeterminate(true);
        setMessage(String.valueOf(seconds));
    }
}
