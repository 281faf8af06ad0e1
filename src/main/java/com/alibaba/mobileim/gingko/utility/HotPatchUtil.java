/*
 * Installs dexposed method hooks that count outgoing HTTP requests per host-plus-path key in the
 * shared TrafficStatsManager.sUrlCountMap. initNetHook first checks device support and loads the
 * matching native library. It then hooks URL.openConnection and every constructor of HttpGet and
 * HttpPost. Each hook runs after the original call and adds one to the key's count while holding a
 * lock on the map. Any failure during setup is logged and swallowed, so the app runs on without
 * counting.
 */
package com.alibaba.mobileim.gingko.utility;

import android.os.Build;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.track.TrafficStatsManager;
import com.taobao.android.dexposed.XC_MethodHook;
import com.taobao.android.dexposed.XposedBridge;
import com.taobao.hotpatch.util.HotPatchUtils;

import java.net.URL;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HotPatchUtil {
	
	 public static void initNetHook() {
		 try{
			 if (HotPatchUtils.isDeviceSupport(IMChannel.getApplication())) { // 支持hotpatch的系统版本
				 // SDK levels 9 and 10 load a separate native library, and every other supported
				 // level loads the default one; the library must be loaded before any XposedBridge
				 // call below.
				 if (android.os.Build.VERSION.SDK_INT == 10 || android.os.Build.VERSION.SDK_INT == 9) {
					 System.loadLibrary("dexposed2.3");
				 } else {
					 System.loadLibrary("dexposed");
				 }

		            // The callback runs after the real openConnection returns, with the URL
		            // instance as the receiver, so one count is added per connection opened.
		            XposedBridge.findAndHookMethod(URL.class, "openConnection", new XC_MethodHook(){
		            	
		                @Override
		                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
		                    // Throwables raised while counting are printed and swallowed here, so
		                    // a counting failure does not leave the hook.
		                    try {
		                        Object ostream = param.thisObject;
		                        if( ostream instanceof URL) {
		                        	URL url = (URL) ostream;
		                        	String protocol = url.getProtocol();		                        	
		                        	if( "http".equals(protocol) || "https".equals(protocol)) {
		                        		String urlstr = url.getHost() + url.getPath();
		                        		WxLog.d("test", "net hook url:" +urlstr);
			                        	// Holding the map's lock makes the read-then-write a
			                        	// single step against the other hooks, which lock the same
			                        	// map. Two concurrent requests to one key therefore add
			                        	// two, not one.
			                        	synchronized(TrafficStatsManager.sUrlCountMap) {
			                        		Integer val = TrafficStatsManager.sUrlCountMap.get(urlstr);
			                        		// The first request for a key stores 1, and each later
			                        		// one stores the previous value plus one, so 3 becomes
			                        		// 4.
			                        		if( val==null) {
			                        			TrafficStatsManager.sUrlCountMap.put(urlstr, 1);
			                        		}else {
			                        			TrafficStatsManager.sUrlCountMap.put(urlstr, val.intValue()+1);
				                        	}
			                        	}
		                        	}
		                        }
		                    } catch (Throwable e) {
		                        e.printStackTrace(); 
		                    }
		                }
		            });
		            
		            // All HttpGet constructors are hooked, but only a call with a single String
		            // argument is counted; the no-argument and URI constructors fail the check and
		            // are skipped.
		            XposedBridge.hookAllConstructors(HttpGet.class, new XC_MethodHook() {	            	
		                @Override
		                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
		                    try {
		                        Object[] ostream = param.args;
		                        if( ostream!=null && ostream.length==1 && ostream[0] instanceof String ) {
		                        	String targetUrl = (String) ostream[0];
		                        	// A malformed string makes new URL throw, and the catch below
		                        	// swallows it, so nothing is counted. Unlike the
		                        	// openConnection hook, this hook does not check the scheme.
		                        	URL url = new URL(targetUrl);
	                        		String urlstr = url.getHost() + url.getPath();	                        		
	                        	synchronized(TrafficStatsManager.sUrlCountMap) {
	                        		Integer val = TrafficStatsManager.sUrlCountMap.get(urlstr);
	                        		if( val == null) {
	                        			TrafficStatsManager.sUrlCountMap.put(urlstr, 1);
	                        		}else {
	                        			TrafficStatsManager.sUrlCountMap.put(urlstr, val.intValue()+1);
		                        	}
	                        	}
	                        	WxLog.d("test", "net hook HttpGet url:" +urlstr);
		                        }
		                    } catch (Throwable e) {
		                        e.printStackTrace(); 
		                    }
		                }
		            });
		            
		            // Applies the same single-String counting rule to HttpPost constructors, under
		            // the same map lock.
		            XposedBridge.hookAllConstructors(HttpPost.class, new XC_MethodHook() {		               
		                @Override
		                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
		                    try {
		                        Object[] ostream = param.args;
		                        if( ostream!=null && ostream.length==1 && ostream[0] instanceof String ) {
		                        	String targetUrl = (String) ostream[0];
		                        	URL url = new URL(targetUrl);
	                        		String urlstr = url.getHost() + url.getPath();	                        		
	                        	synchronized(TrafficStatsManager.sUrlCountMap) {
	                        		Integer val = TrafficStatsManager.sUrlCountMap.get(urlstr);
	                        		if( val == null) { 
	                        			TrafficStatsManager.sUrlCountMap.put(urlstr, 1);
	                        		}else {
	                        			TrafficStatsManager.sUrlCountMap.put(urlstr, val.intValue()+1);
	                        		}
	                        	}
	                        		 
	                        		WxLog.d("test", "net hook HttpPost url:" +urlstr);
		                        }
		                    } catch (Throwable e) {
		                        e.printStackTrace(); 
		                    }
		                }
		              
		            });
		            
			 }
		 } catch (Throwable e) {
			 // A setup failure, including a missing native library, is logged under the tag "init"
			 // and not rethrown.
			 WxLog.e("init", e.getMessage(), e);
		 }
	 }
}
