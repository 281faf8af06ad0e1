package com.cyrarex.kakalib.util;

/**
 * Pictures of the image CDN in a given size: the URL gets the size's suffix ("_170x170.jpg").
 */
public class TbCdn {

    private static final int[] SIDES = {16, 20, 24, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 170, 200, 250, 300, 310};

    /**
     * type picks the size, 13 being 170x170; an unknown type leaves the URL as it is.
     */
    public static String appendingCdnType(String url, int type) {
        if (url == null || type < 0 || type >= SIDES.length) {
            return url;
        }
        return url + "_" + SIDES[type] + "x" + SIDES[type] + ".jpg";
    }
}
