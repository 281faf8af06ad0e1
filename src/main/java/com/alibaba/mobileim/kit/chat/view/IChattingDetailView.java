/*
 * Interface the presenter uses to control the chat screen: hide the keyboard, or start an auth
 * check for a message.
 */
package com.alibaba.mobileim.kit.chat.view;

/**
 * 聊天界面，供ChattingDetailPresenter操作
 */
public interface IChattingDetailView {

    void hidKeyBoard();

    /**
     * 发消息需要安全校验
     */
    void onNeedAuthCheck(long msgId, String url, String ticket);
}
