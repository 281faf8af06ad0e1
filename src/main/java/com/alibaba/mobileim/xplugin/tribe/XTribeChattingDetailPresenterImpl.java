/*
 * Keeps the IM kit from init until onDestroy; handleMySelfInfo asks the tribe service for the
 * user's own tribe entry and, when it succeeds, copies its receive type and at flag into the
 * per-user tribe settings cache, creating an entry if none exists.
 */
package com.alibaba.mobileim.xplugin.tribe;

import android.app.Activity;
import android.os.Handler;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeChattingDetailPresenter;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;

import java.util.Map;

/**
 * The tribe part of the chat screen's presenter: fetches my own info in the tribe, whose receive
 * and @ flags go to the personal tribe settings.
 */
public class XTribeChattingDetailPresenterImpl implements IXTribeChattingDetailPresenter {

    private static final String TAG = "XTribeChattingDetailPresenterImpl";

    /**
     * This is null before init and after onDestroy, and every later step checks it.
     */
    private YWIMKit mIMKit;

    @Override
    public void init(Activity context, YWConversation conversation, YWConversationManager conversationManager,
                     YWIMKit imKit, Handler handler) {
        // Only the kit is kept; the activity, conversation, manager and handler are not stored.
        mIMKit = imKit;
    }

    @Override
    public void handleMySelfInfo(int conversationType, final long tribeId) {
        // Before init, after onDestroy, or without a tribe service, the call does nothing and no
        // callback ever fires.
        if (mIMKit == null || mIMKit.getTribeService() == null) {
            return;
        }
        // The user id is read before the async request, so the cache written is the one for the
        // user logged in when it began.
        final String longUserId = mIMKit.getIMCore().getLongLoginUserId();
        mIMKit.getTribeService().getMySelfInfoInTribe(tribeId, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The answer can arrive after onDestroy; then it is dropped and the cache stays
                // unchanged.
                if (mIMKit == null) {
                    return;
                }
                // The first result is expected to be the tribe item; any other type throws
                // ClassCastException here.
                IXTribeItem tribe = (IXTribeItem) result[0];
                // The cache map is keyed by tribe id, and the long is boxed to Long for the get
                // and put below.
                Map<Long, YWTribeSettingsModel> settings = YWIMPersonalSettings.getInstance(longUserId).getTribeSettingCache();
                YWTribeSettingsModel setting = settings.get(tribeId);
                if (setting == null) {
                    // Example: with no entry for tribe 42, a new model holding the fetched receive
                    // type and at flag is stored under 42.
                    settings.put(tribeId, new YWTribeSettingsModel(tribeId, tribe.getMsgRecType(), tribe.getAtFlag()));
                } else {
                    // An existing model is updated in place, so anyone already holding it sees the
                    // new flags.
                    setting.setFlag(tribe.getMsgRecType());
                    setting.setAtFlag(tribe.getAtFlag());
                }
            }

            @Override
            public void onError(int code, String info) {
                // Failures are only logged; the cache keeps whatever values it had.
                WxLog.d(TAG, "getMySelfInfoInTribe " + tribeId + " failed: " + code + ", " + info);
            }

            // Progress reports are ignored.
            @Override
            public void onProgress(int progress) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clearing the kit makes pending callbacks and later handleMySelfInfo calls no-ops.
        mIMKit = null;
    }
}
