package com.taobao.qui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A divider line.
 */
public class CeDivider extends View {

    public CeDivider(Context context) {
        this(context, null);
    }

    public CeDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(0xffdddddd);
        }
    }

    /**
     * Sets the space left free at the left and right ends of the line.
     */
    public void setMargin(int left, int right) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = left;
            ((ViewGroup.MarginLayoutParams) params).rightMargin = right;
            setLayoutParams(params);
        }
    }
}
