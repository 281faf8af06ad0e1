/*
 * The view of a message that packers and handlers share. Through it, only the @-read flag, the
 * read status and the show type can be changed. MessageItem implements every member.
 */
package com.alibaba.mobileim.channel.message;

import com.alibaba.mobileim.channel.YWEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message as the channel carries it.
 */
public interface IMsg {

    long getMsgId();

    /**
     * For a withdraw item, this holds the id of the message that was taken back.
     */
    long getRealMsgId();

    long getTime();

    String getAuthorId();

    String getAuthorName();

    int getSubType();

    int getCustomMsgSubType();

    String getContent();

    byte[] getBlob();

    String getFrom();

    int getSecurity();

    List<String> getSecurityTips();

    int getDirection();

    int getAtFlag();

    List<String> getAtUserList();

    List<HashMap<String, String>> getAtMemberList();

    boolean isAtMsgAck();

    String getAtMsgAckUUid();

    String getAtMsgAckUid();

    boolean isAtMsgHasRead();

    void setAtMsgHasRead(boolean atMsgHasRead);

    int getMsgReadStatus();

    void setMsgReadStatus(int status);

    Map<String, String> getMsgExInfo();

    YWEnum.MessageShowType getShowType();

    void setShowType(YWEnum.MessageShowType showType);
}
