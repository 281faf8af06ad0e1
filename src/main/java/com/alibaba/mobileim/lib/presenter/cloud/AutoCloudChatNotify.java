package com.alibaba.mobileim.lib.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * Told by a cloud message manager when it starts fetching a conversation's roaming history and
 * when the page is ready.
 */
public interface AutoCloudChatNotify {
    void onStartAutoSync(IWxCallback callback);

    /** The page of conversationId, oldest first, with the result code of the fetch. */
    void onFinishSync(String conversationId, int code, List<YWMessage> messages, IWxCallback callback);
}
