/*
 * Wraps the library GET request so that a URL whose wx_web_token query parameter equals
 * "wrongWebToken" is answered locally. It sends a 410 token-check-failure JSON to jsonInterpret
 * and returns it as UTF-8 bytes, with no network call. Every other URL goes to the parent execute.
 */
package com.alibaba.mobileim.channel.http;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.cloud.message.CloudChatSyncUtil;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class HttpRequestGet extends com.alibaba.wxlib.util.http.HttpRequestGet {

	public HttpRequestGet(String url, Map<String, String> header,
			IWxCallback callback) {
		super(url, header, callback);
	}

	public HttpRequestGet(String url, String tag,
			Map<String, String> header, IWxCallback callback) {
		super(url, tag , header, callback);
	}
	
	@Override
	public byte[] execute() {
		Map<String, String> params = CloudChatSyncUtil.parseQueryString(url);
		if (params != null && params.containsKey("wx_web_token")) {
			String token = params.get("wx_web_token");
			if (!TextUtils.isEmpty(token) && token.equals("wrongWebToken")) {
				/**
				 * 此时说明token 失效了，返回token 校验失败
				 */
				String result = "{\"msg\":\"token校验失败\",\"code\":410}";
				if(jsonInterpret!=null)
				{
					jsonInterpret.onSuccess(result);
				}
				// If UTF-8 encoding throws, the error is only logged and control falls through to
				// the real request.
				try {
					return result.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					WxLog.e("WxException" , "HttpRequestGet" +e.getMessage() , e);
				}
			}
		}
		return super.execute();
	}
}
