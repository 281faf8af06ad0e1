package com.im;

/**
 * Settings shared by the short-video screens.
 */
public class Config {
    public static final boolean IS_DEBUG = false;

    /**
     * 0 the IM recorder, 1 opened through its page url, 2 the terminal type given by the caller.
     */
    public static int CURRENT_TYPE = 0;

    public static boolean isDebug() {
        return IS_DEBUG;
    }
}
