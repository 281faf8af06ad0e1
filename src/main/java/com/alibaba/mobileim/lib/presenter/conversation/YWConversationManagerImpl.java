/*
 * Keeps the listener registries of the conversation service and hands out a creater that turns
 * user ids, contacts, service contacts and tribe ids into a conversation id and type before
 * calling the abstract createConversationIfNotExist. Subclasses supply that lookup-or-create and
 * the id mapping in toConversationId, and call the protected notify methods to pass events to the
 * registered listeners. The add methods drop null, and a listener added twice is kept once. The
 * single message life-cycle listener is replaced, not collected.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The listener registry and the conversation creater of the SDK conversation service; the
 * conversations themselves are kept by {@link ConversationManager}.
 */
public abstract class YWConversationManagerImpl implements YWConversationManager {

    /**
     * Copy-on-write sets let the notify loops walk a snapshot, so a listener that adds or removes
     * listeners inside its callback causes no ConcurrentModificationException.
     */
    protected final Set<IYWConversationListener> mConversationListeners = new CopyOnWriteArraySet<IYWConversationListener>();
    protected final Set<IYWConversationUnreadChangeListener> mTotalUnreadChangeListeners = new CopyOnWriteArraySet<IYWConversationUnreadChangeListener>();
    protected final Set<IYWP2PPushListener> mP2PPushListeners = new CopyOnWriteArraySet<IYWP2PPushListener>();
    protected final Set<IYWPushListener> mPushListeners = new CopyOnWriteArraySet<IYWPushListener>();
    protected final Set<IYWTribePushListener> mTribePushListeners = new CopyOnWriteArraySet<IYWTribePushListener>();
    /**
     * Holds one listener only; each set replaces the previous one, and null clears it.
     */
    protected IYWMessageLifeCycleListener mMessageLifeCycleListener;

    /**
     * Built once per manager; each method only derives an id and a type, so creation and lookup
     * stay in the subclass.
     */
    private final YWConversationCreater mCreater = new YWConversationCreater() {
        @Override
        public YWConversation createConversationIfNotExist(String userId) {
            // A bare user id has no app key, so null goes to toConversationId and the conversation
            // is one-to-one.
            return YWConversationManagerImpl.this.createConversationIfNotExist(toConversationId(userId, null),
                    YWConversationType.P2P);
        }

        @Override
        public YWConversation createConversationIfNotExist(IYWContact contact) {
            // A null contact returns null before its id is read.
            if (contact == null) {
                return null;
            }
            return YWConversationManagerImpl.this.createConversationIfNotExist(
                    toConversationId(contact.getUserId(), contact.getAppKey()), YWConversationType.P2P);
        }

        @Override
        public YWConversation createConversation(EServiceContact contact) {
            if (contact == null) {
                return null;
            }
            // Mapped like a contact but with type SHOP; despite its name this method also reuses
            // an existing conversation.
            return YWConversationManagerImpl.this.createConversationIfNotExist(
                    toConversationId(contact.userId, contact.getAppkey()), YWConversationType.SHOP);
        }

        @Override
        public YWConversation createTribeConversation(long tribeId) {
            // The id is the tribe number with a "tribe" prefix, so 123 gives "tribe123";
            // toConversationId is not used.
            return YWConversationManagerImpl.this.createConversationIfNotExist("tribe" + tribeId, YWConversationType.Tribe);
        }

        @Override
        public YWConversation createCustomConversation(String conversationId, YWConversationType type) {
            // The id and type are passed through unchanged.
            return YWConversationManagerImpl.this.createConversationIfNotExist(conversationId, type);
        }
    };

    /**
     * The conversation conversationId of the type, made (not yet listed) when there is none.
     */
    public abstract YWConversation createConversationIfNotExist(String conversationId, YWConversationType type);

    /** The conversation id of a user of appKey (the long user id). */
    protected abstract String toConversationId(String userId, String appKey);

    @Override
    public YWConversationCreater getConversationCreater() {
        // The same creater instance is returned on every call.
        return mCreater;
    }

    @Override
    public void addConversationListener(IYWConversationListener conversationListener) {
        // Dropping null here keeps null out of the loop in notifyConversationListeners.
        if (conversationListener != null) {
            mConversationListeners.add(conversationListener);
        }
    }

    @Override
    public void removeConversationListener(IYWConversationListener conversationListener) {
        // Removing a listener that is not registered, or null, changes nothing.
        mConversationListeners.remove(conversationListener);
    }

    @Override
    public void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener) {
        mMessageLifeCycleListener = listener;
    }

    public IYWMessageLifeCycleListener getMessageLifeCycleListener() {
        return mMessageLifeCycleListener;
    }

    @Override
    public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        if (listener != null) {
            mTotalUnreadChangeListeners.add(listener);
        }
    }

    @Override
    public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        mTotalUnreadChangeListeners.remove(listener);
    }

    public Set<IYWConversationUnreadChangeListener> getTotalConversationUnreadChangeListeners() {
        // Returns the live set, so additions made through it skip the null check of
        // addTotalUnreadChangeListener.
        return mTotalUnreadChangeListeners;
    }

    @Override
    public void addP2PPushListener(IYWP2PPushListener listener) {
        if (listener != null) {
            mP2PPushListeners.add(listener);
        }
    }

    @Override
    public void removeP2PPushListener(IYWP2PPushListener listener) {
        mP2PPushListeners.remove(listener);
    }

    public Set<IYWP2PPushListener> getP2PPushListener() {
        return mP2PPushListeners;
    }

    @Override
    public void addPushListener(IYWPushListener listener) {
        if (listener != null) {
            mPushListeners.add(listener);
        }
    }

    @Override
    public void removePushListener(IYWPushListener listener) {
        mPushListeners.remove(listener);
    }

    /** The listeners of both one-to-one and tribe messages. */
    public Set<IYWPushListener> getConversationListeners() {
        // Returns the push listener set that addPushListener fills, not the set that
        // addConversationListener fills.
        return mPushListeners;
    }

    @Override
    public void addTribePushListener(IYWTribePushListener listener) {
        if (listener != null) {
            mTribePushListeners.add(listener);
        }
    }

    @Override
    public void removeTribePushListener(IYWTribePushListener listener) {
        mTribePushListeners.remove(listener);
    }

    public Set<IYWTribePushListener> getTribePushListeners() {
        return mTribePushListeners;
    }

    protected void notifyConversationListeners() {
        for (IYWConversationListener l : mConversationListeners) {
            // No details are passed; an exception from one listener stops the loop, and later
            // listeners are not told.
            l.onItemUpdated();
        }
    }

    protected void notifyTotalUnreadChange() {
        for (IYWConversationUnreadChangeListener l : mTotalUnreadChangeListeners) {
            // Same pattern as notifyConversationListeners, for the unread-total listeners.
            l.onUnreadChange();
        }
    }
}
