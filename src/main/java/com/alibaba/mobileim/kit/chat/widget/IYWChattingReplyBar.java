package com.alibaba.mobileim.kit.chat.widget;

/**
 * 聊天输入栏
 */
public interface IYWChattingReplyBar {

    void hideKeyBoard();

    void showKeyboard();
}
