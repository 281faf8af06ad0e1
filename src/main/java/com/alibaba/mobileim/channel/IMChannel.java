/*
 * Keeps process-wide messaging-channel state in static fields and exposes it through static
 * methods; the one instance exists only so the constructor can register it with DumpCenter.
 * prepare or prepareWx checks its input, then stores the app id, key, version string and
 * environment and initializes SocketChannel, HttpChannel and optional subsystems. init must run
 * after that: it installs activity lifecycle callbacks, creates the InetIOImpl held in mIo and
 * notifies service listeners. Network-type and logout events reach sSysListener and are passed on
 * to the registered listener sets. The lifecycle callbacks track foreground state, record
 * screen-to-screen launch times and, for app id 2, schedule a delayed process exit once the app
 * goes to the background.
 */
package com.alibaba.mobileim.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.constant.B2BConstant;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.mobileim.channel.constant.WXType.WXCommuType;
import com.alibaba.mobileim.channel.constant.WXType.WXDevType;
import com.alibaba.mobileim.channel.constant.WXType.WXEnvType;
import com.alibaba.mobileim.channel.constant.WXType.WXSysEventType;
import com.alibaba.mobileim.channel.event.IAccountChangeListener;
import com.alibaba.mobileim.channel.event.ICommuStateListener;
import com.alibaba.mobileim.channel.event.IDegradeStrategyChangeNotify;
import com.alibaba.mobileim.channel.event.IServiceConnectListener;
import com.alibaba.mobileim.channel.service.DataNetworkManager;
import com.alibaba.mobileim.channel.service.IWXSysListener;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.InetIOImpl;
import com.alibaba.mobileim.channel.service.InetIOInterface;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.mobileim.channel.service.WXContextManager;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.xplugin.tcms.PushManager;
import com.alibaba.mobileim.xplugin.tcms.TcmsOperWrapper;
import com.alibaba.util.IMUtilConfig;
import com.alibaba.wxlib.jnilib.SoInstallMgrSdk;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SimpleKVStore;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * dump prints the client id only when it is asked for "IMChannel".
 */
public final class IMChannel implements DumpCenter.IDumpListener {

    public static final boolean ENABLE_VIEW_CHEATER = true;
    public static final int BIND_LOCAL = 1;
    private static final String TAG = "IMChannel";

    private static final String APITAG = "IMChannel.api";

    /**
     * Single slot: registerListener replaces any earlier listener, and init sends the current one
     * a service_state event with result 0.
     */
    private static IWXSysListener sListener;

    /**
     * Each set is guarded by synchronizing on the set itself. Because HashSet ignores duplicates,
     * a listener added twice is notified once, and one remove call drops it.
     */
    private static Set<IServiceConnectListener> sServiceListeners = new HashSet<IServiceConnectListener>();
    private static Set<ICommuStateListener> sCommuListeners = new HashSet<ICommuStateListener>();
    private static Set<IAccountChangeListener> sAccountListeners = new HashSet<IAccountChangeListener>();

    /**
     * Set by prepare, possibly after a B2BConstant remap, and again in prepareInternal. App id 2
     * turns on sSysListener registration, log level setup and the background exit timer.
     */
    public static int sAppId;
    public static String sAppKey;
    private static String sImVersionCode;
    private static String sImVersion;
    private static WXEnvType sEnvType;

    public static String sClientId;

    /**
     * Assigned only in init, so getIInetIO returns null before init has run.
     */
    private static InetIOInterface mIo = null;

    private static String appSecretKey;

    /**
     * Starts true, is replaced in the static initializer from SysUtil.isDebug and again in
     * prepareInternal from WXUtil.isDebug. It picks debug-only behavior such as the one-minute
     * exit delay and rethrowing in registerReceivers.
     */
    public static Boolean DEBUG = true;

    private static final String DOMAIN = "domain";
    public static boolean sXpushEnable = true;

    private static DataNetworkManager mDataNetworkManager;
    private static DebugDataHandler mDebugDataHandler;

    /**
     * preActivity holds the local class name of the last paused activity, or null after the app
     * has left the foreground. foregroundActivityCount rises on each resume and falls on each
     * pause, so it is 0 when no activity is resumed.
     */
    private static Handler uiHandler;
    private static Runnable exitAppRunnable;
    private static String preActivity;
    private static boolean runFromLauncher;
    private static int foregroundActivityCount;

    public static void setDebugDataHandler(DebugDataHandler debugDataHandler) {
        mDebugDataHandler = debugDataHandler;
    }

    public interface DebugDataHandler {
        void onHandleDebugData(String cmd, String data);
    }

    private static int sSelector = 0;
    /**
     * Lock taken by getIInetIO while it reads mIo.
     */
    private static Object sSync = new Object();

    public static boolean isFirstRunApp = true;
    /**
     * startTime is the base for the time from the Launcher to the first screen.
     * preAcitivityPausedTime is the base for screen-to-screen times, both measured in
     * onActivityResumed.
     */
    public static long startTime;
    public static long startTimeForActivityCallback;
    private static long preAcitivityPausedTime;

    private static final IMChannel sMgr;

    static {
        // Runs at class load, so sMgr and its DumpCenter registration exist before any static
        // method is called.
        DEBUG = SysUtil.isDebug();
        sMgr = new IMChannel();
        foregroundActivityCount = 0;
    }

    private IMChannel() {
        DumpCenter.addListener(this);
    }

    /**
     * Setup entry point for apps that do not use prepareWx. The version string passed on comes
     * from getVersionCode, not from the imVersionCode argument.
     */
    public static void prepare(Context context, WXEnvType envType, String appKey, int appId, String imVersionCode) {
        SysUtil.setApplication(context);
        // The suffix comes from appId as passed in, before the B2BConstant remap below can change
        // it.
        String versionSuffix = AccountUtils.getVersionSuffixFromAppId(appId);
        // A result of -1 means appKey has no mapping, so the caller's appId is kept; any other
        // value replaces it.
        int id = B2BConstant.getAppId(appKey);
        appId = id != -1 ? id : appId;
        sAppId = appId;
        SysUtil.sAPPID = appId;
        prepareInternal(context, envType, appKey, appId, getVersionCode(), versionSuffix);
    }

    public static String getVersionCode(){
        String versionName = "";
        try {
            versionName = "4.5.7";
            if (versionName != null && versionName.length() > 0) { //1.1.1_1
                int posFirst = versionName.indexOf(".");
                if (posFirst > 0) {
                    int posSecond = versionName.indexOf(".", posFirst + 1);
                    if (posSecond > 0) {
                        int posThird = versionName.indexOf(".", posSecond + 1);
                        if(posThird > 0){
                            versionName = versionName.substring(0, posThird);
                        }
                    }
                }
            }

            Log.i(TAG, "versionName = " + versionName);
        } catch (Exception e) {
            throw new RuntimeException("Error Wangxin Version Code , Please Check !");
        }
        return versionName;
    }


    public static void prepareWx(Application app, WXEnvType envType, String appKey, int appId, String imVersionCode,
                                 String versionSuffix) {
        SysUtil.setApplication(app);
        // The application is stored before this check, so it stays set even when a call with any
        // app id other than 2 throws here. Unlike prepare, this path takes the version code and
        // suffix from the caller and does no B2BConstant remap.
        if (appId != 2) {
            throw new IllegalArgumentException("该接口不是给非旺信应用调用, 请调用prepare接口");
        }

        prepareInternal(app, envType, appKey, appId, imVersionCode, versionSuffix);
    }

    private static void prepareInternal(Context application, WXEnvType envType, String appKey, int appId, String imVersionCode,
                                        String versionSuffix) {
        // Both checks run before any field is written here, though prepare has already stored
        // sAppId and the application by this point.
        if (application == null) {
            throw new IllegalArgumentException("application is null");
        }

        if (TextUtils.isEmpty(versionSuffix)) {
            throw new IllegalArgumentException("version suffix is empty");
        }

            // Runs first so that mDataNetworkManager is available when init's onServiceConnect
            // passes it to WXServiceProxy. In release builds a failure is only logged, and the
            // field can stay null.
            registerReceivers();
            DEBUG = WXUtil.isDebug(SysUtil.sApp);
            sAppId = appId;
            SysUtil.sAPPID = appId;
            sAppKey = appKey;

            // Only when the TCMS channel is in use does the context have to be an Application;
            // otherwise the cast throws ClassCastException. With sEnableXPushActiveIM off, an
            // empty key is passed instead of appKey.
            if (InetIO.getInstance().isTcmsChannelUsed()) {
                if (IMUtilConfig.sEnableXPushActiveIM) {
                    TcmsOperWrapper.getInstance().prepareTCMS((Application) application, appKey, envType);
                } else {
                    TcmsOperWrapper.getInstance().prepareTCMS((Application) application, "", envType);
                }
            }

            // Both channels are initialized with sImVersion. For example, code "4.5.7" with suffix
            // "X" gives "4.5.7_ANDROID_X". The fixed string is used instead whenever
            // SysUtil.isCnTaobaoInit() is true.
            if (SysUtil.isCnTaobaoInit()) {
                sImVersion = "0.1.2_IPHONE_TEST007_WW";
            } else {
                sImVersion = imVersionCode + "_ANDROID_" + versionSuffix;
            }

            sImVersionCode = imVersionCode;
            sEnvType = envType;

            // DEBUG was refreshed just above, so the native flag, the SoInstallMgrSdk choice and
            // the log level all use the same value.
            InetIO.java_nsetDebugFlag(DEBUG);

            byte devType = WXDevType.androidphone.getValue();

            SocketChannel.initStatic(sImVersion, envType, devType, appId);
            HttpChannel.initStatic(sImVersion, envType, appId);

            // Only app id 2 installs sSysListener as sListener; other apps keep whatever
            // registerListener set.
            if (sAppId == 2) {
                registerListener(sSysListener);
            }

            if (!DEBUG)
                SoInstallMgrSdk.init((Context) application);

            // DegradeStrategyMgr.init runs only for app ids 3 and 8. The static getters below call
            // DegradeStrategyMgr regardless of the app id.
            if (getAppId() == 3 || getAppId() == 8) {
                DegradeStrategyMgr.getInstance().init(appId, envType);
            }

            // Level 3 in debug builds and 255 otherwise, set only for app id 2 and APPID_OPENIM.
            if (sAppId == 2 || appId == WXConstant.APPID.APPID_OPENIM) {
                WxLog.initLogLevel(DEBUG ? 3 : 255);
            }

            WxLog.i(APITAG, "prepare devType:" + devType + " envType:" + envType.getValue() + " id:" + appId
                    + "version = " + sImVersion);
    }

    /**
     * Builds the code_ANDROID_suffix form from getVersionCode and the suffix for the given appId.
     * It reads no stored state, so it works before prepare.
     */
    public static String getFullVersionName(int appId) {
        String versionSuffix = AccountUtils.getVersionSuffixFromAppId(appId);
        return getVersionCode() + "_ANDROID_"+versionSuffix;
    }

    /**
     * Only SocketChannel is told about the new id; sAppId and SysUtil.sAPPID keep their values.
     */
    public static void changeAppIdForIMMsg(int appId){
        SocketChannel.changeAppIdForIMMsg(appId);
        WxLog.i(TAG, "changeAppId:" + appId);
    }

    public static String getIMVersion() {
        return sImVersion;
    }

    public static String getIMVersionCode() {
        return sImVersionCode;
    }

    public static int getSdkEnableStatus() {
        int enable = DegradeStrategyMgr.getInstance().getSDKEnableStatus();
        WxLog.i(APITAG, "getSdkEnableStatus enable=" + enable);
        return enable;
    }

    public static void setDegradeChangeNotify(IDegradeStrategyChangeNotify iDegradeStrategyChangeNotify) {
        DegradeStrategyMgr.getInstance().setDegradeChangeNotify(iDegradeStrategyChangeNotify);
    }

    public static int getWXEnableStatus(){
        int enable = DegradeStrategyMgr.getInstance().getWangXinApkEnableStatus();
        WxLog.i(APITAG, "getWXEnableStatus enable=" + enable);
        return enable;
    }

    /**
     * 帐号是否可以立即登录
     * @param uid
     * @return boolean，true可以立即登录，false不能立即登录
     */
    public static boolean canLoginImmediately(String uid) {
        // A non-empty uid that AccountUtils does not treat as a P2P IM account gets the prefix
        // from addCnhHupanPrefix before the lookup. A null or empty uid is passed on unchanged.
        String newUid = uid;
        if (!TextUtils.isEmpty(uid)) {
            if (!AccountUtils.isSupportP2PImAccount(uid)) {
                newUid = AccountUtils.addCnhHupanPrefix(uid);
            }
        }
        boolean immediate = DegradeStrategyMgr.getInstance().canLoginImmediately(newUid);
        WxLog.i(APITAG, "canLoginImmediately enable=" + immediate);
        return immediate;
    }

    public static void onCrash(String[] userNicks) {
        DegradeStrategyMgr.getInstance().onCrash(userNicks);
        WxLog.d(TAG, "onCrash");
    }

    public static Context getApplication() {
        return SysUtil.sApp;
    }

    public static IMChannel getInstance() {
        return sMgr;
    }

    public static SocketChannel getSocketApi() {
        return SocketChannel.getInstance();
    }

    public static HttpChannel getHttpApi() {
        return HttpChannel.getInstance();
    }

    /**
     * Logs a warning and returns null when init has not yet assigned mIo.
     */
    public static InetIOInterface getIInetIO() {
        synchronized (sSync) {
            if (mIo != null)
                return mIo;
        }
        WxLog.w(TAG, "未成功绑定到任何service.");
        return null;
    }

    /**
     * Called from init once mIo is set. The listeners are first notified, then sSysListener is
     * registered with WXServiceProxy together with the network manager.
     */
    private static void onServiceConnect(InetIOInterface inetIO) {

        UTWrapper.commitUTEvent(65144, "onServiceConnect", "onServiceConnect");

        WxLog.i(APITAG, "notify serviceConnected appId:" + sAppId);

        Set<IServiceConnectListener> serviceListeners;
        // Callbacks run on a copy taken under the lock, so a listener can add or remove itself
        // during notification without a ConcurrentModificationException.
        synchronized (sServiceListeners) {
            serviceListeners = new HashSet<IServiceConnectListener>(sServiceListeners);
        }
        for (IServiceConnectListener listener : serviceListeners) {
            listener.onServiceConnected();
        }

        // mDataNetworkManager is set by registerReceivers during prepare. If that step failed,
        // registration is skipped and an error is logged.
        if (mDataNetworkManager != null) {
            WXServiceProxy.getInstance().addWxSysListener(sSysListener, inetIO, sAppId, mDataNetworkManager);
        } else {
            WxLog.e(TAG, "mDataNetworkManager is null");
        }

    }

    /**
     * Sets a data URI that holds only the inetsvr scheme on the given intent.
     */
    private void initBindService(Intent intent, boolean isWangxin) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("inetsvr");
        intent.setData(uriBuilder.build());
    }

    /**
     * Reads the environment value saved by setDebugDomain, falling back to 0 when nothing has been
     * saved.
     */
    public static WXEnvType getDomain(Context context) {
        return WXEnvType.valueOf(SimpleKVStore.getIntPrefs(context, DOMAIN, 0));
    }

    public static WXEnvType getEnvType() {
        return sEnvType;
    }

    /**
     * Works only in debug builds; otherwise it logs and throws.
     */
    public static void setDebugDomain(Context context, WXEnvType envType) {
        if (!DEBUG) {
            RuntimeException e = new RuntimeException("just for DEBUG = true");
            WxLog.e(TAG, "setDebugDomain", e);
            throw e;
        }
        // The choice is saved only from the main process, recognised by a process name without
        // ':'. A null name also skips saving, yet both channels switch domain in every process.
        String processName = SysUtil.getCurProcessName(context);
        if (processName != null && processName.indexOf(":") == -1) {
            SimpleKVStore.setIntPrefs(DOMAIN, envType.getValue());
        }
        HttpChannel.initDomain(envType);
        SocketChannel.initDomain(envType);
    }

    /**
     * Adding a listener is logged only in debug builds, while removing one is always logged; each
     * pair locks the same set.
     */
    public static void addServiceConnectListener(IServiceConnectListener listener) {
        if (DEBUG) {
            WxLog.i(APITAG, "addServiceConnectListener");
        }
        synchronized (sServiceListeners) {
            sServiceListeners.add(listener);
        }
    }

    public static void removeServiceConnectListener(IServiceConnectListener listener) {
        WxLog.i(APITAG, "removeServiceConnectListener");
        synchronized (sServiceListeners) {
            sServiceListeners.remove(listener);
        }
    }

    public static void addCommuStateListener(ICommuStateListener listener) {
        if (DEBUG) {
            WxLog.i(APITAG, "addCommuStateListener");
        }
        synchronized (sCommuListeners) {
            sCommuListeners.add(listener);
        }
    }

    public static void removeCommuStateListener(ICommuStateListener listener) {
        WxLog.i(APITAG, "removeCommuStateListener");
        synchronized (sCommuListeners) {
            sCommuListeners.remove(listener);
        }
    }

    public static void addAccountChangeListener(IAccountChangeListener listener) {
        if (DEBUG) {
            WxLog.i(APITAG, "addAccountChangeListener");
        }
        synchronized (sAccountListeners) {
            sAccountListeners.add(listener);
        }
    }

    public static void removeAccountChangeListener(IAccountChangeListener listener) {
        WxLog.i(APITAG, "removeAccountChangeListener");
        synchronized (sAccountListeners) {
            sAccountListeners.remove(listener);
        }
    }

    private static boolean ifDebug() {
        boolean debug = WXUtil.isDebug(SysUtil.sApp);
        WxLog.i(TAG, "ifDebug() = " + debug);
        return debug;
    }

    /**
     * uid must be non-null because of trim(). DegradeStrategyMgr gets the untrimmed uid, and
     * WXServiceProxy gets the trimmed one along with mIo, which is null before init.
     */
    public static EgoAccount createEgoAccount(String uid) {
        WxLog.i(APITAG, "createEgoAccount:" + uid);
        DegradeStrategyMgr.getInstance().setCurrentUserId(uid);
        return WXServiceProxy.getInstance().getEgoAccount(IMChannel.getIInetIO(), uid.trim());
    }


    protected static String getAppSecretKey() {
        return appSecretKey;
    }

    public static void broadCastWangXingCrashInfo(String info) {
        Intent intent = new Intent("com.alibaba.mobileim.crash_info");
        // The crashInfo extra is added only for non-empty info; appid is always attached.
        if (!TextUtils.isEmpty(info)) {
            intent.putExtra("crashInfo", info);
        }
        intent.putExtra("appid", sAppId);
        SysUtil.sApp.sendBroadcast(intent);
    }

    public static int getAppId() {
        return sAppId;
    }

    public static boolean isWxAppId() {
        return sAppId == 2;
    }

    private void startMonitorLaunchTime() {
        if (isFirstRunApp) {
            AppMonitorWrapper.timeCostBeginCommit("Core", "RunUpTime", "SplashLaunchTime");
            AppMonitorWrapper.timeCostBeginCommit("Core", "RunUpTime", "LoginLaunchTime");
            AppMonitorWrapper.timeCostBeginCommit("Core", "RunUpTime", "MainTabLaunchTime");
        }
    }

    public static void activityLaunchMonitorCommit(String fromActivity, String toActivity, long waitTime) {
        // Nothing is recorded when both names are equal, including when both are null. waitTime is
        // sent as the string value of TimeCost.
        if (TextUtils.equals(fromActivity, toActivity))
            return;
        String[] dimensionNames = new String[]{"FromActivity", "ToActivity"};
        String[] dimensionValues = new String[]{fromActivity, toActivity};
        String[] valueNames = new String[]{"TimeCost"};
        String[] doubleValue = new String[]{String.valueOf(waitTime)};
        if (SysUtil.isDebug()) {
            WxLog.i(TAG, "fromActivity:" + fromActivity + ", toActivity:" + toActivity + ", timeCost:" + waitTime);
        }
        AppMonitorWrapper.statCommit("Core", "ActivityLaunchTime", dimensionNames, dimensionValues, valueNames, doubleValue);
    }

    public static String getAppKey() {
        return sAppKey;
    }

    /**
     * Handles net_state and account_logout events for app id 2 and for WXServiceProxy.
     */
    private static IWXSysListener sSysListener = new IWXSysListener() {

        @Override
        public void onWXSysListener(int event, int result) {

            // result carries a WXCommuType value. HttpChannel is updated before the listeners run,
            // so they already see the new type.
            if (WXSysEventType.net_state.getValue() == event) {
                // commontype: data/wifi/unkown
                HttpChannel.getInstance().setCommuType(WXCommuType.valueOf(result));
                // 立即通知监听者
                Set<ICommuStateListener> commuListeners;
                synchronized (sCommuListeners) {
                    commuListeners = new HashSet<ICommuStateListener>(sCommuListeners);
                }
                for (ICommuStateListener listener : commuListeners) {
                    listener.onCommuTypeChange(WXCommuType.valueOf(result));
                }
            }
        }

        @Override
        public void onWXInfoSysListener(int event, String strResult) {
            // Login events are ignored; on logout every registered account listener gets
            // onAccountLogOut.
            if (WXSysEventType.account_login.getValue() == event) {
                // 登录事件不做处理
            } else if (WXSysEventType.account_logout.getValue() == event) {
                for (IAccountChangeListener listener : sAccountListeners) {
                    listener.onAccountLogOut();
                }
            }
        }
    };

    public static void init() {

        // Needs prepare first: getApplication below returns the context that prepare stored.
        if (sListener != null) {
            WxLog.i(TAG, "before call onWXSysListener()");
            sListener.onWXSysListener(WXSysEventType.service_state.getValue(), 0);
            WxLog.i(TAG, "after call onWXSysListener()");
        }

        try {
            // Built before the callbacks are registered so that onActivityStopped can schedule it.
            initExitAppRunnable();
            ((Application) IMChannel.getApplication().getApplicationContext())
                    .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                        @Override
                        public void onActivityStarted(Activity activity) {
                            WxLog.d("Lifecycle", "onActivityStarted:" + activity.getLocalClassName());
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            WxLog.d("Lifecycle", "onActivityStopped:" + activity.getLocalClassName());
                            // By the time the old activity stops, a new activity in the app has
                            // already resumed, so the count is 1 and nothing happens. A count of 0
                            // means the app is in the background. preActivity is cleared so the
                            // next resume counts as a return from the background. The exit runs
                            // after 60,000 ms in debug builds and after 1,800,000 ms (30 minutes)
                            // otherwise, unless a resume cancels it.
                            if (foregroundActivityCount == 0) {//离开App
                                preActivity = null;
                                SysUtil.setForeground(false);
                                InetIO.getInstance().java_nSetForeground(0);
                                WxLog.d(TAG, "shouldExitApp:" + shouldExitApp + ", uiHandler:" + (uiHandler == null) + ", exitAppRunnable:" + (exitAppRunnable == null));
                                if (uiHandler != null && exitAppRunnable != null && shouldExitApp) {
                                    if (DEBUG) {
                                        uiHandler.postDelayed(exitAppRunnable, 60 * 1000);
                                    } else {
                                        uiHandler.postDelayed(exitAppRunnable, 30 * 60 * 1000);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            // The flag is still false only on a background-to-foreground change,
                            // so the heartbeat is sent once per return rather than on every screen
                            // switch.
                            if (!SysUtil.isForeground()) {
                                TcmsOperWrapper.getInstance().sendHeartBeat();
                            }
                            SysUtil.setForeground(true);
                            InetIO.getInstance().java_nSetForeground(1);
                            // Cancels any pending exit that onActivityStopped scheduled.
                            if (uiHandler != null && exitAppRunnable != null) {
                                uiHandler.removeCallbacks(exitAppRunnable);
                            }
                            foregroundActivityCount++;
                            WxLog.d("Lifecycle", "onActivityResumed:" + activity.getLocalClassName());
                            long startTime = System.currentTimeMillis();
                            String toActivity = activity.getClass().getName();
                            // A null preActivity means this is the first resume since start or
                            // since the app was in the background.
                            if (preActivity == null) {//刚从后台恢复
                                if (runFromLauncher) {//从Launcher启动的
                                    runFromLauncher = false;
                                    // Recorded once per runFromLauncher flag, using the simple
                                    // name; for example "a.b.MainActivity" becomes "MainActivity".
                                    activityLaunchMonitorCommit("Launcher", toActivity.substring(toActivity.lastIndexOf(".") + 1), startTime - IMChannel.startTime);
                                }
                                //需要广播更新各个ctx维护的上次网络通信的时间
                                Map<String, WXContextDefault> mapctx= WXContextManager.getInstance().getCTXMap();
                                // Every stored context refreshes its server time after the app has
                                // been in the background.
                                if(mapctx != null && mapctx.size() >0){
                                    Iterator<Map.Entry<String,WXContextDefault>> iter = mapctx.entrySet().iterator();
                                    while (iter.hasNext()){
                                        Map.Entry<String,WXContextDefault> entry = iter.next();
                                        entry.getValue().updateServerTime();
                                    }
                                }

                            } else if (!preActivity.equals(activity.getLocalClassName())) {//跳转不同Activity
                                // preActivity holds the local class name while toActivity holds
                                // the full name. Taking the text after the last dot turns both
                                // into simple names. The time is measured from the last pause.
                                String fromActivity = preActivity;
                                activityLaunchMonitorCommit(fromActivity.substring(fromActivity.lastIndexOf(".") + 1), toActivity.substring(toActivity.lastIndexOf(".") + 1), startTime - IMChannel.preAcitivityPausedTime);
                            }
                            if(InetIO.getInstance().isTcmsChannelUsed()){
                                TcmsOperWrapper.getInstance().clearWearyCheck();
                            }
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            WxLog.d("Lifecycle", "onActivityPaused:" + activity.getLocalClassName());
                            // Runs before the next activity resumes, so the count drops briefly
                            // during a screen switch and rises again at once.
                            foregroundActivityCount--;
                            preActivity = activity.getLocalClassName();
                            preAcitivityPausedTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            WxLog.d("Lifecycle", "onActivityDestroyed:" + activity.getLocalClassName());
                        }

                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            WxLog.d("Lifecycle", "onActivityCreated:" + activity.getLocalClassName());
                        }
                    });
        } catch (Exception e) {
            WxLog.w(TAG, e.getMessage());
        }

        // The IO object is created in-process, stored in mIo and only then handed to
        // onServiceConnect, so listeners can already use getIInetIO.
        InetIOImpl inetIO = new InetIOImpl();
        UTWrapper.commitUTEvent(65144, "onServiceConnected", "inetIO=" + inetIO);
        mIo = inetIO;
        onServiceConnect(mIo);

        // The stored status defaults to 1 when it was never saved, and reliance on push stays on
        // only when the status is 1.
        if(PushManager.isRelyOnXPush()){
            int statusFromSp = IMPrefsTools.getPreferences(SysUtil.sApp, "xpush_status").getInt("xpushStatus", 1);
            InetIO.getInstance().notifyXPushEnableWrapper(statusFromSp);
            PushManager.setRelyOnXPush(statusFromSp == 1);
        }
    }

    /**
     * Returns a placeholder string instead of null while no activity has been paused since the app
     * came to the foreground.
     */
    public static String getPreActivity() {
        if (preActivity == null)
            return "no activity";
        return preActivity;
    }

    /**
     * Checked both when the runnable is built in init and when it is scheduled. Setting it to
     * false later stops scheduling, but setting it to true after init does not create a runnable
     * that was skipped.
     */
    private static boolean shouldExitApp = true;

    /**
     * Only app id 2 with shouldExitApp set gets the handler and runnable; otherwise both stay
     * null, and onActivityStopped schedules nothing.
     */
    private static void initExitAppRunnable() {
        if (getAppId() == 2) {
            if (shouldExitApp) {
                WxLog.d(TAG, "initExitAppRunnable()");
                uiHandler = new Handler(Looper.getMainLooper());
                exitAppRunnable = new Runnable() {
                    @Override
                    public void run() {
                        WxLog.d(TAG, "exit app!");
                        //调用system.exit前关闭所有activity
                        Intent closeAllActivity = new Intent("action_clear_activity");
                        // The local broadcast asks activities to close first, and the 500 ms delay
                        // gives them time before System.exit(0) ends the process.
                        LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(closeAllActivity);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                System.runFinalization();
                                System.exit(0);
                            }
                        }, 500);
                    }
                };
            }
        }
    }

    /**
     * Replaces the previous listener; passing null clears the slot, and init then skips the
     * service_state call.
     */
    public static void registerListener(IWXSysListener listener) {
        sListener = listener;
    }

    /**
     * Does nothing when no handler has been set.
     */
    public static void handleDebugData(String cmd, String param1) {
        if (mDebugDataHandler != null) {
            mDebugDataHandler.onHandleDebugData(cmd, param1);
        }
    }

    /**
     * called to set channel is public channel or private channel
     *
     * @param isPublic
     */
    public static void setChannelPublic(final boolean isPublic) {
        // Shared channel domain 3 for a private channel, 2 for a public one, set at once on the
        // caller's thread. For a private channel, the TCMS unregistration of this package then
        // runs on the thread pool.
        if (!isPublic) {
            SysUtil.setShareChannelDomain(3);
        } else {
            SysUtil.setShareChannelDomain(2);
        }

        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {
                //private channel will need to unregiser from TCMS
                if(!isPublic){
                    String pkgName = SysUtil.sApp.getPackageName();
                    TcmsOperWrapper.getInstance().unRegPublicClient(pkgName);
                }
            }
        }, true);

    }

    /**
     * In debug builds any Throwable is rethrown, so prepare fails; in release builds it is logged
     * and setup goes on.
     */
    private static void registerReceivers() {
        try {
            mDataNetworkManager = DataNetworkManager.getInstance();
            mDataNetworkManager.registerNetBroadCastReceiver(getApplication());
        } catch (Throwable e) {
            if (DEBUG)
                throw e;
            else
                WxLog.e(TAG, "registerReceivers err=" + e.getMessage());
        }
    }

    /**
     * Prints only when the first argument equals TAG.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        if (args != null && args.length >= 1 && IMChannel.TAG.equals(args[0])) {
            writer.println("IMChannel Info:");
            writer.println("  AppCid:" + sClientId);
        }
    }

    /**
     * See shouldExitApp for how the timing of this call relative to init matters.
     */
    public static void setShouldExitApp(boolean shouldExitApp) {
        WxLog.d(TAG, "setShouldExitApp:" + shouldExitApp);
        IMChannel.shouldExitApp = shouldExitApp;
    }

}
