/*
 * Looks up the content of the newest message the given user sent in one conversation with mimeType
 * "9", querying the messages provider under that user's URI. The constructor only stores context
 * and ids; each call to queryLastestGoodsIdFromDB runs the query afresh.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract;

public class GoodsIdMessageLoader {
    protected Context mContext;
    protected String mUserId;
    protected String mConversationId;

    public GoodsIdMessageLoader(Context context, String userId, String conversationId) {
        this.mContext = context;
        this.mUserId = userId;
        this.mConversationId = conversationId;
    }

    public String queryLastestGoodsIdFromDB() {
        Cursor cursor = null;
        try {
            String selection = "conversationId=? and sendId=? and mimeType=?";
            String[] args = {mConversationId, mUserId, "9"};

            // Ordering by time then _id puts the newest first with _id breaking ties, and limit 1
            // rides in the sort argument; no row, or any exception, which is logged, gives null.
            cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Uri.withAppendedPath(WXMessagesConstract.Messages.CONTENT_URI, mUserId), null, selection, args,
                    "time desc, _id desc limit 1");
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("content"));
            }
        } catch (Exception e) {
            WxLog.e(GoodsIdMessageLoader.class.getSimpleName(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
