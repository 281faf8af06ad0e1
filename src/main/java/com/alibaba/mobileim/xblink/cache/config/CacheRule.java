/*
 * Builds a map of URL cache rules from a JSON config string. The constructor runs the string
 * through ApiResponse and reads the two rule arrays only when the response parses as successful.
 * Each array entry becomes a RuleData keyed by its pattern text. When parsing yields no data
 * object, the map stays null, and callers treat that as "no rules".
 */
package com.alibaba.mobileim.xblink.cache.config;

import com.alibaba.mobileim.xblink.connect.api.ApiResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain holder of the parsed rules; all parsing happens once in the constructor.
 */
public class CacheRule {
    public static class RuleData {
        /**
         * 过期时间
         */
        public long e;
        /**
         * 是否开启过滤
         */
        public int f;
        /**
         * url 自定义Scope
         */
        public String scope;
        /**
         * 是否是过期页面
         */
        public boolean isExpirePage;
        /*
                是否是正则匹配方式
             */
        public int t;

        /**
         * Pattern text, also used as the map key in urlcache, so two rules with the same text
         * cannot coexist.
         */
        public String p;

        /**
         * 正则匹配类
         */
        public Pattern pattern;
    }

    /**
     * Null means the config did not parse to a successful response; an empty map means it did but
     * listed no rules.
     */
    private Map<String, RuleData> urlcache = null;

    public CacheRule(String json) throws JSONException {
        ApiResponse response = new ApiResponse();
        JSONObject jsonObject = response.parseJsonResult(json).success ? response.data : null;
        if (jsonObject != null) {
            urlcache = new HashMap<String, RuleData>();
            if (jsonObject.has("staticcaches")) {
                JSONArray urls = jsonObject.getJSONArray("staticcaches");
                for (int ii = 0; ii < urls.length(); ii++) {
                    JSONObject cache = (JSONObject) urls.get(ii);
                    RuleData ruleData = new RuleData();
                    // "t" is read with getInt, so a missing or non-numeric value throws
                    // JSONException and aborts the whole constructor.
                    ruleData.t = cache.getInt("t");
                    ruleData.p = cache.optString("p");
                    // Static entries always get f = 1 and no expiry, and the lookup code treats f
                    // = 1 as "keep URL parameters".
                    ruleData.f = 1;
                    ruleData.scope = cache.optString("s");
                    ruleData.isExpirePage = false;
                    // A later entry with the same "p" replaces an earlier one.
                    urlcache.put(ruleData.p, ruleData);
                }
            }
            // Processed after staticcaches, so an expire rule overrides a static rule with the
            // same pattern.
            if (jsonObject.has("expirecaches")) {
                JSONArray urls = jsonObject.getJSONArray("expirecaches");
                for (int ii = 0; ii < urls.length(); ii++) {
                    JSONObject cache = (JSONObject) urls.get(ii);
                    RuleData ruleData = new RuleData();
                    ruleData.t = cache.getInt("t");
                    ruleData.p = cache.optString("p");
                    ruleData.e = cache.optLong("e");
                    // Unlike static entries, "f" is required here and a missing value throws
                    // JSONException.
                    ruleData.f = cache.getInt("f");
                    ruleData.isExpirePage = true;
                    urlcache.put(ruleData.p, ruleData);
                }
            }
        }
    }


    public Map<String, RuleData> getUrlcache() {
        return urlcache;
    }

    public void setUrlcache(Map<String, RuleData> urlcache) {
        this.urlcache = urlcache;
    }


}
