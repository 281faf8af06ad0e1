/*
 * Base message body: serializable text content plus an Object of local extra data.
 */
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

/**
 * 消息体
 */
public class YWMessageBody implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mContent;
    /**
     * This field is typed Object and is serialized with the body, so a value that is not
     * Serializable makes serialization fail with NotSerializableException.
     */
    private Object mExtraData;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * 本地附加数据，只存在本地，不会发给对方
     */
    public Object getExtraData() {
        return mExtraData;
    }

    public void setExtraData(Object extraData) {
        mExtraData = extraData;
    }

    /**
     * @return 是否合并转发的消息
     */
    public boolean isMergedForwardMsg() {
        // Always false in this base class; a subclass can override it.
        return false;
    }
}
