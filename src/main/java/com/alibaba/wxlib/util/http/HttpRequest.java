/*
 * Base for HTTP requests run as Runnables. run reports progress 0 to the IWxCallback, if one is
 * set, then calls the subclass's execute and discards the bytes it returns. The user agent and app
 * type are static, set through prepareHttpRequest and shared by every request. The constructor
 * passes the url through SysUtil.checkHttpUrl before storing it, and getMonitorUrl reduces image
 * URLs to their host name for statistics.
 */
package com.alibaba.wxlib.util.http;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.SysUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 *
 * 名称：HttpRequest<br>
 * 描述：
 * Http请求
 *<br><br>
 */
public abstract class HttpRequest implements Runnable {
	
	// 默认UTF-8编码
	public static final String DEFAULT_ENCODE = "UTF-8";
	
	private static final String TAG = "HttpRequest";
	// 连接超时，30秒
	public static final int TIMEOUT = 30 * 1000;
	
	/**
	 * 由于连接错误导致的返回错误信息
	 */
	protected static final int HTTP_ERROR_CODE_SocketTimeoutException = 1;
	protected static final int HTTP_ERROR_CODE_ClientProtocolException = 2;
	protected static final int HTTP_ERROR_CODE_IOException = 3;
	protected static final int HTTP_ERROR_CODE_IllegalArgumentException = 4;
	protected static final int HTTP_ERROR_CODE_Exception = 5;
	protected static final int HTTP_ERROR_CODE_OutOfMemoryError = 6;
	protected static final int HTTP_ERROR_CODE_AssertionError = 7;
	
	
	/**
	 * 由于客户端签名错误返回信息
	 */
	protected static final String SIGN_ERROR_CODE = "{\"msg\":\"token校验失败\",\"code\":410}";

	// 目标地址
	protected String url;
	protected IWxCallback jsonInterpret;

	protected static int sAppType;

	public static String sUserAgent;

	public static void prepareHttpRequest(String extraInfo, int apptype) {
        HttpRequest.sUserAgent = extraInfo;
        HttpRequest.sAppType = apptype;
    }

	
    public static int getAppType() {
        return sAppType;
    }
	
	/**
	 * Leaves url and the callback null, so run skips the progress report.
	 */
	protected HttpRequest() {
		
	}
	
	protected HttpRequest(IWxCallback jsonInterpret, String url) {
		this.jsonInterpret = jsonInterpret;
		url = SysUtil.checkHttpUrl(url);
		this.url = url;
	}

	@Override
	public void run() {
		if (jsonInterpret != null) {
			jsonInterpret.onProgress(0);
		}
		execute();
	}

	/**
	 * 请求url
	 */
	protected abstract byte[] execute();
	
	
	/**
	 * A non-static inner class, so each instance is tied to an HttpRequest; result is true only
	 * when url holds a host taken from an image URL.
	 */
	public class URLResult{
		public String url;
		public boolean result;
	}
	/**
	 *      
	 * 函数介绍：图片url 截取为主机名，用来监控统计使用
	 *      
	 * @param url
	 * @return      
	 * 返回类型：URLResult
	 */
	protected URLResult getMonitorUrl(String url){
		URLResult urlResult  = new URLResult();
		// The suffix test is case-sensitive and has no dot. A URL ending in png or JPG is parsed,
		// while one ending in Png or webp, or a null url, comes back unchanged with result false.
		// Example: a URL ending in /a.png on host h gives url h and result true.
		if( url != null &&
				(url.endsWith("jpg") 
				|| url.endsWith("jpeg") 
				|| url.endsWith("JPEG")
				|| url.endsWith("JPG")
				|| url.endsWith("gif")
				|| url.endsWith("png") 
				)
				){
				try {
					URL aURL = new URL(url);
					urlResult.url = aURL.getHost();
					urlResult.result = true;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					urlResult.url = url;
					urlResult.result = false;
				}
			}else{
				urlResult.url = url;
				urlResult.result = false;
			}
		
		
		return urlResult;
	}
}
