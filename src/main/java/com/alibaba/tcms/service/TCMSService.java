/*
 * Runs the push hub as an intent service, holding one connection and serving the client apps
 * registered with it. onCreate sets up a private HandlerThread, runs a health check, loads
 * notification settings from preferences and then calls initService. initService installs the push
 * callbacks, network listeners, heartbeat tuning and wake-up alarm; those callbacks all post to
 * one LocalHandlerManager handler. Incoming intents go to the HandlerThread and are dispatched
 * either by action string, for settings writes, or by matching their "command" extra against
 * sUriMatcher. Matched commands go to inline branches or to the Action in processors, which reply
 * through a ResultReceiver. The settings maps are shared between those two threads.
 */
package com.alibaba.tcms.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.tcms.DefaultClientManager;
import com.alibaba.tcms.PushDataListener;
import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.TCMSStatusManager;
import com.alibaba.tcms.VConnManager;
import com.alibaba.tcms.WakeupAlarmManager;
import com.alibaba.tcms.action.Action;
import com.alibaba.tcms.action.AppStatusAction;
import com.alibaba.tcms.action.BindAliasAction;
import com.alibaba.tcms.action.ClientIdAction;
import com.alibaba.tcms.action.FileLogUploadAction;
import com.alibaba.tcms.action.GetChannelNoAction;
import com.alibaba.tcms.action.ServiceTimeAction;
import com.alibaba.tcms.action.SetDebugAction;
import com.alibaba.tcms.action.SwitchEnvAction;
import com.alibaba.tcms.action.TagAction;
import com.alibaba.tcms.action.TagUnsetAction;
import com.alibaba.tcms.action.TrafficStaAction;
import com.alibaba.tcms.action.UnRegClientIdAction;
import com.alibaba.tcms.action.UnbindAliasAction;
import com.alibaba.tcms.action.UpdateDeviceTokenAction;
import com.alibaba.tcms.client.ClientRegInfo;
import com.alibaba.tcms.client.SDKHelper;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.env.TcmsEnvType;
import com.alibaba.tcms.heart.HeartbeatManager;
import com.alibaba.tcms.network.CommuType;
import com.alibaba.tcms.network.NetworkChangedListener;
import com.alibaba.tcms.network.NetworkManager;
import com.alibaba.tcms.track.CrashHandler;
import com.alibaba.tcms.track.EventTrackManager;
import com.alibaba.tcms.track.SdkBaseInfoHelper;
import com.alibaba.tcms.util.PhoneState;
import com.alibaba.tcms.utils.AppCheckUtil;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.tcms.utils.TcmsTimeUtils;
import com.alibaba.tcms.utils.XPushMsgManager;
import com.alibaba.tcms.xpushmodel.XPushMsgStatisticDataManager;
import com.alibaba.util.CpuSleepManager;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.store.PersistManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.MemoryManager;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.EMUICheckUtil;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.MIUICheckUtil;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.wxlib.util.SysUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor fills processors; onCreate must run before any intent arrives, because
 * onHandleIntent posts onto tcmsHandler, which onCreate creates.
 */
public class TCMSService extends TCMSIntentService {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final int CHECH_HEARTBEAT_INTERVAL = 24 * 60 * 60 * 1000; // 一天

    /**
     * Suffixes appended to an app key to build keys in the "notification_config" preferences and
     * in notificationConfigs; for example app key "42" plus SMALLICON_KEY gives "42_SIcon".
     * parseConfigs sorts keys back into maps by substring, so a new suffix must not contain an
     * existing one.
     */
    public static final String NEED_VIBRATE_KEY = "_NeedVibrate";
    public static final String NEED_SOUND_KEY = "_NeedSound";
    public static final String SOUND_KEY = "_Sound";
    public static final String SOUND_PATH_KEY = "_SPath";
    public static final String START_HOUR_KEY = "_StartHour";
    public static final String START_MIN_KEY = "_StartMin";
    public static final String END_HOUR_KEY = "_EndHour";
    public static final String END_MIN_KEY = "_EndMin";
    public static final String SMALLICON_KEY = "_SIcon";
    public static final String LARGEICON_KEY = "_LIcon";
    /**
     * Written by the "UpdateServerTime" intent from its int extra, which falls back to 0 when the
     * extra is absent.
     */
    public static int sServerTimeOffset;

    /**
     * The address last applied from the "tcms_given_ip_key" preference, so initService does not
     * switch again to the same address.
     */
    private String lastIp;

    private static TCMSService sInstance;

    private static final String TAG = "TCMSService";
    /**
     * Apps that sent serviceStart with withLogin == 1. The next onXpushStatus sends each of them a
     * login broadcast and empties the list. It is added to on tcmsHandler's thread and drained on
     * the LocalHandlerManager thread, so every access locks the list itself.
     */
    private List<String> mAppsForConnect = new ArrayList<String>();
    /**
     * True while SysUtil reports the "tcms" component as tired. While it is set,
     * onHandleIntentImpl drops every command except clearWearyCheck, dump and getConnectStatus.
     */
    private boolean mWeary = false;

    /**
     * Bound to the "TCMSServiceHandler" thread made in onCreate. Every intent runs there one at a
     * time, so the Action instances in processors are never used concurrently from this class.
     */
    private Handler tcmsHandler;

    /**
     * Set before any setup work, so initService runs at most once per service instance, even when
     * clearWearyCheck calls it again.
     */
    private volatile boolean mInit = false;

    /**
     * Registered for the heartbeat action only inside initService. onDestroy unregisters it inside
     * a try because a weary start never registers it.
     */
    private TcmsServiceReceiver mServiceReceiver = new TcmsServiceReceiver();
    /**
     * Set only by the serviceStop command. onDestroy then also stops the push monitor and
     * connection and ends the process.
     */
    private boolean userQuit;
    /**
     * Maps a matched command code to the Action that answers it through the caller's
     * ResultReceiver. A code mapped to null, or not mapped at all, produces an error result with
     * status 4 if it ever reaches the lookup in onHandleIntentImpl.
     */
    private Map<Integer, Action> processors = new HashMap<Integer, Action>();
    /**
     * The LocalHandlerManager handler, set in initService. Push data, status and network callbacks
     * all post here, so they run in posting order on one thread.
     */
    private Handler handler;

    /**
     * Keyed by app key + "_AppName"; filled from preferences by parseConfigs and by the
     * "set_app_name" intent.
     */
    private HashMap<String,String> appNameMap = new HashMap<String, String>();
    /**
     * Per-app icon, sound, sound-path, sound and vibrate switch, and quiet-hours values of mixed
     * Integer, String and Boolean types. Writers and the extradata path lock this map itself
     * because they run on different threads.
     */
    private HashMap<String,Object> notificationConfigs = new HashMap<String, Object>();
    /**
     * Keyed by app key + "_Badger"; defaults to true when the "set_need_badger" intent leaves the
     * extra out.
     */
    private HashMap<String,Boolean> needBadgerConfigs = new HashMap<String,Boolean>();

    /**
     * Keyed by app key + "AppCid", with no underscore; onPushData reads it with the same key to
     * tag arrival events, and gets null for an app that never sent one.
     */
    private HashMap<String,String> appCidMap = new HashMap<String, String>();
    /**
     * Opened by parseConfigs. Every settings branch in onHandleIntentImpl opens it on demand,
     * because a weary onCreate skips parseConfigs.
     */
    private SharedPreferences notificationConfigPrefs;
    /**
     * Makes onStartCommand go foreground and start TCMSKernalService only on its first call for
     * this instance.
     */
    private boolean isFirstOnStartCommand = true;

    /**
     * Registers the Action for each code answered through a ResultReceiver. Actions built with
     * this hold the service from the start; the rest get it from setContext just before each
     * process call.
     */
    public TCMSService() {
        super("TCMSService");
        processors.put(SERVICE_GETCLIENTID_CODE, new ClientIdAction());
        processors.put(SERVICE_SETTAGS_CODE, new TagAction(this));
        processors.put(SERVICE_SETAPPSTAUTS_CODE, new AppStatusAction(this));
        processors.put(SERVICE_UNREGCLIENT_CODE, new UnRegClientIdAction());
        processors.put(SERVICE_UNSET_TAG_CODE, new TagUnsetAction(this));
        processors.put(SERVICE_GET_SERVICE_TIME_CODE, new ServiceTimeAction());
        // These null entries are never reached, because the connect-status, clear-weary and dump
        // codes return earlier in onHandleIntentImpl.
        processors.put(SERVICE_GET_SERVICE_CONNECT_STATUS_CODE, null);
        processors.put(SERVICE_SWITCH_ENV_CODE, new SwitchEnvAction());

        processors.put(SERVICE_BIND_ALIAS_CODE, new BindAliasAction(this));
        processors.put(SERVICE_UNBIND_ALIAS_CODE, new UnbindAliasAction(this));
        processors.put(SERVICE_SETDEBUG_CODE, new SetDebugAction());
        processors.put(SERVICE_FILE_LOG_UPLOAD_CODE, new FileLogUploadAction());
        processors.put(SERVICE_NOTIFY_CLEAR_WEARYCHECK_CODE, null);
        processors.put(SERVICE_DUMP_CODE, null);
        processors.put(GET_CHANNEL_NO_CODE, new GetChannelNoAction());
        processors.put(UPDATE_DEVICE_TOKEN_CODE, new UpdateDeviceTokenAction());
        // Three separate TrafficStaAction instances serve the send, receive and total byte codes;
        // all three get the same kind of query string.
        processors.put(GET_SEND_BYTE_CODE, new TrafficStaAction());
        processors.put(GET_REC_BYTE_CODE, new TrafficStaAction());
        processors.put(GET_TOTAL_BYTE_CODE, new TrafficStaAction());
    }

    /**
     * Leaves processors empty, so every command routed to the processor lookup is answered with
     * the status-4 error.
     */
    public TCMSService(String name) {
        super(name);
    }

    /**
     * Values returned by sUriMatcher for each command path, which also key processors. They must
     * stay distinct from each other and from UriMatcher.NO_MATCH (-1).
     */
    private static final int SERVICE_START_CODE = 1;
    private static final int SERVICE_STOP_CODE = 2;
    private static final int SERVICE_GETCLIENTID_CODE = 3;
    private static final int SERVICE_SETTAGS_CODE = 4;
    private static final int SERVICE_SETAPPSTAUTS_CODE = 5;
    private static final int SERVICE_UNREGCLIENT_CODE = 6;
    private static final int SERVICE_UNSET_TAG_CODE = 7;
    private static final int SERVICE_GET_SERVICE_TIME_CODE = 8;
    private static final int SERVICE_GET_SERVICE_CONNECT_STATUS_CODE = 9;
    private static final int SERVICE_SWITCH_ENV_CODE = 10;
    private static final int SERVICE_USER_TRACK_CODE = 11;
    private static final int SERVICE_BIND_ALIAS_CODE = 12;
    private static final int SERVICE_UNBIND_ALIAS_CODE = 13;
    private static final int SERVICE_SETDEBUG_CODE = 14;
    private static final int SERVICE_FILE_LOG_UPLOAD_CODE = 15;
    private static final int SERVICE_NOTIFY_CLEAR_WEARYCHECK_CODE = 30;
    private static final int SERVICE_DUMP_CODE = 31;
    private static final int GET_CHANNEL_NO_CODE = 32;
    private static final int UPDATE_DEVICE_TOKEN_CODE = 33;
    private static final int GET_SEND_BYTE_CODE = 34;
    private static final int GET_REC_BYTE_CODE = 35;
    private static final int GET_TOTAL_BYTE_CODE = 36;

    // 动态切换连接ip
    private static final int SWITCH_TCMS_COON_IP_CODE = 37;

    // 开启/停止推送
    private static final int START_PUSH_CODE = 38;
    /**
     * START_PUSH_CODE and STOP_PUSH_CODE act on the connection directly and never reach
     * processors.
     */
    private static final int STOP_PUSH_CODE = 39;

    /**
     * Returns null until onCreate or initService has stored the application context.
     */
    public static Context getAppContext(){
        return sContext;
    }
    private static Context sContext;
    private static final String XPUSH = "xpush";

    /**
     * Extra names that doLogEvent reads as the fixed arguments of a tracking event.
     */
    private static final String LOG_TYPE = "log_type";
    private static final String LOG_PAGE = "log_page";
    private static final String LOG_EVENT_ID = "log_event_id";
    private static final String LOG_ARG1 = "log_arg1";
    private static final String LOG_ARG2 = "log_arg2";
    private static final String LOG_ARG3 = "log_arg3";
    private static final String LOG_APPKEY = "log_appkey";

    /**
     * Boolean extra; when absent, Bundle.getBoolean gives false, so the event is committed without
     * the report flag.
     */
    private static final String LOG_WITH_REPORT = "log_with_report";

    /**
     * Shared by the log-event extras and by the command dispatch: onHandleIntentImpl reads this
     * extra as the command URI.
     */
    private static final String LOG_COMMAND = "command";

    /**
     * Extras named here become named arguments in doLogEvent; every other extra in the intent is
     * copied into the event Properties.
     */
    private static Set<String> LOG_ARGS_SET = new HashSet<String>();

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(XPUSH, "serviceStart", SERVICE_START_CODE);
        sUriMatcher.addURI(XPUSH, "serviceStop", SERVICE_STOP_CODE);
        sUriMatcher.addURI(XPUSH, "getClientId", SERVICE_GETCLIENTID_CODE);
        sUriMatcher.addURI(XPUSH, "setTags", SERVICE_SETTAGS_CODE);
        sUriMatcher.addURI(XPUSH, "setAppStauts", SERVICE_SETAPPSTAUTS_CODE);
        sUriMatcher.addURI(XPUSH, "unregClientId", SERVICE_UNREGCLIENT_CODE);
        sUriMatcher.addURI(XPUSH, "unsetTag", SERVICE_UNSET_TAG_CODE);
        sUriMatcher.addURI(XPUSH, "getServiceTime", SERVICE_GET_SERVICE_TIME_CODE);
        sUriMatcher.addURI(XPUSH, "getConnectStatus", SERVICE_GET_SERVICE_CONNECT_STATUS_CODE);
        sUriMatcher.addURI(XPUSH, "switchEnv", SERVICE_SWITCH_ENV_CODE);
        sUriMatcher.addURI(XPUSH, "userTrackEvent", SERVICE_USER_TRACK_CODE);

        sUriMatcher.addURI(XPUSH, "bindAlias", SERVICE_BIND_ALIAS_CODE);
        sUriMatcher.addURI(XPUSH, "unbindAlias", SERVICE_UNBIND_ALIAS_CODE);
        sUriMatcher.addURI(XPUSH, "setDebug", SERVICE_SETDEBUG_CODE);
        sUriMatcher.addURI(XPUSH, "fileLogUpload", SERVICE_FILE_LOG_UPLOAD_CODE);
        sUriMatcher.addURI(XPUSH, "clearWearyCheck", SERVICE_NOTIFY_CLEAR_WEARYCHECK_CODE);
        sUriMatcher.addURI(XPUSH, "dump", SERVICE_DUMP_CODE);
        sUriMatcher.addURI(XPUSH, "getChannelNo", GET_CHANNEL_NO_CODE);
        sUriMatcher.addURI(XPUSH, "updateDeviceToken", UPDATE_DEVICE_TOKEN_CODE);
        sUriMatcher.addURI(XPUSH, "getSendBytes", GET_SEND_BYTE_CODE);
        sUriMatcher.addURI(XPUSH, "getRecBytes", GET_REC_BYTE_CODE);
        sUriMatcher.addURI(XPUSH, "getTotalBytes", GET_TOTAL_BYTE_CODE);
        sUriMatcher.addURI(XPUSH, "switchTcmsConnIp", SWITCH_TCMS_COON_IP_CODE);
        sUriMatcher.addURI(XPUSH, "startPush", START_PUSH_CODE);
        sUriMatcher.addURI(XPUSH, "stopPush", STOP_PUSH_CODE);

        // add pushLog
        LOG_ARGS_SET.add(LOG_TYPE);
        // LOG_APPKEY is not placed in this set.
        LOG_ARGS_SET.add(LOG_COMMAND);
        LOG_ARGS_SET.add(LOG_EVENT_ID);
        LOG_ARGS_SET.add(LOG_PAGE);
        LOG_ARGS_SET.add(LOG_ARG1);
        LOG_ARGS_SET.add(LOG_ARG2);
        LOG_ARGS_SET.add(LOG_ARG3);
        LOG_ARGS_SET.add(LOG_WITH_REPORT);

    }


    /**
     * Reached through the alarm from setCommonAlarm. It marks the component as not tired and
     * clears the flag so commands are accepted again.
     */
    private void clearWearyCheck() {
        SysUtil.notTired("tcms");
        mWeary = false;
        // Only initService runs here. parseConfigs, the statistics init and the dump-tool and
        // keep-alive starts skipped by a weary onCreate are not repeated; extradata handling still
        // loads the settings later through needReParseConfigs.
        initService();
    }

    /**
     * Runs only long enough to call myStartForeground, myStopForeground and stopSelf in that
     * order. The outer service starts it once, from its first onStartCommand.
     */
    public static class TCMSKernalService extends WXForegroundBaseService {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            myStartForeground();
            myStopForeground();
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Builds the push pipeline in order: logging and environment, client managers, the callback
     * handler, push listeners, monitor and connection, wake-up alarm, network listeners, heartbeat
     * receiver and an optional forced address.
     */
    void initService() {
        // 只初始化一次
        if (mInit) {
            return;
        }
        // Set before the work rather than after, so a second call made while this one is still
        // running returns at once.
        mInit = true;

        PushLog.d(TAG, "initService");

        // Set here as well as in onCreate, so getAppContext works whichever path started the
        // service.
        sContext = getApplicationContext();

        MemoryManager.getInstance().init();

        boolean debug = SysUtil.isDebug();
        PushLog.d(TAG, "onCreate.------------with debug:" + debug);
        SDKHelper.getInstance();
        // 如果是调试模式，从环境中读取
        if (debug) {
            // Debug builds only: the environment index comes from the default preferences, and 0
            // is used when none is stored.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            int defaultEvnIndex = sharedPreferences.getInt(
                    "TCMS_ENV", 0);
            TcmsEnvType envType = TcmsEnvType.ONLINE;
            // An index that is not below values().length keeps ONLINE rather than throwing an
            // out-of-bounds error.
            if (defaultEvnIndex < TcmsEnvType.values().length) {
                envType = TcmsEnvType.values()[defaultEvnIndex];
            }
            EnvManager.getInstance().setEnvType(envType);

            PushLog.initLogLevel(3);
            PushLog.d(TAG, "onCreate.----------debug with env:" + envType.name());
        } else {
            // 正式环境用于控制台log是全部关闭
            PushLog.initLogLevel(255);
        }
        DefaultClientManager.getInstance().init(this);
        PhoneState.getInstance().setApplication(getApplication());
        EventTrackManager.init(TCMSService.this);
        CrashHandler.getInstance().init();

        // 初始化handler，业务逻辑在这个handler里处理
        LocalHandlerManager.getInstance().initHandler();
        // Must be assigned before the listeners below are installed, since every one of them posts
        // to it.
        handler = LocalHandlerManager.getInstance().getHandler();

        // 配置推送数据回调函数
        TCMPushIO.getInstance().setPushDataListener(new PushDataListener() {
            @Override
            public void onPushData(final long msgId, final String appKey, final String data, final String sign, final boolean online) {
                // Everything runs on handler. The steps below can end the message at several
                // points: empty input, the default client, an address switch, an unknown app, a
                // missing service, bad JSON and consumed extradata. Only a message that passes all
                // of them is forwarded.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // An empty payload or key is counted as a failed arrival and dropped, with
                        // no forwarding.
                        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(appKey)) {
                            PushLog.i(TAG, "appId:" + appKey + "----data is empty");
                            // 上报失败统计
                            AppMonitorWrapper.alarmCommitFail("Core", "XPushArrivalCount", "-1", "push data or appKey is empty!");
                            return;
                        }
                        //默认客户端的消息交给DefaultClientManager处理
                        if ("1".equals(appKey)) {
                            // Messages for app key "1" skip arrival statistics, the address check
                            // and app lookup entirely.
                            DefaultClientManager.getInstance().onPushData(msgId, appKey, data, sign, online);
                            return;
                        }
                        //来消息统计
                        XPushMsgManager.statisticXPushArrival(data, appKey, msgId);
                        if (checkAndSwitchIp(data)) {
                            // 切换ip之后这条消息不处理
                            return;
                        }
                        // 取得appKey对应的appName
                        String appName = SDKHelper.getAppName(TCMSService.this, appKey);
                        if (TextUtils.isEmpty(appName)) {
                            PushLog.i(TAG, "appName is empty for appKey:" + appKey);
                            // This unregister call runs on handler itself, unlike the
                            // missing-service branch below, which uses a new thread.
                            TCMPushIO.getInstance().unregClientId(appKey);
                            Properties properties = new Properties();
                            properties.setProperty("appname", "" + appName);
                            properties.setProperty("time", "" + TCMPushIO.getInstance().getServiceTime());
                            EventTrackManager.getEventTrack()
                                    .commitEvent("12", null, String.valueOf(msgId),
                                            null, null, properties, true, null);
                            return;
                        }

                        PushLog.d(TAG, data + "---with appName:" + appName + "---appKey:" + appKey);
                        // 如果不存在对应的TCMService，取消注册
                        if (!AppCheckUtil.isTCMServiceExists(TCMSService.this, appName)) {
                            Properties properties = new Properties();
                            properties.setProperty("appname", appName);
                            properties.setProperty("time", "" + TCMPushIO.getInstance().getServiceTime());
                            EventTrackManager.getEventTrack()
                                    .commitEvent("12", null, String.valueOf(msgId),
                                            null, null, properties, true, null);
                            PushLog.i(TAG, "service is not exists for:" + appName);
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // 告诉服务端，SDK不存在
                                    TCMPushIO.getInstance().unregClientId(appKey);
                                    SDKHelper.unRegClient(TCMSService.this, appName);
                                }
                            }).start();
                            return;
                        }

                        // Properties shared by the online and offline arrival events below.
                        String eventid = null;
                        Properties properties = new Properties();
                        properties.setProperty("msgId", "" + msgId);
                        properties.setProperty("appKey", appKey);
                        properties.setProperty("appname", appName);
                        properties.setProperty("time", "" + TCMPushIO.getInstance().getServiceTime());

                        int ackFlag = 0;
                        JSONObject jsonObject;
                        try {
                            // The payload must be a JSON object holding an int "type", or
                            // JSONException drops the message after logging. "eventid" and "ack"
                            // are optional and default to null and 0.
                            jsonObject = new JSONObject(data);
                            // The value is read only to check it; a missing or non-integer "type"
                            // rejects the message.
                            jsonObject.getInt("type");
                            if (jsonObject.has("eventid")) {
                                eventid = jsonObject.getString("eventid");
                            }
                            if (jsonObject.has("ack")) {
                                ackFlag = jsonObject.getInt("ack");
                            }

                        } catch (JSONException e) {
                            PushLog.e(TAG, e);
                            return;
                        }
                        // An online delivery is committed as event "6" and an offline one as "11".
                        // The ack flag is passed as ackFlag > 0, so for example ack 1 gives true
                        // and ack 0 or absent gives false.
                        if (online) {
                            EventTrackManager.getEventTrack()
                                    .commitEvent("6", null, String.valueOf(msgId),
                                            eventid, appCidMap.get(appKey + "AppCid"), properties,
                                            ackFlag > 0, appKey);
                        } else {
                            EventTrackManager.getEventTrack()
                                    .commitEvent("11", null, String.valueOf(msgId),
                                            eventid, appCidMap.get(appKey + "AppCid"), properties,
                                            ackFlag > 0, appKey);
                        }

                        // 如果携带extradata
                        if (jsonObject.has("extradata")) {
                            // The whole extradata step holds the notificationConfigs lock, so
                            // settings intents on tcmsHandler cannot change the map while it is
                            // re-read or used.
                            synchronized (notificationConfigs) {

                            //判断notificationConfigs的内容中对应appKey的图标有没有，如果没有图标，认为需要重新读一遍notificationConfigs内存数据并且保存在内存
                            if(needReParseConfigs(appKey)) {
                                // needReParseConfigs is true whenever the map holds any non-icon
                                // key. Once an app has stored its sound or large icon, every
                                // extradata message re-reads the preferences here.
                                PushLog.d(TAG,"\u518d\u89e3\u6790\u4e00\u6b21notificationConfigs");
                                parseConfigs();
                                PushLog.d(TAG,"\u89e3\u6790\u5b8c\u6210:"+String.valueOf(notificationConfigs));
                            }

                            // Without a small icon for this app key, extradata is not handled here
                            // and the message is forwarded like a plain one.
                            if(notificationConfigs!=null&&notificationConfigs.containsKey(appKey+SMALLICON_KEY)) {
                                // A true result means XPushMsgManager consumed the message, so the
                                // client's ListenerService is not started.
                                if(XPushMsgManager.processPushExtraData(TCMSService.this,jsonObject,appName,appKey,notificationConfigs,needBadgerConfigs,appNameMap)){
                                    return;
                                }
                            }
                            }
                        }

                        // 启动ListenerService
                        Intent intent = new Intent("com.alibaba.tcms.TCMSRECEIVER");
                        // The intent names the client package and the fixed ListenerService class
                        // explicitly, so only that app receives the payload, message id and
                        // signature.
                        intent.setComponent(new ComponentName(appName, "com.alibaba.tcms.service.ListenerService"));
                        intent.putExtra("xpush_data", data);
                        intent.putExtra("xpush_type", "NOTICE_TYPE");
                        intent.putExtra("xpush_msg_id", msgId);
                        intent.putExtra("xpush_msg_sign", sign);
                        // Any Throwable from startService is logged instead of escaping the
                        // handler's Runnable.
                        try {
                            startService(intent);
                        } catch (Throwable e) {
                            PushLog.e(TAG, Build.BRAND + " meet exception:\n" + e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onStatus(final int status, final String data) {
                PushLog.d(TAG, "onStatus:" + status + "---data:" + data);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Maps connection callbacks onto TCMSStatusManager values: 2 gives 1 and
                        // takes the login wake lock; 1 gives 3 plus a success broadcast; 0 gives 4
                        // plus a failure broadcast. Both 1 and 0 release the lock. Status 3 stops
                        // push and monitor, and other codes are ignored.
                        if (status == 2) {
                            WakeupAlarmManager.getInstance(TCMSService.this).acquireLoginWakeLock();

                            TCMSStatusManager.getInstance().setStatus(1);
                        } else if (status == 1) {
                            // 连接成功的回调
                            sendConnectStatusBroadcast(CONNECTION_SUCCESSFUL, null, "ALL");
                            // The success broadcast above has no package and uses "ALL" as the
                            // channel key, so every listening app receives it.
                            TCMSStatusManager.getInstance().setStatus(3);
                            WakeupAlarmManager.getInstance(TCMSService.this).releaseLoginWakeLock();
                        } else if (status == 0) {
                            sendConnectStatusBroadcast(CONNECTION_FAILED, null, "ALL");
                            TCMSStatusManager.getInstance().setStatus(4);
                            WakeupAlarmManager.getInstance(TCMSService.this).releaseLoginWakeLock();
                        } else if (status == 3) {
                            // 停止推送和监测
                            TCMPushIO.getInstance().stopPush();
                            TCMPushIO.getInstance().stopMonitor();
                        }
                    }
                });
            }

            @Override
            public void onXpushStatus(final int status, final String data) {
                PushLog.d(TAG, "onXpushStatus:" + status + "---data:" + data);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //如果出现鉴权失败，清除本地的deviceid
                        if (status == 201 || status == 206 || status == 203) {
                            // Codes 201, 203 and 206 clear the stored device id and the default
                            // client registration, then tell every registered app that its device
                            // is invalid.
                            PushLog.d(TAG, "device auth error. code=" + status);
                            //清除本地数据
                            PersistManager.getInstance().putString(TCMSService.this, "push_device_id_key_v1", "");
                            // The device id is emptied before unregistering, so the next
                            // registration cannot reuse the old id.
                            TCMPushIO.getInstance().unRegDefaultClientId(TCMSService.this);

                            //通知各个业务方
                            Map<String, ClientRegInfo> allApp = SDKHelper.getSdkMap(TCMSService.this);
                            // A null or empty SDK map skips the notification loop; the pending
                            // login broadcasts below still run.
                            if (allApp != null && !allApp.isEmpty()) {
                                Iterator<String> iter = allApp.keySet().iterator();
                                String appName = null;
                                while (iter.hasNext()) {
                                    appName = iter.next();
                                    // 启动ListenerService
                                    Intent intent = new Intent("com.alibaba.tcms.TCMSRECEIVER");
                                    intent.setComponent(new ComponentName(appName, "com.alibaba.tcms.service.ListenerService"));
                                    intent.putExtra("xpush_type", "com.alibaba.tcms.DEVICE_INVALID");
                                    try {
                                        startService(intent);
                                    } catch (Throwable e) {
                                        PushLog.e(TAG, Build.BRAND + " meet exception:\n" + e.getMessage());
                                    }
                                }
                            }
                        }
                        // Runs for every status, including the auth-failure codes.
                        // sendLoginBroadcast sends ENABLE for 0 and DISABLE above 100, so for
                        // example 201 reaches each waiting app as DISABLE after DEVICE_INVALID.
                        synchronized (mAppsForConnect) {
                            if (!mAppsForConnect.isEmpty()) {
                                Iterator<String> iterator = mAppsForConnect.iterator();
                                String appName = null;
                                while (iterator.hasNext()) {
                                    appName = iterator.next();
                                    sendLoginBroadcast(status, appName);
                                }
                                mAppsForConnect.clear();
                            }
                        }
                    }
                });
            }
        });
        // 开启监测。
        TCMPushIO.getInstance().startMonitor(this);

        // 如果有网络，开启TCMPush。否则监听到网络后再开跟xpush通讯

        boolean transState = NetworkUtil.isNetworkAvailable(this);
        // The monitor is started just before this, whatever the network state; with no network,
        // the first network listener starts push later.
        PushLog.d(TAG, "current network avaliable---------:" + transState);
        if (transState) {
            TCMPushIO.getInstance().startPush(this);

            //等待300ms
            try {
                // Blocks whichever thread called initService: the main thread when it comes from
                // onCreate, or tcmsHandler's thread when it comes from clearWearyCheck. An
                // interrupt only prints a trace.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 启动wakeup
        WakeupAlarmManager.getInstance(TCMSService.this).startAwake();

        // 初始化网络状态
        NetworkManager.getInstance().init(TCMSService.this);
        // 监听网络变化
        NetworkManager.getInstance().addNetworkChangedListener(new NetworkChangedListener() {

            @Override
            public void changeNetwork(final CommuType commuType) {
                // A usable network starts push and counts an "on" switch. Losing the network sets
                // status 2 and stops push, so a later serviceStart without login gets a failure
                // broadcast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean validState = commuType.isValidNetworkStatus();

                        PushLog.i(TAG, "network type:" + commuType.getType());
                        if (validState) {
                            TCMPushIO.getInstance().startPush(TCMSService.this);
                            //更新网络的切换次数
                            XPushMsgStatisticDataManager.getInstance().updateNetworkOnOffTime(
                                    TcmsTimeUtils.getServerTimeInSec(), true);
                        } else {
                            // Value 2 equals CONNECTIONING, which the serviceStart branch reports
                            // as a failure.
                            TCMSStatusManager.getInstance().setStatus(2);
                            TCMPushIO.getInstance().stopPush();
                            //更新网络的切换次数
                            XPushMsgStatisticDataManager.getInstance().updateNetworkOnOffTime(
                                    TcmsTimeUtils.getServerTimeInSec(), false);
                        }
                    }
                });
            }

        });
        //网络变更之后需要对心跳进行动态调整

        NetworkManager.getInstance().addNetworkChangedListener(new NetworkChangedListener() {
            @Override
            public void changeNetwork(final CommuType commuType) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-applies the stored heartbeat interval for the new network's location
                        // id; an unusable network leaves it unchanged.
                        boolean validState = commuType.isValidNetworkStatus();
                        if (validState) {
                            PushLog.d(TAG, "setHeartbeatInterval---------:" + String.valueOf(commuType));
                            setHeartbeatInterval();
                        }
                    }
                });
            }
        });

        // Applies the network type and heartbeat for the network present at startup, running on
        // handler after the callbacks already queued there.
        handler.post(new Runnable() {

            @Override
            public void run() {
                final CommuType commuType = NetworkManager.getInstance().getLastCommuType();
                SdkBaseInfoHelper.getInstance().setNetwork(commuType);
                PushLog.d(TAG, "current commu type is---------:" + commuType);
                boolean validState = commuType.isValidNetworkStatus();
                if (validState) {
                    setHeartbeatInterval();
                }
            }
        });

        // The heartbeat broadcast makes TcmsServiceReceiver send a heartbeat. A registration
        // failure is logged and setup continues without it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alibaba.tcms.TCMSHEARTBEATACTION");
        try {
            registerReceiver(mServiceReceiver, filter);
        } catch (Exception e) {
            PushLog.e(TAG, "exception in registerReceiver");
        }
        PushLog.d(TAG, "TCMSService onCreate, register TCMS_SERVICE_BROADCAST_ACTION receiver.");
        // 配置使用的ip
        String givenIp = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).getString("tcms_given_ip_key", "");
        // lastIp is null on the first call, so any non-empty configured address is applied; an
        // empty preference leaves the default connection address.
        if (!TextUtils.isEmpty(givenIp) && !givenIp.equals(lastIp)) {
            changeTCMSConnectIp(givenIp);
            lastIp = givenIp;
        }
    }

    /**
     * Returns true when the map is empty, when any key lacks the small-icon suffix, or when this
     * app's small icon is 0. For example {"a_SIcon"=5} with key "a" gives false, while adding
     * "a_LIcon" makes every later call true.
     */
    private boolean needReParseConfigs(String appKey) {
        if(notificationConfigs==null||notificationConfigs.size()==0){
            return true;
        }

        // The unsynchronized empty check above relies on the onPushData caller already holding
        // this lock. The lock is re-entrant, so taking it again here does not block.
        synchronized (notificationConfigs) {
            for (Map.Entry<String, Object> entry : notificationConfigs.entrySet()) {
                //遇到非通知栏icon的配置，认为需要重新取数据
                if (!entry.getKey().contains(SMALLICON_KEY)) {
                    return true;
                }
                //对应appKey的通知栏icon资源为0，认为需要再次解析数据
                if (entry.getKey().equals(appKey+SMALLICON_KEY)&&((int)entry.getValue())==0) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * On a weary start, onCreate sets a retry alarm and returns early. That skips settings
     * parsing, initService and the helper services until clearWearyCheck runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the HandlerThread exists, because onHandleIntent posts to tcmsHandler as
        // soon as intents arrive.
        CpuSleepManager.setSleepDuration();

        HandlerThread handlerThread = new HandlerThread("TCMSServiceHandler");
        handlerThread.start();
        tcmsHandler = new Handler(handlerThread.getLooper());

        // The static context and instance are set before the health check, so they exist even on a
        // weary start.
        sContext = getApplicationContext();
        sInstance = this;
        SysUtil.setApplication(sContext);
        SysUtil.sInetMode = 1;

        PushLog.d(TAG, "onCreate");
        // 非debug下总是检查healthy，debug下按配置检查
        boolean toCheckTcmsHealthy = true;
        // Release builds always run the health check; debug builds may turn it off with the
        // "config_tcmsservice_checkhealth" preference.
        if (SysUtil.isDebug()) {
            toCheckTcmsHealthy = PreferenceManager.getDefaultSharedPreferences(TCMSService.this).getBoolean("config_tcmsservice_checkhealth", true);
        }
        if (toCheckTcmsHealthy) {
            mWeary = SysUtil.isTired("tcms", 90);

            if (mWeary) {
                // 5 * 60 * 1000 = 300,000 ms; the alarm sends clearWearyCheck back to this service
                // five minutes from now.
                setCommonAlarm(5 * 60 * 1000);
                return;
            }
        }

        // Statistics and settings are loaded before initService, so the first push messages find
        // the maps already filled.
        XPushMsgStatisticDataManager.getInstance().init();
        parseConfigs();
        initService();

        startDumpToolService();
        startKeepAliveService();
    }

    /**
     * Starts a fixed-class service of this package by name through SysUtil.startServiceSafely
     * rather than calling startService directly.
     */
    private void startDumpToolService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, "com.alibaba.dumptool.DumpToolService"));
        SysUtil.startServiceSafely(intent);
    }

    /**
     * On API 21 and above, schedules job id 1 for KeepAliveService, needing any network. The
     * period is 3,600,000 ms when either vendor-ROM check matches, else 600,000 ms.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startKeepAliveService(){
        int version = Build.VERSION.SDK_INT;
        try {
            if(version >= Build.VERSION_CODES.LOLLIPOP) {
                // 提交一个条件为只需要连接网络即可执行的 job
                JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                // A null JobScheduler skips scheduling; any exception, such as a refused persisted
                // job, is swallowed.
                if (scheduler != null) {
                    JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getPackageName(), KeepAliveService.class.getName()));
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    //十分钟拉一次，如果是EMUI或MIUI的手机，就拉一小时。
                    if(EMUICheckUtil.isEMUI()||MIUICheckUtil.isMIUI()){
                        builder.setPeriodic(1 * 60 * 60 * 1000);
                    }else{
                        builder.setPeriodic(10 * 60 * 1000);
                    }
                    builder.setPersisted(true);
                    // Scheduling again with id 1 replaces the job already scheduled, so each
                    // onCreate leaves one job at most.
                    scheduler.schedule(builder.build());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies every entry of the "notification_config" preferences into the four maps, routing each
     * key by the first substring test it matches. The casts assume the value types written by
     * onHandleIntentImpl; entries are only added or overwritten, never removed.
     */
    private void parseConfigs(){
        if(notificationConfigs==null){
            notificationConfigs = new HashMap<>();
        }

        // The handle is kept in notificationConfigPrefs, so later settings intents reuse it
        // instead of opening the file again.
        notificationConfigPrefs = IMPrefsTools.getPreferences(this,"notification_config");

        //提前取出全部配置信息，之后取消在文件都从内存读取，能提升速度。
        Map<String,?> map = notificationConfigPrefs.getAll();

        // The "AppName" test comes first, so a key such as "42_AppName" lands in appNameMap before
        // any suffix test runs.
        if (map!=null){
            for(Map.Entry<String,?> entry:map.entrySet()){
                if(entry.getKey().contains("AppName")){
                    appNameMap.put(entry.getKey(),(String)entry.getValue());
                }else if(entry.getKey().contains(SMALLICON_KEY)){
                    notificationConfigs.put(entry.getKey(),(int)entry.getValue());
                    // With several apps, iconResId ends up as the small icon of whichever "_SIcon"
                    // entry the unordered map yields last.
                    XPushMsgStatisticDataManager.iconResId = (int) entry.getValue();
                }else if(entry.getKey().contains(LARGEICON_KEY)){
                    notificationConfigs.put(entry.getKey(),(int)entry.getValue());
                }else if(entry.getKey().contains(SOUND_KEY)){
                    notificationConfigs.put(entry.getKey(),(int)entry.getValue());
                }else if(entry.getKey().contains(SOUND_PATH_KEY)){
                    notificationConfigs.put(entry.getKey(),(String)entry.getValue());
                }else if(entry.getKey().contains("Badger")){
                    needBadgerConfigs.put(entry.getKey(),(boolean)entry.getValue());
                }else if(entry.getKey().contains("AppCid")){
                    appCidMap.put(entry.getKey(),(String)entry.getValue());
                }else if(entry.getKey().contains(NEED_SOUND_KEY)){
                    notificationConfigs.put(entry.getKey(),(boolean)entry.getValue());
                }else if(entry.getKey().contains(NEED_VIBRATE_KEY)){
                    notificationConfigs.put(entry.getKey(),(boolean)entry.getValue());
                }else if(entry.getKey().contains(START_HOUR_KEY)){
                    notificationConfigs.put(entry.getKey(),(int)entry.getValue());
                }else if(entry.getKey().contains(START_MIN_KEY)){
                    notificationConfigs.put(entry.getKey(),(int)entry.getValue());
                }else if(entry.getKey().contains(END_HOUR_KEY)){
                    notificationConfigs.put(entry.getKey(),(int)entry.getValue());
                }else if(entry.getKey().contains(END_MIN_KEY)){
                    notificationConfigs.put(entry.getKey(),(int)entry.getValue());
                }

            }
        }

        // The log shows the whole map after the load, including entries that were already present
        // before it.
        PushLog.d(TAG,"notificationConfigs:"+notificationConfigs);
    }

    /**
     * Stores the instance on every start; the foreground call and the kernel-service start happen
     * only on the first one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sInstance = this;
        if (isFirstOnStartCommand) {
            isFirstOnStartCommand = false;
            myStartForeground();
            // TCMSKernalService is started through myStartService rather than startService.
            Intent kernelIntent = new Intent(this,TCMSKernalService.class);
            myStartService(kernelIntent);

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Looks up the heartbeat stored for the current location id and pushes it to TCMPushIO; a null
     * interval leaves the connection's current value.
     */
    private void setHeartbeatInterval() {
        String locationId = NetworkManager.getInstance().getLocationId();
        //没有id会存在null的情况
        if (TextUtils.isEmpty(locationId)) {
            // A missing id is replaced by a fixed placeholder, so every unidentified network
            // shares one heartbeat entry.
            locationId = "unknown ssid";
        }
        Integer interval = HeartbeatManager.getInstance(TCMSService.this).getHeartbeat(locationId);
        if (interval != null) {
            PushLog.d(TAG, "network change setHeartbeatInterval true interval:" + interval);
            TCMPushIO.getInstance().setHeartbeatInterval(locationId, interval);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering is wrapped because a weary start never registered the receiver.
            unregisterReceiver(mServiceReceiver);
        } catch (Throwable e) {
            PushLog.e(TAG, e.getMessage());
        }
        // quitSafely on API 18 and above still runs messages already due; quit on older releases
        // drops every pending message.
        if (tcmsHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                tcmsHandler.getLooper().quitSafely();
            } else {
                tcmsHandler.getLooper().quit();
            }
        }

        PushLog.d(TAG, "onDestroy,------ userQuit:" + userQuit);
        // The alarm and network listeners are always stopped. Push and monitor stop only on a user
        // quit; otherwise the connection is left as it is.
        WakeupAlarmManager.getInstance(this).stopAwake();
        NetworkManager.getInstance().recycle();

        if (userQuit) {
            TCMPushIO.getInstance().stopMonitor();
            TCMPushIO.getInstance().stopPush();
        }
        // Runs before the process exit below, so LocalHandlerManager and event tracking are shut
        // down first.
        LocalHandlerManager.getInstance().quit();
        EventTrackManager.uninit();

        // After a serviceStop command, the whole process ends here once cleanup is done.
        if (userQuit) {
            System.exit(0);
        }
    }


    /**
     * Registered in initService for the heartbeat action only; onReceive runs on the main thread.
     */
    class TcmsServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PushLog.d(TAG, "TcmsServiceReceiver receive a TCMS_SERVICE_BROADCAST_ACTION action.");
            if ("com.alibaba.tcms.TCMSHEARTBEATACTION".equals(action)) {
                PushLog.i(TAG, "receive sendHeartbeat request,then do sendHeartbeat()");
                // Sends a heartbeat immediately with argument true, called straight on TCMPush
                // rather than through TCMPushIO.
                TCMPush.getInstance().java_sendHeartbeat(true);
            }
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Posting every intent to tcmsHandler serializes all command handling on one thread. Any
        // Exception is logged by its message, so one bad command does not stop later ones.
        tcmsHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleIntentImpl(intent);
                } catch (Exception e) {
                    PushLog.e(TAG,e.getMessage());
                }
            }
        });
    }

    /**
     * Intents with a settings action write to preferences and memory; every other intent is
     * treated as a command URI in the "command" extra. A null intent is ignored.
     */
    private void onHandleIntentImpl(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Saves the app name under AppKey + "_AppName", both on disk and in appNameMap. A missing
        // AppKey extra produces a key that starts with "null".
        if ("set_app_name".equals(action)) {
            String appName = intent.getStringExtra("AppName");
            String msg_Key = intent.getStringExtra("AppKey");
            if(notificationConfigPrefs==null) {
                notificationConfigPrefs = IMPrefsTools.getPreferences(this, "notification_config");
            }
            // apply() writes the preferences asynchronously, so the in-memory map is what push
            // handling reads straight away.
            notificationConfigPrefs.edit().putString(msg_Key+"_AppName",appName).apply();
            appNameMap.put(msg_Key+"_AppName",appName);
        } else if ("init_notification".equals(action)) {
            int smallIconId = intent.getIntExtra("SmallIconId", 0);
            int largeIconId = intent.getIntExtra("LargeIconId", 0);
            int soundId = intent.getIntExtra("SoundId", 0);
            String soundPath = "";
            //如果使用系统默认声音，就不用配置声音path
            if (soundId == 0) {
                // The SoundUri extra is read only when SoundId is 0; a non-zero sound id stores an
                // empty path.
                soundPath = intent.getStringExtra("SoundUri");
            }
            String msg_Key = intent.getStringExtra("AppKey");
            if (notificationConfigPrefs == null) {
                notificationConfigPrefs = IMPrefsTools.getPreferences(this, "notification_config");
            }
            if(largeIconId==0){
                largeIconId = smallIconId;
            }
            // Four separate apply() calls write the four values; the memory copy is then updated
            // as one locked block.
            notificationConfigPrefs.edit().putInt(msg_Key + SMALLICON_KEY, smallIconId).apply();
            notificationConfigPrefs.edit().putInt(msg_Key + LARGEICON_KEY, largeIconId).apply();
            notificationConfigPrefs.edit().putInt(msg_Key + SOUND_KEY, soundId).apply();
            notificationConfigPrefs.edit().putString(msg_Key + SOUND_PATH_KEY, soundPath).apply();
            synchronized (notificationConfigs) {
                notificationConfigs.put(msg_Key + SMALLICON_KEY, smallIconId);
                notificationConfigs.put(msg_Key + LARGEICON_KEY, largeIconId);
                notificationConfigs.put(msg_Key + SOUND_KEY, soundId);
                notificationConfigs.put(msg_Key + SOUND_PATH_KEY, soundPath);
            }
            // Sets the static icon id to this app's small icon, overwriting whatever parseConfigs
            // last stored there.
            XPushMsgStatisticDataManager.iconResId = smallIconId;
        } else if ("init_notification_sound".equals(action)) {
            //表示是否开启声音，默认开启
            boolean isNeedSound = intent.getBooleanExtra("NeedSound", true);
            // NeedSound defaults to true when the extra is absent.
            String msg_Key = intent.getStringExtra("AppKey");
            if(notificationConfigPrefs==null) {
                notificationConfigPrefs = IMPrefsTools.getPreferences(this, "notification_config");
            }
            notificationConfigPrefs.edit().putBoolean(msg_Key + NEED_SOUND_KEY, isNeedSound).apply();
            synchronized (notificationConfigs) {
                notificationConfigs.put(msg_Key + NEED_SOUND_KEY, isNeedSound);
            }
        } else if ("init_notification_vibrate".equals(action)) {
            //表示是否开启震动，默认开启
            boolean isNeedVibrate = intent.getBooleanExtra("NeedVibrate", true);
            // NeedVibrate defaults to true when the extra is absent.
            String msg_Key = intent.getStringExtra("AppKey");
            if(notificationConfigPrefs==null) {
                notificationConfigPrefs = IMPrefsTools.getPreferences(this, "notification_config");
            }
            notificationConfigPrefs.edit().putBoolean(msg_Key + NEED_VIBRATE_KEY, isNeedVibrate).apply();
            synchronized (notificationConfigs) {
                notificationConfigs.put(msg_Key + NEED_VIBRATE_KEY, isNeedVibrate);
            }
        } else if ("set_need_badger".equals(action)) {
            // needBadgerConfigs is updated without a lock, unlike notificationConfigs.
            boolean isNeedBadger = intent.getBooleanExtra("NeedShortcutBadger", true);
            String msg_Key = intent.getStringExtra("AppKey");
            if(notificationConfigPrefs==null) {
                notificationConfigPrefs = IMPrefsTools.getPreferences(this, "notification_config");
            }
            notificationConfigPrefs.edit().putBoolean(msg_Key + "_Badger", isNeedBadger).apply();
            needBadgerConfigs.put(msg_Key + "_Badger",isNeedBadger);
        }else if("send_app_cid".equals(action)){
            String msg_Key = intent.getStringExtra("AppKey");
            String appCid = intent.getStringExtra("AppCid");
            // The in-memory CID is set before the preference write, so the next arrival event
            // already carries it.
            appCidMap.put(msg_Key+"AppCid",appCid);
            if(notificationConfigPrefs==null) {
                notificationConfigPrefs = IMPrefsTools.getPreferences(this, "notification_config");
            }
            notificationConfigPrefs.edit().putString(msg_Key+"AppCid",appCid).apply();
        } else if ("init_notification_not_disturb".equals(action)) {
            String msg_Key = intent.getStringExtra("AppKey");
            // Stored as four separate int keys per app, each under its own suffix.
            int startHour = intent.getIntExtra("StartHour", 0);
            int startMin = intent.getIntExtra("StartMin", 0);
            int endHour = intent.getIntExtra("EndHour", 0);
            int endMin = intent.getIntExtra("EndMin", 0);
            if(notificationConfigPrefs==null) {
                notificationConfigPrefs = IMPrefsTools.getPreferences(this, "notification_config");
            }
            notificationConfigPrefs.edit().putInt(msg_Key+START_HOUR_KEY,startHour).apply();
            notificationConfigPrefs.edit().putInt(msg_Key+START_MIN_KEY,startMin).apply();
            notificationConfigPrefs.edit().putInt(msg_Key+END_HOUR_KEY,endHour).apply();
            notificationConfigPrefs.edit().putInt(msg_Key+END_MIN_KEY,endMin).apply();

            synchronized (notificationConfigs) {
                notificationConfigs.put(msg_Key + START_HOUR_KEY, startHour);
                notificationConfigs.put(msg_Key + START_MIN_KEY, startMin);
                notificationConfigs.put(msg_Key + END_HOUR_KEY, endHour);
                notificationConfigs.put(msg_Key + END_MIN_KEY, endMin);
            }
        }else if ("UpdateServerTime".equals(action)) {
            // Only stored in the static field, which the shown code never reads again.
            sServerTimeOffset = intent.getIntExtra("UpdateServerTimeExtra", 0);
        } else if ("SetServerForegroundAction".equals(action)) {
            // The notification is read as a plain Parcelable so that a wrong type falls to the
            // stop branch instead of failing a cast.
            Object object = intent.getParcelableExtra("SetServerForegroundNfExtra");
            int id = intent.getIntExtra("SetServerForegroundIdExtra", 0);
            //收到id是0，或者不是notification的情况认为是需要取消自己前台的。
            if (id != 0 && object instanceof Notification) {
                Notification notication = (Notification) object;
                // Only a non-zero id together with a real Notification makes the service
                // foreground.
                startForeground(id, notication);
            } else {
                // false keeps the notification currently shown while the service leaves
                // foreground.
                stopForeground(false);
            }
        } else if ("ReInitLogFile".equals(action)) {
            // Runs on tcmsHandler's thread like every other intent.
            LogHelper.reInitLogFile();
        } else {

            // Every intent that is not a settings action needs this extra, parsed as a command
            // URI.
            String cmd = intent.getStringExtra(LOG_COMMAND);


            PushLog.d(TAG, "onHandleIntent, ------- command=" + cmd);

            // An empty command is logged and ignored, without answering any receiver.
            if (TextUtils.isEmpty(cmd)) {
                PushLog.i(TAG, "\u672a\u53d6\u5f97\u76f8\u5173\u547d\u4ee4");
                return;
            }
            // The URI is kept for its query string, which the dump command and the Actions read
            // later.
            Uri uri = Uri.parse(cmd);
            int type = sUriMatcher.match(uri);
            PushLog.d(TAG, "type is:" + type);
            // An unknown path is dropped here, so a caller's ResultReceiver never hears back.
            if (type == UriMatcher.NO_MATCH) {
                PushLog.i(TAG, "\u672a\u53d6\u5f97\u5339\u914daction");
                return;
            }
            // These three commands are checked before the mWeary test on purpose of flow: they
            // must keep working while weary, and clearWearyCheck is how the alarm clears that
            // state.
            if (type == SERVICE_NOTIFY_CLEAR_WEARYCHECK_CODE) {
                clearWearyCheck();
                return;
            }
            if (type == SERVICE_DUMP_CODE) {
                // The query, or null when there is none, is passed as the dump condition.
                String condition = uri.getQuery();
                LogUpload.writeFileOfDumpAndLog(condition);
                return;
            }
            //直接查询连接状态
            if (type == SERVICE_GET_SERVICE_CONNECT_STATUS_CODE) {
                // The channel status is reported through VConnManager, not through a
                // ResultReceiver.
                int channelStatus = TCMPushIO.getInstance().getChannelStatus();
                VConnManager.getInstance().sendTcmsStatus(channelStatus);
                return;
            }
            //if it has weary check trouble, return directly
            if (mWeary) {
                // Every command below this point is dropped while the service is weary.
                PushLog.d(TAG, "mWeary is true");
                return;

            }

            // serviceStart registers an app's interest in connection state. With login, it gets
            // the current login status now and once more on the next onXpushStatus; without, it
            // gets the current connection state.
            if (type == SERVICE_START_CODE) {
                Bundle bundle = intent.getExtras();
                // getExtras is non-null here because the command extra exists; withLogin defaults
                // to 0.
                int currentCode = bundle.getInt("withLogin", 0);
                String appName = bundle.getString("appName");
                String pushChannelKey = bundle.getString("push_channel_key");
                PushLog.d(TAG, "onHandleIntent, appName:" + appName + "---currentCode:" + currentCode
                        + "---appName:" + appName + "---channelKey:" + pushChannelKey);
                // A status of 0 broadcasts ENABLE and above 100 broadcasts DISABLE; the app is
                // queued afterwards whatever the status.
                if (currentCode == 1) {
                    int status = TCMPush.getInstance().java_getXpushStatus();
                    // TCMPUSH SDK的状态传过来。
                    sendLoginBroadcast(status,appName);
                    synchronized (mAppsForConnect) {
                        mAppsForConnect.add(appName);
                    }
                } else {
                    // Status 3 or 5 reports success, and 2 or 4 reports failure. The others, such
                    // as 1 set while logging in, send nothing until onStatus broadcasts to all
                    // apps.
                    int status = TCMSStatusManager.getInstance().getStatus();
                    if (status >= 3 && status != CONNECTION_FAILED) {
                        sendConnectStatusBroadcast(CONNECTION_SUCCESSFUL, appName, pushChannelKey);
                    } else if (CONNECTIONING == status || CONNECTION_FAILED == status) {
                        sendConnectStatusBroadcast(CONNECTION_FAILED, appName, pushChannelKey);
                    }
                }
                return;
            }
            if (type == SERVICE_STOP_CODE) {
                // Set before stopSelf so onDestroy sees it, stops the connection and exits the
                // process.
                userQuit = true;
                stopSelf();
                return;
            }

            // The tracking work is posted to WXThreadPoolMgr and is not awaited.
            if (type == SERVICE_USER_TRACK_CODE) {
                doLogEvent(intent);
                return;
            }

            if(type == SWITCH_TCMS_COON_IP_CODE) {
                // The new address comes from the "ip" extra, not from the command query.
                String ipChanged = intent.getStringExtra("ip");
                changeTCMSConnectIp(ipChanged);
            }

            //对于连接的方式，直接通知
            if (type == START_PUSH_CODE) {
                // Start and stop push reply to nobody, so no receiver is needed.
                TCMPushIO.getInstance().startPush(this);
                return;
            } else if (type == STOP_PUSH_CODE) {
                TCMPushIO.getInstance().stopPush();
                return;
            }
            /*********对外接口****************************************************/

            ResultReceiver receiver = intent.getParcelableExtra("receiver");
            // Every command from here on needs a ResultReceiver; without one it is logged and
            // dropped.
            if (receiver == null) {
                PushLog.i(TAG, "receiver is null, please check!");
                return;
            } else {
                // A command without "?" gives a null query, which is passed to the Action's parser
                // unchanged.
                String query = uri.getQuery();
                // Failures reach the receiver with result code -1 and a TCMResult body, using
                // status 4 for an unknown type, 5 for no network, 8 for not logged in and 99 for
                // an exception.
                Action action2 = processors.get(type);
                if (action2 == null) {
                    Bundle result = new Bundle();
                    result.putString("data", new TCMResult<String>(4, "\u8bf7\u6c42\u7c7b\u578b\u9519\u8bef").toString());
                    receiver.send(-1, result);

                    return;
                } else {
                    // 如果需要长连接正常，就不能让连接出错
                    if (action2.checkLogin()) {

                        // Only Actions whose checkLogin is true need a network and a logged-in
                        // connection before they run.
                        boolean networkes = NetworkUtil.isNetworkAvailable(this);
                        PushLog.d(TAG, "action type:" + type + ", networkAvailable:"
                                + networkes);
                        if (!networkes) {
                            Bundle result = new Bundle();
                            result.putString("data", new TCMResult<String>(5, "\u65e0\u7f51\u7edc\u53ef\u7528").toString());
                            receiver.send(-1, result);

                            return;
                        }
                        // Here 0 means logged in, the same meaning as in sendLoginBroadcast; any
                        // other value fails with status 8.
                        int status = TCMPush.getInstance().java_getXpushStatus();
                        PushLog.d(TAG, "action type:" + type + ", status:"
                                + status);
                        // 未连接成功，直接返回。
                        if (status != 0) {
                            Bundle result = new Bundle();
                            result.putString("data", new TCMResult<String>(8, "\u767b\u5f55\u5931\u8d25").toString());
                            receiver.send(-1, result);

                            return;
                        }
                    }
                    // Action instances are shared across calls, so the context is set again before
                    // each parse-and-process.
                    try {
                        // process gets the receiver itself, so a successful reply comes from the
                        // Action; this method sends only the error replies.
                        action2.setContext(this);
                        action2.process(action2.parser(query), receiver);
                    } catch (Exception e) {
                        PushLog.e(TAG, "onHandleIntent crash:", e);
                        // Any exception from parser or process is turned into status 99 carrying
                        // the exception message.
                        Bundle result = new Bundle();
                        result.putString("data", new TCMResult<String>(99, e.getMessage()).toString());
                        receiver.send(-1, result);
                    }
                }
            }
        }
    }

    /**
     * Login result codes: 0 sets status 5 and sends ENABLE, and any value above 100 sets 4 and
     * sends DISABLE. Values 1 through 100 and negatives send nothing.
     */
    private void sendLoginBroadcast(int code, String appName) {
        PushLog.i(TAG, "sendLoginBroadcast code:" + code + " appName:" + appName);
        try {
            // 0 成功，大于100为失败
            if (0 == code) {
                // Status 5 counts as connected in the serviceStart branch, which tests status >= 3
                // and not 4.
                TCMSStatusManager.getInstance().setStatus(5);

                Intent intent = new Intent("com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER");
                intent.putExtra("xpush_type", "com.alibaba.tcms.status.ENABLE");
                // setPackage limits delivery to that one app.
                intent.setPackage(appName);

                sendBroadcast(intent);
            }

            if (code > 100) {
                TCMSStatusManager.getInstance().setStatus(4);

                Intent intent = new Intent("com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER");
                intent.putExtra("xpush_type", "com.alibaba.tcms.status.DISABLE");
                intent.setPackage(appName);

                sendBroadcast(intent);
            }
        } catch (Exception e) {
            PushLog.e(TAG, "sendLoginBroadcast:" + e.getMessage());
        }
    }

    /**
     * Values compared with TCMSStatusManager's status; the service itself sets 1 through 5 in its
     * callbacks and in sendLoginBroadcast.
     */
    private static final int CONNECTIONING = 2;
    private static final int CONNECTION_SUCCESSFUL = 3;
    private static final int CONNECTION_FAILED = 4;

    /**
     * Sends CONNECTIONED for CONNECTION_SUCCESSFUL and CONNECTIONFAILS for CONNECTION_FAILED; any
     * other value sends nothing.
     */
    private void sendConnectStatusBroadcast(int connectionStatus, String appName, String pushChannelKey) {
        if (CONNECTION_SUCCESSFUL == connectionStatus) {
            Intent intent = new Intent("com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER");
            // Without an app name the broadcast has no package, so every registered receiver of
            // the action gets it.
            if (!TextUtils.isEmpty(appName)) {
                intent.setPackage(appName);
            }
            // The channel key is attached only when non-empty; onStatus passes "ALL".
            if (!TextUtils.isEmpty(pushChannelKey)) {
                intent.putExtra("push_channel_key", pushChannelKey);
            }
            intent.putExtra("xpush_type", "com.alibaba.tcms.channel.CONNECTIONED");
            sendBroadcast(intent);
        } else if (CONNECTION_FAILED == connectionStatus) {
            Intent intent = new Intent("com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER");
            if (!TextUtils.isEmpty(appName)) {
                intent.setPackage(appName);
            }

            if (!TextUtils.isEmpty(pushChannelKey)) {
                intent.putExtra("push_channel_key", pushChannelKey);
            }
            intent.putExtra("xpush_type", "com.alibaba.tcms.channel.CONNECTIONFAILS");
            sendBroadcast(intent);
        }
    }

    /**
     * Reads the event arguments from the intent's extras on a WXThreadPoolMgr thread and commits
     * one tracking event.
     */
    private void doLogEvent(final Intent intent) {

        // The intent is captured by the Runnable, so its extras are read later on the pool thread.
        WXThreadPoolMgr.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A missing LOG_TYPE reads as 0, and missing string arguments read as null.
                Bundle extras = intent.getExtras();
                int logType = extras.getInt(LOG_TYPE);
                String page = extras.getString(LOG_PAGE);
                String eventId = extras.getString(LOG_EVENT_ID);
                String arg1 = extras.getString(LOG_ARG1);
                String arg2 = extras.getString(LOG_ARG2);
                String arg3 = extras.getString(LOG_ARG3);
                String appKey = null;
                if (extras.containsKey(LOG_APPKEY)) {
                    appKey = extras.getString(LOG_APPKEY);
                }

                // An absent flag reads as false.
                boolean needReport = extras.getBoolean(LOG_WITH_REPORT);

                Properties properties = new Properties();

                // Every extra outside LOG_ARGS_SET, whatever its type, becomes an event property
                // under its own key.
                Set<String> keySet = extras.keySet();
                for (String key : keySet) {
                    if (!LOG_ARGS_SET.contains(key)) {
                        properties.put(key, extras.get(key));
                    }
                }
                EventTrackManager.getEventTrack()
                        .commitEvent(logType, eventId, page, arg1, arg2, arg3, properties, needReport, appKey);
            }
        });
    }

    /**
     * @param after ms
     */
    public void setCommonAlarm(long after) {
        // Schedules the clearWearyCheck command back to this service after the given milliseconds,
        // for example 300,000 ms from onCreate.
        AlarmManager mgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent();
        intent.putExtra("command", "xpushnative://xpush/clearWearyCheck?");
        intent.setComponent(new ComponentName(getPackageName(), TCMSService.class.getName()));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later call
        // replaces any alarm already pending.
        PendingIntent i = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC alarms do not wake a sleeping device. setExact is used on API 19 and above because
        // plain set may be batched there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + after, i);
            PushLog.i(TAG, "setCommonAlarm, alarm setExact rtc " + after);
        } else {
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + after, i);
            PushLog.i(TAG, "setCommonAlarm, alarm set rtc " + after);
        }
    }

    /**
     * Handles dumpsys arguments. An empty list does nothing, "debug" turns on debug logging,
     * "ListenerService" forwards to a client app, and anything else goes to DumpCenter.
     */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        if (args == null || args.length < 1) {
            return;
        }
        // "debug" sets debug mode through SysUtil.setDebug and raises the log level, the same
        // level initService uses for debug builds.
        if (args[0].equals("debug")) {
            writer.println("turn on debug mode.");
            SysUtil.setDebug(1);
            PushLog.initLogLevel(3);
        } else if (args[0].equals("ListenerService")) {
            if (args.length >= 1) {
                writer.print("\u8bf7\u5728LogCat\u4e2d\u67e5\u770b\uff0c\u7528CustomPrinter\u8fc7\u6ee4Log");
            }
            writer.println();
            // The target is this package unless a second argument contains a dot; for example
            // ["ListenerService", "a.b"] dumps the app "a.b".
            String pkgName = getPackageName();
            // The full argument list, including "ListenerService" itself, is passed on as the
            // "arg" extra.
            if(args.length>1&&args[1].contains(".")){
                pkgName = args[1];
            }

            Intent exeService = new Intent();
            exeService.setComponent(new ComponentName(pkgName,"com.alibaba.tcms.service.ListenerService"));
            exeService.setAction("dump");
            ArrayList<String> argsList = new ArrayList<String>(Arrays.asList(args));
            exeService.putStringArrayListExtra("arg",argsList);
            startService(exeService);
            return;
        } else {
            // Every argument other than "debug" and "ListenerService" goes to DumpCenter with the
            // same descriptor and writer.
            DumpCenter.dump(fd, writer, args);
        }
    }

    /**
     * Returns true only when the payload carries a nested "ip" field, after switching the
     * connection address. For example {"data":"{\"ip\":...}"} switches, while {"data":"ship"}
     * passes the contains test, fails to parse and returns false.
     */
    private boolean checkAndSwitchIp(String jsonStr) {
        boolean switched = false;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                final JSONObject obj = new JSONObject(jsonStr);
                // Android's getString turns a nested object into its JSON text, so "data" may be a
                // string or an object.
                if (obj.has("data")) {
                    String data = obj.getString("data");
                    // The substring test skips the second parse for most payloads; "ip" inside any
                    // other word still passes it.
                    if (data.contains("ip")) {
                        JSONObject dataObj = new JSONObject(data);
                        // The inner JSON must have an "ip" key; otherwise no switch happens and
                        // the message goes on.
                        if (dataObj.has("ip")) {
                            String ip = dataObj.getString("ip");
                            // A missing or empty value is passed as an empty string and still
                            // counts as switched.
                            if (TextUtils.isEmpty(ip)) {
                                ip = "";
                            }
                            // Called straight on TCMPush and does not touch lastIp.
                            TCMPush.getInstance().switchTcmsConnectionIp(ip);
                            switched = true;
                        }
                    }
                }
            } catch (JSONException e) {
                // Bad JSON returns false, so onPushData keeps processing the message, and its own
                // parse then rejects it.
                PushLog.e(TAG, "checkAndSwitchIp has wrong format json");
            }
        }
        return switched;
    }

    /**
     * Static wrapper over TCMPush. Unlike initService, it does not record the address in lastIp.
     */
    public static void changeTCMSConnectIp(String ip) {
        TCMPush.getInstance().switchTcmsConnectionIp(ip);
    }
}
