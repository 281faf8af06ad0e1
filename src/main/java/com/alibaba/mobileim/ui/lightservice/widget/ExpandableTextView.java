/*
 * A TextView subclass that adds no behaviour of its own; the one-argument constructor passes a
 * null attribute set to the two-argument one.
 */
package com.alibaba.mobileim.ui.lightservice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of an answer, shown in full.
 */
public class ExpandableTextView extends TextView {

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
