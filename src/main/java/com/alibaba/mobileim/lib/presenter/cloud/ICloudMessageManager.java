/*
 * Contract of the roaming message loaders. They fetch a conversation's cloud messages from a given
 * time, as a first page, as more pages, or in the full form with imported messages. They also
 * cancel a load, fetch the context around one tribe message, read and switch the roaming state,
 * sync and save without display, and release the manager. Results go back through IWxCallback.
 */
package com.alibaba.mobileim.lib.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.presenter.cloud.AutoCloudChatNotify;
import java.util.List;

public interface ICloudMessageManager {
    void getCloudMessages(IWxCallback uiCallBack, AutoCloudChatNotify notify, long fetchTime, int fetchCount);

    void loadMoreCloudMessages(IWxCallback uiCallBack, AutoCloudChatNotify notify, long fetchTime, int fetchCount);

    void cancelLoadMessage(String errorCode, Object reason, AutoCloudChatNotify notify, IWxCallback callback);

    void getCloudMsgContextMsgs(IWxCallback uiCallBack, boolean isFast, int rangeFlag, long msgSendTime, String sendId, long uuid, int count);

    void getCloudMessages(IWxCallback callback, AutoCloudChatNotify autoCloudChatNotify, List<YWMessage> importMsgs, boolean isInit, String importMsgsKey, boolean isDirectionBackword, boolean clearAll, boolean isRoaming, boolean isSync, long mCloudRequestTime);

    void setCloudState(boolean isOpen, IWxCallback callback);

    void getCloudState(IWxCallback callback);

    void onlySyncMsgAndSave(long fetchTime, long count, int sync, IWxCallback callback);

    void recycleManager();
}
