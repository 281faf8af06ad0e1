/*
 * Builds the roaming message managers. Both message-manager variants return a
 * CloudMessageLoadManager: the first for the account itself, and the second for a given user,
 * conversation type, tribe and conversation id. The at-message variant returns a
 * CloudAtMessageManager bound only to the context and account.
 */
package com.alibaba.mobileim.lib.presenter.cloud;

import android.content.Context;

import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloud.callback.ICloudAtMessageManager;
import com.alibaba.mobileim.lib.presenter.cloudmessage.CloudMessageLoadManager;

public class CloudManagerFactory {

    /**
     * The account's manager, for the roaming switch.
     */
    public static ICloudMessageManager createCloudMessageManager(Context context, Account account) {
        // The account's own lid stands as the user id, with tribe id 0 and a null conversation id,
        // so this manager is tied to the account rather than to one conversation.
        return new CloudMessageLoadManager(context, account, YWConversationType.P2P, account.getLid(), 0, null);
    }

    public static ICloudMessageManager createCloudMessageManager(String userId, Context context, Account account,
                                                                 YWConversationType type, long tribeId,
                                                                 String conversationId, int count) {
        return new CloudMessageLoadManager(context, account, type, userId, tribeId, conversationId);
    }

    public static ICloudAtMessageManager createCloudAtMessageManager(String conversationId, Context context,
                                                                     Account account, YWConversationType type,
                                                                     long tribeId, int count) {
        return new CloudAtMessageManager(context, account);
    }
}
