/*
 * Interface that controls the chat input bar. It covers keyboard visibility, background color,
 * access to the text field and a clickable right-side drawable, a custom fragment panel, and the
 * record window.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.alibaba.mobileim.ui.common.clipboard.OnEditTextDrawableClickListener;

/**
 * 聊天输入栏
 */
public interface IYWChattingReplyBar {

    void hideKeyBoard();

    void showKeyboard();

    /**
     * @param colorId 输入栏背景颜色的资源id
     */
    void setBackgroundColor(int colorId);

    EditText getInputEditTextView();

    void setInputEditTextRightDrawable(Drawable drawable, OnEditTextDrawableClickListener clickListener);

    /**
     * 在输入栏下方显示自定义面板
     *
     * @param resizeHeight 面板高度
     */
    void showReplyFragment(Fragment fragment, int resizeHeight);

    void hideReplyFragment();

    void showRecordWindow();

    void hideRecordWindow();
}
