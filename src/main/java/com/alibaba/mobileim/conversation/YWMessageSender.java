package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * 会话的消息发送
 */
public interface YWMessageSender {

    /**
     * @param timeoutInSeconds 超时，单位秒
     */
    void sendMessage(YWMessage message, long timeoutInSeconds, IWxCallback callback);
}
