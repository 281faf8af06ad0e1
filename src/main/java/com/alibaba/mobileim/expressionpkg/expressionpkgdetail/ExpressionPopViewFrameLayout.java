package com.alibaba.mobileim.expressionpkg.expressionpkgdetail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The preview bubble: a frame whose bottom edge carries an arrow, drawn at relativeLeft pixels
 * from the left so that it points at the pressed expression.
 */
public class ExpressionPopViewFrameLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrow = new Path();
    private int mRelativeLeft = -1;

    public ExpressionPopViewFrameLayout(Context context) {
        this(context, null);
    }

    public ExpressionPopViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setColor(0xffffffff);
    }

    /**
     * @param relativeLeft the arrow's x in pixels; a negative value centres it
     */
    public void setRelativeLeft(int relativeLeft) {
        mRelativeLeft = relativeLeft;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getPaddingBottom();
        if (size <= 0) {
            return;
        }
        int x = mRelativeLeft < 0 ? getWidth() / 2 : Math.min(Math.max(mRelativeLeft, size), getWidth() - size);
        int y = getHeight() - size;
        mArrow.reset();
        mArrow.moveTo(x - size, y);
        mArrow.lineTo(x + size, y);
        mArrow.lineTo(x, getHeight());
        mArrow.close();
        canvas.drawPath(mArrow, mPaint);
    }
}
