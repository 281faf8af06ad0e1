/*
 * Copies a solid title-bar colour to the status bar on API 21 and later, where
 * Window.setStatusBarColor exists. The title bar is the given view or, failing that, the view with
 * id "title" in the app's package.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Colours the status bar of a screen like its title bar.
 */
public class YWTitleViewTool {

    public static void initSystemBarForActivity(View titleView, Activity activity, UserContext userContext) {
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        View title = titleView;
        if (title == null) {
            int id = activity.getResources().getIdentifier("title", "id", activity.getPackageName());
            // getIdentifier returns 0 when no such id exists.
            title = id == 0 ? null : activity.findViewById(id);
        }
        Drawable background = title == null ? null : title.getBackground();
        // Only a ColorDrawable gives one colour; a gradient, an image or a missing view leaves the
        // status bar alone.
        if (background instanceof ColorDrawable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(((ColorDrawable) background).getColor());
        }
    }
}
