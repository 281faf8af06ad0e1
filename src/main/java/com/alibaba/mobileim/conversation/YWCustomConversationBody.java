/*
 * Immutable body of a custom conversation: an identity string and extra data, both fixed at
 * construction and not checked for null.
 */
package com.alibaba.mobileim.conversation;

/**
 * 自定义会话体
 */
public class YWCustomConversationBody extends YWConversationBody {

    private final String mIdentity;
    private final String mExtraData;

    public YWCustomConversationBody(String identity, String extraData) {
        mIdentity = identity;
        mExtraData = extraData;
    }

    /**
     * @return 自定义会话的标识
     */
    public String getIdentity() {
        return mIdentity;
    }

    public String getExtraData() {
        return mExtraData;
    }
}
