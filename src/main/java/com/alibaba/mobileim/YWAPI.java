/*
 * Holds SDK state for the whole process. aliInit stores the application, app id and app key, then
 * prepares the channel, and later calls read those statics. Each account gets one YWIMKit and one
 * YWIMCore, cached in two concurrent maps keyed by a long user id built from the user id and app
 * key. creating a kit runs createIMCore from the kit's constructor, so kit and core come in pairs
 * for the same key. The global config and the mtop advice are looked up from AOP pointcuts on
 * first request and then cached.
 */
package com.alibaba.mobileim;

import android.app.Application;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;
import com.alibaba.mobileim.aop.custom.YWSDKMtopAdvice;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.AccountInfoTools;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SDK入口：初始化，按账号创建IM内核(YWIMCore)和UI层(YWIMKit)
 */
public class YWAPI {

    private static final String TAG = "YWAPI";

    private static Application sApplication;
    private static int sAppId;
    private static String sAppKey;
    private static YWSDKGlobalConfig sGlobalConfig;
    private static YWSDKMtopAdvice sMtopAdvice;

    /** 长userId -> YWIMKit */
    private static final Map<String, YWIMKit> sIMKitMap = new ConcurrentHashMap<String, YWIMKit>();
    /** 长userId -> YWIMCore */
    private static final Map<String, YWIMCore> sIMCoreMap = new ConcurrentHashMap<String, YWIMCore>();
    private static final Set<String> sLoginAccounts = new CopyOnWriteArraySet<String>();

    /**
     * 初始化SDK，须在Application.onCreate中调用
     *
     * @param prefix appKey对应的账号前缀
     */
    public static void aliInit(Application application, int appId, String appKey, String prefix) {
        // getResources and the app-key fallback in getLongUserId read these statics, so they
        // depend on aliInit having run first; before that, getResources throws
        // NullPointerException.
        sApplication = application;
        sAppId = appId;
        sAppKey = appKey;
        // The prefix is handed to AccountInfoTools, which getLongUserId below also uses to build
        // the map keys.
        AccountInfoTools.prepareAliPrefix(appKey, appId, prefix);
        IMChannel.prepareWx(application, IMChannel.getDomain(application), appKey, appId,
                IMChannel.getVersionCode(), AccountUtils.getVersionSuffixFromAppId(appId));
        IMChannel.init();
    }

    public static void enableSDKLogOutput(boolean enable) {
        // A static flag on IMChannel, so it applies to every account at once.
        IMChannel.DEBUG = enable;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Resources getResources() {
        return sApplication.getResources();
    }

    public static int getAppId() {
        return sAppId;
    }

    private static String getLongUserId(String userId, String appKey) {
        // An empty or null appKey falls back to the init key, so ("alice", "") and ("alice",
        // sAppKey) give the same key and share one core and one kit.
        return AccountInfoTools.getLongUserId(TextUtils.isEmpty(appKey) ? sAppKey : appKey, userId);
    }

    /**
     * 同一账号只创建一个内核
     */
    public static synchronized YWIMCore createIMCore(String userId, String appKey) {
        String key = getLongUserId(userId, appKey);
        // The get-then-put pair is atomic only because the method is synchronized;
        // ConcurrentHashMap alone would let two threads both see null and build two cores.
        YWIMCore core = sIMCoreMap.get(key);
        if (core == null) {
            // The core gets the resolved key, while the kit at 164 gets appKey as passed.
            core = new YWIMCore(userId, TextUtils.isEmpty(appKey) ? sAppKey : appKey);
            sIMCoreMap.put(key, core);
        }
        return core;
    }

    /**
     * 同一账号只创建一个YWIMKit
     */
    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        String key = getLongUserId(userId, appKey);
        YWIMKit kit = sIMKitMap.get(key);
        if (kit == null) {
            WxLog.d(TAG, "create YWIMKit for " + key);
            // appKey is passed unchanged because YWIMKit treats an empty key as a wx account. The
            // kit's constructor calls createIMCore, which takes the same class lock again; Java
            // locks are reentrant, so this nesting does not deadlock.
            kit = new YWIMKit(userId, appKey);
            sIMKitMap.put(key, kit);
        }
        return kit;
    }

    /**
     * @param longUserId 带前缀的userId
     */
    public static YWIMKit getIMKitInstance(String longUserId) {
        // An unsynchronized fast path. On a miss, the long id is split into its short id and app
        // key and sent through the synchronized overload. An empty id returns null without
        // creating anything.
        YWIMKit kit = sIMKitMap.get(longUserId);
        if (kit == null && !TextUtils.isEmpty(longUserId)) {
            kit = getIMKitInstance(AccountUtils.getShortUserID(longUserId), AccountInfoTools.getAppkeyFromUserId(longUserId));
        }
        return kit;
    }

    public static Map<String, YWIMKit> getMultiAccountIMKitMap() {
        // Returns the live map itself, not a copy; YWIMKit's disconnect listener tests whether it
        // is empty.
        return sIMKitMap;
    }

    public static void addLoginAccount(String longUserId) {
        // Empty ids are skipped, and the set ignores duplicates.
        if (!TextUtils.isEmpty(longUserId)) {
            sLoginAccounts.add(longUserId);
        }
    }

    public static synchronized YWSDKGlobalConfig getYWSDKGlobalConfig() {
        if (sGlobalConfig == null) {
            // If the pointcut yields anything that is not a YWSDKGlobalConfig, including null, a
            // default config is built. So this method never returns null, and the lookup runs only
            // once.
            BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, null);
            sGlobalConfig = advice instanceof YWSDKGlobalConfig ? (YWSDKGlobalConfig) advice : new YWSDKGlobalConfig(null);
        }
        return sGlobalConfig;
    }

    /**
     * @return 应用绑定的mtop通道，未绑定时返回null
     */
    public static synchronized YWSDKMtopAdvice getYWSDKMtopAdvice() {
        if (sMtopAdvice == null) {
            // There is no default here. If no advice is bound, the field stays null and the
            // pointcut lookup repeats on every call.
            BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.YWSDK_MTOP_POINTCUT, null);
            if (advice instanceof YWSDKMtopAdvice) {
                sMtopAdvice = (YWSDKMtopAdvice) advice;
            }
        }
        return sMtopAdvice;
    }
}
