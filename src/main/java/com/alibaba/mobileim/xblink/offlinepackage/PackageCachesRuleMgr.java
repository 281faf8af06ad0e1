/*
 * A process-wide singleton that wraps one PackageCacheRuleParser. initPackageCaches registers an
 * app's rules and getPackageCacheMatchUrl looks a URL up in them.
 */
package com.alibaba.mobileim.xblink.offlinepackage;

import android.text.TextUtils;

import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;

/**
 * 用于解析packageCaches配置项，缓存结果，判断是否命中
 * 
 * 
 */
public class PackageCachesRuleMgr {
    private static PackageCachesRuleMgr packageCachesRuleMgr;
    private PackageCacheRuleParser cacheRuleParser; //缓存规则管理模块

    private PackageCachesRuleMgr() {
        cacheRuleParser = new PackageCacheRuleParser();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static PackageCachesRuleMgr getInstance() {
        if (packageCachesRuleMgr == null) {
            packageCachesRuleMgr = new PackageCachesRuleMgr();

        }
        return packageCachesRuleMgr;
    }

    public void initPackageCaches(AppInfo appInfo) {
        if (cacheRuleParser != null) {
            cacheRuleParser.initAppPackageRule(appInfo);
        }
    }

    /**
     * 检查本地缓存规则，判断是否命中缓存
     * 
     * @param appName
     * @param url
     * @return
     */
    public String getPackageCacheMatchUrl(String appName, String url) {
        // A null URL, a data: URL or an empty app name gives "" rather than null. XBPackageRuntime
        // treats both "" and null as no match.
        if (url == null || url.startsWith("data:")) {
            return "";
        }

        if (TextUtils.isEmpty(appName)) {
            return "";
        }

        if (cacheRuleParser != null) {
            // Null when no rule matches, unlike the "" returned by the early exits.
            String matchedUrl = cacheRuleParser.getMatchedUrl(appName, url);

            return matchedUrl;
        } else {
            return "";
        }
    }
}
