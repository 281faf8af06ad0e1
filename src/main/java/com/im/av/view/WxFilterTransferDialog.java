/*
 * Indeterminate progress dialog, shown through IWxDialog, while a filter transfer runs.
 */
package com.im.av.view;

import android.app.ProgressDialog;
import android.content.Context;

public class WxFilterTransferDialog extends ProgressDialog implements IWxDialog {

    public WxFilterTransferDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
