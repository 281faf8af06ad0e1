package com.alibaba.mobileim.lib.model.conversation;

import android.text.TextUtils;

public class ConversationConstPrefix {
    public static final String CUSTOM_CONVERSATION = "custom";
    /**
     * 自定义会话视图id前缀
     */
    public static final String CUSTOM_VIEW_CONVERSATION = "custom_view_conversation";

    /**
     * 系统消息（好友请求)会话id
     */
    public static final String SYSTEM_FRIEND_REQ = "sysfrdreq";
    /**
     * Tribe conversation ids are this prefix followed by the numeric tribe id, e.g. "tribe123".
     * ConversationModel strips it to get 123.
     */
    public static final String TRIBE_CHATTING_ID = "tribe";
    /**
     * 系统消息（群通知)会话id
     */
    public static final String SYSTEM_TRIBE = "sysTribe";

    /**
     * Prefix match, so any id beginning with "custom" counts. Null or empty is false.
     */
    public static boolean isCustomConversation(String cvsId){
        if(TextUtils.isEmpty(cvsId)){
            return false;
        }else{
            return cvsId.startsWith(CUSTOM_CONVERSATION) || cvsId.startsWith(CUSTOM_VIEW_CONVERSATION);
        }
    }

    /**
     * 判断是否为系统消息会话
     */
    public static boolean isSysMsgConversation(String cvsId) {
        // Exact match on the two ids, unlike the prefix test above. Null or empty is false.
        if (TextUtils.isEmpty(cvsId)) {
            return false;
        } else {
            return TextUtils.equals(cvsId, SYSTEM_FRIEND_REQ) || TextUtils.equals(cvsId, SYSTEM_TRIBE);
        }
    }
}
