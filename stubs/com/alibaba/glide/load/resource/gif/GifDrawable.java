/*
 * Stands in for the image loading library's animated gif drawable (glide): plays a gif that
 * Android's android.graphics.Movie decoded.
 */
package com.alibaba.glide.load.resource.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

@SuppressWarnings("deprecation")
public class GifDrawable extends Drawable implements Animatable {

    private final android.graphics.Movie movie;
    private long startTime;
    private boolean running;
    private boolean recycled;

    public GifDrawable(android.graphics.Movie movie) {
        this.movie = movie;
    }

    @Override
    public void draw(Canvas canvas) {
        if (recycled) {
            return;
        }
        int duration = movie.duration();
        // The gif loops forever here, ignoring the loop count that Glide honours.
        movie.setTime(running && duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (movie.width() > 0 && movie.height() > 0) {
            canvas.scale((float) bounds.width() / movie.width(), (float) bounds.height() / movie.height());
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (running && duration > 0) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void start() {
        if (!running && !recycled) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void recycle() {
        running = false;
        recycled = true;
    }

    /**
     * Alpha is ignored here, unlike in Glide's GifDrawable.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * A colour filter is ignored too, where Glide's GifDrawable applies it.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
