/*
 * Holds the guide page drawables in display order; their count sets how many guide pages exist and
 * which index counts as the last one, alongside a version number and a mutable showGuide flag that
 * starts false.
 */
package com.alibaba.mobileim.ui.login;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.R;

public class GuideConstants {
    public final static int GUIDE_VERSION = 440;
    @NonNull
    public static final int[] guideArray = new int[] {
        R.drawable.guide1,
        R.drawable.guide2,
        R.drawable.guide3,
    };

    public static boolean showGuide = false;
}
