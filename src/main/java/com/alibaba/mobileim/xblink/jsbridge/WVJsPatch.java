/*
 * Keeps one shared set of URL rules, each a regular expression paired with a JavaScript snippet,
 * and injects the snippet into a WebView whenever a URL fully matches the rule. config replaces
 * the rules from a JSON object whose keys are patterns and whose values are scripts, and marks the
 * instance ready only if at least one rule was stored; putConfig adds single rules. execute checks
 * the rules against one URL. Every method that touches ruleMap or isInited, except getRuleMap,
 * locks on the singleton.
 */
package com.alibaba.mobileim.xblink.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.mobileim.xblink.util.TaoLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class WVJsPatch {
    private static final String TAG = "WVJsPatch";
    private static WVJsPatch jsPatch = null;
    private Map<String, PatchConfig> ruleMap = new HashMap<String, PatchConfig>();
    /**
     * Set only by a config call that stored at least one rule, and execute does nothing while it
     * is false; putConfig never sets it, so rules added there take effect only after a successful
     * config.
     */
    private boolean isInited = false;
    
    public class PatchConfig {
        public String jsString = null;
        /**
         * Compiled from the map key lazily in execute; it stays null if compilation fails, so
         * compilation is retried on every execute.
         */
        private Pattern pattern = null;
        private int tag = 0;
    }
    
    private WVJsPatch() {	
	}
    
    public static synchronized WVJsPatch getInstance() {
    	if (jsPatch == null) {
    		jsPatch = new WVJsPatch();
    	}
    	return jsPatch;
    }
    
    /**
     * destroy runs first, so every call drops all earlier rules, including those from putConfig,
     * even when the new string is empty or cannot be parsed.
     */
    public synchronized void config(String configString) {
    	destroy();
    	if (TextUtils.isEmpty(configString)) {
    		TaoLog.w(TAG, "config is empty");
       	} else {
    		try {
        		JSONObject configJSON = new JSONObject(configString);
        		Iterator<String> iter = configJSON.keys();
        		String rule;
        		String jsString;
        		while (iter.hasNext()) {          
        			rule = (String) iter.next();
            	    jsString = (String) configJSON.get(rule);
            	    if (!TextUtils.isEmpty(rule) && !TextUtils.isEmpty(jsString)) {
        				// 正则在 execute 中首次匹配时才编译
        				PatchConfig config = new PatchConfig();
        				config.jsString = jsString;
        				ruleMap.put(rule, config);
            	    }
        		}
        	} catch (JSONException e) {
        		TaoLog.e(TAG, "get config error, config: " + configString);
        		return;
        	} catch (ClassCastException e) {
        		TaoLog.e(TAG, "get config error, config: " + configString);
        		// Rules stored before the bad value are discarded, leaving the instance empty and
        		// not initialized.
        		ruleMap.clear();
        		return;
        	}
    		
    		if (ruleMap.isEmpty()) {
    			TaoLog.w(TAG, "config init failed.");
    		} else {
    			if (TaoLog.getLogStatus()) {
    				TaoLog.d(TAG, "config success, config: " + configString);
    			}
    			isInited = true;
    		}
    	}
    }
    
    /**
     * Every matching rule is injected, in HashMap iteration order, which is unspecified. matches()
     * needs the whole URL to fit, so rule ".*detail.*" matches "x/detail/1" but rule "detail" does
     * not.
     */
    public synchronized void execute(WebView webView, String url) {
    	if (TaoLog.getLogStatus()) {
    		TaoLog.d(TAG, "start execute jspatch, url: " + url);
    	}
    	if (isInited && webView != null && !TextUtils.isEmpty(url)) {
    		Iterator<Map.Entry<String, PatchConfig>> iter = ruleMap.entrySet().iterator();
    		Map.Entry<String, PatchConfig> entry;
    		String rule;
    		PatchConfig config;
    		while (iter.hasNext()) {
    			entry = (Map.Entry<String, PatchConfig>) iter.next();
    			if (entry != null) {
    				rule = entry.getKey();
    				config = entry.getValue();
    				
    				if (config == null) {
        	    		TaoLog.w(TAG, "config is null");
        	    	} else {
        	    		if (TaoLog.getLogStatus()) {
        	    			TaoLog.d(TAG, "start match rules, rule: " + rule);
        	    		}
        	    		
        	    		if (config.pattern == null) {
        	    			try {
                				config.pattern = Pattern.compile(rule);
                			} catch (PatternSyntaxException e) {
                				TaoLog.e(TAG, "compile rule error, pattern: " + rule);
                			}
        	    		}
        	    		
        	    		if (config.pattern != null && config.pattern.matcher(url).matches()) {
        	    			// The prefix is written back into the rule, so it is added only once:
        	    			// "alert(1)" becomes "javascript:alert(1)" and stays that way for
        	    			// later calls.
        	    			if (!config.jsString.startsWith("javascript:")) {
        	    				config.jsString = "javascript:" + config.jsString;
        	    			}
        	    			webView.loadUrl(config.jsString);
        	    			if (TaoLog.getLogStatus()) {
        	    				TaoLog.d(TAG, "url matched, start execute jspatch, jsString: " + config.jsString);
        	    			}
        	    		}
        	    	}
    			}
    		}
           
    	} else {
    		TaoLog.w(TAG, "jspatch is not init, or parameter is empty.");
    	}
    }
    
    /**
     * Returns the live map, not a copy, and does so without taking the lock used by the other
     * methods.
     */
    public Map<String, PatchConfig> getRuleMap() {
    	return ruleMap;
    }
    public synchronized void putConfig(String url, String js) {
    	
    	if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(js)) {
           	PatchConfig patch = new PatchConfig();
        	patch.jsString = js;
        	patch.tag = -1;	//SDK内部注入的整型标志
	      	ruleMap.put(url, patch);
	      	
	      	TaoLog.d(TAG, "putConfig, url: " + url + " js: " + patch.jsString);
	     }
    }
    
    public synchronized void destroy() {
    	isInited = false;
    	ruleMap.clear();
    }
}
