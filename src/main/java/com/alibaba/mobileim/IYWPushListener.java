/*
 * Receives pushed messages with one call per message, through one overload for single chats keyed
 * by contact and another for tribes.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

/**
 * 单聊和群消息推送监听，每条消息一次
 */
public interface IYWPushListener {

    void onPushMessage(IYWContact contact, YWMessage message);

    void onPushMessage(YWTribe tribe, YWMessage message);
}
