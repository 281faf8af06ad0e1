package com.taobao.qui.component.titlebar;

import android.content.Context;
import android.view.View;

import com.taobao.qui.QuiUtils;

/**
 * titlebar上的 action 类
 *
 */
public abstract class TitleBarAction {
    /**
     * RIGHT until an add method on CoTitleBar overwrites it.
     */
    int location = CoTitleBar.LOCATION_RIGHT;
    boolean visible = true;

    /**
     * Values are in dp (20 on tablets, 8 otherwise); callers convert them with dp2px.
     */
    public static int leftPadding(Context context) {
        return QuiUtils.isTabletDevice(context) ? 20 : 8;
    }

    public static int rightPadding(Context context) {
        return QuiUtils.isTabletDevice(context) ? 20 : 8;
    }

    /**
     * Get the view
     *
     * @return The view
     */
    public abstract View getView();

    /**
     * Set whether the view is enabled.
     *
     * @param enabled if true, enabled; otherwise disabled.
     */
    public abstract void setEnabled(boolean enabled);

    /**
     * Called when the action is added. Implementations build the view once and return the same
     * view afterwards.
     */
    protected abstract View buildContentView(Context context);

    /**
     * Implementations ignore this until the view has been built.
     */
    protected abstract void setVisible(boolean visible);

    /**
     * the action listener
     *
     * @param listener the listener
     */
    public abstract void setActionListener(View.OnClickListener listener);

    /**
     * Set the text color
     *
     * @param textColor the text color
     */
    public void setTextColor(int textColor) {

    }

    int getLocation() {
        return location;
    }
}
