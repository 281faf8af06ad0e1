/*
 * Draws the image clipped to an oval when oval is set, then strokes a border over it. Each setter
 * calls invalidate to redraw.
 */
package com.im.av.view.roundedimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image shown round (oval) or square, with a border of a given width and colour.
 */
public class RoundedImageView extends ImageView {

    private boolean mOval;
    private float mBorderWidth;
    private int mBorderColor = 0xFF000000;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOval(boolean oval) {
        mOval = oval;
        invalidate();
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw, so the inset below never builds up from one frame to the next.
        mRect.set(0, 0, getWidth(), getHeight());
        if (mOval) {
            mClip.reset();
            mClip.addOval(mRect, Path.Direction.CW);
            // Save and restore keep the clip off the border, which is drawn afterwards.
            canvas.save();
            canvas.clipPath(mClip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        if (mBorderWidth > 0) {
            float half = mBorderWidth / 2;
            // A stroke is centred on its path, so the rect is inset by half the width to keep it
            // inside the view. For example, width 4 on a 100-wide view gives a rect from 2 to 98
            // and a stroke covering 0 to 4 and 96 to 100.
            mRect.inset(half, half);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
            if (mOval) {
                canvas.drawOval(mRect, mBorderPaint);
            } else {
                canvas.drawRect(mRect, mBorderPaint);
            }
        }
    }
}
