package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a table: its name on the left, its value on the right; the whole row can be tapped.
 */
public class AUAbsTableView extends LinearLayout {

    private final TextView mLeftText;
    private final TextView mRightText;

    public AUAbsTableView(Context context) {
        this(context, null);
    }

    public AUAbsTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClickable(true);
        mLeftText = new TextView(context);
        addView(mLeftText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRightText = new TextView(context);
        addView(mRightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLeftText(CharSequence text) {
        mLeftText.setText(text);
    }

    public void setRightText(CharSequence text) {
        mRightText.setText(text);
    }
}
