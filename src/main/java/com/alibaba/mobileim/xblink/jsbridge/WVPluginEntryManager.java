/*
 * Holds the plugin objects used by one web view, keyed by entry name, creating each on first
 * request through WVPluginManager.createPlugin with the stored context and web view. The lifecycle
 * methods forward onPause, onResume, onDestroy and onActivityResult to every cached object that is
 * a WVApiPlugin, and all methods lock on this manager.
 */
package com.alibaba.mobileim.xblink.jsbridge;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.xblink.webview.XBHybridWebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WVPluginEntryManager {
    private Context mContext = null;
    private XBHybridWebView mWebView = null;
    private Map<String, Object> entryMap = new HashMap<String, Object>();
   
    public WVPluginEntryManager(Context context, XBHybridWebView webView) {
    	mContext = context;
    	mWebView = webView;
    }
    
    /**
     * Replaces any object already cached under the name; objects that are not WVApiPlugin are
     * stored but skipped by the lifecycle calls.
     */
    public synchronized void addEntry(String entry, Object plugin) {
    	entryMap.put(entry, plugin);
	}
    
    public synchronized Object getEntry(String entry) {
    	Object plugin = entryMap.get(entry);
    	// Only a non-null result is cached, so a name that cannot be created is tried again on
    	// each call and keeps returning null.
    	if (plugin == null) {
    		plugin = WVPluginManager.createPlugin(entry, mContext, mWebView);
    		if (plugin != null) {
    			entryMap.put(entry, plugin);
    		}
    	}
    	return plugin;
	}
    
    public synchronized void onDestroy() {
    	Object object;
    	Iterator<Object> iter = entryMap.values().iterator();
    	while (iter.hasNext()) {
    		object = iter.next();
    		// The map is left intact afterwards, so getEntry still returns the cached plugins
    		// after onDestroy.
    		if (object instanceof WVApiPlugin) {
    			((WVApiPlugin) object).onDestroy();
    		}
    	}
    }
    
    public synchronized void onPause() {
    	Object object;
    	Iterator<Object> iter = entryMap.values().iterator();
    	while (iter.hasNext()) {
    		object = iter.next();
    		if (object instanceof WVApiPlugin) {
    			((WVApiPlugin) object).onPause();
    		}
    	}
    }
    
    public synchronized void onResume() {
    	Object object;
    	Iterator<Object> iter = entryMap.values().iterator();
    	while (iter.hasNext()) {
    		object = iter.next();
    		if (object instanceof WVApiPlugin) {
    			((WVApiPlugin) object).onResume();
    		}
    	}
    }
    
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Object object;
    	Iterator<Object> iter = entryMap.values().iterator();
    	while (iter.hasNext()) {
    		object = iter.next();
    		if (object instanceof WVApiPlugin) {
    			((WVApiPlugin) object).onActivityResult(requestCode, resultCode, data);
    		}
    	}
    }

}
