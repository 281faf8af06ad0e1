package com.alibaba.mobileim.lib.presenter.cloud;

import android.content.Context;

import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloud.callback.ICloudAtMessageManager;

public class CloudManagerFactory {

    public static ICloudMessageManager createCloudMessageManager(Context context, Account account) {
        return new LocalCloudMessageManager();
    }

    public static ICloudMessageManager createCloudMessageManager(String conversationId, Context context, Account account,
                                                                 YWConversationType type, long tribeId,
                                                                 String longUserId, int count) {
        return new LocalCloudMessageManager();
    }

    public static ICloudAtMessageManager createCloudAtMessageManager(String conversationId, Context context,
                                                                     Account account, YWConversationType type,
                                                                     long tribeId, int count) {
        return new LocalCloudMessageManager();
    }
}
