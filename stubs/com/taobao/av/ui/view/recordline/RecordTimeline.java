// Stand-in for the Taobao short-video SDK: draws the clips as segments along the given view, each clip as long as its share of the
// maximum, with a blinking cursor at the end while it animates.
package com.taobao.av.ui.view.recordline;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class RecordTimeline {
    private static final long BLINK_MS = 500;
    private static final long REFRESH_MS = 40;
    private static final int GAP_PX = 2;
    private static final int CURSOR_PX = 4;
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_NORMAL = {};

    private final View view;
    private final ClipManager clipManager;
    private Drawable itemDrawable;
    private boolean animating;
    private boolean cursorShown;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            cursorShown = !cursorShown;
            view.invalidate();
            view.postDelayed(this, BLINK_MS);
        }
    };

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            view.invalidate();
            view.postDelayed(this, REFRESH_MS);
        }
    };

    public RecordTimeline(View view, ClipManager clipManager) {
        this.view = view;
        this.clipManager = clipManager;
        view.setBackgroundDrawable(new TimelineDrawable());
        view.post(refresh);
    }

    public void setItemDrawable(int resId) {
        itemDrawable = view.getResources().getDrawable(resId);
        view.invalidate();
    }

    public void startAnim() {
        if (!animating) {
            animating = true;
            cursorShown = true;
            view.postDelayed(blink, BLINK_MS);
        }
    }

    public void stopAnim() {
        animating = false;
        cursorShown = false;
        view.removeCallbacks(blink);
        view.invalidate();
    }

    public void destory() {
        stopAnim();
        view.removeCallbacks(refresh);
    }

    private class TimelineDrawable extends Drawable {
        private final Paint cursorPaint = new Paint();

        TimelineDrawable() {
            cursorPaint.setColor(0xffffffff);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int max = clipManager.getMaxDuration();
            if (max <= 0) {
                return;
            }
            int x = bounds.left;
            for (VideoBean clip : clipManager.getClips()) {
                int w = (int) ((long) bounds.width() * clip.duration / max);
                if (itemDrawable != null && w > 0) {
                    itemDrawable.setState(clip.selected ? STATE_SELECTED : STATE_NORMAL);
                    itemDrawable.setBounds(x, bounds.top, x + Math.max(0, w - GAP_PX), bounds.bottom);
                    itemDrawable.draw(canvas);
                }
                x += w;
            }
            if (cursorShown) {
                canvas.drawRect(x, bounds.top, Math.min(bounds.right, x + CURSOR_PX), bounds.bottom, cursorPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            cursorPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            cursorPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
