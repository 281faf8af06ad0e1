/*
 * Body of a one-to-one conversation; the contact is fixed by the constructor and cannot be
 * replaced, since the field is final.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * 单聊会话体
 */
public class YWP2PConversationBody extends YWConversationBody {

    private final IYWContact mContact;

    public YWP2PConversationBody(IYWContact contact) {
        mContact = contact;
    }

    public IYWContact getContact() {
        return mContact;
    }
}
