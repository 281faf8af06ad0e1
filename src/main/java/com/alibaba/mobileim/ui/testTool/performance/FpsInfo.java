/*
 * Counts the frames the main thread draws and reports them as a rate. The first instance starts a
 * Choreographer callback that re-posts itself every frame and counts into static fields that all
 * instances share. getFPS turns the count since its last non-zero read into frames per second and
 * then starts a new period.
 */
package com.alibaba.mobileim.ui.testTool.performance;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

public class FpsInfo {

    private static int frames;
    private static long lastTime;
    private static boolean started;

    public FpsInfo() {
        synchronized (FpsInfo.class) {
            // Later instances stop here, so only one callback chain ever counts.
            if (started) {
                return;
            }
            started = true;
            lastTime = SystemClock.elapsedRealtime();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                    @Override
                    public void doFrame(long frameTimeNanos) {
                        synchronized (FpsInfo.class) {
                            frames++;
                        }
                        Choreographer.getInstance().postFrameCallback(this);
                    }
                });
            }
        });
    }

    // Frames drawn per second since the last call; 0 before any frame.
    public double getFPS() {
        synchronized (FpsInfo.class) {
            long now = SystemClock.elapsedRealtime();
            long elapsed = now - lastTime;
            if (elapsed <= 0 || frames == 0) {
                return 0;
            }
            // E.g. 30 frames over 500 ms: 30 * 1000.0 / 500 = 60.0.
            double fps = frames * 1000.0 / elapsed;
            frames = 0;
            lastTime = now;
            return MemoryInfo.gettwoflow((float) fps);
        }
    }
}
