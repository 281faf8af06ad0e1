package com.alibaba.mobileim.utility;

import android.content.Intent;

import com.alibaba.mobileim.conversation.YWConversationType;

/**
 * Lets an app open its own chat screen: the intent for a chat of the account with the target (a
 * user id, or a tribe id for tribes), or null for the kit's chat screen.
 */
public interface IYWCustomChatActivityListener {
    Intent getCustomChatActivityIntent(String longUserId, String targetId, YWConversationType type);
}
