/*
 * Message contract that combines the channel's IMsg with Serializable. It exposes ids, timing,
 * author, body, send and read state, and @-mention data.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.message.IMsg;

import java.io.Serializable;

/**
 * 消息
 */
public interface YWMessage extends IMsg, Serializable {

    long getMsgId();

    long getRealMsgId();

    /**
     * Keep this apart from getTimeInMillisecond: createTradeFocusMessage passes setTime a value
     * documented in seconds.
     */
    long getTime();

    int getSubType();

    String getContent();

    void setContent(String content);

    String getConversationId();

    String getAuthorId();

    String getAuthorName();

    /**
     * @return 发送者的短id（不带前缀）
     */
    String getAuthorUserId();

    String getAuthorUserName();

    String getAuthorAppkey();

    /**
     * The body's concrete class, such as YWImageMessageBody or YWAudioMessageBody, decides which
     * extra getters are available after a cast.
     */
    YWMessageBody getMessageBody();

    YWMessageType.SendState getHasSend();

    int getAtFlag();

    boolean isAtMsgAck();

    int getMsgReadStatus();

    void setMsgReadStatus(int status);

    boolean getNeedSave();

    void setNeedSave(boolean needSave);

    void setPushInfo(YWPushInfo pushInfo);

    int getReadCount();

    int getUnreadCount();

    long getTimeInMillisecond();

    void setIsLocal(boolean isLocal);
}
