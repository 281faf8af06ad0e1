/*
 * Fixes the corner radius of a RoundedImageView at 4 dp, turned into pixels once in the
 * constructor from the screen density.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A network image view with slightly rounded corners.
 */
public class RoundCornersNetworkImageView extends RoundedImageView {

    private static final float CORNER_DP = 4;

    public RoundCornersNetworkImageView(Context context) {
        this(context, null);
    }

    public RoundCornersNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnable(true);
        // Example: at density 3 the radius is 4 × 3 = 12 px.
        setCornerRadius(CORNER_DP * context.getResources().getDisplayMetrics().density);
    }
}
