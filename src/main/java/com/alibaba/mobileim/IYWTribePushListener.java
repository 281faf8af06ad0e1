/*
 * Receives all tribe messages from one push together as a list, along with the tribe they belong
 * to.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.List;

/**
 * 群消息推送监听，一次推送的消息一起给出
 */
public interface IYWTribePushListener {

    void onPushMessage(YWTribe tribe, List<YWMessage> messages);
}
