/*
 * Two hooks around sending: the first can replace or cancel the outgoing message, and the second
 * reports its final send state.
 */
package com.alibaba.mobileim.conversation;

/**
 * 消息发送前后的监听
 */
public interface IYWMessageLifeCycleListener {

    /**
     * @return 实际要发送的消息，返回null则不发送
     */
    YWMessage onMessageLifeBeforeSend(YWConversation conversation, YWMessage message);

    void onMessageLifeFinishSend(YWConversation conversation, YWMessage message, YWMessageType.SendState state);
}
