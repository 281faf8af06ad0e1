/*
 * Body of a group conversation, holding the tribe given to the constructor in a final field.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

/**
 * 群会话体
 */
public class YWTribeConversationBody extends YWConversationBody {

    private final YWTribe mTribe;

    public YWTribeConversationBody(YWTribe tribe) {
        mTribe = tribe;
    }

    public YWTribe getTribe() {
        return mTribe;
    }
}
