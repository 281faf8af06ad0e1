/*
 * Draws 27 index entries, "#" and then A to Z, evenly spaced down its height, and maps the y of a
 * touch to one of them. While a finger is down or moving, each change of entry is reported once to
 * the listener and that entry is drawn bold. Lifting or cancelling clears the choice.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The column of index letters beside a contact list; touching or sliding over it tells which
 * letter is under the finger.
 */
public class LetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    /**
     * Index of the entry under the finger, or -1 when none is touched.
     */
    private int mChoose = -1;

    public LetterListView(Context context) {
        this(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xff666666);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each entry gets an equal slot: a view 540 px tall gives 20 px per entry.
        float height = (float) getHeight() / LETTERS.length;
        // The text is 80% of the slot, capped at 12sp, so the letters do not grow large on a tall
        // view.
        mPaint.setTextSize(Math.min(height * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setFakeBoldText(i == mChoose);
            // The baseline sits at the bottom of the slot less half the spare space. With a 20 px
            // slot and 12 px text, entry 0 is drawn at 20 - 4 = 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - (height - mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y to an entry index: y 350 in a 540 px view gives 350 / 540 * 27 = 17.5,
        // truncated to 17, which is "Q".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamped because the finger may slide above or below the view, which gives a negative or
        // too large index.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of entry is reported, so moving within one slot does not repeat
                // the call.
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                // Consuming the down event is what lets the view receive the move and up events
                // that follow.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
