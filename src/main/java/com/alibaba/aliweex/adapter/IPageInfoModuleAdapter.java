package com.alibaba.aliweex.adapter;

import android.content.Context;

/**
 * Lets a Weex page set the title and icon of the screen that shows it.
 */
public interface IPageInfoModuleAdapter {

    void setTitle(Context context, String title);

    void setIcon(Context context, String icon);
}
