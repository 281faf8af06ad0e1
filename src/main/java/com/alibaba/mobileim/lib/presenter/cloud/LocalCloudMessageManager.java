package com.alibaba.mobileim.lib.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.message.CloudMessageManager;
import com.alibaba.mobileim.lib.presenter.cloud.callback.ICloudAtMessageManager;
import com.alibaba.mobileim.lib.presenter.message.MessageList;

import java.util.List;

/**
 * Roaming as far as this build reaches: the IM server's message store is not connected, so
 * roaming stays off and every load answers that the server cannot be reached, after which the
 * message list reads its local rows.
 */
class LocalCloudMessageManager implements ICloudMessageManager, ICloudAtMessageManager {

    private static final String UNREACHABLE = "cloud message server not reachable";
    private static void unreachable(IWxCallback callback) {
        if (callback != null) {
            callback.onError(CloudMessageManager.ERROR_REQ_NOT_ALLOWED, UNREACHABLE);
        }
    }

    @Override
    public void getCloudMessages(IWxCallback callback, MessageList list, long msgId, int count) {
        unreachable(callback);
    }

    @Override
    public void getCloudMessages(IWxCallback callback, MessageList list, List<YWMessage> messages, boolean batchSuccess,
                                 String nextKey, boolean isTribe, boolean syncBatch, boolean firstTimeUserAction,
                                 boolean isHJTribe, long msgId) {
        unreachable(callback);
    }

    @Override
    public void loadMoreCloudMessages(IWxCallback callback, MessageList list, long time, int count) {
        unreachable(callback);
    }

    @Override
    public void getCloudMsgContextMsgs(IWxCallback callback, boolean isP2P, int nextCount, long time, String author,
                                       long msgId, int prevCount) {
        unreachable(callback);
    }

    @Override
    public void onlySyncMsgAndSave(long endTime, long startTime, int count, IWxCallback callback) {
        unreachable(callback);
    }

    @Override
    public void cancelLoadMessage(String caller, Object object, MessageList list, IWxCallback callback) {
        if (callback != null) {
            callback.onError(CloudMessageManager.CALCEL_LOAD_MESSAGE, caller);
        }
    }

    @Override
    public void setCloudState(boolean enable, IWxCallback callback) {
        unreachable(callback);
    }

    @Override
    public void getCloudState(IWxCallback callback) {
        if (callback != null) {
            callback.onSuccess(false);
        }
    }

    @Override
    public void recycleManager() {
    }

    @Override
    public void getCloudAtMessages(IWxCallback callback, List<YWMessage> messages, String nextKey, int type,
                                   boolean unreadOnly, int count) {
        unreachable(callback);
    }

    @Override
    public void getCloudAtMessages(IWxCallback callback, List<YWMessage> messages, String nextKey, int type,
                                   boolean unreadOnly, int asyncCount, int count) {
        unreachable(callback);
    }

    @Override
    public void getCloudAtMessages(IWxCallback callback, MessageList list, List<YWMessage> messages,
                                   boolean batchSuccess, String nextKey, int type, boolean unreadOnly,
                                   boolean firstTimeUserAction, boolean syncBatch) {
        unreachable(callback);
    }
}
