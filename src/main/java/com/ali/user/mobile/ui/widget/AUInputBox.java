/*
 * Wraps one single-line EditText that fills the box's width. Callers read its text, watch its
 * edits or reach the inner view directly.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * One-line input of the sign-in pages: an EditText in a box.
 */
public class AUInputBox extends LinearLayout {

    private final EditText mEditText;

    public AUInputBox(Context context) {
        this(context, null);
    }

    public AUInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEtContent() {
        // Returns the inner EditText itself, for changes such as the input type.
        return mEditText;
    }

    public String getInputedText() {
        // Gives the current text, or an empty string when nothing is typed.
        return mEditText.getText().toString();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        // Forwards the watcher to the inner EditText, so it sees each edit made there.
        mEditText.addTextChangedListener(watcher);
    }
}
