/*
 * Stacks one tappable TextView per letter vertically. Each tap passes that letter to the listener
 * that is set at tap time.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The letter index beside a list: a tap on a letter tells the listener which one.
 */
public class AUBladeView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(String letter);
    }

    private OnItemClickListener mListener;

    public AUBladeView(Context context) {
        this(context, null);
    }

    public AUBladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLetters(Iterable<String> letters) {
        // Clears the old letters first, so each call replaces the index rather than adding to it.
        removeAllViews();
        for (final String letter : letters) {
            TextView item = new TextView(getContext());
            item.setText(letter);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it can be set before or after
                    // setLetters; while it is null, taps are ignored.
                    if (mListener != null) {
                        mListener.onItemClick(letter);
                    }
                }
            });
            // Height 0 with weight 1 shares the view's height evenly: with 26 letters, each gets a
            // 26th of it.
            addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
