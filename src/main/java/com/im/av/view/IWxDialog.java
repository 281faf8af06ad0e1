package com.im.av.view;

import android.content.DialogInterface;

/**
 * A dialog that the short-video screens show while they work.
 */
public interface IWxDialog {
    void setMessage(CharSequence message);

    void setCancelable(boolean flag);

    void setCanceledOnTouchOutside(boolean cancel);

    void setOnCancelListener(DialogInterface.OnCancelListener listener);

    void show();

    boolean isShowing();

    void dismiss();
}
