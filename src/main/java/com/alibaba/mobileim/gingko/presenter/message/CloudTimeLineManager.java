/*
 * Keeps, per conversation, a list of time durations that cloud message sync has covered, cached in
 * memory and stored as JSON through a content provider row under the user's URI.
 * getSyncSucTimeLine loads or creates a conversation's list and returns the cached list object
 * itself. bindTime and sortList edit that list in place, and writeTimeLineFile or
 * insertBatchTimeLineWithOneTransaction write it back. The searches expect each list in descending
 * startTime order, as sortList leaves it. getEmptyTime and getInEmptyTime read the gap between
 * neighbouring durations, using -1 as an open end.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudTimeLineManager {
    private static final String TAG = "CloudTimeLineManager";
    /**
     * Marks an open end; getEmptyTime and getInEmptyTime write the same value as the literal -1
     * for the gap after the last duration.
     */
    public static final long TIME_ENDLESS = -1L;
    /**
     * Cache of duration lists keyed by conversation id; null means not loaded yet, which
     * getSyncSucTimeLine checks before reading the provider and recycleTimeLine restores.
     */
    private Map<String, List<CloudSyncRequestTimeDuration>> mCloudSucTimeDurationMap;
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
     */
    private static volatile CloudTimeLineManager instance = new CloudTimeLineManager();

    private CloudTimeLineManager() {
    }

    public static CloudTimeLineManager getInstance() {
        return instance;
    }

    /**
     * 按开始时间降序排序，并合并相互重叠的时间段
     */
    public synchronized void sortList(List<CloudSyncRequestTimeDuration> list) {
        CloudSyncRequestTimeDuration tmp = new CloudSyncRequestTimeDuration();
        if ((list == null) || (list.size() == 0)) {
            return;
        }
        // Bubble sort by startTime, largest first; swaps copy start and end values between
        // elements through tmp rather than moving the objects, so each slot keeps its object.
        int j = 0;
        while (j < list.size() - 1) {
            int k = 0;
            while (k < list.size() - j - 1) {
                if (list.get(k).getStartTime() < list.get(k + 1).getStartTime()) {
                    tmp.setStartTime(list.get(k).getStartTime());
                    tmp.setEndTime(list.get(k).getEndTime());
                    list.get(k).setStartTime(list.get(k + 1).getStartTime());
                    list.get(k).setEndTime(list.get(k + 1).getEndTime());
                    list.get(k + 1).setStartTime(tmp.getStartTime());
                    list.get(k + 1).setEndTime(tmp.getEndTime());
                }
                k++;
            }
            j++;
        }
        // Merge pass: when j's endTime is at or below j+1's startTime they overlap. If j's endTime
        // is also at or below j+1's endTime, j spans j+1 and j+1 is dropped, e.g. (100,30),(80,40)
        // leaves (100,30); otherwise both become one new duration from j's start to j+1's end,
        // e.g. (100,60),(80,40) becomes (100,40).
        j = 0;
        while (j < list.size() - 1) {
            if (list.get(j).getEndTime() <= list.get(j + 1).getStartTime()) {
                if (list.get(j).getEndTime() <= list.get(j + 1).getEndTime()) {
                    list.remove(j + 1);
                    // Stepping back before the j++ below compares the same j with its new
                    // neighbour; at j = 0 it goes to -1 and back to 0.
                    j--;
                } else {
                    tmp = new CloudSyncRequestTimeDuration();
                    tmp.setStartTime(list.get(j).getStartTime());
                    tmp.setEndTime(list.get(j + 1).getEndTime());
                    list.remove(j + 1);
                    list.remove(j);
                    list.add(j, tmp);
                    j--;
                }
            }
            j++;
        }
    }

    /**
     * 时间绑定
     */
    public synchronized void bindTime(List<CloudSyncRequestTimeDuration> timeLine, long time1, long time2) {
        // Merges the duration from time1 to time2 into a list in descending start order: each
        // bound is found either inside a duration (whole index) or between two (half index), every
        // duration from the start position to the end position is removed, and one covering
        // duration is inserted in their place.
        if (timeLine == null) {
            return;
        }
        CloudSyncRequestTimeDuration tmp = new CloudSyncRequestTimeDuration();
        CloudSyncRequestTimeDuration now = new CloudSyncRequestTimeDuration(time1, time2);

        if (timeLine.size() == 0) {
            timeLine.add(now);
            return;
        }

        double num1 = midSearchStart(timeLine, now.getStartTime());
        double num2 = midSearchEnd(timeLine, now.getEndTime());

        // The int cast truncates toward zero, so a half index r - 0.5 with r >= 1 gives r - 1 and
        // fraction +0.5; only -0.5, before index 0, gives a negative fraction, with integer part
        // 0.
        int intNum1 = (int) num1;
        int intNum2 = (int) num2;
        double flag1 = num1 - intNum1;
        double flag2 = num2 - intNum2;

        // Positive fraction: the start lies between intNum1 and intNum1 + 1, so the new time is
        // the start and replacement begins at intNum1 + 1; zero: it lies inside intNum1, whose own
        // startTime is kept.
        if (flag1 > 0) {
            tmp.setStartTime(now.getStartTime());
            intNum1++;
        } else if (flag1 < 0) {
            tmp.setStartTime(now.getStartTime());
            intNum1 = 0;
        } else {
            tmp.setStartTime(timeLine.get(intNum1).getStartTime());
        }

        if (flag2 > 0) {
            tmp.setEndTime(now.getEndTime());
        } else if (flag2 < 0) {
            tmp.setEndTime(now.getEndTime());
            // The end lies before index 0, so -1 makes the removal loop run zero times.
            intNum2 = -1;
        } else {
            tmp.setEndTime(timeLine.get(intNum2).getEndTime());
        }

        // Removing from the high index down keeps lower indexes valid. For [(100,80),(60,40)] and
        // (70,50): start search gives 0.5, so start 70 and intNum1 1; end search gives 1 since 50
        // is inside (60,40), so end 40; (60,40) is removed and (70,40) inserted, giving
        // [(100,80),(70,40)].
        for (int i = intNum2; i >= intNum1; i--) {
            timeLine.remove(i);
        }
        timeLine.add(intNum1, tmp);
    }

    /**
     * Returns the head, which after sortList has the largest startTime.
     */
    public CloudSyncRequestTimeDuration getLatestTime(List<CloudSyncRequestTimeDuration> timeLine) {
        return (timeLine == null || timeLine.isEmpty()) ? null : timeLine.get(0);
    }

    /**
     * @param timeLine
     * @return timeLine为null时返回null
     */
    public synchronized CloudSyncRequestTimeDuration getEmptyTime(List<CloudSyncRequestTimeDuration> timeLine) {
        // Gives the gap after the first duration: from its endTime to the second's startTime, or
        // to -1 when it is alone; e.g. [(100,80),(60,40)] gives (80,60). An empty list yields a
        // duration from the no-argument constructor, with whatever values it sets.
        if (timeLine == null) {
            return null;
        }
        CloudSyncRequestTimeDuration retTimeDuration = new CloudSyncRequestTimeDuration();
        if (timeLine.size() == 0) {
            return retTimeDuration;
        }
        retTimeDuration.setStartTime(timeLine.get(0).getEndTime());
        if (timeLine.size() == 1) {
            retTimeDuration.setEndTime(-1);
        } else {
            retTimeDuration.setEndTime(timeLine.get(1).getStartTime());
        }
        return retTimeDuration;
    }

    public synchronized CloudSyncRequestTimeDuration getInEmptyTime(List<CloudSyncRequestTimeDuration> timeLine, long sendTime, boolean next) {
        // Locates sendTime with midSearchStart and returns the gap after one duration, ending at
        // the next one's startTime or at -1 after the last. Without next, or when sendTime is
        // inside a duration or before the first, that is duration index; with next and sendTime
        // between index and index + 1, it is index + 1. For [(100,80),(60,40)] and sendTime 70:
        // next false gives (80,60), next true gives (40,-1).
        if (timeLine == null) {
            return null;
        }
        CloudSyncRequestTimeDuration retTimeDuration = new CloudSyncRequestTimeDuration();
        double other = midSearchStart(timeLine, sendTime);
        int index = (int) other;
        double intOther = other - index;
        if (intOther > 0 && next) {
            index++;
            // index reaches size only for the half index size - 0.5, past the last duration; the
            // gap then starts at its endTime and stays open.
            if (index == timeLine.size()) {
                retTimeDuration.setStartTime(timeLine.get(index - 1).getEndTime());
                retTimeDuration.setEndTime(-1);
            } else {
                retTimeDuration.setStartTime(timeLine.get(index).getEndTime());
                if (index == timeLine.size() - 1) {
                    retTimeDuration.setEndTime(-1);
                } else {
                    retTimeDuration.setEndTime(timeLine.get(index + 1).getStartTime());
                }
            }
        } else {
            retTimeDuration.setStartTime(timeLine.get(index).getEndTime());
            if (index == timeLine.size() - 1) {
                retTimeDuration.setEndTime(-1);
            } else {
                retTimeDuration.setEndTime(timeLine.get(index + 1).getStartTime());
            }
        }
        return retTimeDuration;
    }

    // 二分查找：落在某时间段内时返回其下标，否则返回相邻下标加减0.5
    private double midSearchStart(List<CloudSyncRequestTimeDuration> timeLine, long time) {
        // A time above result's startTime moves the search to lower indexes, one below its endTime
        // to higher ones; otherwise endTime <= time <= startTime and the index returns. On exit, a
        // last move right gives result + 0.5 and a last move left result - 0.5; an empty list
        // gives -0.5.
        int i, j;
        i = 0;
        j = timeLine.size() - 1;
        boolean flag = false;
        int result = 0;
        while (i <= j) {
            result = (i + j) / 2;
            if (time > timeLine.get(result).getStartTime() || time < timeLine.get(result).getEndTime()) {
                if (time > timeLine.get(result).getStartTime()) {
                    j = result - 1;
                    flag = false;
                }
                if (time < timeLine.get(result).getEndTime()) {
                    i = result + 1;
                    flag = true;
                }
            } else
                return result;
        }
        double realRet = 0;
        if (flag)
            realRet = result + 0.5;
        else
            realRet = result - 0.5;
        return realRet;
    }

    // 二分查找：落在某时间段内时返回其下标，否则返回相邻下标加减0.5
    private double midSearchEnd(List<CloudSyncRequestTimeDuration> timeLine, long time) {
        // Same code as midSearchStart; bindTime uses it for the end bound.
        int i, j;
        i = 0;
        j = timeLine.size() - 1;
        boolean flag = false;
        int result = 0;
        while (i <= j) {
            result = (i + j) / 2;
            if (time > timeLine.get(result).getStartTime() || time < timeLine.get(result).getEndTime()) {
                if (time > timeLine.get(result).getStartTime()) {
                    j = result - 1;
                    flag = false;
                }
                if (time < timeLine.get(result).getEndTime()) {
                    i = result + 1;
                    flag = true;
                }
            } else
                return result;
        }
        double realRet = 0;
        if (flag)
            realRet = result + 0.5;
        else
            realRet = result - 0.5;
        return realRet;
    }

    /**
     * Returns the cached list for conversationId. When the cache is null, up to 40 rows are first
     * parsed into it, newest _id first, with the limit carried in the sort-order argument. The
     * result is the cached object, so edits made by bindTime or sortList show in the cache without
     * a write.
     */
    public synchronized List<CloudSyncRequestTimeDuration> getSyncSucTimeLine(String conversationId, String userId, Context context) {
        List<CloudSyncRequestTimeDuration> durations;
        if (mCloudSucTimeDurationMap == null) {
            mCloudSucTimeDurationMap = new HashMap<String, List<CloudSyncRequestTimeDuration>>();
            Cursor cursor = null;
            String cid;
            String timeline;
            try {
                cursor = DataBaseUtils.doContentResolverQueryWrapper(context, Uri.withAppendedPath(ContactsConstract.CloudMsgTimeLine.CONTENT_URI, userId), null, null, null, " _id desc limit 40");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        cid = cursor.getString(cursor.getColumnIndex("conversationid"));
                        timeline = cursor.getString(cursor.getColumnIndex("messageTimeLine"));
                        try {
                            // Stored form is {"timeline":[{"starttime":..,"endtime":..}]}; a row
                            // whose JSON does not parse is logged and left out of the cache.
                            JSONObject jsonElement = new JSONObject(timeline);
                            if (jsonElement != null) {
                                JSONArray jsArray = jsonElement.getJSONArray("timeline");
                                durations = new ArrayList<CloudSyncRequestTimeDuration>();
                                if (jsArray != null) {
                                    for (int i = 0; i < jsArray.length(); i++) {
                                        JSONObject temp = jsArray.getJSONObject(i);
                                        durations.add(new CloudSyncRequestTimeDuration(temp.getLong("starttime"), temp.getLong("endtime")));
                                    }
                                }
                                mCloudSucTimeDurationMap.put(cid, durations);
                            }
                        } catch (JSONException e) {
                            WxLog.e("WXRuntimeException", e.getMessage(), e);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The 40-row preload may not hold this conversation, so a miss falls back to a query
        // filtered by its id.
        if (mCloudSucTimeDurationMap.containsKey(conversationId)) {
            return mCloudSucTimeDurationMap.get(conversationId);
        } else {
            Cursor cursor = null;
            String cid;
            String timeline;
            try {
                String selection = "conversationid = ?";
                cursor = DataBaseUtils.doContentResolverQueryWrapper(context, Uri.withAppendedPath(ContactsConstract.CloudMsgTimeLine.CONTENT_URI, userId), null, selection, new String[]{conversationId}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        cid = cursor.getString(cursor.getColumnIndex("conversationid"));
                        timeline = cursor.getString(cursor.getColumnIndex("messageTimeLine"));
                        try {
                            JSONObject jsonElement = new JSONObject(timeline);
                            if (jsonElement != null) {
                                JSONArray jsArray = jsonElement.getJSONArray("timeline");
                                durations = new ArrayList<CloudSyncRequestTimeDuration>();
                                if (jsArray != null) {
                                    for (int i = 0; i < jsArray.length(); i++) {
                                        JSONObject temp = jsArray.getJSONObject(i);
                                        durations.add(new CloudSyncRequestTimeDuration(temp.getLong("starttime"), temp.getLong("endtime")));
                                    }
                                }
                                mCloudSucTimeDurationMap.put(cid, durations);
                            }
                        } catch (JSONException e) {
                            WxLog.e("WXRuntimeException", e.getMessage(), e);
                        }
                        cursor.moveToNext();
                    }
                } else {
                    // Caches an empty list and inserts a row with an empty timeline, so later
                    // updates by conversationid have a row to change.
                    mCloudSucTimeDurationMap.put(conversationId, new ArrayList<CloudSyncRequestTimeDuration>());
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("timeline", array);
                    ContentValues values = new ContentValues();
                    values.put("conversationid", conversationId);
                    values.put("messageTimeLine", object.toString());
                    context.getContentResolver().insert(Uri.withAppendedPath(ContactsConstract.CloudMsgTimeLine.CONTENT_URI, userId), values);
                }
            } catch (Exception e) {
                // Any failure here, including the insert, is only logged; an empty list put before
                // the insert stays cached.
                WxLog.w("CloudTimeLineManager", "getSyncSucTimeLine", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Can be null when the conversation's row exists but failed to parse.
        return mCloudSucTimeDurationMap.get(conversationId);
    }

    /**
     * Writes each entry of the given map, not the instance cache, which the parameter hides, with
     * one update per conversation row. Being static synchronized, it locks the class rather than
     * the instance the other methods lock. The first exception is logged and ends the loop, so
     * later entries go unwritten.
     */
    public static synchronized void insertBatchTimeLineWithOneTransaction(
            Map<String, List<CloudSyncRequestTimeDuration>> mCloudSucTimeDurationMap, String userId, Context context) {
        try {
            if (mCloudSucTimeDurationMap == null || mCloudSucTimeDurationMap.isEmpty()) {
                return;
            }
            for (Map.Entry<String, List<CloudSyncRequestTimeDuration>> curEntry : mCloudSucTimeDurationMap
                    .entrySet()) {
                JSONObject timeLineJson = new JSONObject();
                JSONArray durationArray = new JSONArray();
                for (int i = 0; i < curEntry.getValue().size(); i++) {
                    JSONObject durationJson = new JSONObject();
                    durationJson.put("starttime", curEntry.getValue().get(i)
                            .getStartTime());
                    durationJson.put("endtime", curEntry.getValue().get(i)
                            .getEndTime());
                    // Positions are filled in list order, so the stored JSON keeps the list's
                    // order.
                    durationArray.put(i, durationJson);
                }
                timeLineJson.put("timeline", durationArray);
                ContentValues values = new ContentValues();
                values.put("conversationid", curEntry.getKey());
                values.put("messageTimeLine", timeLineJson.toString());
                context.getContentResolver().update(
                        Uri.withAppendedPath(
                                ContactsConstract.CloudMsgTimeLine.CONTENT_URI,
                                userId), values, "conversationid=?",
                        new String[]{curEntry.getKey()});
            }
        } catch (Exception e) {
            WxLog.w("CloudTimeLineManager",
                    "insertBatchTimeLineWithOneTransaction", e);
        }
    }

    /**
     * Replaces the cached list and updates the conversation's row with the same JSON form
     * getSyncSucTimeLine reads; it only updates, relying on a row created earlier, e.g. by
     * getSyncSucTimeLine. Returns durations itself.
     */
    public synchronized List<CloudSyncRequestTimeDuration> writeTimeLineFile(
            String conversationId, List<CloudSyncRequestTimeDuration> durations, String userId,
            Context context) {
        if (mCloudSucTimeDurationMap == null) {
            mCloudSucTimeDurationMap = new HashMap<String, List<CloudSyncRequestTimeDuration>>();
        }
        // The cache takes durations itself before the write. It keeps the new value even when the
        // update throws, which is only logged.
        mCloudSucTimeDurationMap.put(conversationId, durations);
        try {
            JSONObject timeLineJson = new JSONObject();
            JSONArray durationArray = new JSONArray();
            // A null durations list throws here; the catch logs it and null stays cached.
            for (int j = 0; j < durations.size(); j++) {
                JSONObject durationJson = new JSONObject();
                durationJson.put("starttime", durations.get(j)
                        .getStartTime());
                durationJson.put("endtime", durations.get(j).getEndTime());
                durationArray.put(j, durationJson);
            }
            timeLineJson.put("timeline", durationArray);
            ContentValues values = new ContentValues();
            values.put("conversationid", conversationId);
            values.put("messageTimeLine", timeLineJson.toString());
            context.getContentResolver().update(
                    Uri.withAppendedPath(
                            ContactsConstract.CloudMsgTimeLine.CONTENT_URI,
                            userId), values, "conversationid=?",
                    new String[]{conversationId});
        } catch (Exception e) {
            WxLog.w("CloudTimeLineManager", "writeTimeLineFile", e);
        }
        return mCloudSucTimeDurationMap.get(conversationId);
    }

    /**
     * True when any duration has startTime >= startTime and endTime <= endTime; e.g. against 70
     * and 50, (100,40) gives true and (60,40) false. A null list gives false.
     */
    public synchronized boolean checkTimeLineEmpty(List<CloudSyncRequestTimeDuration> timeLine,
                                                   long startTime, long endTime) {
        if (timeLine == null) {
            return false;
        }
        boolean result = false;
        for (CloudSyncRequestTimeDuration tmTimeDuration : timeLine) {
            if (tmTimeDuration.getStartTime() >= startTime && tmTimeDuration.getEndTime() <= endTime) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Drops the cache so the next getSyncSucTimeLine reloads from the provider; lists already
     * handed out stay with their holders but leave the cache.
     */
    public synchronized void recycleTimeLine() {
        if (mCloudSucTimeDurationMap != null) {
            mCloudSucTimeDurationMap.clear();
            mCloudSucTimeDurationMap = null;
        }
    }
}
