/*
 * Resolves avatar addresses for contacts, tribes and conversations, and batches the missing ones
 * for a later server fetch. Each parse call answers at once through the callback: onSuccess with a
 * locally known path, or onError with a default head bitmap from IMBitmapCache for the configured
 * shape. Contacts with no avatar, and profiles older than a day, are queued in mPending.
 * loadAsyncHead drains up to mMaxVisible of them and asks the contact service to fetch their
 * profiles. On success it posts notifyDataSetChanged to the main thread. recycle clears the queue
 * and any pending posts.
 */
package com.alibaba.mobileim.kit.contact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.UserContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 取联系人和群的头像地址：本地有资料时直接返回，没有时先给默认头像，
 * 记下待取的联系人，由loadAyncHead/loadAsyncHead从服务端取回后刷新列表
 */
public class ContactHeadParser {

    /**
     * Each parse call invokes exactly one of these methods, either with a path or with a default
     * bitmap.
     */
    public interface ContactHeadParserCallback {

        /**
         * @param headPath 头像地址
         * @param isOld    是否本地已有的头像
         */
        void onSuccess(String headPath, boolean isOld);

        void onError(Bitmap defaultHead);
    }

    /**
     * Upper bound on how many queued contacts one loadAsyncHead call fetches, and the fallback
     * when setMaxVisible gets a value of zero or less.
     */
    private static final int DEFAULT_MAX_VISIBLE = 20;
    /**
     * One day in milliseconds: 1000*60*60*24 = 86,400,000.
     */
    private static final long FORCE_UPDATE_INTERVAL = 1000 * 60 * 60 * 24;

    private final Activity mContext;
    private final IWwAsyncBaseAdapter mAdapter;
    private final UserContext mUserContext;
    private final int mShapeType;
    /**
     * Main-thread handler, so adapter refreshes run on the UI thread whatever thread the fetch
     * callback uses.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Queued contacts keyed by appKey+userId, so repeated requests for one contact collapse into
     * one entry. Re-putting a key keeps its original position, so the insertion order decides
     * which contacts are fetched first. Every access synchronizes on the map itself.
     */
    private final Map<String, IYWContact> mPending = new LinkedHashMap<String, IYWContact>();
    private int mMaxVisible = DEFAULT_MAX_VISIBLE;

    /**
     * Defaults shapeType to 1 and defaultHeadType to 0.
     */
    public ContactHeadParser(Activity context, IWwAsyncBaseAdapter adapter, UserContext userContext) {
        this(context, adapter, 1, 0, userContext);
    }

    /**
     * @param defaultHeadType 默认头像类型，当前只有单聊默认头像(0)
     */
    public ContactHeadParser(Activity context, UserContext userContext, IWwAsyncBaseAdapter adapter, int shapeType,
                             int defaultHeadType) {
        this(context, adapter, shapeType, defaultHeadType, userContext);
    }

    public ContactHeadParser(Activity context, IWwAsyncBaseAdapter adapter, int shapeType, int defaultHeadType,
                             UserContext userContext) {
        mContext = context;
        mAdapter = adapter;
        mShapeType = shapeType;
        mUserContext = userContext;
    }

    /**
     * Returns null when no user context was given, and otherwise the IM core's contact service.
     */
    private IYWContactService getContactService() {
        return mUserContext == null ? null : mUserContext.getIMCore().getContactService();
    }

    /**
     * @param fetchIfAbsent 本地没有头像时是否记下，稍后从服务端取
     */
    public void parse(String userId, String appKey, boolean fetchIfAbsent, ContactHeadParserCallback callback) {
        // With no contact service the contact counts as absent, so the caller gets the default
        // head.
        IYWContactService contactService = getContactService();
        IYWContact contact = contactService == null ? null : contactService.getContactProfileInfo(userId, appKey);
        if (contact != null && !TextUtils.isEmpty(contact.getAvatarPath())) {
            callback.onSuccess(contact.getAvatarPath(), true);
            return;
        }
        // Empty user ids are never queued; the key is appKey followed by userId.
        if (fetchIfAbsent && !TextUtils.isEmpty(userId)) {
            synchronized (mPending) {
                mPending.put(appKey + userId, YWContactFactory.createAPPContact(userId, appKey));
            }
        }
        // The caller gets the default head now even when the contact was queued. The fetched
        // avatar can only reach the caller through a later parse call, after loadAsyncHead has
        // refreshed the adapter.
        callback.onError(IMBitmapCache.getInstance(mShapeType).getDefaultHead(true));
    }

    public void parse(YWTribe tribe, ContactHeadParserCallback callback) {
        // A null tribe, or a tribe without an icon, gets the default tribe head.
        if (tribe != null && !TextUtils.isEmpty(tribe.getTribeIcon())) {
            callback.onSuccess(tribe.getTribeIcon(), true);
        } else {
            callback.onError(IMBitmapCache.getInstance(mShapeType).getDefaultTribeHead(true));
        }
    }

    /**
     * 会话的头像：单聊取对方的，群聊取群的，其他会话给默认头像
     */
    public void parse(YWConversation conversation, ContactHeadParserCallback callback) {
        // The body is checked by type. Tribe bodies go to the tribe overload, P2P bodies go to the
        // contact overload with fetching on, and any other body gets the default single-chat head.
        if (conversation.getConversationBody() instanceof YWTribeConversationBody) {
            parse(((YWTribeConversationBody) conversation.getConversationBody()).getTribe(), callback);
        } else if (conversation.getConversationBody() instanceof YWP2PConversationBody) {
            IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
            parse(contact.getUserId(), contact.getAppKey(), true, callback);
        } else {
            callback.onError(IMBitmapCache.getInstance(mShapeType).getDefaultHead(true));
        }
    }

    /**
     * 资料一天以上未更新的联系人（公众号除外）记下，下次loadAyncHead时重新取
     */
    public void addForceUpdate(IWxContact contact) {
        // Public accounts are never queued or stamped.
        if (contact instanceof PubContact) {
            return;
        }
        // A negative gap means the stored time lies in the future, and it forces a refresh too.
        // For example, a last update 90,000,000 ms ago exceeds 86,400,000, so the contact is
        // queued.
        long gap = System.currentTimeMillis() - contact.getLastUpdateProfile();
        if (gap > FORCE_UPDATE_INTERVAL || gap < 0) {
            synchronized (mPending) {
                mPending.put(contact.getAppKey() + contact.getUserId(),
                        YWContactFactory.createAPPContact(contact.getUserId(), contact.getAppKey()));
            }
            // Stamping now keeps the contact from being queued again for another day, even before
            // the fetch completes or if it fails.
            contact.setLastUpdateProfile(System.currentTimeMillis());
        }
    }

    public void setMaxVisible(int maxVisible) {
        // Zero or a negative value falls back to 20.
        mMaxVisible = maxVisible > 0 ? maxVisible : DEFAULT_MAX_VISIBLE;
    }

    /**
     * 取回待取联系人的资料，完成后刷新列表
     */
    public void loadAyncHead() {
        // Same as loadAsyncHead, but with no caller callback.
        loadAsyncHead(null);
    }

    public void loadAsyncHead(final IWxCallback callback) {
        IYWContactService contactService = getContactService();
        List<IYWContact> contacts = new ArrayList<IYWContact>();
        // Copies at most mMaxVisible entries in insertion order, then removes them under the same
        // lock; entries beyond the limit stay queued for a later call. Removing in a second loop
        // avoids changing the map while iterating its values.
        synchronized (mPending) {
            for (IYWContact contact : mPending.values()) {
                if (contacts.size() >= mMaxVisible) {
                    break;
                }
                contacts.add(contact);
            }
            for (IYWContact contact : contacts) {
                mPending.remove(contact.getAppKey() + contact.getUserId());
            }
        }
        // When there is no service or nothing is queued, the caller is still told success, with no
        // result values.
        if (contactService == null || contacts.isEmpty()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        // Errors only reach the caller: the list is not refreshed and the drained contacts are not
        // queued again.
        contactService.fetchCrossUserProfile(contacts, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                refresh();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (callback != null) {
                    callback.onError(code, info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Skips the refresh when there is no adapter, no activity, or the activity is finishing.
     */
    private void refresh() {
        if (mAdapter == null || mContext == null || mContext.isFinishing()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Drops the queued contacts and any refresh that was posted but has not yet run.
     */
    public void recycle() {
        synchronized (mPending) {
            mPending.clear();
        }
        mHandler.removeCallbacksAndMessages(null);
    }
}
