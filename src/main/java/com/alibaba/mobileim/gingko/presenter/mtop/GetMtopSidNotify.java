/*
 * Handles the reply to a token request by parsing the returned token string as JSON. When that
 * JSON reports success and carries both sid and ecode, it stores them in SecurityInfo and
 * MtopServiceManager, registers the sid with the Mtop session, and, if asked, installs the
 * returned cookies in the background. Each onSuccess or onError call ends with
 * WaitNotifyUtil.doNotify(3). The manager's sid-success flag is set true only on the full success
 * path. The optional callback gets onSuccess(true) or the error code and info.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetToken;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.pub.WaitNotifyUtil;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import mtopsdk.mtop.intf.Mtop;
import mtopsdk.xstate.XState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetMtopSidNotify implements IWxCallback {
	private final static String TAG = "GetMtopSidNotify";
	/**
	 * Account id passed to saveSid together with the sid, ecode and auto-login token.
	 */
	private String uid;
	/**
	 * When true, a successful reply also runs setCookie on the token JSON.
	 */
	private boolean bSetCookie;
	/**
	 * Stays null when the two-argument constructor is used, so each use checks for null first.
	 */
	private IWxCallback callback;
	
	public GetMtopSidNotify(String uid, boolean bSetCookie) {
		this.uid = uid;
		this.bSetCookie = bSetCookie;
	}
	
	public GetMtopSidNotify(String uid, boolean bSetCookie, IWxCallback callback) {
		this.uid = uid;
		this.bSetCookie = bSetCookie;
		this.callback = callback;
	}
	
	@Override
	public void onSuccess(Object... result) {
		// Only a one-element result is accepted. Any other result, and any reply that fails a
		// check below, falls through to the failure flag and notify after the try block.
		if (result != null && result.length == 1) {
			ImRspGetToken response = (ImRspGetToken) result[0];
			if(IMChannel.DEBUG && response != null)
				WxLog.d(TAG, "ReqGetToken retcode:"+response.getRetcode()+" type:"+(int) response.getType());
			if (response != null) {
				String token = response.getToken();
				try {
					if (!TextUtils.isEmpty(token)) {
					    JSONObject tokenJason = new JSONObject(token);
					    // The reply counts as a success only if success is true and both sid and
					    // ecode are present. A missing autoLoginToken is allowed and is saved as
					    // null.
					    if(tokenJason != null && tokenJason.has("success") && tokenJason.getBoolean("success") == true){
					    	if(tokenJason.has("sid") && tokenJason.has("ecode")){
					    		String sid = tokenJason.getString("sid");
					    		String ecode = tokenJason.getString("ecode");
					        	String autoLoginToken = null;
					        	if(tokenJason.has("autoLoginToken")){
					        		autoLoginToken = tokenJason.getString("autoLoginToken");
					        		MtopServiceManager.getInstance().setAutoToken(autoLoginToken);
					        	}
					            // Cookies are applied on a pool thread, so they may be set after
					            // the callback and the notify below have already run.
					            if(bSetCookie){
					                setCookie(tokenJason);
					            }
					            if(callback != null){
					            	callback.onSuccess(true);
					            }
					            SecurityInfo.getSecurityInfo().updateEcode(sid, ecode);
					            MtopServiceManager.getInstance().setGetSidSuc(true);
					            MtopServiceManager.getInstance().saveSid(uid,sid,ecode,autoLoginToken);
					            MtopServiceManager.getInstance().setLoginState(3);
					            //mtop new login
	                            Mtop.instance(IMChannel.getApplication()).registerSessionInfo(sid, XState.getUserId());
					            WaitNotifyUtil.getInstance().doNotify(3);
					            
					            // Returning here skips the failure lines at the end, so the
					            // success flag stays true.
					            return;
					    	}
					    }
					}
				} catch (JSONException e) {
					// A JSON type error, such as a success value that is not a boolean, ends up
					// here and is handled as a failure.
					WxLog.w(TAG, "onSuccess", e);
				}
			}
		}
		
		MtopServiceManager.getInstance().setGetSidSuc(false);
		WaitNotifyUtil.getInstance().doNotify(3);
	}

	private void setCookie(final JSONObject jsonObject){
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			
			@Override
			public void run() {
				if(jsonObject.has("cookies")){
				    try {
				        JSONArray cookies = jsonObject.getJSONArray("cookies");
				        WxLog.d(TAG, "cookie size:"+cookies.length());
				        if(cookies != null){
				            int n = cookies.length();
				            for(int i = 0; i < n; i++){
				                String cookie = cookies.getString(i);
				                if(TextUtils.isEmpty(cookie))
				                    continue;
				                //Domain=taobao.com
				                int start = cookie.indexOf("Domain");
				                // Example: for "k=v; Domain=.example.com; Path=/", start is 5, and
				                // start + 7 = 12 skips "Domain=". end is 24, so domain is
				                // ".example.com". If no semicolon follows Domain, end is -1 and
				                // the cookie is skipped.
				                int end = cookie.indexOf(";", start);
				                if(start >= 0 && start + 7 < end){
				                    String domain = cookie.substring(start + 7, end);
				                    if(IMChannel.DEBUG)
				                        WxLog.d(TAG, "domain:"+domain);
				                    MtopServiceUtil.SetWapCookies(domain, cookie);
				                }
				            }
				            // The timestamp is written once after the loop, under a key that
				            // includes the current account, even if no cookie had a usable domain.
				            PrefsTools.setLongPrefs(IMChannel.getApplication(), "lastGotCookieTime" + WangXinApi.getInstance().getAccount().getWXContext().getAccount(), System.currentTimeMillis());
				        }
				    } catch (Exception e) {
                        // Any failure, including a cookies value that is not an array, stops the
                        // remaining cookies but leaves the sid already saved in place.
                        WxLog.w(TAG, "onSuccess", e);
                    }
				}
			}
		});
	}
	
	@Override
	public void onError(int code, String info) {
		WxLog.d(TAG, "onError: code "+code);
		// Does the same as the failure path of onSuccess, and also passes the code and info on to
		// the callback.
		MtopServiceManager.getInstance().setGetSidSuc(false);
		if(callback != null){
			callback.onError(code, info);
		}
		WaitNotifyUtil.getInstance().doNotify(3);
	}

	@Override
	public void onProgress(int progress) {
		
	}

}
