/*
 * Keeps each account's last login and logout times in seconds and reports the delivery of received
 * messages to AppMonitorWrapper. For every message it commits a counter with the message kind (p2p
 * or tribe), whether it was sent before the account's last recorded login (offline) or not
 * (online), and its delay in seconds.
 */
package com.alibaba.util;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures how messages reach the app: the delay from sending to arrival, and whether a message
 * arrived while the account was logged out (through push instead of the channel).
 */
public class MsgArriveRateStatisticsManager {

    private static final String TAG = "MsgArriveRate";
    private static final MsgArriveRateStatisticsManager sInstance = new MsgArriveRateStatisticsManager();

    /**
     * Keyed by account; a later update for the same account replaces the earlier time.
     */
    private final Map<String, Long> mLoginTimes = new ConcurrentHashMap<String, Long>();
    private final Map<String, Long> mLogoutTimes = new ConcurrentHashMap<String, Long>();

    public static MsgArriveRateStatisticsManager getInstance() {
        return sInstance;
    }

    public void updateLoginTime(long timeInSec, String account) {
        if (account != null) {
            mLoginTimes.put(account, timeInSec);
        }
    }

    public void updateLogoutTime(long timeInSec, String account) {
        if (account != null) {
            mLogoutTimes.put(account, timeInSec);
        }
    }

    /**
     * type 0 is a P2P message, 1 a tribe message.
     */
    public void monitorMsgArriveToApp(List<MessageItem> msgs, WXContextDefault ctx, int type) {
        if (msgs == null || msgs.isEmpty() || ctx == null) {
            return;
        }
        // Server time comes in milliseconds and is cut to seconds, the unit that the login times
        // and msg.getTime() are compared in.
        long now = ctx.getServerTime() / 1000;
        Long login = mLoginTimes.get(ctx.getAccount());
        for (MessageItem msg : msgs) {
            // A message stamped after the server's now gives a negative difference, which is
            // clamped to 0: now 1000 and time 1003 give delay 0.
            long delay = Math.max(0, now - msg.getTime());
            // With no login recorded for the account, every message counts as online.
            boolean sentBeforeLogin = login != null && msg.getTime() < login;
            AppMonitorWrapper.counterCommit("MsgArrive", type == 0 ? "p2p" : "tribe",
                    sentBeforeLogin ? "offline" : "online", delay);
        }
        WxLog.d(TAG, "arrived " + msgs.size() + " type=" + type);
    }
}
