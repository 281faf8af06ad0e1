/*
 * An ImageView that can clip its drawing to the circle inscribed in its bounds and can desaturate
 * its image with a colour filter. setHeadType redraws at once. The clip path is rebuilt on every
 * onDraw from the current size, so it follows resizes.
 */
package com.taobao.qui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The head image of a contact: drawn in a circle for HEAD_TYPE_1, and in gray for a contact that
 * is offline.
 */
public class CeHeadImageView extends ImageView {

    public enum HeadType {
        HEAD_TYPE_1
    }

    private HeadType mHeadType;
    private final Path mClipPath = new Path();

    public CeHeadImageView(Context context) {
        super(context);
    }

    public CeHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadType(HeadType headType) {
        mHeadType = headType;
        invalidate();
    }

    public void setIsGray(boolean isGray) {
        if (isGray) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 maps every colour to its gray. The else branch clears any colour filter
            // on the view, including one the caller set.
            matrix.setSaturation(0);
            setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            clearColorFilter();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size check skips clipping before layout, when the circle would have a zero radius
        // and hide the image.
        if (mHeadType == HeadType.HEAD_TYPE_1 && getWidth() > 0 && getHeight() > 0) {
            mClipPath.reset();
            // The radius is half the shorter side; a 100 by 60 view gets a 30 px circle centred at
            // (50, 30).
            mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            // save and restore limit the clip to this view's own image drawing.
            canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
