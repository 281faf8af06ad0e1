package com.alibaba.mobileim.lib.presenter.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeper of one account's roaming time lines: the time ranges of each conversation whose
 * messages were already fetched from the cloud, stored per conversation in the tables
 * cloudMsgTimeLine and cloudMsgNewTimeLine of the account's database.
 */
public class CloudTimeLineManager {

    private static final Map<String, CloudTimeLineManager> sInstances = new HashMap<String, CloudTimeLineManager>();

    private final String mUserId;

    private CloudTimeLineManager(String userId) {
        mUserId = userId;
    }

    /** The manager of the account userId (the long id naming its database). */
    public static synchronized CloudTimeLineManager getInstance(String userId) {
        String key = userId == null ? "" : userId;
        CloudTimeLineManager manager = sInstances.get(key);
        if (manager == null) {
            manager = new CloudTimeLineManager(key);
            sInstances.put(key, manager);
        }
        return manager;
    }

    /** Drops the managers of all accounts (the stored time lines stay). */
    public static synchronized void recycleAll() {
        sInstances.clear();
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Forgets what was fetched for conversationId, so its history is fetched again from the
     * cloud the next time; used when the conversation is deleted.
     */
    public void removeTimeLine(String conversationId) {
        Context context = IMChannel.getApplication();
        if (context == null || TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(mUserId)) {
            return;
        }
        String selection = ContactsConstract.CloudMsgTimeLine.CONVERSATION_ID + "=?";
        String[] args = new String[]{conversationId};
        DataBaseUtils.deleteValue(context, ContactsConstract.CloudMsgTimeLine.CONTENT_URI, mUserId, selection, args);
        DataBaseUtils.deleteValue(context, ContactsConstract.CloudMsgNewTimeLine.CONTENT_URI, mUserId, selection, args);
    }
}
