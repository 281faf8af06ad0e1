package com.alibaba.mobileim.lib.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.presenter.message.MessageList;

import java.util.List;

/**
 * Roaming messages kept on the IM server: loading them into a message list, syncing them to the
 * local database, and switching roaming on or off for the account.
 */
public interface ICloudMessageManager {

    void getCloudMessages(IWxCallback callback, MessageList list, long msgId, int count);

    void getCloudMessages(IWxCallback callback, MessageList list, List<YWMessage> messages, boolean batchSuccess,
                          String nextKey, boolean isTribe, boolean syncBatch, boolean firstTimeUserAction,
                          boolean isHJTribe, long msgId);

    void loadMoreCloudMessages(IWxCallback callback, MessageList list, long time, int count);

    void getCloudMsgContextMsgs(IWxCallback callback, boolean isP2P, int nextCount, long time, String author,
                                long msgId, int prevCount);

    void onlySyncMsgAndSave(long endTime, long startTime, int count, IWxCallback callback);

    void cancelLoadMessage(String caller, Object object, MessageList list, IWxCallback callback);

    void setCloudState(boolean enable, IWxCallback callback);

    void getCloudState(IWxCallback callback);

    void recycleManager();
}
