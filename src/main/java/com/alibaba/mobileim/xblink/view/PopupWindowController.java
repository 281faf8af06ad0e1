/*
 * Builds a popup menu of centred text rows, one per string, anchored at the bottom of the parent
 * view. It tells a dismissal that follows a choice apart from one without a choice. Clicking a row
 * sets a chosen flag and passes the row, whose tag holds its text, to the caller's listener.
 * Clicking a row does not close the popup; the caller closes it with hide. The dismiss listener
 * runs the cancel callback only when no row was chosen since the last show.
 */
package com.alibaba.mobileim.xblink.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A menu of text items popped up at the bottom of a view; each item carries its text as tag.
 * Dismissing it without a choice calls the cancel callback.
 */
public class PopupWindowController {

    public interface CancelCallback {
        void cancel();
    }

    private final View mParent;
    private final PopupWindow mPopup;
    private CancelCallback mCancelCallback;
    private boolean mChosen;

    public PopupWindowController(Context context, View parent, String[] items, final View.OnClickListener listener) {
        mParent = parent;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // 16 density-independent pixels of padding, converted to pixels with the screen density.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (String item : items) {
            TextView text = new TextView(context);
            text.setText(item);
            text.setTag(item);
            text.setGravity(Gravity.CENTER);
            text.setPadding(padding, padding, padding, padding);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChosen = true;
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from hide or from a touch outside. A row click
                // earlier in the same showing suppresses the cancel.
                if (!mChosen && mCancelCallback != null) {
                    mCancelCallback.cancel();
                }
            }
        });
    }

    public void setCancelCallback(CancelCallback callback) {
        mCancelCallback = callback;
    }

    public void show() {
        // Reset on each show, so a choice made in an earlier showing does not suppress this
        // showing's cancel.
        mChosen = false;
        mPopup.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    public void hide() {
        mPopup.dismiss();
    }
}
