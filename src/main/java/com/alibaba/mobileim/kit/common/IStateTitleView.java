/*
 * Column view contract for a title bar that shows or hides a network warning and configures a
 * tagged left button.
 */
package com.alibaba.mobileim.kit.common;

import android.view.View;

import com.alibaba.mobileim.ui.common.IColumnView;

/**
 * 展示登录状态和网络状况的标题栏
 */
public interface IStateTitleView extends IColumnView {

    void showNetWarn();

    void hiderNetWarn();

    void setLeftButtonVisibility(int visibility);

    void setLeftButtonListener(String tag, View.OnClickListener l);
}
