/*
 * Holds the global cache rules, loaded from ConfigStorage and replaced by saveConfigData, plus
 * per-app rules registered through initAppCacheRule. Every parse goes through parseRule, which
 * turns any unusable config into null, so stored rules always have a non-null map. The isMatched
 * overloads choose a rule set and pass its entries to queryMatchedRule, which returns the first
 * rule whose scope and pattern fit the URL. isNeedUpdate and saveConfigData share the stored
 * "wv-time" timestamp, which is written only when a new config parses.
 */
package com.alibaba.mobileim.xblink.cache.config;

import android.text.TextUtils;

import com.alibaba.mobileim.xblink.cache.config.CacheRule.RuleData;
import com.alibaba.mobileim.xblink.connect.api.ApiResponse;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.ConfigManager;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import android.taobao.windvane.config.remote.ConfigStorage;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.mobileim.xblink.util.WVUrlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理缓存规则的配置信息
 *
 */
public class CacheRuleParser {
    private static final String SPNAME = "CacheRuleStorage";
    /**
     * Keyed by app key; entries are added only when parseRule succeeds, so each value has a
     * non-null urlcache.
     */
    private Map<String, CacheRule> appCacheRuleMap = new HashMap<>();
    private CacheRule cacheRule;

    public void initAppCacheRule(AppInfo info) {
        String cacheRuleStr = info.getCacheRule();

        if (!TextUtils.isEmpty(cacheRuleStr)) {
            CacheRule cacheRule = parseRule(cacheRuleStr);
            if (cacheRule != null) {
                // Registering the same app key again replaces its earlier rules.
                appCacheRuleMap.put(info.getAppkey(), cacheRule);
            }
        }
    }

    public CacheRuleParser() {
        // Loads the stored rule eagerly, so the isMatched overloads that read the cacheRule field
        // directly see stored data without calling getCacheRule first.
        getCacheRule();
    }

    private CacheRule getCacheRule() {
        // If the stored data cannot be parsed, cacheRule stays null and storage is read and parsed
        // again on each call.
        if (cacheRule == null) {
            String rule = ConfigStorage.getStringVal(SPNAME, "wv-data");
            cacheRule = parseRule(rule);
        }
        return cacheRule;
    }

    /**
     * @return 缓存配置
     */
    public String getRuleConfig() {
        return ConfigStorage.getStringVal(SPNAME, "wv-data");
    }


    public CacheRule.RuleData getRuleData(String url) {
        CacheRule cRule = getCacheRule();
        if (cRule != null) {
            Map<String, CacheRule.RuleData> cache = cRule.getUrlcache();
            if (cache != null) {
                // Exact key lookup, so the URL must equal a rule's pattern text; nothing is parsed
                // or compiled.
                CacheRule.RuleData cacheData = cache.get(url);
                // Only prefix-type rules (t == 1) are returned; regex rules are found only through
                // queryMatchedRule.
                if (cacheData != null && ((1 == cacheData.t))) {
                    return cacheData;
                }
            }
        }
        return null;
    }

    /**
     * @param isPage 是否是页面触发的检测
     * @return
     */
    public boolean isNeedUpdate(boolean isPage) {
        long last = ConfigStorage.getLongVal(SPNAME, "wv-time");
        long now = System.currentTimeMillis();
        long diff = now - last;
        // 30 minutes is 1,800,000 ms and 6 hours is 21,600,000 ms; page-triggered checks use the
        // shorter interval.
        long expire = isPage ? 30 * 60 * 1000 : 6 * 60 * 60 * 1000;//30分钟，6小时
        // A negative diff means the clock is earlier than the saved time, and that also counts as
        // due for an update.
        return diff > expire || diff < 0;
    }


    /**
     * 存储配置数据
     *
     * @param config
     */
    public void saveConfigData(String config) {
        if (!TextUtils.isEmpty(config)) {
            JSONObject jsonObject = null;
            ApiResponse response = new ApiResponse();
            if (response.parseJsonResult(config).success) {
                jsonObject = response.data;
            }
            if (jsonObject != null) {
                // Only the data object is kept. The in-memory rule, storage and the timestamp
                // change only on success.
                config = jsonObject.toString();
                CacheRule parsed = parseRule(config);
                if (parsed != null) {
                    cacheRule = parsed;
                    ConfigStorage.putStringVal(SPNAME, "wv-data", config);
                    ConfigStorage.putLongVal(SPNAME, "wv-time", System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * @param rule 缓存配置信息
     */
    private CacheRule parseRule(String rule) {
        CacheRule cacheRule = null;
        if (!TextUtils.isEmpty(rule)) {
            try {
                cacheRule = new CacheRule(rule);
            } catch (JSONException e) {
                TaoLog.e("CacheRuleParser", "parseRule error. content=" + rule);
            }
        }
        // A null map means the JSON parsed but the response was not successful, which is treated
        // the same as a parse error.
        if (cacheRule == null || cacheRule.getUrlcache() == null) {
            if (TaoLog.getLogStatus()) {
                TaoLog.w("CacheRuleParser", "parseRule: cacheRule is null. content=" + rule);
            }
            cacheRule = null;
        }
        return cacheRule;
    }

    /**
     * @param url scope为空或者以scope为scope的url匹配规则列表
     * @return
     */
    public RuleData isMatched(String appKey, String scope, String url) {
        AppInfo info = ConfigManager.getAppInfoByAppkey(appKey);
        // The app must be known to ConfigManager and its rules must already have been added
        // through initAppCacheRule.
        if (info == null || url == null || appCacheRuleMap == null || !appCacheRuleMap.containsKey(appKey)) {
            return null;
        }

        return queryMatchedRule(appCacheRuleMap.get(appKey).getUrlcache().entrySet(), scope, url);
    }

    /**
     * @param url 待匹配的url
     * @return
     */
    public RuleData isMatched(String scope, String url) {
        // 从cache控制模块读取数据
        if (url == null || cacheRule == null || cacheRule.getUrlcache() == null) {
            return null;
        }

        return queryMatchedRule(cacheRule.getUrlcache().entrySet(), scope, url);
    }

    /**
     * @param url         判断是否满足缓存的匹配规则
     * @param appKeyRules
     * @return
     */
    private RuleData queryMatchedRule(Set<Entry<String, RuleData>> appKeyRules, String scope, String url) {
        if (appKeyRules == null || appKeyRules.isEmpty()) {
            return null;
        }

        for (Entry<String, RuleData> entry : appKeyRules) {
            RuleData data = entry.getValue();
            // A rule's scope applies only when both it and the caller's scope are non-empty; if
            // either is empty, the rule is a candidate.
            if (data != null && (TextUtils.isEmpty(data.scope) || TextUtils.isEmpty(scope) || data.scope.equals(scope))) {
                // When f == 0, parameters are removed from the URL with WVUrlUtil.filterParam
                // before matching; the key is compared as stored.
                String u = data.f == 0 ? WVUrlUtil.filterParam(url) : url;
                if (TextUtils.isEmpty(u)) {
                    // An empty URL after filtering ends the whole search, even if later rules
                    // might have matched.
                    return null;
                }

                String pattern = entry.getKey();
                // 0: 正则匹配, 1: 前缀匹配
                if (data.t == 0) {
                    // The regex is compiled on first use and stored in the shared RuleData. A bad
                    // pattern leaves it null, so compilation is tried again on every later call
                    // and the rule never matches.
                    if (data.pattern == null) {
                        try {
                            data.pattern = Pattern.compile(pattern);
                        } catch (PatternSyntaxException e) {
                            TaoLog.e("CacheRuleParser", "PatternSyntaxException, pattern:" + pattern);
                        }
                    }

                    // matches() requires the whole URL to fit the pattern, not just a part of it.
                    if (data.pattern != null && data.pattern.matcher(u).matches()) {
                        return data;
                    }
                } else if (data.t == 1 && u.startsWith(pattern)) {
                    return data;
                }
            }
        }

        return null;
    }

    /**
     * 先判断主配的缓存规则，主配规则没有匹配的话再判断各插件的规则
     *
     * @param url
     * @return
     */
    public RuleData isMatched(String url) {
        if (url == null) {
            return null;
        }
        RuleData data = (cacheRule == null || cacheRule.getUrlcache() == null) ? null
                : queryMatchedRule(cacheRule.getUrlcache().entrySet(), "", url);
        if (data == null) {
            if (appCacheRuleMap.isEmpty()) {
                return null;
            }
            // App rule sets are tried in HashMap key order, and the first match found is returned.
            for (String key : appCacheRuleMap.keySet()) {
                data = queryMatchedRule(appCacheRuleMap.get(key).getUrlcache().entrySet(), "", url);
                if (data != null) {
                    return data;
                }
            }
        }
        return data;
    }
}
