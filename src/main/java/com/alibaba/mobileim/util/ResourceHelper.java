/*
 * Picks the login, register and launcher layouts and the login background for the current screen.
 * getScreenType sorts the display into one of the six SCREEN_ constants using pixel size, density
 * and orientation. Each getter maps that value to a resource id with a switch, and anything
 * unmatched, such as SCREEN_PORT_SMALL, goes to the default case.
 */
package com.alibaba.mobileim.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.alibaba.mobileim.R;

/**
 * 模块内部资源访问助手类
 * 
 */
public class ResourceHelper {

    
    public static final int SCREEN_LAND_SMALL = 1;
    public static final int SCREEN_LAND_MEDIUM = 2;
    public static final int SCREEN_PORT_MEDIUM = 3;
    public static final int SCREEN_PORT_SMALL = 4;
    public static final int SCREEN_LAND_PAD = 5;
    public static final int SCREEN_PORT_PAD = 6;

    /**
     * Takes a value from getScreenType. The medium and pad types share a background per
     * orientation, landscape small has its own, and every other value gets the default background.
     */
    public static int getLoginBackgroundRes(int type) {

        int resId = 0;

        switch (type) {
        case SCREEN_LAND_SMALL:
            resId = R.drawable.bg_login_hs;
            break;
        case SCREEN_LAND_MEDIUM:
            resId = R.drawable.bg_login_hb;
            break;
        case SCREEN_PORT_MEDIUM:
            resId = R.drawable.bg_login_vb;
            break;
        case SCREEN_LAND_PAD:
            resId = R.drawable.bg_login_hb;
            break;
        case SCREEN_PORT_PAD:
            resId = R.drawable.bg_login_vb;
            break;
        default:
            resId = R.drawable.bg_login_vs;
            break;

        }

        return resId;
    }

    public static int getScreenType(Activity activity) {

        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

        int screenSize = 0;
        // Size class: 2 when either side exceeds 1000 px, or when density is exactly 1.0 and a
        // side reaches 800 px; otherwise 0 for density 1.0 and 1 for any other density. Example:
        // 480x800 at density 1.5 gives 1, and 1280x800 at density 1.0 gives 2.
        if ((metric.widthPixels > 1000 || metric.heightPixels > 1000) || (metric.density == 1.0 && (metric.widthPixels >= 800 || metric.heightPixels >= 800))) {
            screenSize = 2;
        } else if (metric.density == 1.0) {
            screenSize = 0;
        } else {
            screenSize = 1;
        }

        int orientation = activity.getResources().getConfiguration().orientation;
        // Landscape maps size classes 0, 1, 2 to 1, 2, 5. Any other orientation is treated as
        // portrait and maps them to 4, 3, 6. So 480x800 at density 1.5 held upright gives
        // SCREEN_PORT_MEDIUM.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? (screenSize == 0 ? 1 : (screenSize == 1 ? 2 : 5)) : (screenSize == 0 ? 4 : (screenSize == 1 ? 3
                : 6));

    }

    public static int getLoginLayout(Activity activity) {

        int id = 0;
        switch (getScreenType(activity)) {
        case SCREEN_LAND_SMALL:
            id = R.layout.login_land;
            break;
        case SCREEN_LAND_MEDIUM:
            id = R.layout.login_land_hdpi;
            break;
        case SCREEN_PORT_MEDIUM:
            id = R.layout.login_port_hdpi;
            break;
        case SCREEN_LAND_PAD:
            id = R.layout.login_land_pad;
            break;
        case SCREEN_PORT_PAD:
            id = R.layout.login_port_pad;
            break;
        default:
            id = R.layout.login_port;
            break;
        }
        return id;
    }

    public static int getRegisterLayout(Activity activity) {
        int id = 0;
        // Every landscape type shares one register layout, and portrait medium and pad share
        // another.
        switch (getScreenType(activity)) {
        case SCREEN_LAND_SMALL:
            id = R.layout.register_hs;
            break;
        case SCREEN_LAND_MEDIUM:
            id = R.layout.register_hs;
            break;
        case SCREEN_PORT_MEDIUM:
            id = R.layout.register_vb;
            break;
        case SCREEN_LAND_PAD:
            id = R.layout.register_hs;
            break;
        case SCREEN_PORT_PAD:
            id = R.layout.register_vb;
            break;
        default:
            id = R.layout.register_vs;
            break;
        }
        return id;
    }

    public static int getLauncherLayout(Activity activity) {
        int id = 0;
        switch (getScreenType(activity)) {
        case SCREEN_LAND_SMALL:
            id = R.layout.launcher_hs;
            break;
        case SCREEN_LAND_MEDIUM:
            id = R.layout.launcher_hb;
            break;
        case SCREEN_PORT_MEDIUM:
            id = R.layout.launcher_vb;
            break;
        case SCREEN_LAND_PAD:
            id = R.layout.launcher_hpad;
            break;
        case SCREEN_PORT_PAD:
            id = R.layout.launcher_vpad;
            break;
        default:
            id = R.layout.launcher_vs;
            break;
        }
        return id;

    }
}
