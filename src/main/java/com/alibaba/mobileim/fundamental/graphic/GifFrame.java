package com.alibaba.mobileim.fundamental.graphic;

import android.graphics.Bitmap;

/**
 * One frame of a GIF: its image and how long it is shown, in milliseconds.
 */
public class GifFrame {

    private Bitmap image;
    private int delay;

    public GifFrame(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
