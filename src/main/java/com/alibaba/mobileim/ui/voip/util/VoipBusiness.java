/*
 * Fetches the current account's VoIP business switch from a remote config service and stores the
 * result in VoipConfig. downloadBusinessConfig sends a request only when checkDownloadConfig finds
 * the last stored fetch more than 12 hours old. It builds a GET query from the user id, the IM
 * version and fixed device, app and query-type values, then hands it to HttpChannel
 * asynchronously. When the response arrives, the inner callback parses the "voip" integer, updates
 * the kill, call-open and auto-open flags, and stamps the fetch time that later checks compare
 * against. The timestamp is written only after a parsed response, so an error or unparsable body
 * lets the next call try again.
 */
package com.alibaba.mobileim.ui.voip.util;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class VoipBusiness {
	private static String TAG = "VoipBusiness";
	/**
	 * Shared instance, created on the first getInstance call; the account is not bound here but
	 * read again on each download.
	 */
	private static VoipBusiness sVoipBusiness = null;
	/**
	 * Refreshed at the start of every downloadBusinessConfig call; a null account means nothing is
	 * requested and -1 is returned.
	 */
	private IWangXinAccount mMySelf = null;
	/**
	 * One callback object serves every request this instance sends.
	 */
	private VoipBusinessJsonInterpret mJsonInterpret = new VoipBusinessJsonInterpret();
	
	/**
	 * Values of the "voip" field in the response, matched in onSuccess.
	 */
	private static final int VOIP_FLAG_DISABLE = 0;
	private static final int VOIP_FLAG_PASSIVE_ENABLE = 1;
	private static final int VOIP_FLAG_ENABLE = 2;
	
	public static VoipBusiness getInstance(){
		if(null == sVoipBusiness)
			sVoipBusiness = new VoipBusiness();
		
		return sVoipBusiness;
	}
	
	//距上次获取配置超过12小时才重新下载
	private boolean checkDownloadConfig(){
		boolean isNeedDownload = false;	
		long ts = VoipConfig.getInstance().getLastBusinessTimeStamp();
		
		// -1 is VoipConfig's default when no fetch has succeeded for this account, so the first
		// call for an account always downloads.
		if(-1 == ts){
			isNeedDownload = true;
		}else{
			Timestamp lastTimestamp = new Timestamp(ts);  
			Calendar cal = Calendar.getInstance();  
			// A download is due when the last fetch is strictly before now minus 12 hours.
			// Example: last fetch at 08:00 and now 19:59 gives a cutoff of 07:59, which is not
			// after 08:00, so no download; at 20:01 the cutoff is 08:01 and a download is due.
			cal.add(Calendar.HOUR, -12);  
			Timestamp currentTimeStamp = new Timestamp(cal.getTimeInMillis());
			
			isNeedDownload = currentTimeStamp.after(lastTimestamp);
		}
		
		return isNeedDownload;
	}
	
	/**
	 * Returns 0 once a request has been handed to HttpChannel, and -1 when there is no account or
	 * the 12-hour window has not passed; the outcome of the request only shows up later in the
	 * callback.
	 */
	public int downloadBusinessConfig(String userID){
		int ret = -1;
				
		mMySelf = WangXinApi.getInstance().getAccount();
		if(null != mMySelf){
			if(checkDownloadConfig()){
				// A null userID falls back to mMySelf.getLid().
				userID = (null != userID) ? userID : mMySelf.getLid();
	            StringBuilder sbb = new StringBuilder();
	            
	            try {
	            	
	            	if(IMChannel.getDomain(WangXinApi.getApplication()).getValue() == 1)
	            		sbb.append("");
	            	else 
	            		sbb.append("http://userconfig.example/userconfig/get?");
	            	
	            	sbb.append("uid=");
	            	try {
	            		sbb.append(URLEncoder.encode(userID,"UTF-8"));
	            	} catch (UnsupportedEncodingException e) {
	            		WxLog.w(TAG, e);
	            	}
			        sbb.append("&version=" + IMChannel.getIMVersion() );
			        sbb.append("&devtype=8");
			        sbb.append("&appid=0");
			        sbb.append("&querytype=voip");
				} catch (Exception e) {
					WxLog.w(TAG, e);
					WxLog.w(TAG, e);
				}	        

		        // A return value of 0 means only that the request was queued; onSuccess expects
		        // the response body as its single String argument.
		        HttpChannel.getInstance().asyncGetRequest(sbb.toString(), mJsonInterpret);
		        ret = 0;
			}
		}
		
		return ret;	
	}
	
	/**
	 * Only onSuccess acts; progress and error reports are ignored, so a failed request leaves
	 * every stored flag and the timestamp unchanged.
	 */
	private class VoipBusinessJsonInterpret implements IWxCallback{

		@Override
		public void onProgress(int progress) {			
		}

		@Override
		public void onSuccess(Object... args) {
			if(null != args && args.length == 1){
				try {
					// A body that is not JSON, or one with no integer "voip", throws
					// JSONException, which is logged and skips both the flag updates and the
					// timestamp. Example: {"voip":2} clears the kill flag, sets call-open and
					// stamps the current time.
					JSONObject json = new JSONObject((String) args[0]);					
					// Each value sets only its own flags (an enabling value also clears the kill
					// flag) and leaves the other stored flags as they were. An unknown value
					// changes no flag but still refreshes the timestamp.
					int voip = json.getInt("voip");
					if(VOIP_FLAG_ENABLE == voip){
						VoipConfig.getInstance().setKillVOIP(false);
						VoipConfig.getInstance().setCallOPEN(true);
					}else if(VOIP_FLAG_PASSIVE_ENABLE == voip){
						VoipConfig.getInstance().setKillVOIP(false);
						VoipConfig.getInstance().setAutoOPEN(true);
					}else if(VOIP_FLAG_DISABLE == voip){
						VoipConfig.getInstance().setKillVOIP(true);
						VoipConfig.getInstance().setCallOPEN(false);
					}
					
					// Every parsed value restarts the 12-hour wait from this moment.
					VoipConfig.getInstance().setLastBusinessTimeStamp(System.currentTimeMillis());
				} catch (JSONException e) {
					WxLog.w(TAG, e);
					WxLog.w(TAG, e);
				}
			}
			
		}

		@Override
		public void onError(int code, String info) {
			
		}
		
	}

}
