/*
 * Indeterminate progress dialog, shown through IWxDialog, while the original video is output.
 */
package com.im.av.view;

import android.app.ProgressDialog;
import android.content.Context;

public class WxOriginalOutputDialog extends ProgressDialog implements IWxDialog {

    public WxOriginalOutputDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
