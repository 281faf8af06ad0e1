/*
 * Sends the SDK's GET and POST requests over HttpURLConnection, first trying a connection to an IP
 * resolved through HttpDNS and otherwise using an ordinary connection by host name. The public get
 * and post calls build an HttpRequest that carries the current User-Agent and the Config timeouts
 * and retry count, then hand it to requestBaseHttpDNS. That method asks connectionWithHttpDNS for
 * an IP-based connection and falls back to connectionWithLocalDNS. Both connection paths share
 * addHttpHeaderParas for method, timeouts and headers. httpRequest writes any POST body, wraps the
 * reply, and on a socket timeout retries through checkRetry. init sets the User-Agent template
 * that getUserAgent formats for every request, along with process-wide HTTP settings.
 */
package com.alibaba.sdk.android.media.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.media.Config;
import com.alibaba.sdk.android.media.httpdns.HttpDNS;
import com.alibaba.sdk.android.media.ut.UTAgent;
import com.alibaba.sdk.android.media.ut.UTData;
import com.alibaba.sdk.android.media.utils.HttpRequest.Method;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    
	private static final String TAG = "HttpUtils";
	/**
	 * Guards init so that its body runs once per process, even when several threads call it at the
	 * same moment.
	 */
	private static AtomicBoolean initValue = new AtomicBoolean(false);
	/**
	 * initUserAgent replaces this default template; the single %s it leaves is filled with the
	 * network state on each request.
	 */
	private static String mUserAgent = "ALIMEDIASDK_Android_TAE/%s (Android %s; Model %s; Net %s)";
	
	public static void init(Context context) {
		if(initValue.compareAndSet(false, true)) {
			initUserAgent();
			disableConnectionReuseIfNecessary();
			// install the platform http response cache via reflection, if available
		    try {
		    	Context appContext = context.getApplicationContext();
		    	File httpCacheDir = new File(appContext.getCacheDir(), "mediahttp");
		    	// Installs the platform response cache by reflection, sized 10 * 1024 * 1024 =
		    	// 10,485,760 bytes, in "mediahttp" under the app cache dir. Exceptions are
		    	// swallowed, so init still completes where the class is missing.
		    	Class.forName("android.net.http.HttpResponseCache")
		    		 .getMethod("install", File.class, long.class)
		    		 .invoke(null, httpCacheDir, 10 * 1024 * 1024);
		    } catch (Exception e) {
		    }
		}
	}
	
	public static void initUserAgent() {
		try {
			String deviceModel = android.os.Build.MODEL;
			 if (deviceModel == null) {
				 deviceModel = "";
			 }
			 // Spaces would split the User-Agent token, so a model "AB 12" becomes "AB_12".
			 deviceModel = deviceModel.replace(" ", "_");
			 mUserAgent = "ALIMEDIASDK_Android_TAE/" + Config.SDK_VERSION + " (Android " + android.os.Build.VERSION.RELEASE
			 			+ "; Model " + deviceModel + ";";
			 // The %s stays unformatted here; getUserAgent fills it per request.
			 mUserAgent += " Net %s)";
		} catch (Exception e) {
			MediaLog.printStack(e);
		}
	}
	
	private static void disableConnectionReuseIfNecessary() {
		// Keep-alive is turned off only below API 8.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	private static String getUserAgent() {
		NetState state = NetUtils.getNetState();
		return String.format(mUserAgent, state.getFormat());
	}
	
    public static NetworkResponse get(String url) throws Exception {
		HttpRequest httpRequest = createRequest(Method.GET, url, null, null);
		return requestBaseHttpDNS(httpRequest);
	}
	
	public static NetworkResponse get(String url, HashMap<String, String> headers) throws Exception {
		HttpRequest httpRequest = createRequest(Method.GET, url, headers, null);
		return requestBaseHttpDNS(httpRequest);
	}
	
	public static NetworkResponse post(String url) throws Exception {
		return post(url, null, null);
	}
	
	public static NetworkResponse post(String url, HashMap<String, String> headers) throws Exception {
		return post(url, headers, null);
	}
	
	public static NetworkResponse post(String url, HashMap<String, String> headers,
			ByteArrayEntity entity) throws Exception {
		HttpRequest httpRequest = createRequest(Method.POST, url, headers, entity);
		return requestBaseHttpDNS(httpRequest);
	}
	
	private static HttpRequest createRequest(Method method, String url, HashMap<String,String> headers,
            ByteArrayEntity entity) {
		// The User-Agent is captured when the request is built, so it reflects the network state
		// at that moment.
		return new HttpRequest(method, url, headers, entity, getUserAgent(), 
							 Config.HTTP_READ_TIMEOUT, Config.HTTP_CONNECT_TIMEOUT, Config.HTTP_RETRY_COUNTS);
	}
	
	private static NetworkResponse requestBaseHttpDNS(HttpRequest httpRequest) throws Exception {
		MediaLog.i(TAG, "Try to perform http request based on HttpDNS");
		NetworkResponse response = null;
		HttpDNS dns = HttpDNS.getInstance();
		try {
			// connectionWithHttpDNS returns null for GET, https, a detected proxy or a failed
			// resolve, and each of these skips straight to local DNS.
			HttpURLConnection connection = connectionWithHttpDNS(httpRequest);
			if(dns != null && connection != null) {
				response = httpRequest(connection, httpRequest);
				if(response.isOk()) {
					response.useHttpDNS = true;
					return response;
				}
				// A non-OK reply whose JSON body has a requestId counts as a real server answer,
				// so it is returned without a local-DNS attempt.
				if(existRequestId(response.getStrBody())) {
					response.useHttpDNS = true;
					return response;
				}
				// Reports downgrade code 5 for a 3xx–5xx status, 6 for any other non-OK status,
				// and 4 (in the catch) for an exception.
				if (response.statusCode >= 300 && response.statusCode < 600) {
					dns.callbackDownGrading(5);
				} else {
					dns.callbackDownGrading(6);
				}
			}
		} catch (Exception e) {
			MediaLog.e(TAG, "[httpDNSRequest] - Exception occur: " + e.toString());
			if (dns != null) {
				dns.callbackDownGrading(4);
			}
		}
		// Reached after any HttpDNS failure or when there is no IP connection, so a POST that got
		// a failing reply via the IP is sent again by host name.
		response = requestBaseLocalDNS(httpRequest);
		
		return response;
	}
		
	private static NetworkResponse requestBaseLocalDNS(HttpRequest httpRequest) throws Exception {
		MediaLog.i(TAG, "Try to perform http request based on LocalDNS");
		HttpURLConnection connection = connectionWithLocalDNS(httpRequest);
		return connection != null ? httpRequest(connection, httpRequest) : null;
	}
	
	private static NetworkResponse httpRequest(HttpURLConnection connection, HttpRequest httpRequest) throws Exception {
		try {
			// A body is written only for POST with an entity, and its length and type come from
			// that entity.
			if((Method.POST == httpRequest.mMethod) && (httpRequest.mEntity != null)) {
				connection.setRequestProperty("Content-Length", String.valueOf(httpRequest.mEntity.getContentLength()));  
				connection.setRequestProperty("Content-Type", httpRequest.mEntity.getContentType());
				OutputStream os = connection.getOutputStream();
				if(os != null) {
					try {
						httpRequest.mEntity.writeTo(os);
					} finally {
						os.flush();
						os.close();
					}
				}
			} 
			// A timeout while writing the body or building the response goes to checkRetry.
			NetworkResponse response = new NetworkResponse(connection);
			return response;
		} catch (SocketTimeoutException e) {
			return checkRetry(connection, httpRequest, e);
		}
	}
	
	private static HttpURLConnection connectionWithHttpDNS(HttpRequest httpRequest) throws Exception {
        if (Method.GET == httpRequest.mMethod) {
			return null;
		}
		HttpDNS dns = HttpDNS.getInstance();
		if (dns == null) {
			return null;
		}
		String url = httpRequest.mUrl;
		if (url.startsWith("https")) {
			MediaLog.d(TAG, "Use https, downgrade to local DNS.");
			return null;
		}
		if (dns.isProxyExist()) {
			MediaLog.d(TAG, "Found proxy, downgrade to local DNS.");
			return null;
		}
		String host = new URL(url).getHost();
		String session = UTAgent.sessionID();
		// Resolve time is measured in both the success and the exception path, so the report
		// always has a duration.
		long resolveBeginTime = System.currentTimeMillis();
		long resolveEndTime = 0;
		int intercode = 0;
		String interrmsg = "HttpDNS fail";

		String ip = null;
		try {
			ip = dns.resolve(host);
			resolveEndTime = System.currentTimeMillis();
		} catch (Exception e) {
			resolveEndTime = System.currentTimeMillis();
			MediaLog.e(TAG,"Resolve HostName Exception, downgrade to local DNS. Message: " + e.getMessage());
		}
		HttpURLConnection connection = null;
		if (ip != null) {
			try {
				interrmsg = "HttpDNS success";
				intercode = 20210;
				// replaceFirst treats host as a regular expression; its first match, normally the
				// authority, is replaced by the IP.
				String newUrl = url.replaceFirst(host, ip);
				connection = (HttpURLConnection) new URL(newUrl).openConnection();
				addHttpHeaderParas(connection, httpRequest);
				// Set after addHttpHeaderParas so that the original host name replaces any caller
				// Host header, letting the server see the intended host despite the IP URL.
				connection.setRequestProperty("Host", host);
			} catch (Exception e) {
				MediaLog.e(TAG,"HttpConnect base Httpdns IOException, downgrade to local DNS."	+ e.getMessage());
				dns.callbackDownGrading(4);
			}
		} else {
			intercode = 20201;
		}
		
		// Reported whenever resolution was attempted: 20210 pairs with "HttpDNS success" and 20201
		// keeps "HttpDNS fail". The connection returned may still be null if opening it failed.
		UTData data = new UTData("httpDNS");
		data.putCommonProperties(resolveEndTime - resolveBeginTime,
						intercode, interrmsg, resolveBeginTime, session);
		data.putHttpDNSProperties(host);
		UTAgent.report(data);

		return connection;
	}
	
	@SuppressLint("NewApi")
	private static void addHttpHeaderParas(HttpURLConnection connection, HttpRequest httpRequest) throws Exception {
		connection.setDoInput(true);  
		if(Method.POST == httpRequest.mMethod) {
			// Output and streaming mode must be set before the connection opens. On KitKat and
			// later the fixed length is the entity length, or 0 with no entity; older versions use
			// 128-byte chunks.
			connection.setDoOutput(true);  
			connection.setRequestProperty("Connection", "Keep-Alive");  
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				connection.setFixedLengthStreamingMode(httpRequest.mEntity != null ? httpRequest.mEntity.getContentLength() : 0);
			} else {
				connection.setChunkedStreamingMode(128);
			}
		} 
		connection.setUseCaches(false);
		connection.setRequestMethod(httpRequest.mMethod.format);
		
		connection.setConnectTimeout(httpRequest.mConnectTimeout);  
		connection.setReadTimeout(httpRequest.mReadTimeout);
		if (!TextUtils.isEmpty(httpRequest.mUserAgent)) {  
			connection.setRequestProperty("User-Agent", httpRequest.mUserAgent);  
		}  
		// Caller headers are applied last, so they replace same-named properties set above, such
		// as User-Agent.
		if(httpRequest.mHeaders != null) {
			Set<Map.Entry<String, String>> entrys = httpRequest.mHeaders.entrySet();
			Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}
	
	private static HttpURLConnection connectionWithLocalDNS(HttpRequest httpRequest) throws Exception {
		URL url = new URL(httpRequest.mUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		addHttpHeaderParas(connection, httpRequest);
		return connection;
	}
	
	/**
	 * 判断服务端返回的json数据中是否存在requestId
	 */
	private static boolean existRequestId(String json) {
		// Null or empty bodies and non-JSON text all yield false.
		if (json == null || json.length() == 0) {
			return false;
		}
		try {
			JSONObject jsonObj = new JSONObject(json);
			if(jsonObj.has("requestId")) {
				return true;
			}
		} catch (JSONException e) {
		}
		return false;
	}
	
	private static NetworkResponse checkRetry(HttpURLConnection connection, 
				 HttpRequest request, Exception e)throws Exception {
		// When no retry is wanted, the original SocketTimeoutException is rethrown to the caller.
		if(!request.isNeedRetry()) {
			throw e;
		} else {
			connection.disconnect();
			// Reopens the failed connection's own URL, which on the HttpDNS path holds the IP, so
			// the Host header is restored below when it differs from the request's host.
			HttpURLConnection retry = (HttpURLConnection) connection.getURL().openConnection();
			addHttpHeaderParas(retry, request);
			String host = new URL(request.mUrl).getHost();
			if (!host.equals(retry.getURL().getHost())) {
				retry.setRequestProperty("Host", host);
			}
			// A further timeout re-enters checkRetry, so retries continue until isNeedRetry
			// returns false.
			return httpRequest(retry, request);
		}
	}

}
