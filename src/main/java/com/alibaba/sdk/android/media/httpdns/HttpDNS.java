/*
 * Resolves host names to IP addresses through an HTTP lookup service, using a per-network cache
 * and a failure counter that can switch lookups off. Calls must come in order: init stores the
 * application context once, setEnable(true) must follow, and only then does getInstance return the
 * singleton. The first getInstance after enabling also creates a five-thread pool and the
 * HttpDNSCache. getIpByHost checks the enable flag, then the HttpDNSPolicy downgrade threshold,
 * then the cache. On a cache miss it submits a QueryHostTask, which writes its own result into the
 * cache.
 */
package com.alibaba.sdk.android.media.httpdns;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpDNS {

	private static boolean 			enable 		=	false;
	private static HttpDNS 			INSTANCE 	= 	null;
	private ExecutorService 		pool;
	private Context 				mContext;
	
	/**
	 * Keeps the application context rather than the one passed in.
	 */
	private HttpDNS(Context context){
		this.mContext = context.getApplicationContext();
	}
	
	/**
	 * Double-checked creation means only the first call's context is used and later calls do
	 * nothing.
	 */
	public static void init(Context context){
		if(INSTANCE == null){
			synchronized(HttpDNS.class){
				if(INSTANCE == null){
					INSTANCE = new HttpDNS(context);
				}
			}
		}
	}
	
	/**
	 * 未启用时返回null；首次获取时创建线程池并初始化缓存
	 * @return
	 */
	public static HttpDNS getInstance(){
		if(enable){
			// The pool and cache are created lazily, so they only come into existence while the
			// flag is on; this assumes init has already run.
			if(INSTANCE.pool == null){
				synchronized(HttpDNS.class){
					if(INSTANCE.pool == null){
						INSTANCE.pool = Executors.newFixedThreadPool(5);
						// Runs once, because the pool is non-null afterwards; calling it again
						// would replace the cache and all of its entries.
						HttpDNSCache.init(INSTANCE.mContext);
					}
				}
			}
			return INSTANCE;
		}
		return null;
	}
	
	/**
	 * 同步解析host。
	 * 缓存未命中时会等待网络解析完成，请确保不在主线程进行调用 
	 * 在未走HttpDNS流程时或解析失败时会返回null 
	 * @param hostName
	 * @return
	 */
	public String resolve(String hostName) throws Exception{
		return getIpByHost(hostName,true);
	}
	
	/**
	 * 异步解析host。
	 * 缓存未命中时只发起解析并返回null，解析结果写入缓存供后续调用使用。
	 * 在未走HttpDNS流程时或解析失败时会返回null  
	 * @param hostName
	 * @return
	 */
	public String asyncResolve(String hostName) throws Exception{
		return getIpByHost(hostName,false);
	}
	
	/**
	 * 解析Host，返回对应的ip，如未解析过返回null
	 * @param hostName
	 * @param get 是否等待网络解析结果
	 * @return
	 */
	String getIpByHost(String hostName , boolean get) throws Exception{
		String ip = null;
		
		if(!enable){
			return ip;
		}
		
		// The threshold is checked before the cache, so once it is passed even cached IPs are
		// withheld.
		if(HttpDNSPolicy.isNeedDownGrading()){
			HttpDNSLog.logD("[HttpDNS.getIpByHost] - The number of downgrading exceeds the threshold value! return null.");
			return ip;
		}
		
		// query throws when the host is empty or the network is down, and that exception reaches
		// the caller of resolve or asyncResolve.
		HostObject hostObject = HttpDNSCache.getInstance().query(hostName);
		if (hostObject != null && hostObject.isUsable()) {
			HttpDNSLog.logD("[HttpDNS.getIpByHost] - fetch result from cache, host: " + hostName + ", ip: " + hostObject.getIp());
			ip = hostObject.getIp();
		} else {
			HttpDNSLog.logD("[HttpDNS.getIpByHost] - fetch result from network, host: " + hostName);
			// The task inserts its result into the cache itself, so the asynchronous path returns
			// null now but lets a later call hit the cache.
			Future<HostObject> future = pool.submit(new QueryHostTask(hostName));
			if (get) {
				try {
					// Blocks until the task ends, which is limited only by the task's 10-second
					// connect and read timeouts; any failure is swallowed and ip stays null.
					hostObject = future.get();
					ip = (hostObject == null)? null: hostObject.getIp();
				} catch (Exception e) {
					if (HttpDNSLog.isEnabled()) {
						e.printStackTrace();
					}
				}
			}
		}
		return ip;
	}

	public static boolean isEnable() {
		return enable;
	}

	public static void setEnable(boolean enableState) {
		enable = enableState;
	}

	/**
	 * 启用Log输出
	 * @param isEnable
	 */
	public static void enableLog(boolean isEnable){
		HttpDNSLog.enableLog(isEnable);
	}
	
	/**
	 * 降级回调，在新线程中累计对应类型的降级次数。
	 * type取值见HttpDNSPolicy.Type
	 * @param type
	 */
	public void callbackDownGrading(final int type){
		// Each callback starts its own thread, and HttpDNSPolicy serialises the counting under its
		// class lock.
		new Thread(new Runnable(){
			@Override
			public void run() {
				HttpDNSPolicy.callbackDownGrading(type);
			}}).start();
	}
	
	/**
	 * 自定义降级次数（最大值），默认10次
	 * @param maxDownGradingNum
	 * @return
	 */
	public boolean setMaxDownGrading(int maxDownGradingNum){
		// Values below 1 are rejected; the limit is static, so it applies to every lookup.
		if(maxDownGradingNum < 1){
			return false;
		}
		HttpDNSPolicy.Max_Down_Grading_Num = maxDownGradingNum;
		return true;
	}
	
	/**
	 * 开关：开启是否使用过期ip
	 * @param state
	 */
	public static void setExpiredIpEnable(boolean state){
		HttpDNSPolicy.expiredIpEnable = state;
	}
	
	public static boolean isExpiredIpEnable(){
		return HttpDNSPolicy.expiredIpEnable;
	}
	
	/**
	 * 是否存在代理
	 * @return
	 */
	public boolean isProxyExist(){
		// From Ice Cream Sandwich on, the proxy is read from JVM system properties; older releases
		// use the android.net.Proxy getters.
		boolean isIcsOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH; 
		String host = null;
	    int port = -1;
	    if (isIcsOrLater) {
	        host = System.getProperty("http.proxyHost");
	        String portStr = System.getProperty("http.proxyPort");
	        // A missing port becomes -1, which counts as no proxy; a non-numeric port throws
	        // NumberFormatException.
	        port = Integer.parseInt(portStr != null ? portStr : "-1");
	    } else {
	        host = Proxy.getHost(mContext);
	        port = Proxy.getPort(mContext);
	    }
	    return host != null && port != -1;
	}
	
}
