/*
 * Declares three ways to fetch a tribe's at-messages, each reporting through an IWxCallback,
 * paging by nextKey and optionally limited to unread ones. The third also takes the MessageList to
 * fill, along with batch and sync flags.
 */
package com.alibaba.mobileim.lib.presenter.cloud.callback;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.presenter.message.MessageList;

import java.util.List;

/**
 * The at-messages of a tribe kept on the IM server.
 */
public interface ICloudAtMessageManager {

    void getCloudAtMessages(IWxCallback callback, List<YWMessage> messages, String nextKey, int type, boolean unreadOnly,
                            int count);

    void getCloudAtMessages(IWxCallback callback, List<YWMessage> messages, String nextKey, int type, boolean unreadOnly,
                            int asyncCount, int count);

    void getCloudAtMessages(IWxCallback callback, MessageList list, List<YWMessage> messages, boolean batchSuccess,
                            String nextKey, int type, boolean unreadOnly, boolean firstTimeUserAction, boolean syncBatch);
}
