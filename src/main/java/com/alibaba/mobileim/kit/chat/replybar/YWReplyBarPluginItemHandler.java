/*
 * Interface with one action that runs when its item in the input bar's extension area is tapped.
 */
package com.alibaba.mobileim.kit.chat.replybar;

/**
 * 聊天输入栏扩展区中一项的点击处理
 */
public interface YWReplyBarPluginItemHandler {

    void execute();
}
