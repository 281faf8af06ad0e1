package com.taobao.qui.component;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of the qui library.
 */
public class CoProgressDialog extends ProgressDialog {

    public CoProgressDialog(Context context) {
        super(context);
    }
}
