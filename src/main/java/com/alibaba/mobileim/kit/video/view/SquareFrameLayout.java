/*
 * Lays out its children in a square whose side is the width it is given, and forwards each size
 * change to one optional listener.
 */
package com.alibaba.mobileim.kit.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout implements SizeChangedNotifier {
    private SizeChangedNotifier.Listener _OnSizeChangedListener;

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes children measure against the width, and
        // the height is then forced to match, so a 300 px width gives a 300 by 300 view.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    @Override
    public void setOnSizeChangedListener(Listener changedNotifierListener) {
        this._OnSizeChangedListener = changedNotifierListener;
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        // The listener receives this view plus the new and old sizes, after the framework has
        // handled the change.
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        if (this._OnSizeChangedListener != null)
            this._OnSizeChangedListener.onSizeChanged(this, xNew, yNew, xOld, yOld);
    }
}
