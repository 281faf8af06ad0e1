/*
 * TextView subclass that draws exactly as TextView does; it can only be built with an
 * AttributeSet, and the two-argument constructor passes a default style of 0.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @hide
 */
public class TextViewWithWhiteShadow extends TextView {
    private static final int SHADOW = 0xbfffffff;
    private boolean currentPressedState = false;

    public TextViewWithWhiteShadow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        currentPressedState = false;
    }

    public TextViewWithWhiteShadow(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
