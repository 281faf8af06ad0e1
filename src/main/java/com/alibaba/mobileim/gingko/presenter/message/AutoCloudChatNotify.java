/*
 * Callback pair for automatic cloud sync: one call at the start, and one when a conversation
 * finishes with a code and its messages.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.message.IMessage;

import java.util.List;

/**
 * 自动同步消息通知回调
 **/
public interface AutoCloudChatNotify {
    void onStartAutoSync(IWxCallback callback);

    void onFinishSync(String conversationId, int code, List<IMessage> messages, IWxCallback callback);
}
