/*
 * Fetches one URL synchronously on the calling thread and passes the body and response headers to
 * a WebListenerEx callback. Redirects are off. The headers get a "url" entry, and on 200 or 304 a
 * "response-code" entry and the body. Any other code leaves data null and sets the lock's result
 * to -1. Callbacks from all instances are serialized on one static monitor.
 */
package com.alibaba.mobileim.xblink.connect;

import com.alibaba.mobileim.xblink.thread.LockObject;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.util.Map;

public class ResDownloader implements Runnable {

	private String url;

	private WebListenerEx listener;

	private Map<String, String> httpHeaders;

	private LockObject lock;
	
	private String pageUrl;

	/**
	 * @param url
	 *            download url
	 */
	public ResDownloader(String url, Map<String, String> httpHeaders, WebListenerEx listener,
			LockObject lock,String pageUrl) {
		this.listener = listener;
		this.url = url;
		this.pageUrl = pageUrl;
		this.httpHeaders = httpHeaders;
		this.lock = lock;		
	}

	/**
	 * Static, so callbacks from separate downloader threads never run at the same time.
	 */
	private static Object slock = new Object();

	@Override
	public void run() {
		
		long at = System.currentTimeMillis();
		
		// 下载
		HttpRequest req = new HttpRequest(url);
		req.setHeaders(httpHeaders);
		req.setRedirect(false);
		HttpConnector connector = new HttpConnector();
		HttpResponse response = connector.syncConnect(req);		
		Map<String,String> reponseHeader = response.getHeaders();
		reponseHeader.put("url", this.url);
		byte[] data = null;
		int httpResponseCode = response.getHttpCode();
		if( httpResponseCode == 200 || httpResponseCode == 304){
			reponseHeader.put("response-code",
					String.valueOf(httpResponseCode));
			data = response.getData();
		}else{
			if (lock != null) {
				lock.result = -1;
			}
		}
		synchronized (slock) {
			if (listener != null) {
				listener.callback(data, reponseHeader, WebListenerEx.TOKEON_DOWN_RES,
						lock);
			}
		}
		long et = System.currentTimeMillis();
		
		if(TaoLog.getLogStatus()){
			TaoLog.d("ResDownloader", "cost time: " + (et - at));
		}
		// Cleared after the single run so the instance stops referencing the listener.
		listener = null;
	}
}
