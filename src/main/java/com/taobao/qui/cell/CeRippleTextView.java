/*
 * A TextView that, when given a ripple color, animates a filled circle growing from its center and
 * then fills its background with that color. startRipple fixes the center and final radius and
 * invalidates; onDraw derives the radius from elapsed time and reposts an invalidate through a
 * Handler every 5 ms until the duration passes. After one ripple, rippling stays off until the
 * view is set to GONE with a nonzero color.
 */
package com.taobao.qui.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taobao.qui.R;

public class CeRippleTextView extends TextView {

    private boolean canRipple = false;
    private boolean isRippling = false;
    private int rippleDuration = 200;
    private int rippleColor = 0;

    private long rippleStartTime = 0;
    private long currentRippleTime = 0;

    private float radiusMax = 0;

    private float x = -1;
    private float y = -1;
    private Paint paint;

    public CeRippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CeRippleTextView);

        rippleDuration = a.getInteger(
                R.styleable.CeRippleTextView_ripple_duration, 200);
        // Rippling is only enabled when the color attribute is present, not by the default of 0.
        if (a.hasValue(R.styleable.CeRippleTextView_ripple_background_color)) {
            rippleColor = a.getColor(
                    R.styleable.CeRippleTextView_ripple_background_color, 0);
            canRipple = true;
        }
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(rippleColor);
    }
    
    public void setRippleColor(int color){
    	this.rippleColor = color;
    }

    public void startRipple() {
        // Calls are ignored while disabled, without a color, or during a running ripple.
        if (isEnabled()==false || canRipple == false || isRippling ==true)
            return;

        x = getMeasuredWidth()/2;
        y = getMeasuredHeight()/2;
        // Integer division means a width below 4 px gives x of 1 or less and is treated as
        // unmeasured, so the start is retried through the Handler.
        if (x > 1) {
            // Half the diagonal plus 10 px, so the circle covers the corners: for a 200x100 view,
            // sqrt(100*100 + 50*50) + 10 ≈ 121.8.
            radiusMax = (float) Math.sqrt(x * x + y * y) + 10;
            isRippling = true;
            invalidate();
        }else{
            // Not measured yet; retry shortly
            canvasHandler.postDelayed(delayStartTask, 1);
        }
    }

    private Runnable delayStartTask = new Runnable() {
        public void run() {
            startRipple();
        }
    };

    @Override
    public void setVisibility(int v) {
        if (v == View.GONE) {
            setBackgroundColor(Color.TRANSPARENT);
            // Going GONE clears the background and allows another ripple if a color is set.
            canRipple = rippleColor != 0;
        }
        super.setVisibility(v);
    }

    private Handler canvasHandler = new Handler();

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isRippling) {
            // The start time is taken on the first frame drawn, not in startRipple.
            if (rippleStartTime == 0) {
                rippleStartTime = System.currentTimeMillis();
            }
            currentRippleTime = System.currentTimeMillis() - rippleStartTime;
            // The first frame past the duration sets the background and disables rippling, and the
            // next frame resets the timing state.
            if (currentRippleTime >= rippleDuration) {
                if (canRipple == false)
                {
                    rippleStartTime = 0;
                    currentRippleTime = 0;
                    isRippling = false;
                    super.onDraw(canvas);
                    return;
                }
                setBackgroundColor(rippleColor);
                canRipple = false;
            } else
                canvasHandler.postDelayed(refreshTask, 5);

            // With a duration of 200, at 100 ms the radius is half of radiusMax.
            float radius = radiusMax * ((float) currentRippleTime / rippleDuration);
            canvas.drawCircle(x, y, radius, paint);
        } else if (canRipple == false){
            super.onDraw(canvas);
        }
    }

    private Runnable refreshTask = new Runnable() {
        public void run() {
            invalidate();
        }
    };

    private static final int RATE_TIME = 5;
}
