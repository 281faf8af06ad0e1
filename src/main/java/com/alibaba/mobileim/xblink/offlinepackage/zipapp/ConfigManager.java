/*
 * Reads an app's config, cache rule and manifest files from its root directory through
 * XBZipAppFileManager, parses them with ConfigDataUtils and stores the results in AppStorage.
 * Installers call saveAppConfig and then pass the appkey it returns to saveAppCacheConfig.
 * initAppManifest later reloads every stored app, attaches its parsed manifest and builds its
 * cache rules, and getAppInfoByAppkey answers from the map that this load fills.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp;

import android.text.TextUtils;

import com.alibaba.mobileim.xblink.cache.CacheManager;
import com.alibaba.mobileim.xblink.offlinepackage.PackageCachesRuleMgr;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils.AppStorage;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils.ConfigDataUtils;

import java.util.Hashtable;
import java.util.Map;

/**
 * 离线包缓存配置管理
 *
 */
public class ConfigManager {
    private static String Tag = "PackageApp-" + ConfigManager.class.getSimpleName();
    /**
     * Keyed by appkey and reassigned only in initAppManifest; saveAppConfig writes to AppStorage,
     * not to this map.
     */
    private static Map<String, AppInfo> appInfoMap = new Hashtable<String, AppInfo>();

    /**
     * 获取本地app的信息
     *
     * @param appRoot: 指定app根目录
     */
    public static AppInfo getLocAppInfo(String appRoot) {
        return ConfigDataUtils.parseAppConfig(XBZipAppFileManager.getInstance().readAppInfo(appRoot));
    }

    /**
     * get attr of app with appkey
     *
     * @see AppInfo
     */
    public static AppInfo getAppInfoByAppkey(String appkey) {
        // The empty check also keeps a null key away from the Hashtable, whose get throws on null.
        return (TextUtils.isEmpty(appkey)) ? null : appInfoMap.get(appkey);
    }

    /**
     * 保存离线包配置
     */
    public static String saveAppConfig(String appRootPath) {
        AppInfo appInfo = getLocAppInfo(appRootPath);
        if (appInfo != null) {
            // The root path is set before saving so that initAppManifest can later find this app's
            // manifest; if parsing returned null, an empty appkey comes back instead.
            appInfo.setAppRootPath(appRootPath);
        }
        return saveAppConfig(appInfo);
    }

    /**
     * 保存app配置基本信息
     *
     * @return appkey
     */
    public static String saveAppConfig(AppInfo appInfo) {
        String appkey = "";
        if (appInfo != null) {
            appkey = appInfo.getAppkey();
            AppStorage.getInstance().putApp(appInfo);
        }
        return appkey;
    }

    /**
     * 保存缓存规则
     */
    public static void saveAppCacheConfig(String appkey, String appRootPath) {
        String cacheRuleStr = XBZipAppFileManager.getInstance().readAppCacheRule(appRootPath);
        AppStorage.getInstance().putAppCacheRule(appkey, cacheRuleStr);
    }

    /**
     * 初始化app manifest
     */
    public static void initAppManifest() {
        appInfoMap = AppStorage.getInstance().getAllApp();

        for (Map.Entry<String, AppInfo> entry : appInfoMap.entrySet()) {
            AppInfo appInfo = entry.getValue();
            // An app stored without a root path has no files to read, so it gets no manifest and
            // no cache rules.
            if (TextUtils.isEmpty(appInfo.getAppRootPath())) {
                continue;
            }
            String appManifest = XBZipAppFileManager.getInstance().readAppManifest(appInfo.getAppRootPath());
            Map<String, String> manifestMap = ConfigDataUtils.parseAppManifestMap(appManifest);
            appInfo.setManifestMap(manifestMap);
            //创建缓存规则
            CacheManager.getInstance().iniAppCacheRule(appInfo);
            PackageCachesRuleMgr.getInstance().initPackageCaches(appInfo);
        }
    }
}
