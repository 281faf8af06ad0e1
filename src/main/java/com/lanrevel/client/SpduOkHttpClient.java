/*
 * Resolves a fixed proxy host through HTTP DNS and installs the returned IP on port 8108 through
 * a.setSpdyProxy, then opens a warm-up connection to a fixed URL. Resolution runs once at
 * construction when a.getProperty(8) holds, and in that case also every ten minutes from a timer
 * while c.getStatus() is not 3 and on a new thread whenever a connectivity broadcast reports an
 * available network. proxyLock serializes the compare-and-set in proxyRequest so the timer, the
 * receiver thread and direct callers do not interleave.
 */
package com.lanrevel.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenrelin.base.SpduClientBase;
import com.zenrelin.httpdns.HttpDnsResolver;
import com.zenrelin.util.SpduLog;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class SpduOkHttpClient extends SpduClientBase
{
	/**
	 * Static, so every construction overwrites it and getContext returns the context of the most
	 * recently built client.
	 */
	private static Context appContext = null;

	private Timer 			timer = new Timer();
	private SpdyCheckTask	spdyCheckTask = new SpdyCheckTask();
	private BroadcastReceiver networkReceiver;
	/**
	 * Guards the read of the current proxy IP and status together with their update in
	 * proxyRequest.
	 */
	private final Object	proxyLock = new Object();
	/**
	 * Lets the broadcast receiver run the DNS lookup and connect on its own thread instead of
	 * inside onReceive.
	 */
	private Runnable		proxyRunnable = new Runnable(){
	    @Override
	    public void run() {
	    	proxyRequest();
	    }
	};
	
	/* periodically re-requests the proxy while SPDY status is not active */
	public class SpdyCheckTask extends TimerTask
	{		
		@Override
		public void run() {
			SpduLog.Logf("SPDU_OkHttpClient", "[spdyCheck] - ");
			// The timer only retries while status is not 3; once proxyRequest sets 3 these runs do
			// nothing beyond logging.
			if (c.getStatus() != 3) {
				proxyRequest();
			}
		}
	};
	
	public SpduOkHttpClient(Context context, String appKey, String secret) throws IllegalArgumentException
	{
		if (context == null) {
			throw new IllegalArgumentException("Context == null");
		}
		a.setPropery(24);
		// Status is set to 3 before the first proxyRequest, so that call takes the branch that
		// replaces the proxy only when the resolved IP differs from the current one.
		c.setStatus(3);
		appContext = context; 
		a.authenticationToken(appKey, secret);
		setSpdyRetryConnectionTime(3);
		
		if (a.getProperty(8)) {
			// First run after 600000 ms (ten minutes), then every ten minutes.
			timer.schedule(spdyCheckTask, 600000, 600000);
			proxyRequest();
			
			//spdu for network change broadcast
			networkReceiver = new BroadcastReceiver() {

		        @Override
		        public void onReceive(final Context ctxt, final Intent intent) {
		            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
		            	SpduLog.Logd("SPDU_OkHttpClient", "[BroadcastReceiver.onReceive] - Network state changed.");
		                ConnectivityManager conMgr = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		                // getActiveNetworkInfo returns null when no network is active, so both
		                // checks are needed before starting a lookup.
		                if (activeNetwork != null && activeNetwork.isAvailable()) {
		                    SpduLog.Logd("SPDU_OkHttpClient", "[BroadcastReceiver.onReceive] - Network name:" + activeNetwork.getTypeName());
		                	new Thread(proxyRunnable).start();
		                } else {
		                    SpduLog.Logd("SPDU_OkHttpClient", "[BroadcastReceiver.onReceive] - No valid network.");
		                }
		            }
		        }
		    };
		    IntentFilter intentFilter = new IntentFilter();
		    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		    appContext.registerReceiver(networkReceiver, intentFilter);
		}
	}
	
	/**
	 * Any exception from opening or connecting is logged and swallowed, so a failed warm-up leaves
	 * the new proxy settings in place.
	 */
	private void initProxyConnection() 
	{
		try {
			if (a.getProperty(8))
			{
				(this.open(new URL("http://m.shop.example/"))).connect();
				SpduLog.Logd("SPDU_OkHttpClient", "[initProxyConnnection] - init connection success");
			}
		} catch (Exception e) {
			SpduLog.Logw("SPDU_OkHttpClient", "[initProxyConnnection] - init connection failed");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the lookup throws; otherwise returns whatever getIpByHttpDns returns.
	 */
	public String doProxyRequest()
	{
		String result = null;
		String 			proxyHost = "server.proxy.example";
		try {
			HttpDnsResolver dnsResolver;
			dnsResolver = HttpDnsResolver.getInstance();
			dnsResolver.setHosts(proxyHost);
			result = dnsResolver.getIpByHttpDns(proxyHost);
		} catch (Exception e) {
			SpduLog.Loge("SPDU_OkHttpClient", "[OkHttpClient] - Unknown Host");
		}
		
		return result;
	}
	
	/**
	 * Example: status 3 and the same IP changes nothing; status 3 and a new IP replaces the proxy
	 * and reconnects; any other status sets the proxy, sets status 3 and reconnects. Exceptions
	 * are swallowed.
	 */
	public void proxyRequest() 
	{
		try {
			String proxy_ip = null;
			proxy_ip = doProxyRequest();
			// A null IP keeps the existing proxy untouched.
			if (proxy_ip != null) {	
				synchronized (proxyLock) {
				if (c.getStatus() == 3) {
					if (!proxy_ip.equals(a.getSpdyProxyIP())) {
						a.setSpdyProxy(proxy_ip, 8108);
						SpduLog.Logd("SPDU_OkHttpClient", "[proxyRequest] - spdy proxy changed.");
						initProxyConnection();
					}
				} else {
					a.setSpdyProxy(proxy_ip, 8108);
					c.setStatus(3);
					SpduLog.Logd("SPDU_OkHttpClient", "[proxyRequest] - spdy proxy enabled.");
					initProxyConnection();
				}
				}
			}
		} catch (Exception e) { }
	}

	public static Context getContext()
	{
		return appContext;
	}
}
