/*
 * Matches URLs against navigation rules that are downloaded from a server and kept in
 * ConfigStorage, producing a URLInfo with a target code and extracted parameters. Rules are loaded
 * lazily into two static synchronized collections: the rule set and a cache of compiled regexes.
 * parse tries a tag carried in the URL's own query first and falls back to the first matching
 * rule. updateConf fetches at most every 30 minutes, and saveRule validates, stores the data with
 * a timestamp and reloads. The URL_FILTER lock, set while rules are parsed, decides whether loaded
 * rules are used.
 */
package com.alibaba.mobileim.xblink.filter;

import android.text.TextUtils;

import com.alibaba.mobileim.xblink.config.WVServerConfig;
import com.alibaba.mobileim.xblink.connect.ConnectManager;
import com.alibaba.mobileim.xblink.connect.HttpConnectListener;
import com.alibaba.mobileim.xblink.connect.HttpResponse;
import com.alibaba.mobileim.xblink.connect.api.ApiResponse;
import com.alibaba.mobileim.xblink.connect.api.ApiUrlManager;
import com.alibaba.mobileim.xblink.filter.rule.URLInfo;
import com.alibaba.mobileim.xblink.filter.rule.URLRule;
import com.alibaba.mobileim.xblink.filter.rule.URLRule.RuleData;
import android.taobao.windvane.config.remote.ConfigStorage;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.mobileim.xblink.util.WVUrlUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航URL拦截管理器，根据远端配置的规则解析URL。
 *
 */
public class WVUrlResolver {

    private static final String TAG = "WVUrlResolver";
    /** 导航数据中tag的key */
    private static final String URL_FILTER_TAG = "_wv_url_hyid";

    private static final String SPNAME = "UrlRuleStorage";

    /**
     * Rules in force; HashSet order is unspecified, so when several patterns match one URL, which
     * one wins is not fixed.
     */
    private static Set<URLRule.RuleData> urlRules = Collections.synchronizedSet(new HashSet<RuleData>());

    /**
     * Compiled patterns keyed by their source text, filled on first use in parseByRule and cleared
     * on each reload.
     */
    private static Map<String, Pattern> rulePat = Collections.synchronizedMap(new HashMap<String, Pattern>());

    private static boolean inited = false;

    /**
     * URL拦截解析.
     *
     * @param url 需要拦截解析的URL
     * @return
     */
    public static URLInfo parse(String url) {
        if (!inited) {
            init();
        }
        URLInfo info = null;
        if (!TextUtils.isEmpty(url)) {
            // With no rules loaded, null is returned even when the URL carries a valid tag,
            // because parseByTag is never reached.
            if (urlRules.size() == 0) {
                TaoLog.w(TAG, "parse url fail, urlRule is empty.");
            } else {
                info = parseByTag(url);
                // A tag with code 0 or below, or no tag at all, falls through to regex matching.
                if (info == null || info.getCode() <= 0) {
                    info = parseByRule(url);
                } else {
                    TaoLog.d(TAG, "parse url success through tag.");
                }

            }
        }

        return info;
    }

    private static URLInfo parseByRule(String url) {
        URLInfo info = new URLInfo();
        info.setUrl(url);
        Matcher mat = null;
        Map<String, String> params = new HashMap<String, String>();

        // Stops at the first rule whose pattern matches the whole URL (matches, not find); with no
        // match, the result keeps URLInfo's initial code and empty params.
        for (RuleData rule : urlRules) {
            String pattern = rule.getPattern();
            Pattern pat = rulePat.get(pattern);
            if (pat == null) {
                try {
                    pat = Pattern.compile(pattern);
                    rulePat.put(pattern, pat);
                } catch (PatternSyntaxException ex) {
                    TaoLog.e(TAG, "pattern:" + pattern);
                }
            }
            if(pat == null) {
                return info;
            }
            mat = pat.matcher(url);
            if (mat.matches()) {
                if(TaoLog.getLogStatus()) {
                    TaoLog.d(TAG, "url matched for pattern " + pattern);
                }
                info.setCode(rule.getTarget());
                // 继续解析的参数
                info.setRule(pattern);
                int type = rule.getRutype();
                if (type == 0) {
                    // pattern中有几个group(),groupCount就是几
                    int count = mat.groupCount();
                    for (Iterator<Map.Entry<String, Integer>> it = rule.getIndexp().entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, Integer> entry = it.next();
                        int val = entry.getValue();
                        if (count >= val) {
                            String key = entry.getKey();
                            params.put(key, mat.group(val));
                        }
                    }
                } else if (type == 1) {
                    for (Iterator<Map.Entry<String, String>> it = rule.getNamep().entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> entry = it.next();
                        String pn = entry.getKey();

                        String pv = WVUrlUtil.getParamVal(url, pn);
                        if (!TextUtils.isEmpty(pv)) {
                            params.put(entry.getValue(), pv);
                        }
                    }
                }
                break;
            }

        }

        info.setParams(params);
        return info;
    }

    public static String convert(String url) {
        return url;
    }

    public static URLInfo parseByTag(String url) {
        if (!inited) {
            init();
        }
        URLInfo info = null;
        // The tag is read from the _wv_url_hyid query parameter of the URL being parsed.
        String header = WVUrlUtil.getParamVal(url, URL_FILTER_TAG);

        if (!TextUtils.isEmpty(header)) {// 解析元数据
            // 跳转逻辑code;返回参数key1:value1 字段隔开
            // 1012;service:service1,serviceId:serviceId1
            if (header.contains(";")) {
                info = new URLInfo();
                info.setUrl(url);
                int index = header.indexOf(";");
                // For the example above, code = 1012 and params.service = the URL's service1
                // parameter. A non-numeric code yields null.
                try {
                    info.setCode(Integer.parseInt(TextUtils.substring(header, 0, index)));
                } catch (NumberFormatException e) {
                    TaoLog.w(TAG, "parse tag fail, invalid code. header=" + header);
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                String ps = TextUtils.substring(header, index + 1, header.length());
                // Each name:source pair must split into exactly two parts. The source names
                // another query parameter of the same URL, whose value is stored under name; empty
                // values are skipped.
                for (String p : ps.split(",")) {
                    String[] arr = p.split(":");
                    if (arr.length == 2) {
                        String pv = WVUrlUtil.getParamVal(url, arr[1].trim());
                        if (!TextUtils.isEmpty(pv)) {
                            params.put(arr[0].trim(), pv);
                        }
                    }
                }
                info.setParams(params);
            }

        }

        return info;
    }

    /**
     * Rebuilds state from the stored JSON. Both collections are cleared first, so a failed parse
     * or a URL_FILTER lock leaves no rules, and parse then returns null.
     */
    private static void init() {
        urlRules.clear();
        rulePat.clear();
        String content = ConfigStorage.getStringVal(SPNAME, "wv-data");
        URLRule rule = parseRule(content);
        // parseRule runs the URLRule constructor, which sets URL_FILTER from the stored lock
        // value, so this check sees the flag of the content just parsed.
        if (rule != null && WVServerConfig.URL_FILTER) {
            List<RuleData> list = rule.getRuleList();
            if (list != null) {
                for (RuleData rd : list) {
                    urlRules.add(rd);
                }
            }
        }
        inited = true;
    }

    /**
     * 保存json格式的url过滤规则
     *
     * @param content
     */
    private static void saveRule(String content) {
        if (!TextUtils.isEmpty(content)) {
            ApiResponse resp = new ApiResponse();
            JSONObject jo = null;
            // The download is unwrapped through ApiResponse and only its data object is kept, so
            // what gets stored is that inner JSON.
            if (resp.parseJsonResult(content).success) {
                jo = resp.data;
            }

            if (jo != null) {
                String temp = jo.toString();
                // Content that yields no rule list is discarded, and the previously stored rules
                // and timestamp stay as they were.
                if (parseRule(temp) != null) {
                    // 保存、初始化
                    ConfigStorage.putStringVal(SPNAME, "wv-data", temp);
                    // 保存一份时间
                    ConfigStorage.putLongVal(SPNAME, "wv-time", System.currentTimeMillis());
                    init();
                }
            }
        }
    }

    private final static long maxTime = 6 * 60 * 60 * 1000;// 6hour

    private final static long minTime = 30 * 60 * 1000; // 30min

    /**
     * The age since the last successful save is compared with 30 minutes when isForce is true and
     * with 6 hours otherwise. For example, rules saved 40 minutes ago are expired for true but not
     * for false. A negative age, from a clock set backwards, counts as expired.
     */
    public static boolean isExpired(boolean isForce) {
        long lastUpdate = ConfigStorage.getLongVal(SPNAME, "wv-time");

        long diff = System.currentTimeMillis() - lastUpdate;
        return diff > (isForce ? minTime : maxTime) || diff < 0;
    }

    private static URLRule parseRule(String content) {
        URLRule rule = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                rule = new URLRule(content);
            } catch (JSONException ex) {
                TaoLog.e(TAG, "parseRule error. content=" + content);
            }
        }
        // A URLRule whose response did not report success has a null rule list and is treated like
        // a parse error.
        if (rule == null || rule.getRuleList() == null) {
            rule = null;
            if(TaoLog.getLogStatus())
                TaoLog.w(TAG, "parseRule fail, urlRule is null. content=" + content);
        }
        return rule;
    }

    /**
     * 更新导航URL拦截规则
     */
    public static void updateConf() {
    	// This 30-minute gate throttles downloads; parseURL asks only after 6 hours, which passes
    	// this check too.
    	if(!isExpired(true)) {
    		TaoLog.w(TAG, "updateConf is too frequent.");
    		return;
    	}
    	ConnectManager mConnectMgr = ConnectManager.getInstance();
    	mConnectMgr.connect(ApiUrlManager.getFilterConfigUrl(), new HttpConnectListener<HttpResponse>() {

    		@Override
    		public void onFinish(HttpResponse data, int id) {
    			// A null response or body leaves the current rules untouched.
    			if (data != null && data.getData() != null) {
    				String content;
    				try {
    					content = new String(data.getData(), "utf-8");
    					if(TaoLog.getLogStatus())
    						TaoLog.d(TAG, "onFinish: Download config success. content=" + content);
    					saveRule(content);
    				} catch (UnsupportedEncodingException e) {
    					TaoLog.e(TAG, ""+e);
    				}
    			} else {
    				TaoLog.w(TAG, "onFinish: Url filter config is null");
    			}
    		}

    	});
    }

    /**
     * 获得导航规则
     */
    public static String getRuleConf() {
        // Returns the stored JSON as saved by saveRule, not the in-memory rule set.
        return ConfigStorage.getStringVal(SPNAME, "wv-data");
    }

}
