/*
 * Holds a static registry that maps plugin entry names to a class name and an optional
 * ClassLoader, plus an alias table that maps a "plugin::method" pair to a pair on another
 * registered plugin. createPlugin looks an entry up, loads its class reflectively, checks that it
 * implements WVApiPlugin, instantiates it and calls initialize with the given context and web
 * view. getOriginalPlugin splits an alias target back into plugin name and method, and initPlugins
 * fills both tables with the built-in plugins.
 */
package com.alibaba.mobileim.xblink.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.xblink.jsbridge.api.WVBase;
import com.alibaba.mobileim.xblink.jsbridge.api.WVCamera;
import com.alibaba.mobileim.xblink.jsbridge.api.WVContacts;
import com.alibaba.mobileim.xblink.jsbridge.api.WVCookie;
import com.alibaba.mobileim.xblink.jsbridge.api.WVLocation;
import com.alibaba.mobileim.xblink.jsbridge.api.WVMotion;
import com.alibaba.mobileim.xblink.jsbridge.api.WVNetwork;
import com.alibaba.mobileim.xblink.jsbridge.api.WVReporter;
import com.alibaba.mobileim.xblink.jsbridge.api.WVUI;
import com.alibaba.mobileim.xblink.jsbridge.api.WVUIActionSheet;
import com.alibaba.mobileim.xblink.jsbridge.api.WVUIDialog;
import com.alibaba.mobileim.xblink.jsbridge.api.WVUIToast;
import com.alibaba.mobileim.xblink.jsbridge.wxapi.WXApp;
import com.alibaba.mobileim.xblink.jsbridge.wxapi.WXBase;
import com.alibaba.mobileim.xblink.jsbridge.wxapi.WXCommunication;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.mobileim.xblink.webview.XBHybridWebView;

import java.util.HashMap;
import java.util.Map;

public class WVPluginManager {
    private static final String TAG = "WVPluginManager";
    /**
     * Entry name to class info; registering the same name again replaces the earlier info.
     */
    private static final Map<String, WVPluginInfo> plugins = new HashMap<String, WVPluginInfo>();
    /**
     * Key and value are both "plugin::method" strings, for example "WXCamera::takePhoto" mapped to
     * "WVCamera::takePhoto".
     */
    private static final Map<String, String> aliasPlugins = new HashMap<String, String>();
    
    /**
     * Keys of the map returned by getOriginalPlugin.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_METHOD = "method";
    private static final String SEPARATOR = "::";
    
	/**
	 * 插件注册，classloader默认为false
	 * @param entryName
	 * @param plugin
	 */
	public static void registerPlugin(String entryName, Class<? extends WVApiPlugin> plugin) {
		registerPlugin(entryName, plugin, false);
	}
	
	/**
	 * 插件注册，classloader若为true，则创建时通过插件类自己的ClassLoader来进行创建
	 * @param entryName
	 * @param plugin
	 * @param classloader
	 */
	public static void registerPlugin(String entryName, Class<? extends WVApiPlugin> plugin, boolean classloader) {
		if (!TextUtils.isEmpty(entryName) && plugin != null) {
			ClassLoader loader = null;
			// With false the stored loader is null, so createPlugin resolves the name with
			// Class.forName, which uses the loader that defined WVPluginManager.
			if (classloader) {
				loader = plugin.getClassLoader();
			}
			WVPluginInfo pluginInfo = new WVPluginInfo(plugin.getName(), loader);
			plugins.put(entryName, pluginInfo);
		}
	}
	
	/**
	 * 按类名注册插件
	 * @param entryName
	 * @param className
	 */
    public static void registerPlugin(String entryName, String className) {
    	registerPlugin(entryName, className, null);
    }
    
	/**
	 * 按类名注册插件，并指定创建时使用的ClassLoader
	 * @param entryName
	 * @param className
	 * @param classLoader
	 */
    public static void registerPlugin(String entryName, String className, ClassLoader classLoader) {
		// An empty entry or class name is ignored without logging; the class is not loaded until
		// createPlugin, so a wrong name fails only there.
		if (!TextUtils.isEmpty(entryName) && !TextUtils.isEmpty(className)) {
			WVPluginInfo pluginInfo = new WVPluginInfo(className, classLoader);									
			plugins.put(entryName, pluginInfo);
		}
    }
    
	/**
	 * 注册别名，将别名插件的方法映射到已注册的原插件的方法上
	 * @param aliasName 别名插件
	 * @param aliasMethod 别名方法
	 * @param originalPlugin 原插件名
	 * @param originalMethod 原方法名
	 */
    public static void registerAlias(String aliasName, String aliasMethod, String originalPlugin, String originalMethod) {
		// If the original plugin is registered but originalMethod is empty, nothing is stored and
		// nothing is logged.
		if (plugins.containsKey(originalPlugin) && !TextUtils.isEmpty(aliasName) && !TextUtils.isEmpty(aliasMethod)) {
			if (!TextUtils.isEmpty(originalPlugin) && !TextUtils.isEmpty(originalMethod)) {
				aliasPlugins.put(aliasName + SEPARATOR + aliasMethod, originalPlugin + SEPARATOR + originalMethod);
			}
		} else {
			TaoLog.w(TAG, "registerAlias quit, this is no original plugin or alias is invalid.");
		}
    }
    
    /**
     * 获取别名插件的原始插件信息
     * @param aliasName 插件名
     * @param aliasMethod 方法名
     * @return Map: name-插件名 method-方法名
     */
    public static Map<String, String> getOriginalPlugin(String aliasName, String aliasMethod) {
    	Map<String, String> plugin = null;
    	if (!TextUtils.isEmpty(aliasName) && !TextUtils.isEmpty(aliasMethod)) {
    		// Example: the value "WVCamera::takePhoto" gives index 8, so name is "WVCamera" and
    		// method, read from index 10, is "takePhoto". The result stays null when no alias is
    		// registered or the value has nothing before the separator.
    		String pluginName = aliasPlugins.get(aliasName + SEPARATOR + aliasMethod);
    		if (!TextUtils.isEmpty(pluginName)) {
    			final int index = pluginName.indexOf(SEPARATOR);
    			if (index > 0) {
    				String name = pluginName.substring(0, index);
    				String method = pluginName.substring(index + SEPARATOR.length());
    				plugin = new HashMap<String, String>();
    				plugin.put(KEY_NAME, name);
    				plugin.put(KEY_METHOD, method);
    			}
    		}
    	} else {
    		TaoLog.w(TAG, "getOriginalPlugin failed, alias is empty.");
    	}
    	
    	return plugin;
    }
    
	/**
	 * 插件取消注册
	 * @param entryName
	 */
    public static void unregisterPlugin(String entryName) {
    	// Aliases that point at this entry stay in aliasPlugins, and instances already cached by a
    	// WVPluginEntryManager are not affected.
    	plugins.remove(entryName);
    }
    
    /**
     * Returns a new, initialized instance on every call; caching is left to callers such as
     * WVPluginEntryManager. Returns null when the entry is unknown, its class name is empty, or
     * loading, checking or creating the class fails.
     */
    public static WVApiPlugin createPlugin(final String entryName, Context context, XBHybridWebView mWebView) {
    	WVApiPlugin plugin = null;
		WVPluginInfo pluginInfo = (WVPluginInfo) plugins.get(entryName);
		if (pluginInfo != null) {
			String clsName = pluginInfo.getClassName();
			if (!TextUtils.isEmpty(clsName)) {
				try {
					Class<?> cls = null;
					ClassLoader classloader = pluginInfo.getClassLoader();
					if (classloader == null) {
						cls = Class.forName(clsName);
					} else {
						cls = classloader.loadClass(clsName);
					}
					// newInstance needs an accessible no-argument constructor; any exception from
					// loading, construction or initialize is caught below and turns into a null
					// return.
					if (cls != null && WVApiPlugin.class.isAssignableFrom(cls)) {
						plugin = (WVApiPlugin) cls.newInstance();
						plugin.initialize(context, mWebView);
						TaoLog.e(TAG, "create plugin success: " + entryName);
						return plugin;
					}
				} catch (Exception e) {
					TaoLog.e(TAG, "create plugin error: " + entryName + ". " + e.getMessage());
				}
				if (TaoLog.getLogStatus()) {
	    			TaoLog.w(TAG, "create plugin failed: " + entryName);
				}
				return null;
			}
		}
		if (TaoLog.getLogStatus()) {
			TaoLog.w(TAG, "create plugin failed, plugin not register or empty, " + entryName);
		}
		return null;
	}
    
	/**
	 * Order matters for aliases: each registerAlias call succeeds only if its original plugin is
	 * already in plugins at that moment, so the WXCamera aliases must follow the WVCamera
	 * registration above them.
	 */
	public static void initPlugins() {		
		registerPlugin(PluginName.API_BASE, WVBase.class);
		registerPlugin(PluginName.API_LOCATION, WVLocation.class);
		registerPlugin(PluginName.API_MOTION, WVMotion.class);
		registerPlugin(PluginName.API_COOKIE, WVCookie.class);
		registerPlugin(PluginName.API_CAMERA, WVCamera.class);
		registerPlugin(PluginName.API_UI, WVUI.class);
		registerPlugin(PluginName.API_UITOAST, WVUIToast.class);
		registerPlugin(PluginName.API_UIDIALOG, WVUIDialog.class);
		registerPlugin(PluginName.API_UIACTIONSHEET, WVUIActionSheet.class);
		registerPlugin(PluginName.API_CONTACTS, WVContacts.class);
		
		registerPlugin(PluginName.API_REPORTER, WVReporter.class);
		
		registerPlugin(PluginName.API_NETWORK, WVNetwork.class);
		
		// 别名注册
		registerAlias("aluWVJSBridge", "getUmid", PluginName.API_UmidJSBridgeService, "getUmid");
		
		registerPlugin(PluginName.WX_API_BASE, WXBase.class);
		registerPlugin(PluginName.WX_API_APP, WXApp.class);
		registerPlugin(PluginName.WX_API_COMMUNICATION, WXCommunication.class);
		registerAlias("WXPageAction", "createNewPage", PluginName.WX_API_APP, "createNewPage");
		registerAlias("WXCamera", "takePhoto", PluginName.API_CAMERA, "takePhoto");
		registerAlias("WXCamera", "photoReduce", PluginName.API_CAMERA, "photoReduce");
		registerAlias("WXCamera", "confirmUploadPhoto", PluginName.API_CAMERA, "confirmUploadPhoto");
	}
	
    /**
     * Entry names used as registry keys by initPlugins and registerAlias.
     */
    public class PluginName {
    	public static final String API_LOCATION = "WVLocation";
        public static final String API_MOTION = "WVMotion";
        public static final String API_COOKIE = "WVCookie";
        public static final String API_CAMERA = "WVCamera";
        public static final String API_UI = "WVUI";
        public static final String API_UITOAST = "WVUIToast";
        public static final String API_UIDIALOG = "WVUIDialog";
        public static final String API_UIACTIONSHEET = "WVUIActionSheet";
        public static final String API_CONTACTS = "WVContacts";
        public static final String API_BASE = "Base";
        public static final String API_UmidJSBridgeService = "UmidJSBridgeService";
        public static final String API_SecurityGuardBridge = "SecurityGuardBridge";
        public static final String API_SDKJSBridgeService = "SDKJSBridgeService";
        
        public static final String API_REPORTER = "WVReporter";
        public static final String API_NETWORK = "WVNetwork";
        
        public static final String WX_API_APP = "WXApp";
        public static final String WX_API_BASE = "WXBase";
        public static final String WX_API_COMMUNICATION = "WXCommunication";
        
    }
	
	/**
	 * A class name plus the loader to resolve it with; a null loader, as left by the one-argument
	 * constructor, makes createPlugin use Class.forName.
	 */
	static class WVPluginInfo {
		private String className;
		private ClassLoader classLoader;
		
		WVPluginInfo(String clsName) {
			this.className = clsName;
		}
		
		WVPluginInfo(String clsName, ClassLoader classLoader) {
			this.className = clsName;
			this.classLoader = classLoader;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public ClassLoader getClassLoader() {
			return classLoader;
		}

		public void setClassLoader(ClassLoader classLoader) {
			this.classLoader = classLoader;
		}

	}

}
