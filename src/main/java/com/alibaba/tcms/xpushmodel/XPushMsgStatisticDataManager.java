/*
 * Keeps per-app-key push arrival statistics, persists them through the content provider and
 * reports them to the monitoring service. init runs once on a single-thread executor: it restores
 * boot and death times from preferences, reloads unreported records, reports any from an earlier
 * day and seeds the in-memory records with this process's alive and connection intervals. After
 * that, native and app arrival events are posted to a dedicated handler thread, checked against
 * the power, network, process-alive and connection intervals, counted, written back and committed
 * as trace-flag counters. Power, network and connection changes add interval edges to every record
 * in the map. Compound work on the map synchronizes on the map itself, and a heartbeat thread
 * stores the current time every minute so the next start knows when this process died.
 */
package com.alibaba.tcms.xpushmodel;

import android.app.Notification;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.tcms.database.DataBaseUtils;
import com.alibaba.tcms.database.TcmsDataContract;
import com.alibaba.tcms.database.TcmsProvider;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.tcms.utils.TcmsTimeUtils;
import com.alibaba.wxlib.log.BaseLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XPushMsgStatisticDataManager {

    private static final String TAG = "XPushMsgStatisticDataMa";

    /**
     * Arrival windows in seconds for the monitor methods (10 s, 60 s, 180 s, 600 s). TIMEOUT_1
     * also decides whether a message counts as in time.
     */
    private final int TIMEOUT_0 = 10;
    private final int TIMEOUT_1 = 60;
    private final int TIMEOUT_3 = 60 * 3;
    private final int TIMEOUT_10 = 60 * 10;
    /**
     * Three hours in milliseconds (10,800,000), compared with server time in millis. lastAlarmTime
     * starts at 0, so the first arrival-rate check after start always commits.
     */
    private final int ALARM_TIME_INTERVAL = 3 * 60 * 60 * 1000;
    private long lastAlarmTime;

    /**
     * One worker thread, so the database load and preference handling in init stay off the
     * caller's thread. This is a different thread from the handler thread that processes arrivals.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    private final String MONITOR_MODULE = "XPush";
    /**
     * Native points are used only by monitorMsgToNative and app points only by monitorMsgToApp.
     * Each suffix matches the window with the same suffix.
     */
    private final String MONITOR_POINT_NATIVE_0 = "NativeArrivalRate0";
    private final String MONITOR_POINT_NATIVE_1 = "NativeArrivalRate";
    private final String MONITOR_POINT_NATIVE_3 = "NativeArrivalRate3";
    private final String MONITOR_POINT_NATIVE_10 = "NativeArrivalRate10";
    private final String MONITOR_POINT_APP_0 = "AppArrivalRate0";
    private final String MONITOR_POINT_APP_1 = "AppArrivalRate";
    private final String MONITOR_POINT_APP_3 = "AppArrivalRate3";
    private final String MONITOR_POINT_APP_10 = "AppArrivalRate10";

    /**
     * Intervals for the current process, built in init from the last recorded death time and this
     * start time. They are appended to each record loaded at start. They stay null when the
     * provider was not initialised, and isMsgSendDuringTcmsDead then treats every message as sent
     * while the process was dead.
     */
    private TcmsAliveStatusOnOff tcmsAliveStatusOnOff;
    private TcmsConnectStatusOnOff tcmsConnectStatusOnOff;
    // app开机时间， 开机时应用还没启动时，与 elapsedRealtime() 是有时差的
    private long tcmsFirstBootTime;
    /**
     * Set from outside and used as the small icon of the debug delay notification.
     */
    public boolean isFirstExceptionOccur = true;

    static public int iconResId;

    /**
     * Key used when no app key is known at init. The global record is kept only in memory. Its
     * interval lists are copied into the first record created for a real app key, so earlier
     * history carries over.
     */
    private static final String GLOBAL_KEY = "global";

    /**
     * Maps app key to its live record. Single calls are safe on a ConcurrentHashMap, but
     * get-then-put sequences and iteration are wrapped in synchronized blocks on this same object.
     */
    private final ConcurrentHashMap<String, XPushMsgStatisticData> xpushMsgStatisticMap = new ConcurrentHashMap<>();
    private HandlerThread handlerThread;
    private Handler handler;


    /**
     * The handler thread is started once, in the singleton constructor. Every posted arrival task
     * runs on it one at a time, in the order it was posted.
     */
    private XPushMsgStatisticDataManager() {
        handlerThread = new HandlerThread("XPushMsgStatistic");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    static class XPushMsgDataManagerHolder {
        /**
         * Created when getInstance first touches the holder class, which also starts the handler
         * thread.
         */
        public static XPushMsgStatisticDataManager Instance = new XPushMsgStatisticDataManager();
    }

    public static XPushMsgStatisticDataManager getInstance() {
        return XPushMsgDataManagerHolder.Instance;
    }


    public void init() {
        // The process-start counter is committed even when the provider is not ready. The early
        // return then leaves both interval fields null.
        AppMonitorWrapper.counterCommit("Tcms", "ProcessStart",1);
        if (!TcmsProvider.tcmsProviderInited) {
            return;
        }

        tcmsAliveStatusOnOff = new TcmsAliveStatusOnOff(0, 0);
        tcmsConnectStatusOnOff = new TcmsConnectStatusOnOff(0, 0);

        // Captured on the calling thread before the task is queued, so it marks this process's
        // start in server seconds and not the moment the executor gets to it.
        final long fakePowerOnTime = TcmsTimeUtils.getServerTimeInSec();

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = IMPrefsTools.getPreferences(SysUtil.sApp, "XPushStatistics");
                // Every key reads as -1 when it has never been written. The power keys are reset
                // to 0 at the end of each init, so values of 0 or less mean nothing is pending.
                long powerOffTime = sharedPreferences.getLong("PowerOffTime", -1);
                long powerOnTime = sharedPreferences.getLong("PowerOnTime", -1);
                tcmsFirstBootTime = sharedPreferences.getLong("TcmsFirstBootTime", -1);
                long tcmsLatestRunTime = sharedPreferences.getLong("TcmsElapsedRealtime", -1);
                long tcmsDeadTime = sharedPreferences.getLong("TcmsDeadTime", -1);

                // 首次启动时
                if (tcmsFirstBootTime < 0) {
                    tcmsFirstBootTime = fakePowerOnTime;
                    tcmsLatestRunTime = SystemClock.elapsedRealtime();
                } else {//非首次启动时
                    // elapsedRealtime counts from device boot. A stored value larger than the
                    // current one means the device restarted since it was saved, so the earlier
                    // boot time no longer applies.
                    if (tcmsLatestRunTime > SystemClock.elapsedRealtime()) {//app重启时
                        tcmsFirstBootTime = fakePowerOnTime;
                    }
                    tcmsLatestRunTime = SystemClock.elapsedRealtime();
                }

                //开机记录未更新
                if (powerOffTime > 0 && powerOnTime <= 0) {
                    // A pending power-off with no matching power-on gets the boot time as its
                    // power-on time.
                    powerOnTime = tcmsFirstBootTime;
                }
                // The second test compares device boot time (now minus time since boot) with the
                // stored boot time. For example, with now = 1,000,000 s, elapsedRealtime = 300,000
                // ms and a stored 999,600, device boot is about 999,700, which is later than the
                // stored time, so the stored value is replaced by 1,000,000.
                if (powerOnTime > tcmsFirstBootTime
                        || fakePowerOnTime  - SystemClock.elapsedRealtime() / 1000 > tcmsFirstBootTime) {
                    tcmsFirstBootTime = fakePowerOnTime;
                }

                // With no heartbeat ever written, the previous death time falls back to the start
                // of today in server time.
                if (tcmsDeadTime == -1) {
                    tcmsDeadTime = TimeUtils.getGivenDay0ClockInSec(TcmsTimeUtils.getServerTimeInMillis());
                }
                // Both the alive and the connection interval for this process start at the last
                // heartbeat and end at this start time.
                tcmsAliveStatusOnOff.setTcmsAliveStatusOffTime(tcmsDeadTime);
                tcmsAliveStatusOnOff.setTcmsAliveStatusOnTime(fakePowerOnTime);
                tcmsConnectStatusOnOff.setTcmsStatusOffTime(tcmsDeadTime);
                tcmsConnectStatusOnOff.setTcmsStatusOnTime(fakePowerOnTime);

                Log.d(TAG, "powerOffTime:" + powerOffTime
                        + ", powerOnTime:" + powerOnTime
                        + ",tcmsFirstBootTime:" + tcmsFirstBootTime);
                Log.d(TAG, "tcmsLastDeadTime:" + tcmsDeadTime
                        + ", tcmsAliveTime:" + tcmsAliveStatusOnOff.getTcmsAliveStatusOnTime());

                String[] columns = {
                        "recordId",
                        "appKey",
                        "xpushVersion",
                        "powerOnOffDuration",
                        "networkOnOffDuration",
                        "tcmsAliveOnOff",
                        "tcmsConnectOnOff",
                        "max(latestTime) as latestTime",
                        "msgTotalCount",
                        "msgToAppCount",
                        "msgTotalCountIncPowerOnOff",
                        "msgToAppCountIncPowerOnOff",
                        "msgToNativeCountNetOff",
                        "msgToAppCountNetOff",
                        "msgInTimeCount",
                        "msgInTimeCountNetOff",
                        "monitorHasSend",
                        "msgIds"
                };

                String selection = "monitorHasSend=? group by (appKey)";
                String[] selectionArgs = {
                        String.valueOf(0)
                };

                String sortOrder = "latestTime desc";
                Cursor cursor = null;
                try {

                    cursor = DataBaseUtils.query(SysUtil.sApp, TcmsDataContract.XPushMsgData.CONTENT_URI, columns, selection, selectionArgs, sortOrder);

                    if (cursor != null && cursor.moveToFirst()) {
                        // The map lock is held for the whole load, so arrival tasks on the handler
                        // thread that need the map wait until every stored record is in place.
                        synchronized (xpushMsgStatisticMap) {
                        do {
                            XPushMsgStatisticData data = new XPushMsgStatisticData(cursor);
                            xpushMsgStatisticMap.put(data.getAppKey(), data);
                            // Only reports the record when its latest message is from before today
                            // and it has not been sent yet. Otherwise nothing is written.
                            sendStatisticsToServer(data);

                            final String appkey = data.getAppKey();
                            // A record from an earlier day has just been reported above. It is
                            // replaced by an empty record for today, which is put in the map
                            // here and inserted into the database.
                            if (!data.isInCurDay()) {
                                data = new XPushMsgStatisticData();
                                data.setAppKey(appkey);
                                xpushMsgStatisticMap.put(appkey, data);
                                saveMsgDataToDB(data);
                            }

                            // The intervals go onto whichever record ends up in the map, so a
                            // replacement record for today also carries this process's intervals.
                            data.getTcmsAliveDurationList().addItem(tcmsAliveStatusOnOff);
                            data.getTcmsConnectDurationList().addItem(tcmsConnectStatusOnOff);
                        } while (cursor.moveToNext());
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // No unreported rows were found. A single record is created, and it is stored in
                // the database only when the app has a real key.
                if (xpushMsgStatisticMap.size() == 0) {
                    XPushMsgStatisticData data = new XPushMsgStatisticData();
                    if (!TextUtils.isEmpty(SysUtil.getAppkey())) {
                        data.setAppKey(SysUtil.getAppkey());
                    } else {
                        data.setAppKey(GLOBAL_KEY);
                    }
                    data.getTcmsAliveDurationList().addItem(tcmsAliveStatusOnOff);
                    data.getTcmsConnectDurationList().addItem(tcmsConnectStatusOnOff);
                    if (!data.getAppKey().equals(GLOBAL_KEY)) {
                        saveMsgDataToDB(data);
                    }
                    xpushMsgStatisticMap.put(data.getAppKey(), data);
                }

                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Replayed only after the map is filled, because updatePowerOnOffTime writes into
                // every record in the map. Off is applied before on.
                if (powerOffTime > 0) {
                    updatePowerOnOffTime(powerOffTime, false);
                }
                if (powerOnTime > 0) {
                    updatePowerOnOffTime(powerOnTime, true);
                }

                // Zeroing the pending power times stops the next start from replaying the same
                // edges again.
                edit.putLong("PowerOffTime", 0);
                edit.putLong("PowerOnTime", 0);
                edit.putLong("TcmsFirstBootTime", tcmsFirstBootTime);
                edit.putLong("TcmsElapsedRealtime", tcmsLatestRunTime);
                edit.apply();

                // The heartbeat starts only after the death time read above has been used, so this
                // run cannot overwrite it first.
                updateTcmsDeadTime();
            }
        });
    }

    private void sendStatisticsToServer(XPushMsgStatisticData data) {
        if (data == null) {
            return;
        }
        // Example: a record whose latest message came yesterday at 23:50 with monitorHasSend 0 is
        // reported now. A record from today, or one already marked as sent, is skipped.
        long curDay0ClockInSec = TimeUtils.getCurDay0ClockInSec();
        // 曾经收到过消息，最后一条消息是在今天之前收到的， 数据库的最后一条消息记录并未统计到监控平台
        if (data.getLatestTime() < curDay0ClockInSec
                && data.getMonitorDataHasSend() == 0) {

            data.setMonitorDataHasSend(1);
            ContentValues contentValues = data.getContentValues();
            contentValues.put("monitorHasSend", 1);
            // The row is matched by app key and latest time, not by recordId.
            String selection = "appKey=? and latestTime=?";
            String[] selectionArgs = {
                            data.getAppKey(),
                            String.valueOf(data.getLatestTime())
                    };
            DataBaseUtils.update(
                    SysUtil.sApp,
                    TcmsDataContract.XPushMsgData.CONTENT_URI,
                    contentValues,
                    selection,
                    selectionArgs
            );
            // Both values are whole minutes covering the previous day, computed from the record's
            // interval lists.
            int tcmsAliveTime = countTcmsAliveTime(data);
            int tcmsConnectTime = countTcmsConnectTime(data);
            AppMonitorWrapper.counterCommit("XPush", "TcmsAliveTime", tcmsAliveTime);
            AppMonitorWrapper.counterCommit("Tcms", "TcmsConnectTime", tcmsConnectTime);

            PushLog.d(TAG, "NowTime:" + TcmsTimeUtils.getServerTimeInMillis()
                    + ", TcmsAliveTime:" + tcmsAliveTime
                    + ", TcmsConnectTime:" + tcmsConnectTime);
        }
    }

    /**
     * 计算前一天tcms存活时间（分钟）
     * @param data
     * @return
     */
    private int countTcmsAliveTime(XPushMsgStatisticData data) {
        // Counts seconds alive inside yesterday's window [midnight - 86400, midnight) and returns
        // them in minutes. A record with no list counts as the full 1440.
        int aliveTime = 0;

        TcmsAliveDurationList aliveDurationList = data.getTcmsAliveDurationList();

        if (aliveDurationList == null) {
            return 1440;
        }

        // 排序
        List<TcmsAliveStatusOnOff> tcmsOnOffDurationList = new ArrayList<TcmsAliveStatusOnOff>(aliveDurationList.getPowerOnOffList());
        Collections.sort(tcmsOnOffDurationList);

        long curDay0ClockInSec = TimeUtils.getGivenDay0ClockInSec(TcmsTimeUtils.getServerTimeInMillis());

        TcmsAliveStatusOnOff preStatus = null;
        TcmsAliveStatusOnOff afterStatus = null;

        // Single interval: an on time inside the window adds from that time up to the day-end
        // value. An on time before the window adds 86400 and one at or after midnight adds 0. An
        // off time inside the window adds the time from window start to that off time. Example: a
        // process that died at window start + 3600 and restarted today gives 0 + 3600 s, which is
        // 60 minutes.
        if (aliveDurationList.getPowerOnOffList().size() == 1) {
            afterStatus = aliveDurationList.getPowerOnOffList().get(0);

            long startTime , endTime;

            startTime = curDay0ClockInSec - 86400L;
            endTime = curDay0ClockInSec;

            if ((afterStatus.getTcmsAliveStatusOnTime() >= startTime) && (afterStatus.getTcmsAliveStatusOnTime() < endTime)) {
                aliveTime += TimeUtils.getGivenDay24ClockInSec(afterStatus.getTcmsAliveStatusOnTime() * 1000)
                        - afterStatus.getTcmsAliveStatusOnTime();
            } else if (afterStatus.getTcmsAliveStatusOnTime() >= endTime) {
                aliveTime += 0;
            } else if (afterStatus.getTcmsAliveStatusOnTime() < startTime) {
                aliveTime += 86400;
            }

            if ((afterStatus.getTcmsAliveStatusOffTime() >= startTime) && (afterStatus.getTcmsAliveStatusOffTime() < endTime)) {
                aliveTime += afterStatus.getTcmsAliveStatusOffTime() - startTime;
            }

            // Integer division drops partial minutes, so 3599 s becomes 59.
            return aliveTime / 60;
        }

        // Each interval is paired with the one before it, so index 0 only serves as the previous
        // entry. A pair counts when the later interval's off time lies within the window. It adds
        // from the earlier on time, clamped to window start, up to that off time. Example: earlier
        // on at start + 1000 and later off at start + 4600 adds 3600 s.
        for (int i = 0; i < aliveDurationList.getPowerOnOffList().size(); i++) {
            if (i > 0) {
                preStatus = aliveDurationList.getPowerOnOffList().get(i - 1);
            }
            afterStatus = aliveDurationList.getPowerOnOffList().get(i);

            if (preStatus == null) {
                continue;
            }

            if (afterStatus.getTcmsAliveStatusOffTime() < (curDay0ClockInSec - 86400L)
                    || afterStatus.getTcmsAliveStatusOffTime() > curDay0ClockInSec) {
                continue;
            }

            if (preStatus.getTcmsAliveStatusOnTime() < (curDay0ClockInSec - 86400L)) {
                aliveTime += afterStatus.getTcmsAliveStatusOffTime() - (curDay0ClockInSec - 86400L);
            } else {
                aliveTime += afterStatus.getTcmsAliveStatusOffTime() - preStatus.getTcmsAliveStatusOnTime();
            }
        }

        // The last interval's on time within the window adds the remaining part of that day, as in
        // the single-interval case.
        if (afterStatus != null
                && (afterStatus.getTcmsAliveStatusOnTime() >= curDay0ClockInSec - 86400L)
                && (afterStatus.getTcmsAliveStatusOnTime() < curDay0ClockInSec)) {
            aliveTime += TimeUtils.getGivenDay24ClockInSec(afterStatus.getTcmsAliveStatusOnTime() * 1000)
                    - afterStatus.getTcmsAliveStatusOnTime();
        }



        return aliveTime / 60;
    }

    /**
     * Same rules as countTcmsAliveTime, applied to the connection on/off intervals. It also
     * returns minutes of the previous day and 1440 when the list is null.
     */
    private int countTcmsConnectTime(XPushMsgStatisticData data) {
        int connectTime = 0;

        TcmsConnectDurationList connectDurationList = data.getTcmsConnectDurationList();

        if (connectDurationList == null) {
            return 1440;
        }

        // 排序
        List<TcmsConnectStatusOnOff> networkOnOffList = new ArrayList<TcmsConnectStatusOnOff>(connectDurationList.getNetworkOnOffList());
        Collections.sort(networkOnOffList);

        long curDay0ClockInSec = TimeUtils.getGivenDay0ClockInSec(TcmsTimeUtils.getServerTimeInMillis());

        TcmsConnectStatusOnOff preStatus = null;
        TcmsConnectStatusOnOff afterStatus = null;

        if (connectDurationList.getNetworkOnOffList().size() == 1) {
            afterStatus = connectDurationList.getNetworkOnOffList().get(0);

            long startTime , endTime;

            startTime = curDay0ClockInSec - 86400L;
            endTime = curDay0ClockInSec;

            if ((afterStatus.getTcmsStatusOnTime() >= startTime) && (afterStatus.getTcmsStatusOnTime() < endTime)) {
                connectTime += TimeUtils.getGivenDay24ClockInSec(afterStatus.getTcmsStatusOnTime() * 1000)
                        - afterStatus.getTcmsStatusOnTime();
            } else if (afterStatus.getTcmsStatusOnTime() >= endTime) {
                connectTime += 0;
            } else if (afterStatus.getTcmsStatusOnTime() < startTime) {
                connectTime += 86400;
            }

            if ((afterStatus.getTcmsStatusOffTime() >= startTime) && (afterStatus.getTcmsStatusOffTime() < endTime)) {
                connectTime += afterStatus.getTcmsStatusOffTime() - startTime;
            }

            return connectTime / 60;
        }

        for (int i = 0; i < connectDurationList.getNetworkOnOffList().size(); i++) {
            if (i > 0) {
                preStatus = connectDurationList.getNetworkOnOffList().get(i - 1);
            }
            afterStatus = connectDurationList.getNetworkOnOffList().get(i);

            if (preStatus == null) {
                continue;
            }

            if (afterStatus.getTcmsStatusOffTime() < (curDay0ClockInSec - 86400L)
                    || afterStatus.getTcmsStatusOffTime() > curDay0ClockInSec) {
                continue;
            }


            if (preStatus.getTcmsStatusOnTime() < (curDay0ClockInSec - 86400L)) {
                connectTime += afterStatus.getTcmsStatusOffTime() - (curDay0ClockInSec - 86400L);
            } else {
                connectTime += afterStatus.getTcmsStatusOffTime() - preStatus.getTcmsStatusOnTime();
            }
        }

        if (afterStatus != null
                && (afterStatus.getTcmsStatusOnTime() >= curDay0ClockInSec - 86400L)
                && (afterStatus.getTcmsStatusOnTime() < curDay0ClockInSec)) {
            connectTime += TimeUtils.getGivenDay24ClockInSec(afterStatus.getTcmsStatusOnTime() * 1000)
                    - afterStatus.getTcmsStatusOnTime();
        }



        return connectTime / 60;
    }

    /***
     * 消息到达native层时，更新统计数据并上报监控
     *
     * @param appKey
     * @param msgId
     */
    public void updateMsgData(final String appKey, final long msgId) {
        // Does nothing until the provider is initialised. Otherwise all counting happens on the
        // handler thread, so the caller never touches the database.
        if (!TcmsProvider.tcmsProviderInited) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (xpushMsgStatisticMap) {
                    XPushMsgStatisticData data = xpushMsgStatisticMap.get(appKey);
                    // First message for this key: the record inherits the global history and is
                    // inserted at once, so it has a recordId for later updateMsgDataToDB calls.
                    if (data == null) {
                        data = new XPushMsgStatisticData();
                        data.setAppKey(appKey);
                        XPushMsgStatisticData globalData = xpushMsgStatisticMap.get(GLOBAL_KEY);
                        if (globalData != null) {
                            // 复制global的历史开关机，网络状况变更记录到新的appkey中去
                            data.getTcmsConnectDurationList().getNetworkOnOffList().addAll(
                                    globalData.getTcmsConnectDurationList().getNetworkOnOffList());
                            data.getTcmsAliveDurationList().getPowerOnOffList().addAll(
                                    globalData.getTcmsAliveDurationList().getPowerOnOffList());
                            data.getPowerOnOffDurationList().getPowerOnOffList().addAll(
                                    globalData.getPowerOnOffDurationList().getPowerOnOffList());
                            data.getNetworkOnOffDurationList().getNetworkOnOffList().addAll(
                                    globalData.getNetworkOnOffDurationList().getNetworkOnOffList());
                        }
                        xpushMsgStatisticMap.put(appKey, data);
                        saveMsgDataToDB(data);
                    }

                    // Send time comes from the message id and arrival time from server time, both
                    // in seconds. Their difference is the delay that the monitor windows test.
                    long msgTimeInSec = TimeUtils.getMsgTimeFromMsgId(msgId);
                    long nowTimeInSec = TcmsTimeUtils.getServerTimeInSec();

                    // 因为到达onMsg的时间不固定，跨天的可能很小，但还是需要考虑下
                    // 跨天了
                    if (!data.isInCurDay()) {
                        sendStatisticsToServer(data);

                        synchronized (xpushMsgStatisticMap) {
                            data = new XPushMsgStatisticData();
                            data.setAppKey(appKey);
                            initNewData(data);
                            xpushMsgStatisticMap.put(appKey, data);
                            saveMsgDataToDB(data);
                        }
                    }

                    // Messages sent outside a power-on interval or before this boot are added only
                    // to the total that includes power on/off, and monitored with every flag
                    // cleared.
                    if (isMsgSendAfterPowerOff(msgTimeInSec, data) || isMsgSendBeforePowerOn(msgTimeInSec)) {
                        // 关机时间收到消息，或者消息发送时间在开机之前
                        data.setMsgTotalCountIncPowerOnOff(data.getMsgTotalCountIncPowerOnOff() + 1);
                        updateMsgDataToDB(data);
                        monitorMsgToNative(data, false, false, false, 0, nowTimeInSec, msgTimeInSec);
                    } else {
                        // 更新到当前xpush版本
                        if (!data.getXpushVersion().equals("20190424")) {
                            data.setXpushVersion("20190424");
                        }

                        // Network was off at send time: the message goes to the net-off counters
                        // and does not advance latestTime.
                        if (!isValid(msgTimeInSec, data)) {
                            // 网络异常收到消息
                            data.setMsgToNativeCountNetOff(data.getMsgToNativeCountNetOff() + 1);
                            data.setMsgTotalCountIncPowerOnOff(data.getMsgTotalCountIncPowerOnOff() + 1);
                            updateMsgDataToDB(data);
                            monitorMsgToNative(data, true, false, false, 0, nowTimeInSec, msgTimeInSec);
                        } else {//网络正常收到消息

                            // The process was not alive at send time, so a delay may come from the
                            // push being held and is flagged as not on.
                            if (isMsgSendDuringTcmsDead(msgTimeInSec, data)) {
                                /***
                                 * 1、发送消息时，消息在tcms关机的范围内，可能会消息延迟上报
                                 */
                                monitorMsgToNative(data, true, true, false, 0, nowTimeInSec, msgTimeInSec);
                            } else {
                                // Connection up at send time sets inSendAliveFlag to 1, which
                                // becomes bit 3 of the trace flag.
                                if (isTcmsConnetionValid(msgTimeInSec, data)) {
                                    /*
                                     * 2、发送消息时，tcms开机，网络开机，长连接在线，长连接准确上报；数据统计也是准确的；
                                     */
                                    monitorMsgToNative(data, true, true, true, 1, nowTimeInSec, msgTimeInSec);
                                } else {
                                    /*
                                     * 3、发送消息时，tcms开机，网络开机，长连接不在线，数据统计准确的；
                                     */
                                    monitorMsgToNative(data, true, true, true, 0, nowTimeInSec, msgTimeInSec);
                                }
                            }

                            // latestTime moves only for messages sent while the network was on.
                            // sendStatisticsToServer compares it with today's midnight.
                            data.setLatestTime(nowTimeInSec);
                            data.setMsgTotalCount(data.getMsgTotalCount() + 1);
                            data.setMsgTotalCountIncPowerOnOff(data.getMsgTotalCountIncPowerOnOff() + 1);
                            updateMsgDataToDB(data);
                        }
                    }
                }
            }
        });
    }

    public void updateMsgToAppData(final String appKey, final long msgId) {
        // App-layer counterpart of updateMsgData. It also counts messages that arrive within
        // TIMEOUT_1 of being sent.
        if (!TcmsProvider.tcmsProviderInited) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (xpushMsgStatisticMap) {
                    XPushMsgStatisticData data = xpushMsgStatisticMap.get(appKey);
                    // The app layer saw the message before the native layer recorded it for this
                    // key, so the record is created here in the same way.
                    if (data == null) {
                        PushLog.e(TAG, "native层没收到消息或者比java层慢???");
                        data = new XPushMsgStatisticData();
                        data.setAppKey(appKey);
                        XPushMsgStatisticData globalData = xpushMsgStatisticMap.get(GLOBAL_KEY);
                        if (globalData != null) {
                            // 复制global的历史开关机，网络状况变更记录到新的appkey中去
                            data.getTcmsConnectDurationList().getNetworkOnOffList().addAll(
                                    globalData.getTcmsConnectDurationList().getNetworkOnOffList());
                            data.getTcmsAliveDurationList().getPowerOnOffList().addAll(
                                    globalData.getTcmsAliveDurationList().getPowerOnOffList());
                            data.getPowerOnOffDurationList().getPowerOnOffList().addAll(
                                    globalData.getPowerOnOffDurationList().getPowerOnOffList());
                            data.getNetworkOnOffDurationList().getNetworkOnOffList().addAll(
                                    globalData.getNetworkOnOffDurationList().getNetworkOnOffList());
                        }
                        xpushMsgStatisticMap.put(appKey, data);
                        saveMsgDataToDB(data);
                    }
                    long msgTimeInSec = TimeUtils.getMsgTimeFromMsgId(msgId);

                    // 因为到达onMsg的时间不固定，跨天的可能很小，但还是需要考虑下
                    // 跨天了
                    if (!data.isInCurDay()) {
                        sendStatisticsToServer(data);
                        synchronized (xpushMsgStatisticMap) {
                            data = new XPushMsgStatisticData();
                            data.setAppKey(appKey);
                            initNewData(data);
                            xpushMsgStatisticMap.put(appKey, data);
                            saveMsgDataToDB(data);
                        }
                    }

                    // 更新到当前xpush版本
                    if (!data.getXpushVersion().equals("20190424")) {
                        data.setXpushVersion("20190424");
                    }

                    long nowTimeInSec = TcmsTimeUtils.getServerTimeInSec();

                    if (isMsgSendAfterPowerOff(msgTimeInSec, data) || isMsgSendBeforePowerOn(msgTimeInSec)) {
                        // 关机时间收到消息，或者消息发送时间在开机之前
                        data.setMsgToAppCountIncPowerOnOff(data.getMsgToAppCountIncPowerOnOff() + 1);
                        updateMsgDataToDB(data);
                        monitorMsgToApp(data, false, false, false, 0, nowTimeInSec, msgTimeInSec);
                    } else {
                        if (!isValid(msgTimeInSec, data)) {
                            // 网络异常收到消息
                            data.setMsgToAppCountNetOff(data.getMsgToAppCountNetOff() + 1);
                            data.setMsgToAppCountIncPowerOnOff(data.getMsgToAppCountIncPowerOnOff() + 1);
                            // In time means at most 60 s after sending. Sent at 1000 and arriving
                            // at 1055 counts, arriving at 1061 does not.
                            if (nowTimeInSec <= msgTimeInSec + TIMEOUT_1) {
                                data.setMsgInTimeCountNetOff(data.getMsgInTimeCountNetOff() + 1);
                            }
                            monitorMsgToApp(data, true, false, false, 0, nowTimeInSec, msgTimeInSec);
                            updateMsgDataToDB(data);
                        } else {//网络正常收到消息

                            data.setMsgToAppCount(data.getMsgToAppCount() + 1);
                            data.setMsgToAppCountIncPowerOnOff(data.getMsgToAppCountIncPowerOnOff() + 1);
                            data.setLatestTime(nowTimeInSec);
                            if (nowTimeInSec <= msgTimeInSec + TIMEOUT_1) {
                                data.setMsgInTimeCount(data.getMsgInTimeCount() + 1);
                            }

                            if (isMsgSendDuringTcmsDead(msgTimeInSec, data)) {
                                /***
                                 * 1、发送消息时，消息在tcms关机的范围内，可能会消息延迟上报
                                 */
                                monitorMsgToApp(data, true, true, false, 0, nowTimeInSec, msgTimeInSec);
                            } else {
                                if (isTcmsConnetionValid(msgTimeInSec, data)) {
                                    /*
                                     * 2、发送消息时，tcms开机，网络开机，长连接在线，长连接准确上报；数据统计也是准确的；
                                     */
                                    monitorMsgToApp(data, true, true, true, 1, nowTimeInSec, msgTimeInSec);

                                    // Debug builds only: a delay over 10 s while connected posts a
                                    // local notification.
                                    if (SysUtil.isDebug()) {
                                        if (nowTimeInSec > msgTimeInSec + 10) {
                                            showAlertNotification((int)(nowTimeInSec - msgTimeInSec));
                                        }
                                    }

                                    // More than 180 s late while connected at send time raises a
                                    // failure alarm carrying the message id.
                                    if (nowTimeInSec > msgTimeInSec + TIMEOUT_3) {
                                        //上报到消息到达异常
                                        PushLog.e(TAG, "进程在连接在消息超时，msgId:" + msgId + ", msgTime:" + msgTimeInSec);
                                        AppMonitorWrapper.alarmCommitFail("XPush", "MsgArriveException", "-1", String.valueOf(msgId));
                                    }

                                } else {
                                    /*
                                     * 3、发送消息时，网络开机，长连接不在线，数据统计准确的；
                                     */
                                    monitorMsgToApp(data, true, true, true, 0, nowTimeInSec, msgTimeInSec);

                                }
                            }
                            updateMsgDataToDB(data);
                            // Runs only on the network-on path, after the counters above are
                            // saved.
                            alarmMsgArrivePercent(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * The fresh alive and connection lists each start with one interval built from today's
     * midnight and midnight + 1. This replaces the history copied from the earlier day's record.
     */
    private void initNewData(XPushMsgStatisticData data) {
        if (data != null) {
            List<TcmsAliveStatusOnOff> tmpList = new ArrayList<>();
            long curDay0ClockInSec = TimeUtils.getCurDay0ClockInSec();
            tmpList.add(new TcmsAliveStatusOnOff(curDay0ClockInSec + 1, curDay0ClockInSec));
            data.setTcmsAliveDurationList(new TcmsAliveDurationList(tmpList));
            List<TcmsConnectStatusOnOff> tmpList2 = new ArrayList<>();
            tmpList2.add(new TcmsConnectStatusOnOff(curDay0ClockInSec + 1, curDay0ClockInSec));
            data.setTcmsConnectDurationList(new TcmsConnectDurationList(tmpList2));
        }
    }

    private void alarmMsgArrivePercent(XPushMsgStatisticData data) {
        long nowTimeInMillis = TcmsTimeUtils.getServerTimeInMillis();
        // Commits at most once per three hours. lastAlarmTime is only in memory, so a new process
        // commits again on its first qualifying message.
        if (nowTimeInMillis - lastAlarmTime > ALARM_TIME_INTERVAL) {
            float percent = 1;
            if (data.getMsgTotalCount() + data.getMsgToNativeCountNetOff() != 0) {
                // Example: in-time counts 90 + 5 over totals 95 + 5 give 0.95, which is committed
                // as 95% success. 94 of 100 gives 94% and a failure. An empty denominator keeps 1,
                // which reports 100%.
                percent = (float) (data.getMsgInTimeCount() + data.getMsgInTimeCountNetOff())/ (data.getMsgTotalCount() + data.getMsgToNativeCountNetOff());
            }
            int alarmPercent = (int) (percent * 100);
            if (percent > 1 || percent < 0.95F) {
                AppMonitorWrapper.alarmCommitFail("XPush", "MsgArrivePercent",  alarmPercent + "%", "", "到达率有问题");
            } else {
                AppMonitorWrapper.alarmCommitSuccess("XPush", "MsgArrivePercent", alarmPercent + "%");
            }

            lastAlarmTime = nowTimeInMillis;
        }
    }


    private boolean isValid(long currentTimeSec, XPushMsgStatisticData data) {
        // True when the record's network intervals cover the given second.
        return data.getNetworkOnOffDurationList().isValid(currentTimeSec);
    }


    private boolean isTcmsConnetionValid(long currentTimeSec, XPushMsgStatisticData data) {
        return data.getTcmsConnectDurationList().isValid(currentTimeSec);
    }


    /**
     * TCMS启动后才开始统计
     * @param sendTimeInSec
     * @return
     */
    private boolean isMsgSendBeforePowerOn(long sendTimeInSec) {
        // Until init's task has set the boot time the field is 0, so no message counts as sent
        // before power-on.
        return sendTimeInSec < tcmsFirstBootTime;
    }

    /***
     * 消息发送时，
     * 1. 是否在tcms存活时间内，可能停机或者长时间阻塞，无法及时判定异常
     */
    private boolean isMsgSendDuringTcmsDead(long sendTimeInSec, XPushMsgStatisticData data) {
        // Dead also covers init not having run and any send time earlier than this process's
        // start.
        if (tcmsAliveStatusOnOff == null
                || !data.getTcmsAliveDurationList().isValid(sendTimeInSec)
                || sendTimeInSec < tcmsAliveStatusOnOff.getTcmsAliveStatusOnTime()) {
            return true;
        }

        return false;
    }

    /**
     * 关机时间内，应用可能有消息到达
     * @param sendTimeInSec
     * @return
     */
    private boolean isMsgSendAfterPowerOff(long sendTimeInSec, XPushMsgStatisticData data) {
        // Inverted, so a message whose send time lies in no power-on interval counts as sent after
        // power-off.
        return !data.getPowerOnOffDurationList().isValid(sendTimeInSec);
    }

    /**
     * 记录开机或关机时间
     *
     * @param timeInSec
     * @param isPowerOn
     */
    private void updatePowerOnOffTime(long timeInSec, boolean isPowerOn) {
        // Writes the edge into the interval that getAppropriateDuration picks in every record,
        // then persists each record. Called from init while it runs on the executor thread.
        if (!TcmsProvider.tcmsProviderInited) {
            return;
        }

        synchronized (xpushMsgStatisticMap) {
            for (Map.Entry<String, XPushMsgStatisticData> entry : xpushMsgStatisticMap.entrySet()) {
                XPushMsgStatisticData data = entry.getValue();
                PowerOnOff powerOnOff = data.getPowerOnOffDurationList().getAppropriateDuration(timeInSec, isPowerOn);
                if (isPowerOn) {
                    powerOnOff.setPowerOnTime(timeInSec);
                } else {
                    powerOnOff.setPowerOffTime(timeInSec);
                }
                updateMsgDataToDB(data);
            }
        }
    }

    /**
     * Public hook for network changes. It updates every record in the map under its lock and
     * writes each one to the database.
     */
    public void updateNetworkOnOffTime(long timeInSec, boolean isOn) {
        if (!TcmsProvider.tcmsProviderInited) {
            return;
        }

        synchronized (xpushMsgStatisticMap) {
            for (Map.Entry<String, XPushMsgStatisticData> entry : xpushMsgStatisticMap.entrySet()) {
                XPushMsgStatisticData data = entry.getValue();
                NetworkOnOff networkOnOff = data.getNetworkOnOffDurationList().getAppropriateDuration(timeInSec, isOn);
                if (isOn) {
                    networkOnOff.setNetworkOnTime(timeInSec);
                } else {
                    networkOnOff.setNetworkOffTime(timeInSec);
                }
                updateMsgDataToDB(data);
            }
        }
    }


    /**
     * Hook for long-connection changes, applied to every record in the map.
     */
    public void updateTcmsStatusChanged(long timeInSec, boolean isOn) {
        if (!TcmsProvider.tcmsProviderInited) {
            return;
        }

        synchronized (xpushMsgStatisticMap) {
            for (Map.Entry<String, XPushMsgStatisticData> entry : xpushMsgStatisticMap.entrySet()) {
                XPushMsgStatisticData data = entry.getValue();
                TcmsConnectStatusOnOff tcmsOnOff = data.getTcmsConnectDurationList().getAppropriateDuration(timeInSec, isOn);
                if (isOn) {
                    tcmsOnOff.setTcmsStatusOnTime(timeInSec);
                } else {
                    // Only the first disconnect is kept for an interval. Later off events leave an
                    // off time that is already set unchanged.
                    if (tcmsOnOff.getTcmsStatusOffTime() == 0) {
                        tcmsOnOff.setTcmsStatusOffTime(timeInSec);
                    }
                }
                updateMsgDataToDB(data);
            }
        }
    }

    public void updateTcmsDeadTime() {

        // Gets its own thread because the task reschedules itself forever.
        HandlerThread handlerThread = new HandlerThread("TcmsAliveCheck");
        handlerThread.start();

        final Handler handler = new Handler(handlerThread.getLooper());
        final SharedPreferences.Editor edit = IMPrefsTools.getPreferences(SysUtil.sApp, "XPushStatistics").edit();

        // 每分钟记录一次当前时间，进程死亡后可作为tcms死亡时间
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The preference editor is created once and reused by every run. The stored value
                // is at most about a minute older than the moment the process died, and the next
                // init uses it as the death time.
                edit.putLong("TcmsDeadTime", TcmsTimeUtils.getServerTimeInSec()).apply();

                handler.postDelayed(this, 60000);
            }
        });

    }

    /**
     * 监控
     * @param sendFlag
     * @param nowTime
     * @param sendTime
     */
    private void monitorMsgToApp(XPushMsgStatisticData data, boolean sendFlag
            , boolean inAliveFlag, boolean onFlag, int inSendAliveFlag, long nowTime, long sendTime) {
        // Bits: 1 inAlive (2), 2 sendFlag (4), 3 connected (8), 4 onFlag (16), and bit 0 when the
        // delay is within the current window. Bit 0 is never cleared and the windows grow, so once
        // it is set it stays set. Example: every flag on and a 30 s delay commits 30 for the 10 s
        // point and 31 for the 60 s, 3 min and 10 min points.
        int traceFlag = 0;
        // bit1: inAliveFlag, bit2: sendFlag, bit3: inSendAliveFlag == 1, bit4: onFlag
        // bit0: 消息在对应超时时间内到达

        // traceFlag置位操作
        if (inAliveFlag) {
            traceFlag |= 0x1 << 1;
        }

        if (sendFlag) {
            traceFlag |= 0x1 << 2;
        }

        if (inSendAliveFlag == 1) {
            traceFlag |= 0x1 << 3;
        }

        if (onFlag) {
            traceFlag |= 0x1 << 4;
        }

        // 10s内到达
        if (nowTime <= sendTime + TIMEOUT_0) {
            traceFlag |= 0x1;
        }

        AppMonitorWrapper.counterCommit(MONITOR_MODULE, MONITOR_POINT_APP_0, String.valueOf(traceFlag),1.0);

        if (nowTime <= sendTime + TIMEOUT_1) {
            traceFlag |= 0x1;
        }

        AppMonitorWrapper.counterCommit(MONITOR_MODULE, MONITOR_POINT_APP_1, String.valueOf(traceFlag),1.0);

        if (nowTime <= sendTime + TIMEOUT_3) {
            traceFlag |= 0x1;
        }

        AppMonitorWrapper.counterCommit(MONITOR_MODULE, MONITOR_POINT_APP_3, String.valueOf(traceFlag),1.0);

        if (nowTime <= sendTime + TIMEOUT_10) {
            traceFlag |= 0x1;
        }

        AppMonitorWrapper.counterCommit(MONITOR_MODULE, MONITOR_POINT_APP_10, String.valueOf(traceFlag),1.0);
    }

    /**
     * 监控
     * @param sendFlag
     * @param nowTime
     * @param sendTime
     */
    private void monitorMsgToNative(XPushMsgStatisticData data, boolean sendFlag, boolean inAliveFlag
            , boolean onFlag, int inSendAliveFlag, long nowTime, long sendTime) {
        // Same bit layout and windows as monitorMsgToApp, sent to the native monitor points.
        int traceFlag = 0;
        // bit1: inAliveFlag, bit2: sendFlag, bit3: inSendAliveFlag == 1, bit4: onFlag
        // bit0: 消息在对应超时时间内到达

        // traceFlag置位操作
        if (inAliveFlag) {
            traceFlag |= 0x1 << 1;
        }

        if (sendFlag) {
            traceFlag |= 0x1 << 2;
        }

        if (inSendAliveFlag == 1) {
            traceFlag |= 0x1 << 3;
        }

        if (onFlag) {
            traceFlag |= 0x1 << 4;
        }

        // 10s内到达
        if (nowTime <= sendTime + TIMEOUT_0) {
            traceFlag |= 0x1;
        }

        AppMonitorWrapper.counterCommit(MONITOR_MODULE, MONITOR_POINT_NATIVE_0, String.valueOf(traceFlag),1.0);

        if (nowTime <= sendTime + TIMEOUT_1) {
            traceFlag |= 0x1;
        }

        AppMonitorWrapper.counterCommit(MONITOR_MODULE, MONITOR_POINT_NATIVE_1, String.valueOf(traceFlag),1.0);
        if (nowTime <= sendTime + TIMEOUT_3) {
            traceFlag |= 0x1;
        }

        AppMonitorWrapper.counterCommit(MONITOR_MODULE, MONITOR_POINT_NATIVE_3, String.valueOf(traceFlag),1.0);
        if (nowTime <= sendTime + TIMEOUT_10) {
            traceFlag |= 0x1;
        }

        AppMonitorWrapper.counterCommit(MONITOR_MODULE, MONITOR_POINT_NATIVE_10, String.valueOf(traceFlag),1.0);
    }


    /**
     * 将数据保存到数据库中，当进程重启后能够继续统计上报
     * @param xpushMsgStatisticData
     */
    private void saveMsgDataToDB(XPushMsgStatisticData xpushMsgStatisticData) {
        // The inserted row's id is taken from the returned URI. updateMsgDataToDB later matches
        // rows by app key together with that id.
        Uri row = DataBaseUtils.insert(
                SysUtil.sApp,
                TcmsDataContract.XPushMsgData.CONTENT_URI,
                xpushMsgStatisticData.getContentValues()
        );
        if (row != null) {
            xpushMsgStatisticData.setId(ContentUris.parseId(row));
        }
    }

    private void updateMsgDataToDB(XPushMsgStatisticData xpushMsgStatisticData) {
        // Updates the single row identified by both app key and recordId.
        String whereCause = "appKey = ? and recordId = ?";
        String[] args = {
                xpushMsgStatisticData.getAppKey(),
                String.valueOf(xpushMsgStatisticData.getId())
        };
        DataBaseUtils.update(
                SysUtil.sApp,
                TcmsDataContract.XPushMsgData.CONTENT_URI,
                xpushMsgStatisticData.getContentValues(),
                whereCause,
                args
        );
    }


    private void uploadExceptionLog() {
        BaseLog.uploadIMLog("XPush_Delay_Exception", new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
            }

            @Override
            public void onError(int code, String info) {
            }

            @Override
            public void onProgress(int progress) {
            }

        });
    }

    private void showAlertNotification(int delayTime) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(SysUtil.sApp)
                .setContentTitle("XPush")
                .setTicker("DEBUG: 推送消息延迟" + delayTime + "s，请通知张三排查！")
                .setContentText("DEBUG: 推送消息延迟" + delayTime + "s，请通知张三排查！")
                .setLights(Color.parseColor("#00b4ff"), 300, 1000)
                .setSmallIcon(iconResId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(SysUtil.sApp);
        // A fixed notification id, so each new delay alert replaces the previous one instead of
        // stacking.
        managerCompat.notify(123456, builder.build());
    }
}
