/*
 * Clips the parent's drawing of the picture to a rectangle the size of the view with 4 dp corners.
 * The clip path is rebuilt on every draw, so it follows the current size.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A network image view whose picture is drawn inside a rectangle with rounded corners.
 */
public class WxRoundedNetworkImageView extends WxCustomNetworkImageView {

    private final Path mClipPath = new Path();
    private final float mRadius;

    public WxRoundedNetworkImageView(Context context) {
        this(context, null);
    }

    public WxRoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2 the corner radius is 8 px.
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClipPath.reset();
        mClipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadius, mRadius, Path.Direction.CW);
        // save and restore limit the clip to the parent's draw, so later drawing on the same
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
