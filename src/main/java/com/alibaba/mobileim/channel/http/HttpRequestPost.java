/*
 * Wraps the library POST request with two local short-circuits checked in order: a sign_key
 * parameter equal to "dumyKey", then a wx_web_token equal to "wrongWebToken". Either match
 * produces the same 410 JSON, passed to jsonInterpret and returned as UTF-8 bytes without calling
 * the parent. Otherwise the parent execute runs.
 */
package com.alibaba.mobileim.channel.http;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class HttpRequestPost extends com.alibaba.wxlib.util.http.HttpRequestPost {
	private static final String TAG = "HttpRequestPost";

	public HttpRequestPost(Map<String, String> params, String host) {
		super(params, host);
	}
	
	/**
	 * Only forwards to the parent upload and adds no behavior.
	 */
	@Override
	protected byte[] doUploadHttpPost() {
		return super.doUploadHttpPost();
	}

	public HttpRequestPost(Map<String, String> params,
			Map<String, String> header, IWxCallback callback, String url) {
		super(params, header, callback, url);
	}

	@Override
	public byte[] execute() {
		// The sign_key check runs first, so when both parameters match, this branch answers and
		// the token branch is never reached.
		if (params != null && params.containsKey("sign_key")) {
			String signKey = params.get("sign_key");
			if (!TextUtils.isEmpty(signKey)
					&& signKey.equals("dumyKey")) {
				/**
				 * 返回token校验失败错误码
				 */
				String result = "{\"msg\":\"token校验失败\",\"code\":410}";
				if(jsonInterpret!=null)
				{
					jsonInterpret.onSuccess(result);
				}
				try {
					return result.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					WxLog.e(TAG, e.getMessage(), e);
				}
			}
		}
        
		if (params != null && params.containsKey("wx_web_token")) {
			String token = params.get("wx_web_token");
			if (!TextUtils.isEmpty(token)
					&& token.equals("wrongWebToken")) {
				// token错误，伪造一个数据。
				String result = "{\"msg\":\"token校验失败\",\"code\":410}";
				if(jsonInterpret!=null)
				{
					jsonInterpret.onSuccess(result);
				}
				try {
					return result.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					WxLog.e(TAG, e.getMessage(), e);
				}
			}
		}
		return super.execute();
	}

	

}
