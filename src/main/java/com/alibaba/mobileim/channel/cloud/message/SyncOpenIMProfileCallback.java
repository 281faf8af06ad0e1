/*
 * Requests profile data for a list of user ids over the cloud TCP channel and passes the server's
 * raw JSON reply to the caller. The constructor copies the ids, and internalRequest encodes each
 * one into a JSON array, adds actor, time, key and token, and sends the request with
 * requestTcpChannel. The reply string comes back through onSuccess to parseResult, which reads its
 * code field. Code 0 hands the whole reply text to mCallback.onSuccess, and any other outcome ends
 * in onError(254).
 */
package com.alibaba.mobileim.channel.cloud.message;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.common.CloudRequestCallback;
import com.alibaba.mobileim.channel.cloud.itf.CloudProfileRequest;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.Base64Util;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncOpenIMProfileCallback extends CloudRequestCallback {
    
    /**
     * A separate list, so later changes to the caller's list do not alter the ids that get sent.
     */
    private List<String> uids = new ArrayList<String>();

    public SyncOpenIMProfileCallback(EgoAccount account, int appId, List<String> um, IWxCallback callback) {
        super(account, appId, callback);
		// A null or empty list leaves uids empty, and the request then carries an empty JSON
		// array.
		if(um != null && !um.isEmpty()){
			uids.addAll(um);
		}
    }
    
	@Override
	public void onSuccess(Object... msgs) {
		// Only a reply of exactly one non-null string is parsed. Any other reply goes straight to
		// mCallback as code 11 with an empty message.
		if (msgs != null && msgs.length == 1) {
			 String msg = (String) msgs[0];
	            if(msg != null){
	            	parseResult(msg);
	            	return;
	            }
		}
		if(mCallback!= null){
			mCallback.onError(11, "");
		}
	}
	
	@Override
	protected void internalRequest() {
		
		CloudProfileRequest request = new CloudProfileRequest();
		String actor = getActor();
		request.addActor(actor);
		// Integer division by 1000 drops the remainder, so 12345 becomes 12.
		request.addNow(mEgoAccount.getServerTime()/1000);
		
		// A failure to get the key or token is only logged. The request is still built and sent.
		try {
			request.addKey(mSyncEnv.getCloudUniqKey());
			request.addToken(mSyncEnv.getCloudToken(), mEgoAccount.getServerTime()/1000, actor);
		} catch (Exception e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		JSONArray jsonArray = new JSONArray();
		if(!uids.isEmpty()){
			//将uids转换为JSONArray
			int index = 0;
			try {
				// Ids are mapped with hupanIdToTbId, encoded, and stored at positions 0, 1, 2 in
				// list order. A JSONException stops the loop, and the ids already put stay in the
				// array.
				for(String uid : uids){
					jsonArray.put(index++, Base64Util.fetchEcodeLongUserId(AccountUtils.hupanIdToTbId(uid)));
				}
			} catch (JSONException e) {
				WxLog.e("WxException", e.getMessage(), e);
			}
		}
		request.addUids(jsonArray.toString());
		
		request.addUids(jsonArray);
		requestTcpChannel(request.getRequestParamForTcpChannel());
	}
	
    @Override
    protected int getCommonCmd() {
        return 12289;
    }
    
    protected void parseResult(String content) {
        try {
        	if(IMChannel.DEBUG){
        		WxLog.d("CloudRequestCallback", "openIMProfile:"+content);
        	}
            JSONObject result = new JSONObject(content);
            int code = result.getInt("code");
            // On success the caller gets the full reply string, not the parsed object.
            if(code == 0){
            	if(mCallback!=null){
                	mCallback.onSuccess(content);
    			}
    			return;// 返回成功了
            }else{
            	// A non-zero code is recorded as a statistics event only when the app id is 2.
            	if(mAppId == 2){
            		TBS.Ext.commitEvent(24207, 0, content, "0");
            	}
            }
        } catch (JSONException e) {
        	// If the reply cannot be parsed or has no code, an event is recorded only when the
        	// text is non-empty.
        	if(!TextUtils.isEmpty(content) && mAppId == 2){
        		TBS.Ext.commitEvent(24207, 0, content, "0");
        	}
            WxLog.e("WxException", e.getMessage(), e);
        }

        // Reached for a non-zero code and for a JSON failure. Both go through the base-class
        // onError, unlike the direct mCallback call in onSuccess.
        onError(254, "");
    }
	
}
