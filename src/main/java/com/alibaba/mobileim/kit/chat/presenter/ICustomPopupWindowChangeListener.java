/*
 * Callback pair for when a custom popup view is shown and when it is dismissed.
 */
package com.alibaba.mobileim.kit.chat.presenter;

import android.view.View;

/**
 * 聊天界面上开发者自定义弹窗的显示和关闭
 */
public interface ICustomPopupWindowChangeListener {

    void onCustomPopupWindowShow(View view);

    void onCustomPopupWindowDismiss();
}
