/*
 * Keeps one account's corner data in memory and fetches it through an IDeseService, whose
 * callbacks arrive on the main thread. The constructor starts the feel and avatar lists loading;
 * comments fetched later are filled in from those two maps, so a comment read before they arrive
 * gets null for both. The post list is grown by queryDeseList, looked up by queryDeseDetail and
 * updated in place by later pages and by publishComment. The unread comment list and its read time
 * in prefs are replaced by queryUnReadDeseComment and cleared by cleanAllUnReadDeseComment. Every
 * shared collection is locked on itself while it is read or changed.
 */
package com.alibaba.mobileim.gingko.presenter.corner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.corner.Dese;
import com.alibaba.mobileim.gingko.model.corner.DeseCommonParam;
import com.alibaba.mobileim.gingko.model.corner.DsAvatar;
import com.alibaba.mobileim.gingko.model.corner.DsComment;
import com.alibaba.mobileim.gingko.model.corner.DsFeel;
import com.alibaba.mobileim.gingko.model.corner.IDese;
import com.alibaba.mobileim.gingko.model.corner.IDsAvatar;
import com.alibaba.mobileim.gingko.model.corner.IDsComment;
import com.alibaba.mobileim.gingko.model.corner.IDsFeel;
import com.alibaba.mobileim.gingko.model.corner.PublishDeseParam;
import com.alibaba.mobileim.gingko.model.corner.QueryCommentParam;
import com.alibaba.mobileim.gingko.model.corner.QueryDeseParam;
import com.alibaba.mobileim.gingko.model.corner.QueryRedFlagParam;
import com.alibaba.mobileim.gingko.model.corner.RedFlag;
import com.alibaba.mobileim.utility.PrefsTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The corner of one account: the posts, feels and avatars that the server gives, kept for the
 * screen that made this manager. Comments that others leave on the user's own posts count as
 * unread until cleanAllUnReadDeseComment.
 */
public class DeseManagerImpl implements IDeseManager {

    /**
     * Set while the corner list is in front.
     */
    public static boolean IS_AT_DESE_LIST_ACTIVITY;

    /**
     * Prefs key suffixes; the account id is put in front, so each account keeps its own times.
     */
    private static final String READ_TIME = "dese_comment_read_time";
    private static final String LIST_TIME = "dese_lastest_item_time";

    private final EgoAccount mAccount;
    /**
     * The application context rather than the one given, since it is used long after the
     * constructor by callbacks and broadcasts.
     */
    private final Context mContext;
    private final IDeseService mService = new DeseService();
    /**
     * Posts newest first, as queryDeseList builds it; each post appears once, matched by ds id.
     */
    private final List<IDese> mDeseList = new ArrayList<IDese>();
    /**
     * Keyed by feel id; insertion order keeps the server's order for queryAllFeel.
     */
    private final Map<Long, DsFeel> mFeels = new LinkedHashMap<Long, DsFeel>();
    private final Map<Long, DsAvatar> mAvatars = new LinkedHashMap<Long, DsAvatar>();
    /**
     * Last unread comments the server gave; it is replaced as a whole on each query.
     */
    private final List<DsComment> mUnreadComments = new ArrayList<DsComment>();

    public DeseManagerImpl(EgoAccount account, Context context) {
        mAccount = account;
        mContext = context.getApplicationContext();
        init();
    }

    @Override
    public void init() {
        // Built with no caller callback, so a failure here is dropped and the map stays empty
        // until a later init.
        mService.queryFeelList(mAccount, new Callback() {
            @Override
            public void onSuccess(Object... result) {
                synchronized (mFeels) {
                    for (DsFeel feel : (List<DsFeel>) result[0]) {
                        mFeels.put(feel.getFeelId(), feel);
                    }
                }
            }
        });
        mService.queryAvatarList(mAccount, new Callback() {
            @Override
            public void onSuccess(Object... result) {
                synchronized (mAvatars) {
                    for (DsAvatar avatar : (List<DsAvatar>) result[0]) {
                        mAvatars.put(avatar.getAvatarId(), avatar);
                    }
                }
            }
        });
    }

    @Override
    public void queryRedFlag() {
        QueryRedFlagParam param = new QueryRedFlagParam();
        // Asks only about posts after the time stored under this account's list key; a missing
        // pref is read as whatever default PrefsTools gives.
        param.setMinTime(PrefsTools.getLongPrefs(mContext, mAccount.getID() + LIST_TIME));
        mService.queryRedFlag(mAccount, param, new Callback() {
            @Override
            public void onSuccess(Object... result) {
                // A positive flag tells the tab, by local broadcast, that new posts are waiting;
                // zero sends nothing.
                if (((RedFlag) result[0]).getRedflag() > 0) {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(UNREAD_DESE_TAB_ACTION));
                }
            }
        });
    }

    @Override
    public List<DsComment> queryUnReadDeseComment(final IWxCallback callback) {
        QueryCommentParam param = new QueryCommentParam();
        // Only comments after the last time cleanAllUnReadDeseComment stored are asked for.
        param.setMinTime(PrefsTools.getLongPrefs(mContext, mAccount.getID() + READ_TIME));
        mService.queryCommentList(mAccount, param, new Callback(callback) {
            @Override
            public void onSuccess(Object... result) {
                // Avatar and feel are filled in before the list is stored, so stored and returned
                // comments both carry them.
                List<DsComment> comments = withAvatarAndFeel((List<DsComment>) result[0]);
                synchronized (mUnreadComments) {
                    mUnreadComments.clear();
                    mUnreadComments.addAll(comments);
                }
                // The caller gets its own copy, so it cannot change mUnreadComments.
                callback.onSuccess(new ArrayList<DsComment>(comments));
            }
        });
        // Returns at once, before the request answers: the caller gets the list stored by the
        // previous query, or an empty list the first time.
        synchronized (mUnreadComments) {
            return new ArrayList<DsComment>(mUnreadComments);
        }
    }

    @Override
    public void queryUreadDeseCommentCount(final IWxCallback callback) {
        // The inner query's errors go to this wrapper, which passes them on to the caller's
        // callback; a success is turned into the list's size.
        queryUnReadDeseComment(new Callback(callback) {
            @Override
            public void onSuccess(Object... result) {
                callback.onSuccess(((List<DsComment>) result[0]).size());
            }
        });
    }

    /**
     * The comments read so far stop counting as unread.
     */
    @Override
    public void cleanAllUnReadDeseComment() {
        // Stores the server's time, not the device's, as the read time, so the next unread query
        // starts from it.
        PrefsTools.setLongPrefs(mContext, mAccount.getID() + READ_TIME, mAccount.getServerTime());
        synchronized (mUnreadComments) {
            mUnreadComments.clear();
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(DESEUNREADMSGCHANGEACTION));
    }

    /**
     * Type 2 puts the newest page in front of the posts known so far, type 1 adds the page that
     * follows the oldest of them; the callback gets all of them, newest first.
     */
    @Override
    public void queryDeseList(final int pageStart, int pageSize, final IWxCallback callback) {
        QueryDeseParam param = new QueryDeseParam();
        // The page type doubles as the request's type.
        param.setType(pageStart);
        param.setPageSize(pageSize);
        synchronized (mDeseList) {
            // Only type 1 sends a last-modified time, that of the last (oldest) post known; with
            // no posts known it is sent without one.
            if (pageStart == 1 && !mDeseList.isEmpty()) {
                param.setLastModified(mDeseList.get(mDeseList.size() - 1).getLastModified());
            }
        }
        mService.queryDeseList(mAccount, param, new Callback(callback) {
            @Override
            public void onSuccess(Object... result) {
                List<IDese> list;
                synchronized (mDeseList) {
                    int index = 0;
                    // For example, known [C, B, A] and type 2 answer [E, D, C]: E goes to 0, D to
                    // 1, C is updated in place, giving [E, D, C, B, A].
                    for (Dese dese : (List<Dese>) result[0]) {
                        // A post already known is updated in place, so objects the screen holds
                        // see the new data and the list holds no duplicate.
                        IDese known = find(dese.getDsId());
                        if (known != null) {
                            ((Dese) known).setDeseInfo(dese);
                        } else if (pageStart == 1) {
                            mDeseList.add(dese);
                        } else {
                            // index counts only new posts, so they keep the server's order at the
                            // front.
                            mDeseList.add(index++, dese);
                        }
                    }
                    // Copied under the lock so the callback can use it while later pages change
                    // mDeseList.
                    list = new ArrayList<IDese>(mDeseList);
                }
                callback.onSuccess(list);
            }
        });
    }

    @Override
    public void queryDeseDetail(long dseId, boolean isUrgent, final IWxCallback callback) {
        synchronized (mDeseList) {
            IDese known = find(dseId);
            // A known post is answered at once on the caller's thread; isUrgent forces a fresh
            // request whose answer is not stored.
            if (known != null && !isUrgent) {
                callback.onSuccess(known);
                return;
            }
        }
        DeseCommonParam param = new DeseCommonParam();
        param.setDsId(dseId);
        mService.queryDeseDetail(mAccount, param, callback);
    }

    @Override
    public void queryDeseComment(IDese dese, int pageNo, final IWxCallback callback) {
        QueryCommentParam param = new QueryCommentParam();
        param.setDsId(dese.getDsId());
        param.setPageNo(pageNo);
        mService.queryCommentList(mAccount, param, new Callback(callback) {
            @Override
            public void onSuccess(Object... result) {
                // The page of comments gets avatar and feel filled in; it is not stored.
                callback.onSuccess(withAvatarAndFeel((List<DsComment>) result[0]));
            }
        });
    }

    @Override
    public IDsAvatar queryAvatar(long userId) {
        synchronized (mAvatars) {
            // Null until the avatar list has loaded or when the id is not in it.
            return mAvatars.get(userId);
        }
    }

    @Override
    public IDsFeel queryFeel(long userId) {
        synchronized (mFeels) {
            return mFeels.get(userId);
        }
    }

    @Override
    public List<DsFeel> queryAllFeel() {
        synchronized (mFeels) {
            // A copy in the order the server gave the feels.
            return new ArrayList<DsFeel>(mFeels.values());
        }
    }

    /**
     * Called as (type, itemId, content, poster, title, link, callback).
     */
    @Override
    public void publishDese(String type, String itemId, String content, String poster, String title, String link,
                            IWxCallback successCallback) {
        mService.publishDese(mAccount, new PublishDeseParam(type, itemId, content, poster, title, link), successCallback);
    }

    /**
     * actTypeId is IDsComment.TYPE_FEEL, with the feel's id as content, or IDsComment.TYPE_NOR; the
     * post's counts follow the server's.
     */
    @Override
    public void publishComment(final IDese dese, int actTypeId, String content, final IWxCallback callback) {
        DsComment comment = new DsComment();
        comment.setDsId(dese.getDsId());
        comment.setType(actTypeId);
        comment.setContent(content);
        mService.publishDeseComment(mAccount, comment, new Callback(callback) {
            @Override
            public void onSuccess(Object... result) {
                DsComment published = (DsComment) result[0];
                // Counts are only raised on a Dese; any other IDese is left as it is.
                if (dese instanceof Dese) {
                    // The type in the server's answer, not actTypeId, picks which count goes up by
                    // one.
                    if (published.getType() == IDsComment.TYPE_FEEL) {
                        ((Dese) dese).setFeelCount(dese.getFeelCount() + 1);
                    } else {
                        ((Dese) dese).setCommentCount(dese.getCommentCount() + 1);
                    }
                }
                callback.onSuccess(withAvatarAndFeel(published));
            }
        });
    }

    /**
     * Linear search by ds id; callers must hold the mDeseList lock.
     */
    private IDese find(long dsId) {
        for (IDese dese : mDeseList) {
            if (dese.getDsId() == dsId) {
                return dese;
            }
        }
        return null;
    }

    /**
     * Changes the comments in place and returns the same list.
     */
    private List<DsComment> withAvatarAndFeel(List<DsComment> comments) {
        for (DsComment comment : comments) {
            withAvatarAndFeel(comment);
        }
        return comments;
    }

    private DsComment withAvatarAndFeel(DsComment comment) {
        // No matching avatar gives null.
        comment.setDsAvatar(queryAvatar(comment.getAvatarId()));
        if (comment.getType() == IDsComment.TYPE_FEEL) {
            try {
                // A feel comment's content is read as a feel id; content that is not a number, or
                // an id not loaded, gives a null feel.
                comment.setDsFeel(queryFeel(Long.parseLong(comment.getContent())));
            } catch (NumberFormatException e) {
                comment.setDsFeel(null);
            }
        }
        return comment;
    }

    /**
     * Passes errors and progress on to the caller's callback.
     */
    private abstract static class Callback implements IWxCallback {
        /**
         * Null when built with no caller callback; errors are then dropped.
         */
        private final IWxCallback mCallback;

        Callback() {
            this(null);
        }

        Callback(IWxCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onError(int code, String info) {
            if (mCallback != null) {
                mCallback.onError(code, info);
            }
        }

        /**
         * Progress is not passed on.
         */
        @Override
        public void onProgress(int progress) {
        }
    }
}
