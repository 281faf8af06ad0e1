/*
 * Builds Volley request queues backed by a disk cache and a network stack chosen by API level. The
 * two-argument newRequestQueue records the context in a static field and, when no stack is given,
 * uses a HurlStack with a URL rewriter and a custom SSL factory on API 9 and above, or an
 * HttpClientStack from newHttpClientInstance below that; it then starts the queue. The
 * one-argument form keeps one shared queue, created on its first call.
 */
package com.alibaba.android.volley.toolbox;

import android.content.Context;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.alibaba.mobileim.utility.DiskBasedCache;
import com.alibaba.wxlib.util.https.CreateHttpOrHtppsUtil;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;

/**
 * 具备https、http以及其他url形式自适应功能的Volley
 */
public class Volley {
	public static final String RESULT_ACTION = "com.alibaba.mobileim.result";
	public static final String CURRENT_COUNT_ACTION = "com.alibaba.mobileim.currentCount";
	public static final String CONTENT_LENGTH_ACTION = "com.alibaba.mobileim.contentLength";
	
	public static final String RESULT = "result";
    public static final String COUNT = "count";
    public static final String LENGTH = "length";
    public static final String URL = "url";
    
    public static Context context;
    private static RequestQueue mQueue;
	
	public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
		Volley.context = context;
        
        // A stack supplied by the caller skips this branch and is used as given.
        if (stack == null) {
            if (Build.VERSION.SDK_INT >= 9) {
            	SSLSocketFactory sslSocketFactory = null;
            	// If creating the SSL factory throws, the error is only printed and a null factory
            	// is handed to HurlStack.
            	try {
            		sslSocketFactory = CreateHttpOrHtppsUtil.createSSLSocketFactory();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				}
                stack = new HurlStack(new HurlStack.UrlRewriter() {

					@Override
					public String rewriteUrl(String originalUrl) {
						if (originalUrl != null && !originalUrl.startsWith("http")){
							originalUrl = "http:" + originalUrl;
						} 

						return originalUrl;
					}
                	
                }, sslSocketFactory);
                
            } else {
                // API 9以下使用HttpClient
                stack = new HttpClientStack(newHttpClientInstance());
            }
        }

        BasicNetwork network = new BasicNetwork(stack);

        // The disk cache is a shared singleton, so every queue built here reads and writes the
        // same cache.
        RequestQueue queue = new RequestQueue(DiskBasedCache.getInstance(), network);
        queue.start();
        

        return queue;
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one queue; the context given on later
	 * calls is ignored.
	 */
	public static synchronized RequestQueue newRequestQueue(Context context) {
	    if (mQueue == null) {
	        mQueue = newRequestQueue(context, null);
	    }
	    return mQueue;
	}
	
	public static HttpClient newHttpClientInstance(){
		BasicHttpParams params = new BasicHttpParams();

		// 设置一些基本参数
		HttpConnectionParams.setTcpNoDelay(params, true);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain http uses port 80 and https uses the default SSL socket factory on port 443.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", org.apache.http.conn.ssl.SSLSocketFactory
				.getSocketFactory(), 443));

		// The thread-safe connection manager lets the queue's worker threads share this one
		// client.
		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);
		// Both the connect and read timeouts are 30000 ms, that is 30 seconds.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 30000);

		return httpClient;
	}
}
