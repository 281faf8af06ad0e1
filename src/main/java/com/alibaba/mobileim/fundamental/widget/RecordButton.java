/*
 * Button that reports a press-and-hold to a Callback. A long click starts the hold. Moves are
 * forwarded only while the hold lasts, and a release or cancel ends it with a flag telling whether
 * the hold had begun. The hasLongPressed flag is set in performLongClick and read and cleared in
 * onTouchEvent. An optional CustomDraw paints before the Button's own onDraw.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * @hide
 */
public class RecordButton extends Button {
    private Callback callback;
    private CustomDraw mCustomDraw;
    /**
     * True from the moment performLongClick fires with a callback set until the next ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean hasLongPressed = false;

    public RecordButton(Context context) {
        super(context, null);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setCustomDraw(CustomDraw mCustomDraw) {
        this.mCustomDraw = mCustomDraw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCustomDraw != null) {
            // Runs before super.onDraw, so whatever it paints lies under the button's text.
            mCustomDraw.onCustomDrawRecordButton(canvas, this);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean performLongClick() {
        if (callback != null) {
            hasLongPressed = true;
            callback.onTouchDown();
            // Returning true consumes the long click, so the base long-click handling is skipped
            // while a callback is set.
            return true;
        } else {
            return super.performLongClick();
        }
    }

    private void init() {
        // Without this the view never detects a long press, so performLongClick and onTouchDown
        // would not be reached.
        setLongClickable(true);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (callback != null) {
                    // A short tap also ends here with false, and onTouchDown was never called for
                    // it.
                    callback.onTouchUp(hasLongPressed);
                }
                hasLongPressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onTouchUp(hasLongPressed);
                }
                hasLongPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (callback != null && hasLongPressed) {
                    callback.onTouchMove(ev.getX(), ev.getY());
                }
                break;
        }
        // Always passed on, so the base class keeps running the click and long-press detection
        // that calls performLongClick.
        return super.onTouchEvent(ev);
    }

    public boolean isLongPress() {
        return hasLongPressed;
    }

    public interface Callback {
        void onTouchDown();

        void onTouchUp(boolean longPressed);

        void onTouchMove(float x, float y);
    }

    public interface CustomDraw {
        void onCustomDrawRecordButton(Canvas canvas, RecordButton mRecordButton);
    }
}
