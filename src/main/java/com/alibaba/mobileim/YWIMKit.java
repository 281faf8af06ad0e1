package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.tribe.IYWTribeService;

/**
 * 一个账号的UI层入口，由{@link YWAPI#getIMKitInstance(String, String)}取得
 */
public class YWIMKit extends YWUIAPI {

    YWIMKit(String userId, String appKey) {
        super(userId, appKey);
    }

    public IYWConversationService getConversationService() {
        return getIMCore().getConversationService();
    }

    public IYWContactService getContactService() {
        return getIMCore().getContactService();
    }

    public IYWTribeService getTribeService() {
        return getIMCore().getTribeService();
    }
}
