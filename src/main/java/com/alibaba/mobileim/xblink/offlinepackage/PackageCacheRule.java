/*
 * Parses one app's cache-rule text into a map from URL pattern text to rule data. The text is
 * first read as an API response, and the map is created only if that response succeeded and
 * carried a data object. So getUrlcache returns null for a rejected or empty response, and an
 * empty map when there is no "packagecaches" array. PackageCacheRuleParser discards rules in the
 * null case.
 */
package com.alibaba.mobileim.xblink.offlinepackage;

import com.alibaba.mobileim.xblink.connect.api.ApiResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是一个自定义的缓存规则
 * 
 */
public class PackageCacheRule {
    private Map<String, PackageCacheRuleData> urlcache = null; //用于标记本地缓存的url

    public PackageCacheRule(String content) throws JSONException {
        JSONObject rstJsonObj = null;
        ApiResponse rstApiResp = new ApiResponse();
        if (rstApiResp.parseJsonResult(content).success) {
            rstJsonObj = rstApiResp.data;
        }

        if (rstJsonObj == null) {
            return;
        }

        urlcache = new HashMap<String, PackageCacheRuleData>();

        if (rstJsonObj.has("packagecaches")) {
            JSONArray packageCaches = rstJsonObj.getJSONArray("packagecaches");
            for (int i = 0; i < packageCaches.length(); i++) {
                // Each entry needs an integer "t", or getInt throws JSONException and the whole
                // parse fails. A missing "p" becomes an empty string and a missing "f" becomes 0.
                JSONObject packageCache = (JSONObject) packageCaches.get(i);
                PackageCacheRuleData packageCacheRuleData=new PackageCacheRuleData();
                packageCacheRuleData.t=packageCache.getInt("t");
                packageCacheRuleData.p=packageCache.optString("p");
                packageCacheRuleData.f=packageCache.optInt("f");
                // The map is keyed by pattern text, so a later entry with the same "p" replaces an
                // earlier one.
                urlcache.put(packageCacheRuleData.p, packageCacheRuleData);
            }
        }
    }

    public Map<String, PackageCacheRuleData> getUrlcache() {
        return urlcache;
    }

    public void setUrlcache(Map<String, PackageCacheRuleData> urlcache) {
        this.urlcache = urlcache;
    }

    public static class PackageCacheRuleData {
        public int t; //匹配类型：0-正则表达式，1-前缀匹配
        public String p; //用于匹配url的规则
        /**
         * Not set during parsing; PackageCacheRuleParser compiles and stores it the first time the
         * rule is used as a regex.
         */
        public Pattern pattern; //匹配正则表达式
        public int f; //参数配置（0为过滤全参数，其他值保留参数）
    }
}
