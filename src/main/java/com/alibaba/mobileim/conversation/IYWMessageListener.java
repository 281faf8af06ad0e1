package com.alibaba.mobileim.conversation;

/**
 * 会话消息变化的监听
 */
public interface IYWMessageListener {

    /** 消息列表有更新 */
    void onItemUpdated();

    /** 有新消息到达 */
    void onItemComing();

    /** 对方输入状态变化 */
    void onInputStatus(byte status);
}
