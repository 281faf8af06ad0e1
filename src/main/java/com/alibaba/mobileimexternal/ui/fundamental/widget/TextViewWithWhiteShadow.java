/*
 * TextView that switches its shadow on pressed-state changes seen at draw time: a white shadow is
 * set when the view is found unpressed after a pressed draw, and cleared on the next pressed draw.
 */
package com.alibaba.mobileimexternal.ui.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithWhiteShadow extends TextView {

    /**
     * ARGB white with alpha 0xBF, about 75 percent opaque.
     */
    private static final int SHADOW = 0xBFFFFFFF;
    /**
     * Pressed state at the last draw, so setShadowLayer runs only when that state changes.
     */
    private boolean currentPressedState;
    
    public TextViewWithWhiteShadow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        currentPressedState = false;
    }

    public TextViewWithWhiteShadow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPressed()){
            if (! currentPressedState){
                // last state in unpressed state
                setShadowLayer(0, 0, 0, 0);
                currentPressedState = true;
            }
        } else {
            if (currentPressedState){
                // Shadow blur radius 1, offset 2 pixels downward.
                setShadowLayer(1, 0, 2, SHADOW);
                currentPressedState = false;
            }
        }
        // Runs after the shadow update, so this frame already uses the new shadow.
        super.onDraw(canvas);
    }
    
    
}
