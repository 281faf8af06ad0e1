/*
 * Receives all single-chat messages from one push together, as a list, along with the sending
 * contact.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * 单聊消息推送监听，一次推送的消息一起给出
 */
public interface IYWP2PPushListener {

    void onPushMessage(IYWContact contact, List<YWMessage> messages);
}
