package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 单聊消息推送监听
 */
public interface IYWP2PPushListener {

    void onPushMessage(IYWContact contact, YWMessage message);
}
