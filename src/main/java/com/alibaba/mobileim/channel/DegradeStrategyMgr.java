/*
 * Keeps process-wide degrade state: two enable flags read through getters, and a per-user crash
 * record stored in SimpleKVStore. onCrash writes the record for the users involved in a crash, and
 * canLoginImmediately reads it back. Three crashes within an hour of the first one hold that user
 * back from logging in at once.
 */
package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IDegradeStrategyChangeNotify;
import com.alibaba.wxlib.util.SimpleKVStore;

/**
 * Holds whether the SDK and the app are enabled (1) or turned off (0) by the server's degrade
 * strategy. Until the server says otherwise both are enabled.
 */
public class DegradeStrategyMgr {

    private static final DegradeStrategyMgr sInstance = new DegradeStrategyMgr();
    /**
     * Per-user keys are these prefixes plus the user id, so each user has its own window start and
     * count.
     */
    private static final String CRASH_TIME = "degrade_crash_time_";
    private static final String CRASH_COUNT = "degrade_crash_count_";
    /**
     * One hour in milliseconds (3,600,000), compared against differences of
     * System.currentTimeMillis.
     */
    private static final long HOUR = 3600 * 1000;
    private static final int MAX_CRASHES = 3;

    private int mAppId;
    private WXType.WXEnvType mEnvType;
    private int mSDKEnableStatus = 1;
    private int mWangXinApkEnableStatus = 1;
    private IDegradeStrategyChangeNotify mNotify;
    private String mCurrentUserId;

    public static DegradeStrategyMgr getInstance() {
        return sInstance;
    }

    public void init(int appId, WXType.WXEnvType envType) {
        mAppId = appId;
        mEnvType = envType;
    }

    public int getSDKEnableStatus() {
        return mSDKEnableStatus;
    }

    public int getWangXinApkEnableStatus() {
        return mWangXinApkEnableStatus;
    }

    public void setCurrentUserId(String userId) {
        mCurrentUserId = userId;
    }

    /**
     * A user whose login crashed the app three times within the last hour logs in only when asked.
     */
    public boolean canLoginImmediately(String userId) {
        if (userId == null) {
            return true;
        }
        // With no record the stored time reads as 0, so the difference exceeds an hour and login
        // is allowed.
        long first = SimpleKVStore.getLongPrefs(CRASH_TIME + userId, 0);
        if (System.currentTimeMillis() - first > HOUR) {
            return true;
        }
        // Example: crashes at t, t+10 min and t+20 min leave a count of 3, so a check at t+30 min
        // returns false, while one at t+61 min returns true because the window has passed.
        return SimpleKVStore.getIntPrefs(CRASH_COUNT + userId, 0) < MAX_CRASHES;
    }

    public void onCrash(String[] userIds) {
        if (userIds == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (String userId : userIds) {
            // The window is fixed at its first crash, not sliding: a crash more than an hour after
            // that start (or with no record, read as 0) opens a new window with count 1, and any
            // other crash adds one to the count.
            if (now - SimpleKVStore.getLongPrefs(CRASH_TIME + userId, 0) > HOUR) {
                SimpleKVStore.setLongPrefs(CRASH_TIME + userId, now);
                SimpleKVStore.setIntPrefs(CRASH_COUNT + userId, 1);
            } else {
                SimpleKVStore.setIntPrefs(CRASH_COUNT + userId, SimpleKVStore.getIntPrefs(CRASH_COUNT + userId, 0) + 1);
            }
        }
    }

    public void setDegradeChangeNotify(IDegradeStrategyChangeNotify notify) {
        mNotify = notify;
    }
}
