/*
 * Shows a network image whose height is measured from the width constraint, giving square cells in
 * the preview grid.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgdetail;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;

/**
 * A network image as high as it is wide, for the preview grid.
 */
public class SquareImageView extends WXNetworkImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The width spec is passed for the height as well. For example, an exact width of 120 px
     * produces a 120 px height, whatever height the parent offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
