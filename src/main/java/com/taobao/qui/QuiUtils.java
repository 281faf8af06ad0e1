/*
 * Screen helpers for the qui views: dp to pixel conversion with rounding, a tablet test on the
 * screen layout size, and the status bar height.
 */
package com.taobao.qui;

import android.content.Context;
import android.content.res.Configuration;

public class QuiUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 9dp at density
        // 2.75 is 24.75 + 0.5 = 25.25, which gives 25 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A tablet is a device whose screen is at least large.
     */
    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimen is not found, so the height then falls
        // back to 25dp.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : dp2px(context, 25);
    }
}
