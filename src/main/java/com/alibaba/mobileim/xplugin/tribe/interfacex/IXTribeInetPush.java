/*
 * Declares the tribe half of pushed-message handling. notifyTribeMsg takes a raw push with its
 * operation, data, length, encoding and offline flags, and returns a boolean. unpackTribeMessages
 * takes two message item lists, one named for system messages.
 */
package com.alibaba.mobileim.xplugin.tribe.interfacex;

import com.alibaba.mobileim.channel.constant.WXType.WXTribeOperation;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import java.util.List;

public interface IXTribeInetPush {
    boolean notifyTribeMsg(WXContextDefault context, String operationStr, String data, int length, int encodeType, String flag, boolean isOfflineMessage, long offlineMsgFlag);

    void unpackTribeMessages(WXContextDefault context, WXTribeOperation operation, String data, List<MessageItem> listMsgItem, List<MessageItem> listMsgItem_sys, int reqId, MessageItem lastTribeMessageItem);
}
