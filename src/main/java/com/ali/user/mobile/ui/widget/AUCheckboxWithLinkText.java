package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A check box followed by a text that links to a page (such as the terms that are agreed to).
 */
public class AUCheckboxWithLinkText extends LinearLayout {

    private final CheckBox mCheckBox;
    private final TextView mLinkText;

    public AUCheckboxWithLinkText(Context context) {
        this(context, null);
    }

    public AUCheckboxWithLinkText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mCheckBox = new CheckBox(context);
        mCheckBox.setChecked(true);
        addView(mCheckBox);
        mLinkText = new TextView(context);
        addView(mLinkText);
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    public TextView getLinkTextView() {
        return mLinkText;
    }
}
