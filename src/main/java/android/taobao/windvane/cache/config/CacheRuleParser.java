/*
 * Decides whether URLs fall under a cache configuration that is stored as JSON text in shared
 * preferences through ConfigStorage. The parsed CacheRule is read lazily from storage on first use
 * and then kept in memory. setConfigData swaps in a new rule, resets the compiled patterns and
 * saves the text with a timestamp, which isNeedUpdate later checks. isTrustedUrl tests a URL
 * against the rule's domain regex, isMatched tests it against the URL-cache keys, and getRuleData
 * looks up one key exactly.
 */
package android.taobao.windvane.cache.config;

import android.app.Application;
import android.taobao.windvane.config.remote.ConfigStorage;
import com.alibaba.mobileim.xblink.util.TaoLog;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;

public class CacheRuleParser {
    /**
     * 缓存规则，非白名单，包含了缓存配置信息
     */
    private CacheRule cacheRule = null;

    /**
     * 白名单规则pattern
     */
    private Pattern domainPat = null;

    /**
     * 缓存规则pattern，针对cacheRule
     */
    private Map<String, Pattern>    rulePat = new HashMap<String,Pattern>();

    private static final String SPNAME = "CacheRuleStorage";
    private static final String SP_CONTENT_KEY = "ConfigData";
    private static final String SP_TIME_KEY = "ConfigTime";

    /**
     * ConfigStorage.init only acts on its first call with a non-null context, so later instances
     * reuse the Application that was stored first.
     */
    public CacheRuleParser(Application context){
        ConfigStorage.init(context);
    }

    /**
     * 获得缓存规则，非白名单
     * @return 缓存规则
     */
    public CacheRule getCacheRule() {
        // A null parse result leaves cacheRule null, so each later call reads and parses storage
        // again until a valid config is set.
        if(cacheRule==null){
            cacheRule = parseRule(ConfigStorage.getStringVal(SPNAME, SP_CONTENT_KEY));
            return cacheRule;
        }else{
            return cacheRule;
        }
    }

    /**
     * 根据url获取对应的RuleData对象
     * @param url url
     * @return RuleData
     */
    public CacheRule.RuleData getRuleData(String url){
        CacheRule cac = getCacheRule();
        if(cac != null){
            Map<String, CacheRule.RuleData> ruleMap = cac.getUrlcache();
            if(ruleMap != null){
                // This lookup uses the exact map key, and an entry is returned only when its cp is
                // 1, so regex entries (cp 0) never come back from here.
                CacheRule.RuleData rd = ruleMap.get(url);
                if(rd != null){
                    if(1 == rd.cp){
                        //用于完全匹配的，只需根据key查询就可以了
                        return rd;
                    }
                }
            }
        }
        return null;
    }

    public boolean isNeedUpdate(){
        // This is the time of the last accepted setConfigData; it is 0 when none is stored, which
        // isExpired normally treats as long past.
        long pollingInterval = ConfigStorage.getLongVal(SPNAME, SP_TIME_KEY);
        return ConfigStorage.isExpired(pollingInterval);
    }

    public void setConfigData(String content){
        CacheRule cache = parseRule(content);
        // Content that fails to parse is ignored, so the old rule, caches and stored text all stay
        // as they were.
        if(cache != null){
            cacheRule = cache;
            // Patterns compiled from the previous rule are dropped, so the next isTrustedUrl or
            // isMatched call recompiles them from the new one.
            domainPat = null;
            rulePat.clear();
            ConfigStorage.putStringVal(SPNAME, SP_CONTENT_KEY, content);
            ConfigStorage.putLongVal(SPNAME, SP_TIME_KEY, System.currentTimeMillis());
        }
    }

    private CacheRule parseRule(String content) {
        CacheRule crule = null;
        if(!TextUtils.isEmpty(content)){
            try{
                crule = new CacheRule(content);
            }catch(JSONException e){
                TaoLog.e("CacheRuleParser", "parseRule error. content="+content);
            }
        }

        // A rule is accepted only if the JSON parses and has a non-null URL-cache map; empty
        // content skips parsing and also yields null.
        if(crule == null || crule.getUrlcache() == null){
            crule = null;
            if(TaoLog.getLogStatus()){
                TaoLog.w("CacheRuleParser", "parseRule: cacheRule is null. content="+content);
            }
        }
        return crule;
    }

    public int isTrustedUrl(String url){
        // domainPat stays null when there is no rule, the domain is empty or compilation fails, so
        // compilation is retried on each call.
        if(domainPat == null) {
            CacheRule crule = getCacheRule();
            if(crule != null){
                String urlPattern = crule.getDomain();
                if(!TextUtils.isEmpty(urlPattern)){
                    try{
                        domainPat = Pattern.compile(urlPattern);
                        if(TaoLog.getLogStatus()){
                            TaoLog.v("CacheRuleParser", "compile pattern rule, "+urlPattern);
                        }
                    }catch(PatternSyntaxException pse){
                        TaoLog.e("CacheRuleParser", " PatternSyntaxException pattern:"+urlPattern);
                    }
                }
            }
        }

        if(domainPat != null){
            Matcher m = domainPat.matcher(url);
            if(m.matches()){
                return 1;
            } else {
                return 0;
            }
        }

        return -1;
    }

    public boolean isLogOpen(){
        CacheRule crule = getCacheRule();
        if(crule != null){
            return crule.isLog();
        }
        // Logging is reported as on when no rule is loaded.
        return true;
    }

    /**
     * 判断是否用于缓存判断，包括白名单和缓存规则
     * @param url 需要判断的url
     * @return boolean
     */
    public boolean isMatched(String url){
        boolean needCache = false;
        //url为null时直接返回
        if(url == null){
            return false;
        }
        // getCacheRule() is called to load the rule before cacheRule is read directly.
        if(getCacheRule() != null && cacheRule.getUrlcache() != null) {
            Map<String, CacheRule.RuleData> ruleMap = cacheRule.getUrlcache();
            for (Map.Entry<String, CacheRule.RuleData> e : ruleMap.entrySet()) {
                CacheRule.RuleData cacData = e.getValue();
                if(cacData == null)
                    continue;

                String key = e.getKey();

                /*
                 * 0表示key为正则表达式，1表示key为url前缀
                 */
                if(cacData.cp == 0){
                    // Compiled regexes are cached per key in rulePat, but a key that fails to
                    // compile is not cached, so it is compiled and logged again on each call.
                    Pattern keyPat = rulePat.get(key);
                    if(keyPat == null){
                        try{
                            keyPat = Pattern.compile(key);
                            rulePat.put(key, keyPat);
                        }catch(PatternSyntaxException pse){
                            TaoLog.e("CacheRuleParser", "PatternSyntaxException, pattern:"+key);
                        }
                    }
                    if(keyPat != null){
                        Matcher m = keyPat.matcher(url);
                        if(m.matches()){
                            needCache = true;
                            break;
                        }
                    }
                } else if(cacData.cp == 1){
                    if(url.startsWith(key)){
                        needCache = true;
                        break;
                    }
                }
            }
        }
        return needCache;
    }
}
