/*
 * Covers the activity with a transparent, clickable, non-focusable PopupWindow before it shows a
 * dialog. init must run first, or showDialog shows the dialog without the cover. dismissDialog
 * closes only the dialog, and the cover stays until dismissmPopupWindow is called.
 */
package com.alibaba.mobileim.ui.uicommon;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a dialog that the user must answer: a see-through window over the whole screen swallows
 * every touch outside the dialog until it is dismissed.
 */
public class OutsideUnclickableDialogManager {

    private final Activity mActivity;
    private PopupWindow mPopupWindow;

    public OutsideUnclickableDialogManager(Activity activity) {
        mActivity = activity;
    }

    public void init() {
        View cover = new View(mActivity);
        // Clickable, so the cover consumes touches instead of passing them to the views beneath.
        cover.setClickable(true);
        mPopupWindow = new PopupWindow(cover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
    }

    public void showDialog(Dialog dialog) {
        if (dialog == null || mActivity.isFinishing()) {
            return;
        }
        View anchor = mActivity.getWindow().getDecorView();
        // The cover is shown only when the decor view already has a window token; before the
        // activity's window is attached, only the dialog is shown.
        if (mPopupWindow != null && !mPopupWindow.isShowing() && anchor.getWindowToken() != null) {
            mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        }
        dialog.show();
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismissmPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
