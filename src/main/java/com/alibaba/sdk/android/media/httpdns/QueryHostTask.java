/*
 * Runs on the HttpDNS pool and asks the HTTP lookup service for one host. call builds a GET URL
 * with the URL-encoded host, opens a connection with 10-second timeouts and reads the body,
 * falling back to the error stream. A 200 reply is parsed as JSON into a HostObject that is also
 * inserted into HttpDNSCache. Any other status logs the reply's "code" field. Exceptions are
 * swallowed and the result is null.
 */
package com.alibaba.sdk.android.media.httpdns;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

class QueryHostTask implements Callable<HostObject>{

	private String 		hostName;
	/**
	 * When set, call runs once more after a failed attempt, clearing the flag first so that only
	 * one retry happens.
	 */
	private boolean 	isRequestRetried 	= false;
	
	public QueryHostTask(String hostName){
		this.hostName 	= hostName;
	}

	@Override
	public HostObject call() {
		HostObject result = null;
		try {
			// The host is URL-encoded as UTF-8 so that special characters survive the query
			// string.
			String requestURL 	= 	"http://203.107.1.1/YOUR_ACCOUNT_ID/d?host=" + URLEncoder.encode(hostName, "UTF-8");
			HttpDNSLog.logD("[QueryHostTask.call] - buildUrl: " + requestURL);
			
			HttpURLConnection conn 	= 	openConnection(requestURL);
			int httpStatusCode = conn.getResponseCode();
			// The body is read whatever the status, so it is available for error logging too.
			String message = getResponseContent(conn);
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				HttpDNSLog.logD("[QueryHostTask.call] - success code: " + httpStatusCode + ", message: " + message);
				// getHostFromJson also writes into the cache, so a successful call both returns
				// the result and caches it.
				return result = getHostFromJson(message);
			} else {
				HttpDNSLog.logW("[QueryHostTask.call] - failed code: " + httpStatusCode + ", message: " + getErrorCodeStr(message));
			}
		} catch (Exception e) {
			if (HttpDNSLog.isEnabled()) {
				e.printStackTrace();
			}
		}
		// Reached after a non-200 status or an exception.
		if(isRequestRetried){
			isRequestRetried = false;
			result = call();
		}
		return result;
	}

	/**
	 * 
	 * @param 	UrlStr
	 * @return
	 * @throws 	Exception
	 */
	private HttpURLConnection openConnection(String UrlStr) throws Exception{
		URL requestURL = new URL(UrlStr);
		HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
		conn.setUseCaches(true);
		// No request body, so this is a plain GET.
		conn.setDoOutput(false);
		// connect timeout = 10s,  read timeout = 10s
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}
	
	private String getResponseContent(HttpURLConnection conn) throws Exception{
		StringBuilder resultBuilder = new StringBuilder();
		InputStream in 			= 	null;
		BufferedReader bufferedReader = null;
		try {
			// getInputStream throws for error statuses, and the error stream is then read so the
			// error JSON can still be parsed.
			try {
				in = conn.getInputStream();
			} catch (Exception e) {
				in = conn.getErrorStream();
				HttpDNSLog.logD("[QueryHostTask.getResponseContent] - Exception: " + e.toString());
			}
			if (in != null) {
				bufferedReader = new BufferedReader(new InputStreamReader(
						in, "UTF-8"));
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					// Lines are joined without separators, which a JSON parser accepts.
					resultBuilder.append(line);
				}
			}
		} catch (Exception e) {
			HttpDNSLog.logD("[QueryHostTask.getResponseContent] - Exception: " + e.toString());
		}finally {
			// Exceptions from close propagate to call, where they are caught.
			if (in != null) {
				in.close();
			}
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		}
		return resultBuilder.toString();
	}
	
	
	private HostObject getHostFromJson(String content) throws Exception{
		HostObject hostObject = null;
		if (content != null && content.length() != 0) {
			// 解析json from "content"
			JSONObject jsonRoot = new JSONObject(content);
			String hostName 	= jsonRoot.optString("host", 	null);
			// A reply without "host" gives null and caches nothing.
			if (hostName != null) {
				// The TTL falls back to 60 seconds when the reply omits it.
				long 		lifeTimeSec 	= jsonRoot.optLong("ttl", 60L);
				JSONArray 	ipArray 		= jsonRoot.optJSONArray("ips");
				String 		ip 				= null;
				if (ipArray != null) {
					// Only the first IP is kept; a missing or empty array leaves ip null, but the
					// object is still created and cached.
					ip = ipArray.optString(0, null);
				}
				HttpDNSLog.logD("[QueryHostTask.call] - resolve host:" + hostName + " ip:" + ip + " ttl:" + lifeTimeSec);
				hostObject = new HostObject();
				hostObject.setHostName(hostName);
				hostObject.setTtl(lifeTimeSec);
				hostObject.setIp(ip);
				// Stored in seconds, the same unit as the TTL.
				hostObject.setQueryTime(System.currentTimeMillis() / 1000);
				HttpDNSCache.getInstance().insert(hostObject);
			}
		}
		return hostObject;
	}
	
	private String getErrorCodeStr(String content) throws Exception{
		String errCode = null;
		if (content != null && content.length() != 0) {
			// 解析json from "content"
			JSONObject jsonRoot = new JSONObject(content);
			// Null when the reply has no "code" field; a body that is not JSON throws, and call
			// catches that.
			errCode = jsonRoot.optString("code", null);
		}
		return errCode;
	}
	

}
