/*
 * Holds the JavaScript-facing API objects by name in one map. The constructor fills it through
 * init with the base, location, motion, server and cookie objects, adding camera only when the
 * context is an Activity, then marks the manager initialized. Lookups read that map. destroy tears
 * the plugins down, while pause and resume flip one static flag shared by every plugin.
 */
package android.taobao.windvane.jsbridge.api;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理一些 windvane提供的jsapi plugin
 * 
 *
 */
public class WVApiManager {
	/**
	 * class SecurityLevel provides various levels of permissions.
	 */
	public class SecurityLevel{
		public final static int DEFAULT = 0;//default level
		public final static int LOW = 1;
		public final static int MEDIUM = 2;
		public final static int HIGH = 3;
		public final static int SEVERE = 4;
	};
	
	/**
	 * class ApiName sets the name of all apis we already have.
	 */
	public class ApiName{
		public static final String API_BASE="Base";
		public static final String API_LOCATION="WVLocation";
		public static final String API_MOTION="WVMotion";
		public static final String API_SERVER="WVServer";
		public static final String API_COOKIE="WVCookie";
		public static final String API_CAMERA="WVCamera";
	}
	
	public WVApiManager(Context context){
		this.mContext = context;
		init();
	}
	
	/**
	 * Replaces any object already stored under the same name.
	 */
	public void addJsObjectToMap(String name,Object jsobj){
		jsobjMap.put(name, jsobj);
	}
	
	public Object getJsObjectFromMap(String name){
		Object jsobj = jsobjMap.get(name);
		// before init, built-in apis are created on first lookup
		if(!isInit && jsobj == null){
			if(ApiName.API_BASE.equals(name)){
				jsobj = new WVBase();
			}else if(ApiName.API_LOCATION.equals(name)){
				wvLocation = new WVLocation(mContext);
				jsobj = wvLocation;
			}else if(ApiName.API_MOTION.equals(name)){
				wvMotion = new WVMotion(mContext);
				jsobj = wvMotion;
			}else if(ApiName.API_SERVER.equals(name)){
				jsobj = new WVServer(mContext);
			}else if(ApiName.API_CAMERA.equals(name)){
				// With a context that is not an Activity, jsobj stays null and null is then cached
				// under the camera name.
				if(mContext instanceof Activity){
					jsobj = new WVCamera((Activity)mContext);
				}
			}else if(ApiName.API_COOKIE.equals(name)){
				jsobj = new WVCookie();
			}else{
				// Unknown names return null without storing anything.
				return null;
			}
			// Caches the new object so later lookups hit the map directly.
			jsobjMap.put(name, jsobj);
		}
		return jsobj;
	}
	
	private void init(){
		jsobjMap.put(ApiName.API_BASE, new WVBase());
		
		wvLocation = new WVLocation(mContext);
		jsobjMap.put(ApiName.API_LOCATION, wvLocation);
		
		wvMotion = new WVMotion(mContext);
		jsobjMap.put(ApiName.API_MOTION, wvMotion);
		
		jsobjMap.put(ApiName.API_SERVER, new WVServer(mContext));
		
		jsobjMap.put(ApiName.API_COOKIE, new WVCookie());
		
		// WVCamera needs an Activity, so other contexts leave the camera name unmapped and lookups
		// for it return null.
		if(mContext instanceof Activity){
			jsobjMap.put(ApiName.API_CAMERA, new WVCamera((Activity)mContext));
		}
		
		// Set after every built-in object is stored; from then on getJsObjectFromMap only reads
		// the map.
		isInit = true;
	}
	
	public void destroy(){
		// Only WVApiPlugin entries get a destroy call; other objects added through
		// addJsObjectToMap are simply dropped.
		for(Map.Entry<String, Object> entry: jsobjMap.entrySet()){
			Object obj = entry.getValue();
			if(obj instanceof WVApiPlugin){
				((WVApiPlugin)obj).destroy();
			}
		}
		// isInit stays true, so later lookups return null rather than rebuilding objects.
		jsobjMap.clear();
		mContext = null;
	}
	
	public boolean isInit(){
		return isInit;
	}
	public void pause(){
		// isAlive is static, so pausing one manager affects the plugins of every manager.
		WVApiPlugin.isAlive = false;
	}
	public void resume(){
		WVApiPlugin.isAlive = true;
	}
	
	private Context mContext = null;
	private Map<String,Object> jsobjMap = new HashMap<String,Object>();
	
	private WVLocation wvLocation;//apis for location
	private WVMotion wvMotion;//apis for sensor
	private boolean isInit = false;
}
