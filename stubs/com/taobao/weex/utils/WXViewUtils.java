/*
 * Stands in for the Weex engine's view sizes (weex): the screen width in pixels, 0 before the
 * engine knows the application.
 */
package com.taobao.weex.utils;

import android.app.Application;

import com.taobao.weex.WXEnvironment;

public class WXViewUtils {

    public static int getScreenWidth() {
        Application application = WXEnvironment.getApplication();
        return application == null ? 0 : application.getResources().getDisplayMetrics().widthPixels;
    }
}
