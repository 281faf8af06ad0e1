/*
 * Pages through the cloud message history of one peer conversation as the peer-chat form of
 * SyncMessageCallback. syncMessages and syncFastMessages both call syncMessagesImpl, and the fast
 * form adds op type 1 to the same request. convertMessages turns the reply's result object into
 * IMsg items for the account and mUserId. The command id depends on the global app id.
 */
package com.alibaba.mobileim.channel.cloud.message;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.itf.CloudBinaryLogRequest;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.Base64Util;

import java.util.List;

import org.json.JSONObject;

public class SyncP2PMessageCallback extends SyncMessageCallback {
    private String mUserId;

    public SyncP2PMessageCallback(EgoAccount account, int appId, IWxCallback callback, String userId, long btime, long etime, int count, String nextkey, boolean needVerifyAllMsgs) {
        super(account, appId, callback, btime, etime, count, nextkey, needVerifyAllMsgs);
        mUserId = userId;
    }
    @Override
	protected void syncMessages() {
    	syncMessagesImpl(false);
	}
	@Override
	protected void syncFastMessages() {
		syncMessagesImpl(true);
	}
	private void syncMessagesImpl(boolean isFast){
		// isTimeOut comes from the superclass, and once it is set no request is sent.
		if (!isTimeOut) {
	    	CloudBinaryLogRequest request = new CloudBinaryLogRequest();
	        String actor = getActor();
	        long ts = mEgoAccount.getServerTime()/1000;
	        // The peer id is mapped with hupanIdToTbId and then encoded before it is added as the
	        // uid.
	        String uid = Base64Util.fetchEcodeLongUserId(AccountUtils.hupanIdToTbId(mUserId));
	        request.addActor(actor); 	
	        request.addUid(uid); 	
	        // A failure to get the key or token is only logged. The request still goes out.
	        try {
	            request.addKey(mSyncEnv.getCloudUniqKey());
	            request.addToken(mSyncEnv.getCloudToken(), ts, actor);
	        } catch (Exception e) {
	        	WxLog.e("WxSdk", e.getMessage(), e);
	        }
	        request.addCount(mCount);
	        request.addOrder("1"); 	
	        request.addNow(ts);
	        request.addBtime(mEndTime); 	
	        request.addEtime(mStartTime); 	
	        // A null next key removes the cursor, so the first page starts fresh. Otherwise the
	        // request continues from the stored key.
	        if (mNextKey == null)
	        	request.removeNextKey();
	        else 
	        	request.addNextkey(mNextKey);
	        if(isFast)
	        	request.addopType(1);
	        requestTcpChannel(request.getRequestParamForTcpChannel());
		}
	}
	@Override
	protected List<IMsg> convertMessages(JSONObject resultJson) {
		return CloudChatSyncUtil.parseCloudMsgContent(resultJson, mEgoAccount.getID(), mUserId);
	}
	@Override
	protected int getCommonCmd() {
		// App id 1 selects 4099, and any other value selects 4098.
		int appId = IMChannel.getAppId();
        return (appId == 1) ? 4099 : 4098;
	}
}
