package com.alibaba.mobileim.ui.lightservice;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Set;

public class LsNoticeManager {

    /**
     * Eagerly created singleton.
     */
    private static LsNoticeManager instance = new LsNoticeManager();

    public static LsNoticeManager getInstance() {
        return instance;
    }

    public interface OnRedHitListener {
        void onComming(int unread);
    }

    /**
     * Listeners are held softly, so the GC may clear them and their empty references stay in the
     * set. SoftReference uses identity equality, so registering the same listener twice adds two
     * entries.
     */
    private Set<SoftReference<OnRedHitListener>> listenerSet = new HashSet<SoftReference<OnRedHitListener>>();

    public void regRedHitListener(OnRedHitListener listener) {
        if (listener != null) {
            SoftReference<OnRedHitListener> softReference = new SoftReference<OnRedHitListener>(listener);
            listenerSet.add(softReference);
        }
    }

    /**
     * Returns the live set, not a copy. Callers must skip references whose get() is null.
     */
    public Set<SoftReference<OnRedHitListener>> getRedHitListeners() {
        return listenerSet;
    }

    public static IConversation getConversation() {
        IConversation lightserviceNoticeConversation = null;
        if (WangXinApi.getInstance().getAccount() != null) {
            IConversationManager conversationManager = WangXinApi.getInstance().getAccount().getConversationManager();
            if(conversationManager != null){
                lightserviceNoticeConversation = conversationManager
                        .getConversation("syspluginoperationmsg407");
            }
        }
        return lightserviceNoticeConversation;
    }

}
