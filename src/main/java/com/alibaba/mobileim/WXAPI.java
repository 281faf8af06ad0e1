package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.gingko.WangXinApi;

/**
 * 旺信当前登录账号的入口
 */
public class WXAPI {

    private static final WXAPI sInstance = new WXAPI();

    private WXAPI() {
    }

    public static WXAPI getInstance() {
        return sInstance;
    }

    public YWConversationManager getConversationManager() {
        return WangXinApi.getInstance().getIMKit().getIMCore().getConversationManager();
    }
}
