/*
 * Clips the image to a rounded rectangle the size of the view. The shape is rebuilt on every draw,
 * so it follows changes of size.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view drawn with slightly rounded corners.
 */
public class RoundCornersImageView extends ImageView {

    private static final float CORNER_DP = 4;

    private final Path mClip = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public RoundCornersImageView(Context context) {
        this(context, null);
    }

    public RoundCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels, which is 8 px on a screen of density 2.
        mRadius = CORNER_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mClip.reset();
        mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // The canvas is saved before clipping and restored after drawing, so the clip applies only
        // to the image and the canvas is left as it was for later drawing.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
