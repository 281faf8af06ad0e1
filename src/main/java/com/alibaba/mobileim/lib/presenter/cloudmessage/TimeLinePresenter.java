/*
 * Keeps one conversation's fetched time spans as a list of start and end pairs, read lazily once
 * from the account's database and rewritten whole after each merge. checkTimeInTimeLine must run
 * before getQueryTimeLineSmallTime, which only reports the start of the span last matched. Every
 * public method works on the shared list under the instance lock, and setInit(false) makes the
 * next call reload from storage.
 */
package com.alibaba.mobileim.lib.presenter.cloudmessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The time spans of one conversation whose messages have all been fetched from the roaming
 * store, kept in the new timeline table as {"timeline":[{"starttime":..,"endtime":..}]}.
 */
public class TimeLinePresenter {

    private final Context mContext;
    private final Account mAccount;
    private final String mConversationId;
    /**
     * Each span that mergeTimeLine adds has start at or below end; spans loaded from storage are
     * taken as stored.
     */
    private final List<long[]> mTimeLine = new ArrayList<long[]>();
    /**
     * True once the list reflects storage; while it is set, load skips the query.
     */
    private boolean mInit;
    /**
     * Start of the span matched by the latest successful checkTimeInTimeLine; a miss leaves it
     * unchanged, and it is 0 before any hit.
     */
    private long mQueryTimeLineSmallTime;

    public TimeLinePresenter(Context context, Account account, String userId, String conversationId) {
        mContext = context;
        mAccount = account;
        mConversationId = conversationId;
    }

    public synchronized void setInit(boolean init) {
        mInit = init;
    }

    /**
     * Whether time lies in a fetched span; if so that span's start is the small time of the query.
     */
    public synchronized boolean checkTimeInTimeLine(long time) {
        load();
        for (long[] span : mTimeLine) {
            // Both ends are inclusive and the first match in list order wins, so time 200 matches
            // the span from 100 to 200 and gives small time 100.
            if (span[0] <= time && time <= span[1]) {
                mQueryTimeLineSmallTime = span[0];
                return true;
            }
        }
        return false;
    }

    public synchronized long getQueryTimeLineSmallTime() {
        return mQueryTimeLineSmallTime;
    }

    /**
     * Adds the span from small to big, joining the spans it touches, and saves the time line.
     */
    public synchronized void mergeTimeLine(long big, long small) {
        load();
        // The two times may come in either order; min and max keep the new span well formed.
        long start = Math.min(big, small);
        long end = Math.max(big, small);
        List<long[]> merged = new ArrayList<long[]>();
        for (long[] span : mTimeLine) {
            // A span is kept apart only when it neither overlaps nor touches the new one, since a
            // shared endpoint counts as touching. For example, with spans 100 to 200 and 300 to
            // 400, adding (250, 150) widens the bounds to 100 to 250 and keeps 300 to 400, giving
            // 300 to 400, then 100 to 250.
            if (span[1] < start || span[0] > end) {
                merged.add(span);
            } else {
                start = Math.min(start, span[0]);
                end = Math.max(end, span[1]);
            }
        }
        // The joined span goes last, so the list is not kept in time order.
        merged.add(new long[]{start, end});
        mTimeLine.clear();
        mTimeLine.addAll(merged);
        // Writes the whole list back as the conversation's row in the new timeline table.
        save();
    }

    private void load() {
        if (mInit) {
            return;
        }
        // Set before the query, so a missing row, a null cursor or bad JSON still counts as loaded
        // and is not retried until setInit(false).
        mInit = true;
        mTimeLine.clear();
        Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
                ContactsConstract.CloudMsgNewTimeLine.CONTENT_URI, mAccount.getLid(), null,
                ContactsConstract.CloudMsgTimeLine.CONVERSATION_ID + "=?", new String[]{mConversationId}, null);
        if (cursor == null) {
            return;
        }
        try {
            // Only the first row for the conversation is read.
            if (cursor.moveToFirst()) {
                String json = cursor.getString(cursor.getColumnIndex(ContactsConstract.CloudMsgTimeLine.MESSAGE_TIME_LINE));
                JSONArray array = new JSONObject(json).optJSONArray("timeline");
                // A row without a timeline array leaves the list empty.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject span = array.getJSONObject(i);
                    mTimeLine.add(new long[]{span.getLong("starttime"), span.getLong("endtime")});
                }
            }
        } catch (JSONException e) {
            // A malformed entry discards the spans read before it, so a half-parsed time line is
            // never used.
            mTimeLine.clear();
        } finally {
            cursor.close();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (long[] span : mTimeLine) {
                JSONObject o = new JSONObject();
                o.put("starttime", span[0]);
                o.put("endtime", span[1]);
                array.put(o);
            }
            ContentValues values = new ContentValues();
            values.put(ContactsConstract.CloudMsgTimeLine.CONVERSATION_ID, mConversationId);
            values.put(ContactsConstract.CloudMsgTimeLine.MESSAGE_TIME_LINE, new JSONObject().put("timeline", array).toString());
            DataBaseUtils.replaceValue(mContext, ContactsConstract.CloudMsgNewTimeLine.CONTENT_URI, mAccount.getLid(), values);
        } catch (JSONException e) {
            // numbers always serialize
        }
    }
}
