/*
 * Static entry point for the hybrid web layer. init stores the application context in
 * GlobalConfig, then sets up cookies, app parameters, the cache and the offline package manager in
 * that order, and only then marks the plugin initialized. The other methods pass single settings
 * to those shared singletons and static fields: log switching, cache clearing, trusted-url checks,
 * environment URLs and the debug flag. None of them checks isInitialized first, so callers must
 * call init before the rest.
 */
package com.alibaba.mobileim.xblink;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.xblink.cache.CacheManager;
import com.alibaba.mobileim.xblink.config.EnvEnum;
import com.alibaba.mobileim.xblink.config.GlobalConfig;
import com.alibaba.mobileim.xblink.config.WVServerConfig;
import com.alibaba.mobileim.xblink.debug.DebugToolsHelper;
import com.alibaba.mobileim.xblink.offlinepackage.XBPackageManager;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.mobileim.xblink.webview.XBlinkCookieManager;

public class HybridPlugin {
    /**
     * Set only at the end of the four-argument init, so it stays false if any setup step throws;
     * nothing resets it.
     */
    private static boolean initialized = false;

    /**
     * XBlink插件初始化，请在Application.onCreate()方法中调用
     *
     * @param context   Application的context
     * @param appParams App的一些参数，定义在XBAppParams
     */
    public static void init(Context context, XBAppParams appParams) {
        // Delegates with a null cache path and an allocateGig of 10, leaving how those are used to
        // CacheManager.init.
        init(context, null, 10, appParams);
    }

    /**
     * XBlink插件初始化，请在Application.onCreate()方法中调用
     *
     * @param context     Application的context
     * @param dst         缓存路径
     * @param allocateGig 缓存空间大小
     * @param appParams   App的一些参数，定义在XBAppParams
     */
    public static void init(Context context, String dst, int allocateGig, XBAppParams appParams) {
        if (context == null) {
            throw new NullPointerException("init error, context is null");
        }

        // Stored before any other step, so the application-wide context is in place before
        // cookies, params, cache and packages are set up. The cast assumes getApplicationContext
        // returns an Application.
        GlobalConfig.context = (Application) context.getApplicationContext();

        // set cookies
        XBlinkCookieManager.onCreate(context);

        GlobalConfig.getInstance().initParams(appParams);
        // 初始化缓存系统
        CacheManager.getInstance().init(context, dst, allocateGig);

        XBPackageManager.getInstance().init(context);

        // Reached only when every step above returned normally.
        initialized = true;
    }

    /**
     * 指定一些页面中使用到的预加载资源，预加载应该在init()调用之后使用
     *
     * @param context Application的context
     * @param urls    预加载JS、CSS资源列表
     */
    public static void preloadResource(Context context, String urls) {
        // 此接口暂时不实现
    }

    /**
     * 预加载配置文件，在应用第一次使用时应该使用这个接口来加载配置文件，防止第一个页面出现白屏问题。配置文件地址应该来自CDN，而且应该是稳定的是固定地址
     *
     * @param url 配置文件地址
     */
    public static void preloadConfig(Context context, String url) {
        CacheManager.getInstance().updateConfigFromLocal(context, url);
    }

    /**
     * 打开日志
     *
     * @param enable true为打开日志，否则关闭
     */
    public static void openLog(boolean enable) {
        TaoLog.setLogSwitcher(enable);
    }

    /**
     * 清除所有缓存
     */
    public static void clearCache(Context context) {
        CacheManager.getInstance().clearCache(context);
    }

    /**
     * 判断是否是为信任的主机
     *
     * @param url
     */
    public static boolean isTrustedUrl(String url) {
        return WVServerConfig.isTrustedUrl(url);
    }

    /*
     * 选择网络环境，online为线上环境，daily为体验环境
     * 
     * @param env 环境
     */
    @Deprecated
    public static void setEnvMode(int env) {
        // Compares the int with each EnvEnum key in turn; any value that is neither the DAILY nor
        // the PRE key, unknown ones included, selects ONLINE. baseUrl and cdnConfigUrl are always
        // set as a pair.
        if (env == EnvEnum.DAILY.getKey()) {
            GlobalConfig.baseUrl = EnvEnum.DAILY.getMtopUrl();
            GlobalConfig.cdnConfigUrl = EnvEnum.DAILY.getCDNUrl();

        } else if (env == EnvEnum.PRE.getKey()) {
            GlobalConfig.baseUrl = EnvEnum.PRE.getMtopUrl();
            GlobalConfig.cdnConfigUrl = EnvEnum.PRE.getCDNUrl();
        } else {
            GlobalConfig.baseUrl = EnvEnum.ONLINE.getMtopUrl();
            GlobalConfig.cdnConfigUrl = EnvEnum.ONLINE.getCDNUrl();
        }
    }

    /*
     * 选择网络环境，EnvEnum.ONLINE为线上环境，EnvEnum.DAILY为体验环境
     *
     * @param env 环境
     */
    public static void setEnvMode(EnvEnum env) {
        // A null env leaves both URLs unchanged, while the int overload falls back to ONLINE.
        if (env != null) {
            GlobalConfig.baseUrl = env.getMtopUrl();
            GlobalConfig.cdnConfigUrl = env.getCDNUrl();
        }
    }

    /*
     * 设置是否运行在debug模式，仅供调试使用
     * 
     * @param debug true为打开，false为close
     */
    public static void setDebug(boolean debug) {
        // Writes a static flag, so the setting applies process-wide to every later read of
        // DebugToolsHelper.DEBUG.
        DebugToolsHelper.DEBUG = debug;
    }

    /**
     * 是否初始化完成
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
