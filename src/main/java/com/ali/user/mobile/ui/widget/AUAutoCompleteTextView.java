/*
 * Wraps one single-line AutoCompleteTextView that fills the box's width. Callers reach the inner
 * view for adapters and listeners, or read its text directly.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

/**
 * Account input of the sign-in pages: an AutoCompleteTextView, its first child, in a box.
 */
public class AUAutoCompleteTextView extends LinearLayout {

    private final AutoCompleteTextView mInput;

    public AUAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public AUAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInput = new AutoCompleteTextView(context);
        // Keeps the account on one line, so Enter does not add a line break.
        mInput.setSingleLine(true);
        addView(mInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the same inner view each time, so adapters and listeners set on it persist.
     */
    public AutoCompleteTextView getAutoCompleteTextView() {
        return mInput;
    }

    public String getInputedText() {
        // Gives the current text, or an empty string when nothing is typed.
        return mInput.getText().toString();
    }
}
