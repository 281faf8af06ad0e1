/*
 * Sends debug information as broadcasts with the WV_ACTION_WEBVIEW_MONITOR action, and registers
 * receivers for that action. Each static method does nothing, or returns false, unless the static
 * DEBUG flag is true. Each message sender builds a Bundle whose PANEL_TYPE names the message kind
 * and passes it to sendBroadCast. Cache statistics work differently: putCacheCounter accumulates
 * counts in a shared map between sends, and sendCacheMsg reads and resets them in one synchronized
 * step.
 */
package com.alibaba.mobileim.xblink.debug;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alibaba.mobileim.xblink.cache.CacheManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * webview debug模式:负责开启debug模式和debug模式下的相关操作
 */
public class DebugToolsHelper {
    public final static String WV_ACTION_WEBVIEW_MONITOR = "wv_action_webview_monitor";

    /**
     * Instance method reading the same static flag that all the static methods check.
     */
    public boolean isDebuggable() {
        return DEBUG;
    }

    /**
     * While false, no Bundle is built, no counter is updated, no receiver is registered or
     * unregistered, and isServiceRunning returns false.
     */
    public static boolean DEBUG = false;

    /**
     * This is a plain HashMap. The counter values are atomic; the map itself is accessed only under the class lock.
     */
    private static Map<String, AtomicLong> cacheCounter = new HashMap<String, AtomicLong>();

    /**
     * 注册接收广播
     *
     * @param context
     * @param receiver
     */
    public static void registerBroadCast(Context context, BroadcastReceiver receiver) {
        if (DEBUG) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(DebugToolsHelper.WV_ACTION_WEBVIEW_MONITOR);
            // Only broadcasts carrying the WV_ACTION_WEBVIEW_MONITOR action reach this receiver.
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 解除接收广播
     *
     * @param context
     * @param receiver
     */
    public static void unregisterBroadCast(Context context, BroadcastReceiver receiver) {
        if (DEBUG) {
            // Skipped while DEBUG is false, so a receiver registered while DEBUG was true stays
            // registered if DEBUG is cleared before this call.
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * 发送广播
     *
     * @param context
     * @param bundle
     */
    public static void sendBroadCast(Context context, Bundle bundle) {
        if (DEBUG) {
            Intent msgIntent = new Intent(WV_ACTION_WEBVIEW_MONITOR);
            // The DebugConstants keys in the bundle become the intent's extras.
            msgIntent.putExtras(bundle);
            context.sendBroadcast(msgIntent);
        }
    }

    /**
     * service 是否运行判断
     *
     * @param context
     * @param serviceName
     * @return
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        if (DEBUG) {
            ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningServices(30) returns at most 30 services, so a running service outside
            // those is reported as not running.
            List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
            if (runningService.size() > 0) {
                for (int i = 0; i < runningService.size(); i++) {
                    // serviceName must be the fully qualified class name, as
                    // ComponentName.getClassName returns it.
                    if (runningService.get(i).service.getClassName().equals(serviceName)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * 发送页面状态信息
     *
     * @param context
     * @param pageUrl
     * @param status
     * @param errorMsg
     * @param count
     */
    public static void sendStatusMsg(Context context, String pageUrl, String status, String errorMsg, int count) {
        if (DEBUG) {
            Bundle confBundle = new Bundle();
            confBundle.putString(DebugConstants.PANEL_TYPE, DebugConstants.PANEL_STATUS_MSG);
            confBundle.putString(DebugConstants.PAGE_URL, pageUrl);
            confBundle.putString(DebugConstants.PAGE_STATUS, status);
            confBundle.putString(DebugConstants.PAGE_ERROE_MSG, errorMsg);
            confBundle.putInt(DebugConstants.PAGE_COUNT, count);
            sendBroadCast(context, confBundle);
        }
    }

    /**
     * 更新缓存相关统计字段
     * @param keyString
     * @param count
     */
    public static synchronized void putCacheCounter(String keyString, long count) {
        if (DEBUG) {
            AtomicLong cacheVal = cacheCounter.get(keyString);
            if (cacheVal == null) {
                cacheCounter.put(keyString, new AtomicLong(count));
            } else {
                cacheVal.addAndGet(count);
            }
        }
    }

    /**
     * 发送缓存状态信息
     * @param context
     */
    public static synchronized void sendCacheMsg(Context context) {
        if (DEBUG) {
            // Each put swaps in a fresh zero counter and returns the old one, so reading and
            // resetting happen together. A null old value means the key was never counted and
            // never sent, and is reported as 0. Example: three putCacheCounter calls with
            // from_network and 1, plus one with network_flow_cost and 2048, send from_network 3,
            // network_flow_cost 2048 and 0 for the rest, after which all five counters read 0.
            AtomicLong cdl = cacheCounter.put(DebugConstants.CACHE_IN_CONTROL, new AtomicLong(0));
            AtomicLong cfc = cacheCounter.put(DebugConstants.CACHE_FROM_CACHE, new AtomicLong(0));
            AtomicLong cfn = cacheCounter.put(DebugConstants.CACHE_FROM_NETWORK, new AtomicLong(0));

            long cdl_ = cdl == null ? 0 : cdl.get();
            long cfc_ = cfc == null ? 0 : cfc.get();
            long cfn_ = cfn == null ? 0 : cfn.get();
            // The flow counters are reset the same way, but their old values are read only when
            // placed into the Bundle below.
            AtomicLong cnf = cacheCounter.put(DebugConstants.CACHE_NETWORK_FLOW, new AtomicLong(0));
            AtomicLong csf = cacheCounter.put(DebugConstants.CACHE_SAVED_FLOW, new AtomicLong(0));

            Bundle confCacheBundle = new Bundle();
            confCacheBundle.putString(DebugConstants.PANEL_TYPE, DebugConstants.PANEL_CACHE_MSG);
            confCacheBundle.putLong(DebugConstants.CACHE_IN_CONTROL, cdl_);
            confCacheBundle.putLong(DebugConstants.CACHE_FROM_CACHE, cfc_);
            confCacheBundle.putLong(DebugConstants.CACHE_FROM_NETWORK, cfn_);
            confCacheBundle.putLong(DebugConstants.CACHE_NETWORK_FLOW, cnf == null ? 0 : cnf.get());
            confCacheBundle.putLong(DebugConstants.CACHE_SAVED_FLOW, csf == null ? 0 : csf.get());
            // Unlike the long counters, this value is sent as a string, read live from
            // CacheManager rather than from cacheCounter, and is never reset here.
            confCacheBundle.putString(DebugConstants.CACHE_TOTAL_CACHE_FILES, String.valueOf(CacheManager.getInstance().cacheSize()));
            sendBroadCast(context, confCacheBundle);
        }
    }

    /**
     * 发送加载的规则信息
     * @param context
     * @param url
     * @param code
     * @param params
     */
    public static void sendRuleMsg(Context context, String url, String code, String params) {
        // The URL, result code and parsed parameters all go out as strings under the RULE_* keys.
        if (DEBUG) {
            Bundle ruleBundle = new Bundle();
            ruleBundle.putString(DebugConstants.PANEL_TYPE, DebugConstants.PANEL_RULE_MSG);
            ruleBundle.putString(DebugConstants.RULE_LOAD_URL, url);
            ruleBundle.putString(DebugConstants.RULE_RESULT_CODE, code);
            ruleBundle.putString(DebugConstants.RULE_PARSE_RESULT, params);
            sendBroadCast(context, ruleBundle);
        }
    }

    /**
     * 发送webview的创建、销毁状态信息
     * @param context
     * @param operate
     */
    public static  void sendWebViewMsg(Context context, int operate) {
        if (DEBUG) {
            Bundle webviewBundle = new Bundle();
            webviewBundle.putString(DebugConstants.PANEL_TYPE, DebugConstants.WEBVIEW_OPERATE_MSG);
            // The operate code is sent as given, with no range check.
            webviewBundle.putInt(DebugConstants.WEBVIEW_OPERATE, operate);
            sendBroadCast(context, webviewBundle);
        }
    }

}
