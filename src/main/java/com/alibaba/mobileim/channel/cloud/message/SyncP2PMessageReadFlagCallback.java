/*
 * Reports read state for a list of messages in one peer conversation to the cloud and says whether
 * the server acknowledged any of them. internalRequest adds the receiver id and a JSON array of
 * [id, time] pairs, then sends with requestTcpChannel. onSuccess parses the reply. Code 0 with a
 * non-empty result.msgs array forwards the original reply arguments to mCallback.onSuccess. Any
 * other code is passed to the base-class onError together with the result text.
 */
package com.alibaba.mobileim.channel.cloud.message;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.cloud.common.CloudRequestCallback;
import com.alibaba.mobileim.channel.cloud.itf.CloudSyncMsgReadFlagRequest;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncP2PMessageReadFlagCallback extends CloudRequestCallback{
	private static final String TAG = "SyncP2PMessageReadFlagCallback";
	/**
	 * May be null. The request is then sent without a msgs field.
	 */
	private List<IMsg> msgs;
	private String msgReceiverId;
	public SyncP2PMessageReadFlagCallback(EgoAccount account,List<IMsg> msgs,
			int appId, String msgReceiverId,IWxCallback callback){
		super(account, appId, callback);
		this.msgs = msgs;
		this.msgReceiverId = msgReceiverId;
	}

	@Override
	protected void internalRequest() {
		CloudSyncMsgReadFlagRequest request = new CloudSyncMsgReadFlagRequest();
        request.addActor(getActor());
        // An empty receiver id is only logged, and the request is still sent without it.
        if (!TextUtils.isEmpty(msgReceiverId)) {
            request.addMsgReceiverid(AccountUtils.hupanIdToTbId(msgReceiverId));
        }else{
        	WxLog.e(TAG, "msgReceiverId is empty");
        }
        if(msgs != null){
        	JSONArray jsonArray = new JSONArray();
            for (IMsg msg : msgs) {
            		JSONArray msgArray = new JSONArray();
                	// Each entry holds the id as a string, using the real id when it is non-zero,
                	// followed by the time. For example, real id 0, msgId 42 and time 1000 give
                	// ["42",1000].
                	if(msg.getRealMsgId() != 0){
                		msgArray.put(""+msg.getRealMsgId());
                	}else{
                		msgArray.put(""+msg.getMsgId());
                	}
                	msgArray.put(msg.getTime());
                	jsonArray.put(msgArray);
            }
            request.addMsgs(jsonArray);
        }else{
        	WxLog.e(TAG, "msgs is empty");
        }
        requestTcpChannel(request.getRequestParamForTcpChannel());
	}

	@Override
	protected int getCommonCmd() {
		return 16385;
	}
	
	@Override
	public void onSuccess(Object... msgs){
		// A reply that is not exactly one argument reports nothing at all.
		if(msgs!=null && msgs.length == 1){
			try{
				WxLog.d(TAG, "SyncP2PMessageReadFlagCallback result is "+msgs[0].toString());
				// With code 0, a missing "result" or "msgs" throws and is reported as error 1.
				JSONObject jsonObject = new JSONObject(msgs[0].toString());
				int code = jsonObject.getInt("code");
				JSONArray items = code == 0 ? jsonObject.getJSONObject("result").getJSONArray("msgs") : null;
				// Code 0 with an empty msgs array goes to the else branch, which reports error
				// code 0.
				if(code == 0 && items.length() >0){
					mCallback.onSuccess(msgs);
				}else{
					super.onError(jsonObject.getInt("code"), jsonObject.getString("result"));
				}	
			}catch(JSONException exception){
				exception.printStackTrace();
				// JSON failures go straight to mCallback as code 1, bypassing the base-class
				// onError.
				mCallback.onError(1, "json error");
			}
			
		}
	}
}
