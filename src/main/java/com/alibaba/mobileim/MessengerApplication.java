/*
 * Bootstraps the messaging app each time a process starts. onCreate first sets shared static state
 * in SysUtil and IMChannel, then starts user tracking or the local crash handler and loads hot
 * patches; these steps run in every process. A process that SysUtil does not report as the main
 * one only gets an app id and the TCMSService started. The main process fetches remote channel
 * config and runs a background check that can end the process. When its name also has no colon, it
 * wires Mtop, login, the IM SDK, notifications and the accounts database migration, then hands
 * Weex, push and action rules to a pool thread.
 */
package com.alibaba.mobileim;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import anet.channel.AwcnConfig;
import anet.channel.strategy.dispatch.HttpDispatcher;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.alibaba.aliweex.AliWXSDKEngine;
import com.alibaba.aliweex.AliWeex;
import com.alibaba.dumptool.DumpToolService;
import com.alibaba.glide.Glide;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.appmonitor.MonitorReceiver;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.util.BuiltConfig;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.WxTaskReceiver;
import com.alibaba.mobileim.gingko.loginmember.data.taobao.TaobaoLoginFragment;
import com.alibaba.mobileim.gingko.loginmember.data.taobao.WxAppLoginReceiver;
import com.alibaba.mobileim.gingko.loginmember.data.taobao.WxAppOffReceiver;
import com.alibaba.mobileim.gingko.loginmember.data.taobao.WxAppProvider;
import com.alibaba.mobileim.gingko.model.provider.WXContentProvider;
import com.alibaba.mobileim.gingko.model.provider.WXSQLiteDatabaseCreator;
import com.alibaba.mobileim.gingko.model.ywsqlite.YWSQLiteDatabaseCreatorFactory;
import com.alibaba.mobileim.gingko.plugin.action.ActionRuleManager;
import com.alibaba.mobileim.gingko.plugin.action.api.Debug;
import com.alibaba.mobileim.gingko.plugin.action.api.H5;
import com.alibaba.mobileim.gingko.plugin.action.api.LightService;
import com.alibaba.mobileim.gingko.plugin.action.api.Mtop;
import com.alibaba.mobileim.gingko.plugin.action.api.ScrollEvent;
import com.alibaba.mobileim.gingko.plugin.action.api.Tab;
import com.alibaba.mobileim.gingko.plugin.action.api.bot;
import com.alibaba.mobileim.gingko.plugin.action.api.buc;
import com.alibaba.mobileim.gingko.plugin.action.api.defaultclass;
import com.alibaba.mobileim.gingko.plugin.action.api.hongbao;
import com.alibaba.mobileim.gingko.plugin.action.api.logistics;
import com.alibaba.mobileim.gingko.plugin.action.api.page;
import com.alibaba.mobileim.gingko.plugin.action.api.photo;
import com.alibaba.mobileim.gingko.plugin.action.api.plugin;
import com.alibaba.mobileim.gingko.plugin.action.api.pluginList;
import com.alibaba.mobileim.gingko.plugin.action.api.push;
import com.alibaba.mobileim.gingko.plugin.action.api.shop;
import com.alibaba.mobileim.gingko.plugin.action.api.shopCircle;
import com.alibaba.mobileim.gingko.plugin.action.api.show;
import com.alibaba.mobileim.gingko.plugin.action.api.trideorder;
import com.alibaba.mobileim.gingko.plugin.action.api.video;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.monitor.AppMonitorSdk;
import com.alibaba.mobileim.questions.data.source.QuestionsMediator;
import com.alibaba.mobileim.ui.chat.AtMsgListUISample;
import com.alibaba.mobileim.ui.chat.CustomChattingSample;
import com.alibaba.mobileim.ui.chat.CustomNotificationSample;
import com.alibaba.mobileim.ui.chat.RedPackageGlobalDICenterSample;
import com.alibaba.mobileim.ui.chat.SendAtMsgDetailUISample;
import com.alibaba.mobileim.ui.chat.YWSDKGlobalConfigSample;
import com.alibaba.mobileim.ui.chat.YWSDKMtopSample;
import com.alibaba.mobileim.ui.common.NotificationHelper;
import com.alibaba.mobileim.ui.conversation.ConversationListCustomAdviceSample;
import com.alibaba.mobileim.ui.login.WxAppAccountFragment;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.ui.setting.Profile;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.WXCrashHandler;
import com.alibaba.mobileim.utility.WebViewCompatibleMgr;
import com.alibaba.mobileim.utils.TrafficStatUtil;
import com.alibaba.mobileim.utils.YWSCrashManager;
import com.alibaba.mobileim.weex.module.WxDialogModule;
import com.alibaba.mobileim.weex.module.WxHttpModule;
import com.alibaba.mobileim.weex.module.WxPageInfoModuleAdapter;
import com.alibaba.mobileim.xblink.config.GlobalConfig;
import com.alibaba.mobileim.xplugin.tcms.PushManager;
import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;
import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alibaba.tcms.env.YWEnvManager;
import com.alibaba.tcms.env.YWEnvType;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.util.IMUtilConfig;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.thread.threadpool.WXFixedThreadPool;
import com.alibaba.mobileim.utility.MemoryManager;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.ApplicationBuildInfo;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SharedPreferencesCompat;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.dns.DnsCache;
import com.startup.core.StartupInitializer;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.orange.OrangeConfig;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.internal.UTTeamWork;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.global.SwitchConfig;
import mtopsdk.mtop.intf.MtopSetting;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MessengerApplication extends MultiDexApplication {
    public static final String BANNER_SPLASH_CONTENT = "bannerSplashContent";
    private static final String TAG = "MessengerApplication";

    /**
     * Set to true on every process start in onCreate; nothing in this class sets it back to false.
     */
    public static boolean isFirstRun;
    public static long guideShowTime; //引导页展示时间
    public static long splashShowTime; //启动页展示时间
    public static long loginShowTime; //登录页展示时间
    public static long loginClickTime; //登录点击时间
    public static long appStartTime; //应用启动时间

    /**
     * Bound to the main looper, so killSelf's delayed exit runs on the main thread even though
     * killSelf is called from a pool thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Assigned only in the main-process branch whose process name has no colon, so it stays null
     * in every other process. The WebView judge callback and NotificationHelper.init read it after
     * that assignment.
     */
    private Application mApplication;

    /**
     * Order matters throughout this method: sSignature and sTTID are set before tracking and login
     * read them, and the Mtop pools are replaced before initMtop creates the Mtop instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        StartupInitializer.init(this);

        // Registers the database creator before any database work in this method, including the
        // copy in upgradeAllAccountsDB.
        YWSQLiteDatabaseCreatorFactory.getInstance().setYWSQLiteDatabaseCreator(new WXSQLiteDatabaseCreator());
        isFirstRun = true;
        // IMChannel.startTime and appStartTime come from a single clock reading, so durations
        // measured against either one agree.
        IMChannel.startTime = System.currentTimeMillis();
        appStartTime = IMChannel.startTime;
        SysUtil.setApplication((Application)this);
        QuestionsMediator.initApplicationContext(this);
        SysUtil.setShareChannelDomain(3);
        // Builds SysUtil.sSignature from the first five characters of each of the six strings,
        // joined by hyphens, so the result is 6 × 5 characters plus 5 hyphens = 35 characters. Any
        // failure is only printed and leaves sSignature unchanged.
        try {
            String part1 = "1a152f3c8f7a5a8a371077df0d593c7110683b4f";
            String part2 = "6fac0f5321fa48fb90cb37f274e75c2e63495eca";
            String part3 = "525778970ba9452bf5f004080076d31e9b00b8c5";
            String part4 = "09b0638716b49312b06917fd4589abe3ed22c1fa";
            String part5 = "d94b0b0d307ed9a135039c45d6bbf01d695c83d4";
            String part6 = "d0662e31a641a374b14abb19aa943af6de1eecb5";
            SysUtil.sSignature = part1.substring(0, 5) + "-" + part2.substring(0, 5) + "-" + part3.substring(0, 5) +
             "-" + part4.substring(0, 5) + "-" + part5.substring(0, 5) + "-" + part6.substring(0, 5);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The TTID is read from a string resource here. initLoginSdk uses this value, while
        // initUserTrack, AppMonitorSdk, the crash reporter and initMtop read their own copy
        // through FileTools.readTTID.
        SysUtil.sTTID = BuiltConfig.getString(this, R.string.ttid);
        String versionName = ApplicationBuildInfo.getAppVersionName();
        SysUtil.setAppkey("YOUR_APP_KEY");
        Log.i("MessengerApplication", "setAppkey");

        // Runs in every process, before the process check, so tracking and crash capture are in
        // place before the hot patch loads and before any per-process work.
        initUserTrackOrCrashHandler(versionName);

        initHotpach();

        // Processes other than the main one stop here after setting the app id to 2 and starting
        // the push service; none of the setup in the else branch runs for them.
        if(!SysUtil.isMainProcess()){
            SysUtil.sAPPID=2;
            SysUtil.startServiceSafely(new Intent(this,TCMSService.class));
        }else {
            TrafficStatUtil.getInstance().startStatistics();
            DnsCache.EnableDNSCache = true;
            String curProcessName = SysUtil.getCurProcessName(MessengerApplication.this);
            WxLog.d(TAG, "onCreate: curProcessName = " + curProcessName);
            // Does nothing in debug builds or when no network is available; otherwise the request
            // runs on a pool thread, so onCreate does not wait for it.
            getTcmsConfig();
            // When SysUtil.isTired returns true, killSelf only schedules the exit 500 ms later, so
            // the log line and the counter commit after it still run on this thread.
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    if (SysUtil.isTired("app", 40)) {
                        killSelf();
                        WxLog.i(TAG, "app is tied, so disable auto start.");
                        AppMonitorWrapper.counterCommit("track", "tired", 1.0);
                    }
                }
            }, true);

            // The full IM setup runs only when the process name is empty or contains no colon. A
            // name like app:push skips it, but it still reaches checkSameProcessExist and the dump
            // service below.
            if (TextUtils.isEmpty(curProcessName) || !curProcessName.contains(":")) {
                Util.sWxStartTime = System.currentTimeMillis();
                // Must run before initMtop, because the replaced executors have to be in place
                // before Mtop.instance is created.
                hookMtopThreadPool();
                bindAdviceList();

                // Read once and passed to both initMtop and initLoginSdk, so the Mtop and login
                // environments always match.
                YWEnvType envType = YWEnvManager.getEnv(this);
                IMUtilConfig.sEnableHotPatch = false;
                WangXinApi.prepare(this);
                YWAPI.aliInit(this, 2, "YOUR_APP_KEY", "cnhhupan");
                YWAPI.enableSDKLogOutput(true);
                // mApplication must be set before the WebView callback and NotificationHelper.init
                // use it.
                mApplication = this;
                GlobalConfig.context = mApplication;
                switchErrorLogUpload();
                // The callback starts the hybrid plugin whatever isEnabled is; only the moment it
                // runs depends on WebViewCompatibleMgr.
                WebViewCompatibleMgr.doJudge(getApplicationContext(), new WebViewCompatibleMgr.WebViewJudgeCallback() {
                    @Override
                    public void onFinish(boolean isEnabled) {
                        MtopServiceManager.getInstance().initHybridPlugin(MessengerApplication.this.mApplication);
                    }
                });

                LogHelper.setDebugMode(IMChannel.DEBUG);
                MonitorReceiver.init(this);
                initMtop(versionName, envType);
                NotificationHelper.init(mApplication);
                initLoginSdk(versionName, envType);
                // Runs synchronously on the main thread and does its copy only on the first start
                // that completes without an exception.
                upgradeAllAccountsDB();
                // Everything in asyncInit runs after login is set up, on a pool thread, so
                // onCreate can return before Weex, push and the action rules are ready.
                asyncInit();

                registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (activity instanceof MainTabActivity)
                        {
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }
                });
            }
            // Runs for every main-process start, including process names with a colon, because it
            // sits outside the colon check.
            Util.checkSameProcessExist();
            WxLog.d(TAG, " signature:" + SysUtil.sSignature + "  ttid:" + SysUtil.sTTID);
            SysUtil.startServiceSafely(new Intent(this, DumpToolService.class));
        }
    }

    /**
     * Copies the accounts table from the old allaccounts database into the new one once, guarded
     * by the hasAllAccountsDBUpgrade flag. Old rows are copied only when the new table cannot be
     * queried or has no rows; if it already holds a row, nothing is copied. An exception anywhere,
     * such as a row rejected by insertOrThrow or a missing old table, skips setting the flag, so
     * the step is tried again on the next start.
     */
    private void upgradeAllAccountsDB() {
        long start = System.currentTimeMillis();
        if(!PrefsTools.getBooleanPrefs(this, "hasAllAccountsDBUpgrade", false)){
            Cursor cursor=null;
            try {
                SQLiteDatabase database = WXContentProvider.getSqliteOpenHelper("allaccounts").getWritableDatabase();
                try {
                    // A failed query leaves cursor null, which the check below treats the same as
                    // an empty table.
                    cursor = database.query("accounts",null,null,null,null,null,null);
                }catch(Exception e){
                    // 查询失败时按无数据处理，从旧库迁移
                }
                // moveToNext on a fresh cursor is true only if at least one row exists, so it
                // doubles as the emptiness test.
                if(cursor==null || !cursor.moveToNext()){
                    // The first cursor must be closed here before it is replaced; the finally
                    // block only closes whichever cursor is assigned last.
                    if(cursor!=null)
                        cursor.close();
                    cursor = WXContentProvider.getOldSqliteOpenHelper("allaccounts").getReadableDatabase().query("accounts", null, null, null, null, null, null);
                    if(cursor!=null) {
                        while (cursor.moveToNext()) {
                            ContentValues values = getContentValues(cursor);
                            // No transaction wraps this loop, so rows inserted before a failing
                            // row stay. On the next start the new table then has a row, so no copy
                            // happens and only the flag is set.
                            database.insertOrThrow("accounts", null, values);
                        }
                    }
                }
                // Set even when the old table had no rows, so an empty old database is also
                // treated as migrated.
                PrefsTools.setBooleanPrefs(MessengerApplication.this, "hasAllAccountsDBUpgrade", true);
                WxLog.d(TAG,"upgradeAllAccountsDB: timeCost = "+(System.currentTimeMillis()-start));
            }catch (Exception e1){
                WxLog.d(TAG,"upgradeAllAccountsDB: "+e1);
            }finally {
                if(cursor!=null)
                    cursor.close();
            }
        }
    }

    /**
     * Copies the current row into ContentValues under the same column names. Rank, flag, group and
     * tribe columns are read as int, the other timestamps as long, and everything else as string.
     * getColumnIndex returns -1 for a missing column, and reading that index throws, which
     * upgradeAllAccountsDB's catch turns into a skipped migration.
     */
    public ContentValues getContentValues(Cursor cursor){
        ContentValues cv = new ContentValues();
        cv.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
        cv.put("user_name", cursor.getString(cursor.getColumnIndex("user_name")));
        cv.put("ww_account", cursor.getString(cursor.getColumnIndex("ww_account")));
        cv.put("avatar", cursor.getString(cursor.getColumnIndex("avatar")));
        cv.put("token", cursor.getString(cursor.getColumnIndex("token")));
        cv.put("web_token", cursor.getString(cursor.getColumnIndex("web_token")));
        cv.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
        cv.put("province", cursor.getString(cursor.getColumnIndex("province")));
        cv.put("city", cursor.getString(cursor.getColumnIndex("city")));
        cv.put("shop_name", cursor.getString(cursor.getColumnIndex("shop_name")));
        cv.put("shop_url", cursor.getString(cursor.getColumnIndex("shop_url")));
        cv.put("buyer_rank", cursor.getInt(cursor.getColumnIndex("buyer_rank")));
        cv.put("buyer_rank_pic", cursor.getString(cursor.getColumnIndex("buyer_rank_pic")));
        cv.put("seller_rank", cursor.getInt(cursor.getColumnIndex("seller_rank")));
        cv.put("seller_rank_pic", cursor.getString(cursor.getColumnIndex("seller_rank_pic")));
        cv.put("gender", cursor.getInt(cursor.getColumnIndex("gender")));
        cv.put("verify_flag", cursor.getInt(cursor.getColumnIndex("verify_flag")));
        cv.put("receive_msg_pconline_flag", cursor.getInt(cursor.getColumnIndex("receive_msg_pconline_flag")));
        cv.put("logis", cursor.getInt(cursor.getColumnIndex("logis")));
        cv.put("signature", cursor.getString(cursor.getColumnIndex("signature")));
        cv.put("identity", cursor.getInt(cursor.getColumnIndex("identity")));
        cv.put("last_update_time", cursor.getLong(cursor.getColumnIndex("last_update_time")));
        cv.put("adv_last_time", cursor.getLong(cursor.getColumnIndex("adv_last_time")));
        cv.put("contact_timestamp", cursor.getLong(cursor.getColumnIndex("contact_timestamp")));
        cv.put("group_timestamp", cursor.getInt(cursor.getColumnIndex("group_timestamp")));
        cv.put("tribe_timestamp", cursor.getInt(cursor.getColumnIndex("tribe_timestamp")));
        cv.put("latest_contact_timestamp", cursor.getLong(cursor.getColumnIndex("latest_contact_timestamp")));
        cv.put("ali_employee", cursor.getInt(cursor.getColumnIndex("ali_employee")));
        cv.put("seller_channel", cursor.getInt(cursor.getColumnIndex("seller_channel")));
        cv.put("extra_info", cursor.getString(cursor.getColumnIndex("extra_info")));
        cv.put("online_state", cursor.getInt(cursor.getColumnIndex("online_state")));
        cv.put("version", cursor.getInt(cursor.getColumnIndex("version")));
        cv.put("profile_card_bg", cursor.getString(cursor.getColumnIndex("profile_card_bg")));
        return cv;

    }

    /**
     * Both branches assign the field, so the stored preference always overwrites whatever value
     * SysUtil.UPLOAD_ERROR_LOG held before.
     */
    private void switchErrorLogUpload() {
        boolean enableAndroidUploadErrorLog = PrefsTools.getBooleanPrefs(MessengerApplication.this, "enableAndroidUploadErrorLog");
        if(enableAndroidUploadErrorLog){
            SysUtil.UPLOAD_ERROR_LOG = true;
        }else{
            SysUtil.UPLOAD_ERROR_LOG = false;
        }
    }

    /**
     * All steps run in sequence on one pool thread. initWeex catches its own failures, so the
     * steps after it still run. The vibration and sound settings default to true when the user
     * never saved them, and the do-not-disturb window is applied last, after the other PushManager
     * settings.
     */
    private void asyncInit() {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                initWeex();
                com.taobao.ma.common.MaBootConfig bootImpl = new com.taobao.ma.common.MaBootConfig();
                bootImpl.isDebug = IMChannel.DEBUG;
                com.taobao.ma.MaSDK.init(bootImpl);
                MemoryManager.getInstance().init();
                initActionRule();
                TaskReceiverMgr.getInstance().setTaskReceiver(new WxTaskReceiver());
                PushManager.initNotificationConfigs(R.drawable.notification_bg, R.raw.aliwx_sent);
                PushManager.needVibrate(IMPrefsTools.getBooleanPrefs(MessengerApplication.this, "settingVibration", true));
                PushManager.needSound(IMPrefsTools.getBooleanPrefs(MessengerApplication.this, "setting_voice", true));

                initNotDisturbTime();
            }
        });
    }

    /**
     * Each call pairs a point cut with the class that customizes it. Everything is bound before
     * YWAPI.aliInit runs in onCreate.
     */
    private void bindAdviceList() {
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, CustomChattingSample.class);
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_POINTCUT, ConversationListCustomAdviceSample.class);
        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, CustomNotificationSample.class);
        AdviceBinder.bindAdvice(PointCutEnum.TRIBE_ACTIVITY_AT_MSG_LIST, AtMsgListUISample.class);
        AdviceBinder.bindAdvice(PointCutEnum.TRIBE_FRAGMENT_AT_MSG_DETAIL, SendAtMsgDetailUISample.class);
        AdviceBinder.bindAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, YWSDKGlobalConfigSample.class);
        AdviceBinder.bindAdvice(PointCutEnum.REDPACKAGE_GLOBAL_DI_POINTCUT, RedPackageGlobalDICenterSample.class);
        AdviceBinder.bindAdvice(PointCutEnum.YWSDK_MTOP_POINTCUT, YWSDKMtopSample.class);
    }

    /**
     * 写入各appkey与站点前缀的默认对应关系
     */
    private void  initAppkey(){
        SharedPreferences sharedPreferences = getSharedPreferences("ywAccount", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String appkey = "YOUR_APP_KEY";
        editor.putString("appkey" + appkey, "cnhhupan");
        editor.putString("prefix" + "cnhhupan", appkey);
        appkey = "YOUR_APP_KEY_0";
        editor.putString("appkey" + appkey, "cnalichn");
        editor.putString("prefix" + "cnalichn", appkey);
        appkey = "YOUR_APP_KEY_1";
        editor.putString("appkey" + appkey, "enaliint");
        editor.putString("prefix" + "enaliint", appkey);
        appkey = "YOUR_APP_KEY_2";
        editor.putString("appkey" + appkey, "cnpublic");
        editor.putString("prefix" + "cnpublic", appkey);
        editor.putInt("APPID_FROM_SRV" + "YOUR_APP_KEY", 2);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Binds each action name to the object that parses it; the string is the lookup key, so the
     * lower-case names "tab" and "scrollevent" map to Tab and ScrollEvent. Profile is a shared
     * singleton, while every other parser is a new object.
     */
    private void initActionRule() {
        ActionRuleManager actionRuleManager = ActionRuleManager.getInstance();
        actionRuleManager.bindActionParser("profile", Profile.getInstance());
        actionRuleManager.bindActionParser("h5", new H5());
        actionRuleManager.bindActionParser("logistics", new logistics());
        actionRuleManager.bindActionParser("trideorder", new trideorder());
        actionRuleManager.bindActionParser("plugin", new plugin());
        actionRuleManager.bindActionParser("pluginList", new pluginList());
        actionRuleManager.bindActionParser("page", new page());
        actionRuleManager.bindActionParser("shop", new shop());
        actionRuleManager.bindActionParser("shopCircle", new shopCircle());
        actionRuleManager.bindActionParser("photo", new photo());
        actionRuleManager.bindActionParser("tab", new Tab());
        actionRuleManager.bindActionParser("scrollevent", new ScrollEvent());
        actionRuleManager.bindActionParser("push", new push());
        actionRuleManager.bindActionParser("show", new show());
        actionRuleManager.bindActionParser("defaultclass", new defaultclass());
        actionRuleManager.bindActionParser("system", new com.alibaba.mobileim.gingko.plugin.action.api.System());
        actionRuleManager.bindActionParser("mtop", new Mtop());
        actionRuleManager.bindActionParser("video", new video());
        actionRuleManager.bindActionParser("debug", new Debug());
        actionRuleManager.bindActionParser("hongbao", new hongbao());
        actionRuleManager.bindActionParser("bot", new bot());
        actionRuleManager.bindActionParser("buc", new buc());
        actionRuleManager.bindActionParser("lightservice", new LightService());
    }

    /**
     * Maps the app environment onto Mtop: DAILY and TEST become TEST, ONLINE stays ONLINE, and PRE
     * becomes PREPARE. Any other value leaves Mtop's own default. The network settings at the end
     * apply to every environment.
     */
    private void initMtop(String version, YWEnvType envType) {
        TBSdkLog.setTLogEnabled(false);
        TBSdkLog.setPrintLog(false);
        MtopSetting.setAppKeyIndex(0, 2);
        MtopSetting.setAppVersion(version);
        // The Mtop instance is created with the TTID from FileTools.readTTID, not with
        // SysUtil.sTTID.
        mtopsdk.mtop.intf.Mtop mtop = mtopsdk.mtop.intf.Mtop.instance(getApplicationContext(), FileTools.readTTID(getApplicationContext()));
        // In debug builds, both Mtop logging and the native InetIO debug flag are switched on.
        if (IMChannel.DEBUG){
           mtop.logSwitch(true);
           InetIO.java_nsetDebugFlag(true);
        }
        if(envType==YWEnvType.DAILY || envType==YWEnvType.TEST){
            mtop.switchEnvMode(EnvModeEnum.TEST);
        }else if(envType==YWEnvType.ONLINE){
            mtop.switchEnvMode(EnvModeEnum.ONLINE);
        }else if(envType==YWEnvType.PRE){
            mtop.switchEnvMode(EnvModeEnum.PREPARE);
        }

        // DAILY and TEST only switch anet logging away from tlog; every other environment,
        // including ONLINE and PRE, turns the global SPDY switch off.
        if (envType==YWEnvType.DAILY || envType==YWEnvType.TEST){
            anet.channel.util.LogUtil.setUseTlog(false);
        }else{
            SwitchConfig.getInstance().setGlobalSpdySwitchOpen(false);
        }
        AwcnConfig.setHeartbeatFactory(null);
        HttpDispatcher.getInstance();
        HttpDispatcher.setInitHosts(Collections.<String>emptyList());
        AwcnConfig.setSessionAutoRecreate(false);
        AwcnConfig.setCallback(null);
    }

    /**
     * Registers UserTrack with fixed answers: the version passed in, a constant channel, and log
     * output only in debug builds. The ttid parameter is only logged here and is not given to
     * UserTrack.
     */
    private void initUserTrack(final String version, final String ttid) {
        WxLog.i(TAG, "initUserTrack ttid=" + ttid);
        UTAnalytics.getInstance().setAppApplicationInstance((Application) this, new IUTApplication() {
            @Override
            public String getUTAppVersion() {
                return version;
            }

            @Override
            public String getUTChannel() {
                return "701415";
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                return new UTSecuritySDKRequestAuthentication("YOUR_APP_KEY");
            }

            @Override
            public boolean isUTLogEnable() {
                if (WXUtil.isDebug(MessengerApplication.this)) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean isAliyunOsSystem() {
                return false;
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                return null;
            }

            /**
             * 返回true表示禁用UserTrack自带的crashhandler
             */
            @Override
            public boolean isUTCrashHandlerDisable() {
                // With UserTrack's handler off, crashes are caught by MotuCrashReporter in release
                // builds and by WXCrashHandler in debug builds, both set up in
                // initUserTrackOrCrashHandler.
                return true;
            }

        });
        // Debug builds also turn on real-time upload of tracking records to the configured debug
        // endpoint.
        if (WXUtil.isDebug(this)) {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("debug_api_url", "https://usertrack.example/upload_records_from_client");
            params.put("debug_key", "wangxin_android_ut");
            params.put("debug_sampling_option", "true");
            UTTeamWork.getInstance().turnOnRealTimeDebug(params);
        }
    }

    @TargetApi(9)
    private void strictMode() {
        if (Constants.sdk > 9) {
            StrictMode.setThreadPolicy(
                    new StrictMode.ThreadPolicy.Builder()
                            .detectAll()
                            .penaltyDropBox().build());
            StrictMode.setVmPolicy(
                    new StrictMode.VmPolicy.Builder()
                            .detectAll()
                            .penaltyLog()
                            .build());
        }
    }

    /**
     * Every database opened through this context gets its name rewritten by Util.changeDbName
     * before the framework opens it, so callers pass the logical name.
     */
    @Override
    public android.database.sqlite.SQLiteDatabase openOrCreateDatabase(String name, int mode, android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        return super.openOrCreateDatabase(Util.changeDbName(name,this), mode, factory);
    }

    /**
     * Release builds set the app id to 2 and start UserTrack, AppMonitor and the crash reporter.
     * Debug builds always start UserTrack, start AppMonitor only when the config_app_monitor
     * setting is true, and install WXCrashHandler.
     */
    private void initUserTrackOrCrashHandler(final String versionName) {
        if (!WXUtil.isDebug(this)) {
            SysUtil.sAPPID=2;
            String ttid = FileTools.readTTID(MessengerApplication.this);
            try {
                initUserTrack(versionName, ttid);
                AppMonitorSdk.init(ttid, "YOUR_APP_KEY");
                // 初始化CrashReporter
                initCrashReporter(versionName, ttid);
            } catch (Throwable e) {
                // After a failure, this sleeps three seconds on the main thread inside onCreate
                // and retries UserTrack and AppMonitor once. The crash reporter is not retried,
                // and a second failure is only logged.
                try {
                    Thread.sleep(3000);
                    initUserTrack(versionName, ttid);
                    AppMonitorSdk.init(ttid, "YOUR_APP_KEY");
                } catch (Exception e0) {
                    Log.w(TAG, "initUserTrackOrCrashHandler: " + e0);
                }
            }
        } else {
            String ttid = FileTools.readTTID(this);
            initUserTrack(versionName, ttid);
            if (IMPrefsTools.getPreferences(this,"WxSettings").getBoolean("config_app_monitor", false)) {
                SysUtil.sAPPID=2;
                AppMonitorSdk.init(ttid, "YOUR_APP_KEY");
            }
            WXCrashHandler handler = WXCrashHandler.getInstance();
            //注册crashHandler
            handler.init(this.getApplicationContext());
            handler.setCrashCallBack(new WXCrashHandler.WXCrashCallBack() {
                @Override
                public void onCrash(Thread t, Throwable ex) {
                    // Broadcasts the exception text, or an empty string when none is given.
                    IMChannel.broadCastWangXingCrashInfo(ex != null ? ex.toString() : "");
                }
            });
        }
    }

    /**
     * Uses reflection to point the static threadPoolExecutor and requestExecutor fields at one
     * WXFixedThreadPool, then uses the public setters to make default, request and callback work
     * share that same pool. If either field lookup throws, for example because a field is renamed,
     * the setters below are skipped too, since they share one try block.
     */
    private void hookMtopThreadPool() {
        //替换Mtop网络线程池
        try {
            Field defaultPool = MtopSDKThreadPoolExecutorFactory.class.getDeclaredField("threadPoolExecutor");
            Field requestPool = MtopSDKThreadPoolExecutorFactory.class.getDeclaredField("requestExecutor");
            defaultPool.setAccessible(true);
            requestPool.setAccessible(true);
            ThreadPoolExecutor threadPoolExecutor = new WXFixedThreadPool("wx-mtop-threadpool",2).getThreadPoolExecutor();
            // A null receiver is used because both fields are static.
            defaultPool.set(null, threadPoolExecutor);
            requestPool.set(null, threadPoolExecutor);
            MtopSDKThreadPoolExecutorFactory.setDefaultThreadPoolExecutor(threadPoolExecutor);
            MtopSDKThreadPoolExecutorFactory.setRequestThreadPoolExecutor(threadPoolExecutor);
            MtopSDKThreadPoolExecutorFactory.setCallbackExecutorServices(new ExecutorService[]{threadPoolExecutor});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a pool thread. The start time s is only taken in debug builds, where the cost is
     * logged at the end. Crash reporting catches ANRs on the main thread only, dumps every thread,
     * turns deduplication off, and tags reports with the user id saved under "account".
     */
    private void initCrashReporter(final String version, final String ttid) {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                long s = 0;
                if (WXUtil.isDebug(MessengerApplication.this)) {
                    s = System.currentTimeMillis();
                }
                ReporterConfigure config = new ReporterConfigure();
                if (WXUtil.isDebug(MessengerApplication.this)) {
                    config.setEnableDebug(true);
                }
                config.setEnableCatchANRException(true);
                config.setEnableANRMainThreadOnly(true);
                config.setEnableDumpAllThread(true);
                config.enableDeduplication = false;
                String userId = PrefsTools.getStringPrefs(MessengerApplication.this, "account");
                MotuCrashReporter.getInstance().enable(MessengerApplication.this,
                        "YOUR_APP_KEY" + "@android", "YOUR_APP_KEY", version, ttid, userId,
                        config);
                MotuCrashReporter.getInstance().setCrashCaughtListener(new IUTCrashCaughtListener() {
                    public Map<String, Object> onCrashCaught(Thread t, Throwable e) {
                        // The extra string starts with a space and gets " cid=..." only when a
                        // client id is set. An example is " wxVerFlag=V sig=S cid=C".
                        String information = " wxVerFlag=" + IMChannel.getIMVersion();
                        information = information + " sig=" + SysUtil.sSignature;
                        if (!TextUtils.isEmpty(IMChannel.sClientId)) {
                            information = information + " cid=" + IMChannel.sClientId;
                        }
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("extra", information);
                        // Debug builds write a heap dump named heap_ plus the current
                        // milliseconds, but only for OutOfMemoryError. They create the dump
                        // directory first if it is missing.
                        if (WXUtil.isDebug(MessengerApplication.this) && e instanceof OutOfMemoryError) {
                            try {
                                String dumpFileDir = WXCrashHandler.DUMP_HEAP_PATH;
                                File dir = new File(dumpFileDir);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                android.os.Debug.dumpHprofData(WXCrashHandler.DUMP_HEAP_PATH + File.separator + "heap_"
                                        + System.currentTimeMillis());
                            } catch (IOException e1) {
                                WxLog.w(TAG, e1);
                            } catch (Throwable e1) {
                                WxLog.w(TAG, e1);
                            }
                        }
                        // Uses SysUtil.isDebug, a different check from the WXUtil.isDebug(context)
                        // used above.
                        if(SysUtil.isDebug()){
                            YWSCrashManager.getInstance().tagCrashMaySaveCrashFile(MessengerApplication.this,e);
                        }
                        return map;
                    }
                });

                if (WXUtil.isDebug(MessengerApplication.this)) {
                    long l = System.currentTimeMillis() - s;
                    WxLog.i(TAG, "initCrashReporter cost: " + l + "ms");
                }
            }
        }, true);
    }

    /**
     * Fetches the TCMS config in release builds with a network connection. If the JSON has
     * config_channel_select, its int value is stored as a string in the default preferences, with
     * commit writing synchronously on the worker thread. A failed request leaves resultBytes null,
     * and nothing is stored. Malformed JSON, or a value getInt cannot read as an int, logs the
     * body and stores nothing.
     */
    private void getTcmsConfig() {
        if (!WXUtil.isDebug(this) && NetworkUtil.isNetworkAvailable(this)) {
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    byte[] resultBytes = null;
                    try {
                        resultBytes = HttpChannel.getInstance().syncRequestResource(HttpChannel.getTCMSConfigURL());
                    } catch (Throwable e) {
                        WxLog.w(TAG, "syncRequestResource failed with exception:" + e.toString());
                    }
                    if (resultBytes != null && resultBytes.length > 0) {
                        String value = new String(resultBytes);
                        try {
                            JSONObject jsonObj = new JSONObject(value);
                            if (jsonObj.has("config_channel_select")) {
                                int select = jsonObj.getInt("config_channel_select");
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MessengerApplication.this);
                                sp.edit().putString("config_channel_select", String.valueOf(select)).commit();
                            }
                        } catch (JSONException e) {
                            WxLog.e(TAG, "getTcmsConfig with JSONException: " + value);
                        }
                    }
                }

            });

        }
    }

    /**
     * 初始化用户设置的推送免打扰时间
     */
    private void initNotDisturbTime() {
        // Unset times default to -1 and are passed through as they are. When the close flag is on,
        // the stored times are ignored and the fixed values 24, 0, 0, 0 are used.
        boolean resumeDisturb = PrefsTools.getBooleanPrefs(this, "setting_new_message_remind_close");
        int startHour = PrefsTools.getIntPrefs(this, "setting_new_message_remind_start_hour", -1);
        int startMinute =  PrefsTools.getIntPrefs(this, "setting_new_message_remind_start_minute", -1);
        int endHour =  PrefsTools.getIntPrefs(this, "setting_new_message_remind_end_hour", -1);
        int endMinute =  PrefsTools.getIntPrefs(this, "setting_new_message_remind_end_minute", -1);
        if (resumeDisturb){
            PushManager.setNotDisturbTime(24, 0, 0, 0);
        }else {
            PushManager.setNotDisturbTime(startHour, startMinute, endHour, endMinute);
        }
    }

    /**
     * 发送清理Activity的广播，500毫秒后结束进程
     */
    private void killSelf() {
        // The broadcast goes through IMChannel's application, not this instance, and the process
        // exits 500 ms later so receivers have a chance to handle it first.
        Intent intent = new Intent("action_clear_activity");
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
        handler.postDelayed(new Runnable() {
            public void run() {
                System.runFinalization();
                System.exit(0);
            }
        }, 500);
    }

    /**
     * Runs in every process before the process check. It configures Sophix with the app version,
     * no AES key and debug off, initializes it, and then asks for a new patch. The listener logs
     * each load result and removes all patches when the code is 13.
     */
    private void initHotpach() {
        final SophixManager sophixManager = SophixManager.getInstance();
        sophixManager.setContext(this)
                .setAppVersion(ApplicationBuildInfo.getAppVersionName())
                .setAesKey(null)
                .setEnableDebug(false)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // 补丁加载回调通知
                        Log.d(TAG, "SophixManager onload:" + "Mode:" + mode + " Code:" + code
                                + " Info:" + info + " HandlePatchVersion:" + handlePatchVersion);
                        if (code == 13) {
                            sophixManager.cleanPatches();
                        }
                    }
                }).initialize();
        sophixManager.queryAndLoadNewPatch();
    }

    /**
     * Runs on the asyncInit pool thread. It leaves the share, user and event adapters unset,
     * supplies a page info adapter, and loads Weex images with Glide through the application
     * context. Any Throwable is printed and swallowed, so the rest of asyncInit still runs.
     */
    private void initWeex()
    {
        try
        {
            WXEnvironment.addCustomOptions("appName", "WangXin");
            AliWeex.Config.Builder builder = new AliWeex.Config.Builder();
            builder.setShareModuleAdapter(null);
            builder.setUserModuleAdapter(null);
            builder.setEventModuleAdapter(null);
            builder.setPageInfoModuleAdapter(new WxPageInfoModuleAdapter());
            builder.setImgLoaderAdapter(new IWXImgLoaderAdapter() {
                @Override
                public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy wxImageStrategy) {
                    Glide.with(IMChannel.getApplication()).load(url).into(view);
                }
            });
            AliWeex.getInstance().initWithConfig(this, builder.build());
            AliWXSDKEngine.initSDKEngine();

            // Modules are registered only after the Weex engine is initialized.
            registerModulesAndComponents();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private void registerModulesAndComponents(){
        try {
            {
                // These names are the ones Weex pages use to reach the modules. If the first
                // registration throws WXException, the second is skipped.
                WXSDKEngine.registerModule("WxHttpModule", WxHttpModule.class);
                WXSDKEngine.registerModule("WxDialogModule",WxDialogModule.class);
            }

        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    /**
     * OrangeConfig is initialized before the login SDK. Login.init runs only for ONLINE, PRE,
     * DAILY or TEST, with DAILY and TEST both mapped to DEV. For any other environment, login is
     * not initialized, but the appearance extensions and receivers below are still registered.
     */
    private void initLoginSdk(String version, YWEnvType envType) {
        OrangeConfig.getInstance().init(getApplicationContext());
        if (envType.getValue() == YWEnvType.ONLINE.getValue()) {
            Login.init(getApplicationContext(), SysUtil.sTTID, version, LoginEnvType.ONLINE, null, new WxAppProvider());
        } else if (envType.getValue() == YWEnvType.PRE.getValue()) {
            Login.init(getApplicationContext(), SysUtil.sTTID, version, LoginEnvType.PRE, null, new WxAppProvider());
        } else if (envType.getValue() == YWEnvType.DAILY.getValue() || envType.getValue() == YWEnvType.TEST.getValue())
            Login.init(getApplicationContext(), SysUtil.sTTID, version, LoginEnvType.DEV, null, new WxAppProvider());

        LoginApprearanceExtensions extensions = new LoginApprearanceExtensions() {
            //不需要注册
            @Override
            public boolean needRegister() {
                return false;
            }

            //不需要标题
            @Override
            public boolean needLoginTitle() {
                return false;
            }

            //不需要"帮助"按钮
            @Override
            public boolean needHelp() {
                return false;
            }

        };

        // Replaces the SDK's login and account screens with the app's own fragments.
        extensions.setFullyCustomizeLoginFragment(TaobaoLoginFragment.class);
        extensions.setFullyCustomizeAccountFragment(WxAppAccountFragment.class);
        AliUserLogin.setLoginAppreanceExtions(extensions);
        // 注册登录广播接收器
        LoginBroadcastHelper.registerLoginReceiver(this, new WxAppLoginReceiver());
        // One WxAppOffReceiver handles all three local actions. It is registered on the
        // application and is not unregistered anywhere in this class, so it lasts as long as the
        // process.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alibaba.mobileim.kickoff");  //被踢下线广播
        intentFilter.addAction("com.alibaba.mobileim.accountout"); //账号强制下线广播
        intentFilter.addAction("com.alibaba.mobileim.mainTabExit"); //退出登录广播
        LocalBroadcastManager.getInstance(this).registerReceiver(new WxAppOffReceiver(), intentFilter);
    }

}
