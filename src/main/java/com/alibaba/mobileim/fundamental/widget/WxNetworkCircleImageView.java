/*
 * Clips the parent's drawing of the picture to the largest circle centered in the view. When a
 * border width is set, it then strokes a ring just inside that circle.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A network image view whose picture is drawn inside a circle, with an optional border ring.
 */
public class WxNetworkCircleImageView extends WxCustomNetworkImageView {

    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The default of zero draws no ring.
     */
    private int mBorderWidth;

    public WxNetworkCircleImageView(Context context) {
        this(context, null);
    }

    public WxNetworkCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClipPath.reset();
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore keep the clip around the parent's draw only, so the ring drawn
        // afterward is not clipped.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            // The radius is reduced by half the stroke so the ring, stroked centered on its path,
            // lies wholly inside: width 4 on radius 50 strokes at 48, covering 46 to 50.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
