package com.alibaba.mobileim.fundamental.widget;

/**
 * Which view the image viewers use to show a picture.
 */
public class ImageSwitcher {

    /**
     * Whether gifs and pictures are shown with the app's own views (GifView, TouchFeature) rather
     * than those found by reflection.
     */
    public static boolean useWxGifView = true;
}
