package com.alibaba.mobileim.channel.message;

/**
 * A read receipt: up to which message and time a contact (or tribe) has read.
 */
public interface IReadedNotify {

    String getContact();

    IMsg getLastMsgItem();

    long getLastMsgTime();

    long getTimeStamp();

    int getMsgCount();
}
