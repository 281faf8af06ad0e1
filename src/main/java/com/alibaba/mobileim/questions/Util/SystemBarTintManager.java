/*
 * Sets an activity window's status bar colour; the colour and the enabled flag can be set in
 * either order, because each setter re-applies both.
 */
package com.alibaba.mobileim.questions.Util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

/**
 * Colours the status bar of an activity: the tint shows once enabled.
 */
public class SystemBarTintManager {

    private final Window mWindow;
    private int mTintColor;
    private boolean mEnabled;

    public SystemBarTintManager(Activity activity) {
        mWindow = activity.getWindow();
    }

    public void setStatusBarTintResource(int res) {
        mTintColor = mWindow.getContext().getResources().getColor(res);
        apply();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mEnabled = enabled;
        apply();
    }

    private void apply() {
        // Before Lollipop nothing is done, and turning the tint off later does not restore the
        // earlier colour.
        if (mEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWindow.setStatusBarColor(mTintColor);
        }
    }
}
