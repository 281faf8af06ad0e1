/*
 * Makes sure an upload access token is available before any upload. When no token has been set,
 * run() requests one from the token service, keyed by a device tag, and reads accessToken and
 * tryNum from the parsed reply. If the token is still empty afterwards, the listener gets the
 * token-invalid error.
 */
package com.alibaba.mobileim.xblink.extra.upload;

import android.text.TextUtils;

import com.alibaba.mobileim.xblink.config.GlobalConfig;
import com.alibaba.mobileim.xblink.connect.HttpConnectListener;
import com.alibaba.mobileim.xblink.connect.HttpConnector;
import com.alibaba.mobileim.xblink.connect.HttpResponse;
import com.alibaba.mobileim.xblink.connect.api.ApiResponse;
import com.alibaba.mobileim.xblink.extra.mtop.ApiUrlManager;
import com.alibaba.mobileim.xblink.jsbridge.api.WVCamera;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.wxlib.util.PhoneInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class MutliUploadFileConnection implements Runnable{
	/** log tag */
	private static final String TAG = "MutliUploadFileConnection";

	public static final int ERROE_CODE_FAIL = 1;
	public static final String ERROE_MSG_FAIL = "FAIL";

	/**
	 * Code and message passed to the listener's onError when no access token could be obtained.
	 */
	public static final int ERR_CODE_TOKEN_INVALID = 2;
	public static final String ERR_MSG_TOKEN_INVALID = "TOKEN_IS_INVALID";
	
	/**
	 * Either set through setAccessToken before run() or fetched inside run(); null or empty
	 * triggers the fetch.
	 */
	private String accessToken;
	private int tryNum;
	
	private HttpConnectListener<UploadFileData> mListener;
	
	private List<WVCamera.UploadFilePojo> uploadFiles;
	
	public MutliUploadFileConnection(List<WVCamera.UploadFilePojo> files, HttpConnectListener<UploadFileData> listener) {
		this.uploadFiles = files;
		this.mListener = listener;
	}
	
	/**
	 * Call before run() to skip the token request; an empty value still causes a fetch.
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	@Override
	public void run() {
		// token
		String deviceTag = "wv-a-4.5.1-" + PhoneInfo.getImei(GlobalConfig.context);
		
		if (TextUtils.isEmpty(accessToken)) {
			HttpConnector connector = new HttpConnector();
			// syncConnect returns the response directly, so run() holds its thread until the
			// request finishes.
			HttpResponse response = connector.syncConnect(ApiUrlManager.getUploadTokenUrl(deviceTag));
			if (response.isSuccess() && response.getData() != null) {
				String content = null;
				try {
					content = new String(response.getData(), "utf-8");
					if (TaoLog.getLogStatus()) TaoLog.d(TAG, "get upload token success, content="+content);
				} catch (UnsupportedEncodingException e1) {
					TaoLog.e(TAG, ""+e1);
				}
				ApiResponse apiR = new ApiResponse();
				apiR.parseResult(content);
				if (apiR.success) {
					if (apiR.data != null) {
						accessToken = apiR.data.optString("accessToken");
						tryNum = apiR.data.optInt("tryNum");
					}
				}
			} 
		} 
		
		// Reached after any failed step: HTTP failure, null body, unsuccessful API result or
		// missing data. Without a listener the failure is only logged.
		if (TextUtils.isEmpty(accessToken)) {
			// 获取token失败
			if (TaoLog.getLogStatus()) TaoLog.d(TAG, "get upload token fail, accessToken is empty");
			if (mListener != null) {
				mListener.onError(ERR_CODE_TOKEN_INVALID, ERR_MSG_TOKEN_INVALID);
			}
		}
		
	}
}
