/*
 * System conversations answer a message with accept or reject, each reporting through a callback;
 * ContactSysConversation applies them to contact requests.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.message.IMessage;

/**
 * <p>Description : 系统类会话 </p>
 */
public interface ISysConversation extends IConversation {
    //系统消息的操作
    public void accept(IMessage message, IWxCallback result);

    public void reject(IMessage message, IWxCallback result);
}
