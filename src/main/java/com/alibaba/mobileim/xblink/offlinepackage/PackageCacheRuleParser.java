/*
 * Keeps parsed cache rules per appkey and, for a given app and URL, returns the URL form to look
 * up in the offline package. initAppPackageRule registers rules and getMatchedUrl consults them.
 * If an app's rule text is empty, not valid JSON or lacks data, the app keeps whatever rule it
 * already had, or none, so its URLs then only match an older rule.
 */
package com.alibaba.mobileim.xblink.offlinepackage;

import android.text.TextUtils;

import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.mobileim.xblink.util.WVUrlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;

import com.alibaba.mobileim.xblink.offlinepackage.PackageCacheRule.PackageCacheRuleData;

/**
 * 解析&检查是否命中缓存
 * 
 * 
 */
public class PackageCacheRuleParser {

    private Map<String, PackageCacheRule> appCacheRuleMap = new HashMap<String, PackageCacheRule>();

    /**
     * 初始化规则表
     * 
     */
    public void initAppPackageRule(AppInfo appInfo) {
        String cacheRulestring = appInfo.getCacheRule();
        if (TextUtils.isEmpty(cacheRulestring)) {
            return;
        }

        PackageCacheRule packageCacheRule = parseRule(cacheRulestring);
        if (packageCacheRule != null) {
            // A later valid rule for the same appkey replaces the earlier one, while an invalid
            // one leaves the earlier rule in place.
            appCacheRuleMap.put(appInfo.getAppkey(), packageCacheRule);
        }
    }

    private PackageCacheRule parseRule(String content) {
        PackageCacheRule cacheConfig = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                cacheConfig = new PackageCacheRule(content);
            } catch (JSONException e) {
                TaoLog.e("PackageCacheRule", "parseRule error. content=" + content);
            }
        }

        // A response that parsed as JSON but was not a success gives a null url map, and it is
        // dropped just like a JSON error.
        if (cacheConfig == null || cacheConfig.getUrlcache() == null) {
            cacheConfig = null;
            if (TaoLog.getLogStatus())
                TaoLog.w("PackageCacheRule", "parseRule: cacheRule is null. content=" + content);
        }

        return cacheConfig;
    }

    /**
     * 检查本地缓存规则，判断是否命中缓存
     * 
     * @param appName
     * @param url
     * @return
     */
    public String getMatchedUrl(String appName, String url) {

        String tmpUrl = null;
        if (url == null || appCacheRuleMap == null || !appCacheRuleMap.containsKey(appName)) {
            return tmpUrl;
        }
        Set<Entry<String, PackageCacheRuleData>> urlcaches = appCacheRuleMap.get(appName).getUrlcache()
                .entrySet();
        if (urlcaches == null || urlcaches.isEmpty()) {
            return tmpUrl;
        }
        // Rules are tried in HashMap iteration order and the first match returns. So when several
        // rules match, the rule text does not decide which one wins, and therefore does not decide
        // whether parameters are stripped.
        Iterator<Entry<String, PackageCacheRuleData>> iterator = urlcaches.iterator();
        while (iterator.hasNext()) {
            Entry<String, PackageCacheRuleData> next = iterator.next();
            PackageCacheRuleData packageCacheRuleData = next.getValue();
            if (packageCacheRuleData == null) {
                continue;
            }
            // tmpUrl is reset from the raw URL for each rule, because each rule decides through f
            // whether WVUrlUtil.filterParam is applied (f == 0) before matching. The filtered form
            // is also what gets returned.
            tmpUrl = url;
            if (packageCacheRuleData.f == 0) {
                tmpUrl = WVUrlUtil.filterParam(tmpUrl);
            }
            // An empty result after filtering ends the search with null at once, without trying
            // the remaining rules.
            if (TextUtils.isEmpty(tmpUrl)) {
                return null;
            }
            String urlRuleKey = next.getKey();
            if (packageCacheRuleData.t == 0) { // regex
                // The regex is compiled once and cached on the rule data. A pattern that fails to
                // compile stays null, so it is logged and retried on every call and never matches.
                if (packageCacheRuleData.pattern == null) {
                    try {
                        packageCacheRuleData.pattern = Pattern.compile(urlRuleKey);
                    } catch (PatternSyntaxException e) {
                        TaoLog.e("CacheRuleParser", "PatternSyntaxException, pattern:" + urlRuleKey);
                    }
                }
                // matches() requires the whole URL to match the pattern, not just a part of it.
                if (packageCacheRuleData.pattern != null && packageCacheRuleData.pattern.matcher(tmpUrl).matches()) {
                    return tmpUrl;
                }
            }else if(packageCacheRuleData.t == 1){ //prefix
                if (tmpUrl.startsWith(urlRuleKey)) {
                    return tmpUrl;
                }
            }
        }

        return null;
    }

}
