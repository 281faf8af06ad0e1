/*
 * Fetches the most recent messages of several peer conversations in one request, guarded by a
 * 60-second watchdog. request() posts mTimeout on a main-looper handler and then sends, and
 * internalRequest sends the uid map and count through CloudTcpChannelSocket. A reply string moves
 * from onSuccess to parseResult to parseTcpResult. That method builds a per-uid map of parsed
 * messages and a per-uid map of next_key values, then calls mCallback.onSuccess with the server
 * time in seconds and the reply's byte length. mIsTimeOut, set by the watchdog, makes later
 * replies and sends no-ops. The success and error paths remove the pending timeout so the caller
 * does not also get a timeout error.
 */
package com.alibaba.mobileim.channel.cloud.message;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.common.CloudRequestCallback;
import com.alibaba.mobileim.channel.cloud.common.CloudTcpChannelSocket;
import com.alibaba.mobileim.channel.cloud.itf.CloudGetRecentBatchMsgRequest;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.Base64Util;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncP2PBatchRecentMessageCallback extends CloudRequestCallback {
    /**
     * Passed unchanged to the request as its uid entries.
     */
    private Map<String, Long> mUidMap;
    private boolean mIsTimeOut;
    private int mCount;

    /**
     * Bound to the main looper, so mTimeout runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    public SyncP2PBatchRecentMessageCallback(EgoAccount account, Map<String, Long> uidMap, int appId, int count, IWxCallback callback) {
        super(account, appId, callback);
        mUidMap = uidMap;
        mIsTimeOut = false;
        mCount = count;
    }
    
    @Override
    public void request() {
    	// The timeout is armed before sending. If it were posted after, a fast reply could run
    	// removeCallbacks first and the timeout would still fire later.
    	handler.postDelayed(mTimeout, 60000);
    	super.request();
    }
    
    @Override
    public void onSuccess(Object... msgs) {
    	// Once the watchdog has fired, replies are dropped, because the caller has already
    	// received error 0.
    	if (!mIsTimeOut) {
    		if (msgs != null && msgs.length == 1) {
                 String msg = (String) msgs[0];
                 if (msg != null) {
                	 // The reply is converted to bytes with the default charset and decoded again
                	 // in parseTcpResult. total is therefore the byte count, so "abc" gives 3 and
                	 // multibyte characters count more.
                	 parseResult(msg.getBytes());
                 }else{
                	 WxLog.d("CloudRequestCallback", msg);
                	 handler.removeCallbacks(mTimeout);
                	 onError(0, "");
                 }
    		}else{
    			handler.removeCallbacks(mTimeout);
    			onError(0, "");
    		}
    	}
    }
    
    @Override
    protected void internalRequest() {
    	// Nothing is sent if the watchdog has already fired.
    	if(!mIsTimeOut){
    		CloudGetRecentBatchMsgRequest request = new CloudGetRecentBatchMsgRequest();
            request.addActor(getActor());
            request.addCount(mCount);
            request.addUids(mUidMap);
            CloudTcpChannelSocket.request(mEgoAccount, this, getCommonCmd(), request.getRequestParamForTcpChannel());
    	}
    }
    
    private void parseTcpResult(byte[] bytes) {
    	if (!mIsTimeOut) {
    		String content = null;
    		int total = 0;
    		try {
    			total = bytes.length;
    			content = new String(bytes);
    			WxLog.v("CloudRequestCallback", "mingyu.lzh " + content);
    			JSONObject json = new JSONObject(content);
    			if (json != null) {
    				int code = json.getInt("code");
    				if (code == 0) {
    					Map<String, Object> resultMap = new HashMap<String, Object>();
    					Map<String, String> nextkeyMap = new HashMap<String, String>();
    					JSONObject result = json.getJSONObject("result");
    					String currentId = mEgoAccount.getID();
    					JSONArray items = result.getJSONArray("items");
    					int num = items.length();
    					// Each item's uid is decoded with fetchDecodeLongUserId. A repeated uid
    					// overwrites the earlier entry in both maps.
    					for (int i=0; i<num; i++) {
    						JSONObject item = items.optJSONObject(i);
    						String uid = Base64Util.fetchDecodeLongUserId(item.getString("uid"));
    						String nextKey = item.getString("next_key");
    						resultMap.put(uid, CloudChatSyncUtil.parseCloudRecentMsgContent(item, currentId, uid));
    						nextkeyMap.put(uid, nextKey);
    					}
    					
    					// Checked again because the watchdog may fire while the items are being
    					// parsed.
    					if (!mIsTimeOut) {
    						handler.removeCallbacks(mTimeout);
    						long serverTime = mEgoAccount.getServerTime()/1000;
    						// The arguments, in order, are the server time in seconds, the
    						// uid-to-messages map, the uid-to-next_key map and the reply's byte
    						// length.
    						mCallback.onSuccess(serverTime, resultMap, nextkeyMap, total);
    					}
    				} else if (!reponseError(code)) {
    					onError();
    					if(mAppId == 2){
    						TBS.Ext.commitEvent(24207, 0, content, "0");
    					}
    				} 
    			}
    		} catch (JSONException e) {
    			// A missing code, result, items, uid or next_key throws here and becomes error 0
    			// with a null message.
    			onError();
    		} catch (Exception e) {
    			onError();
    		}
    	}
    }
    
    private void parseResult(byte[] bytes) {
    	parseTcpResult(bytes);
    }
    
    /**
     * Sets the flag before reporting, so replies that arrive later are ignored. It reports an
     * empty message, while the onError() helper passes null.
     */
    private Runnable mTimeout = new Runnable(){

        @Override
        public void run() {
            mIsTimeOut = true;
            if (mCallback != null)
                mCallback.onError(0, "");
        }
        
    };
    
    /**
     * Cancels the watchdog before reporting, so a failure is not followed by a timeout error.
     */
    private void onError() {
    	handler.removeCallbacks(mTimeout);
    	mCallback.onError(0, null);
    }

    private boolean reponseError(int code) {
    	return false;
    }

    @Override
    protected int getCommonCmd() {
    	// Uses the global IMChannel.getAppId(), not mAppId. App id 1 gives 4107 and any other
    	// gives 4106.
    	int appId = IMChannel.getAppId();
        return (appId == 1) ? 4107 : 4106;
    }
}
