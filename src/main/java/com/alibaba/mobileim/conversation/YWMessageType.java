package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.message.MessageType;

/**
 * 消息的发送、下载和阅读状态，同{@link MessageType}
 */
public class YWMessageType extends MessageType {
}
