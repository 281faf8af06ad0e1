/*
 * Returns display text for a message of target tagetId, and also takes a callback.
 */
package com.alibaba.mobileim.xplugin.tribe.interfacex;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;

public interface IXTribeSystemMsgInfo {
    String getMessageInfo(long tagetId, YWMessage msg, IWxCallback callback);
}
