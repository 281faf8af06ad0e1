/*
 * Callback pair for when a custom view is shown and when it is hidden.
 */
package com.alibaba.mobileim.kit.chat.presenter;

import android.view.View;

/**
 * 聊天界面上开发者自定义View的显示和隐藏
 */
public interface ICustomViewChangeListener {

    void onCustomViewShow(View view);

    void onCustomViewHide();
}
