package com.alibaba.mobileim.channel.message;

/**
 * A tribe system message: someone joined, left, was removed, the tribe changed or closed.
 */
public interface ITribeSysMsg {

    long getMsgId();

    long getTime();

    int getSubType();

    String getAuthorId();

    String getAuthorName();

    String getChangerId();

    String getChangerName();

    String getMasterId();

    String getTribeName();

    String getContent();
}
