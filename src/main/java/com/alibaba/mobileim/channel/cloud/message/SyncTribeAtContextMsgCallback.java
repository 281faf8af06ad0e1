/*
 * Fetches the messages around an @-mention in a tribe conversation from the cloud, guarded by a
 * 60-second watchdog, and falls back to a cloud open-state query on certain errors. request() arms
 * mTimeOut, and internalRequest sends either the fast or the verified request depending on
 * needVerify. Replies reach onSuccess and then parseCloudBinaryLogResponse, which turns result
 * into an IMsg list for mCallback. Some error codes call openSyncState, which sends a state query
 * whose reply goes through mGetSyncStateCallback to parseResult. parseResult records whether the
 * cloud is open and then either retries with syncMessages or reports error 4. isTimeOut, set by
 * the watchdog, stops later sends and results, and isParamErrorNotFirst allows the parameter-error
 * retry only once.
 */
package com.alibaba.mobileim.channel.cloud.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.common.CloudRequestCallback;
import com.alibaba.mobileim.channel.cloud.common.CloudTcpChannelSocket;
import com.alibaba.mobileim.channel.cloud.itf.CloudGetQStatRequest;
import com.alibaba.mobileim.channel.cloud.itf.CloudTribeAtMsgFastRequest;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.taobao.statistic.TBS;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncTribeAtContextMsgCallback extends CloudRequestCallback {
	private long time;
	private String uid;
	private long uuid;
	private int  count;
	private long tribeId;
	private boolean needVerify;
	/**
	 * The count sent is kept within 2 to 40. For example, 1 is sent as 2, 100 as 40, and 10 is
	 * unchanged.
	 */
	private static final int  MIN_COUNT = 2;
	private static final int  MAX_COUNT = 40;
	/**
	 * The first 50006 or 51005 reply triggers a state query. The second is reported as error 6.
	 */
	private  volatile boolean isParamErrorNotFirst;
	/**
	 * The flag is set on the main thread by the watchdog and read on reply threads, which is why
	 * it is volatile.
	 */
	protected volatile boolean isTimeOut;
	private int rangeFlag;
	public SyncTribeAtContextMsgCallback(EgoAccount account, int appId, 
			IWxCallback callback, long time, String uid,long uuid, 
		int count,int rangeFlag, boolean needVerify,long tribeId) {
		super(account, appId, callback);
		this.time = time;
		this.uid = uid;
		this.uuid = uuid;
		this.count = count;
		this.tribeId = tribeId;
		this.needVerify = needVerify;
		this.rangeFlag = rangeFlag;
	}

	/**
	 * Each error cancels the watchdog and is dropped after a timeout. Errors from
	 * mGetSyncStateCallback also pass through here.
	 */
	@Override
	public void onError(int statusCode, String msg) {
		if (!isTimeOut) {
			handler.removeCallbacks(mTimeOut);
			if (mCallback != null) {
				mCallback.onError(statusCode, msg);
			}
		}
	}

	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reports code 9 with an empty message, and sets the flag so later results are ignored.
	 */
	private Runnable mTimeOut = new Runnable() {

		@Override
		public void run() {
			isTimeOut = true;
			if (mCallback != null)
				mCallback.onError(9, "");
		}

	};

	@Override
	public void request() {
		// The timeout is armed before sending, so a fast reply still has a pending timeout to
		// remove.
		handler.postDelayed(mTimeOut, 60 * 1000);
		super.request();
	}

	@Override
	public void onSuccess(Object... msgs) {
		// A reply that is not exactly one argument, or a null string, ends in error 11.
		if (msgs != null && msgs.length == 1) {
			String msg = (String) msgs[0];
			WxLog.v("myg", "获取漫游消息成功，msgs = " + msg);
			if (msg != null) {
				parseCloudBinaryLogResponse(msg);
				return;
			} else {
				WxLog.d("CloudRequestCallback", msg);
			}
		}
		onError(11, "");
	}

	@Override
	protected void internalRequest() {
		if(!isTimeOut){
			// needVerify false sends the fast request. true sends the request that also carries a
			// pwd field.
			if (!needVerify) {
				syncFastMessages();
			} else {
				syncMessages();
			}
		}
	}
	
	/**
	 * Receives only the reply to the state query from openSyncState. Progress is forwarded to
	 * mCallback and errors go to the outer onError.
	 */
	private IWxCallback mGetSyncStateCallback = new IWxCallback() {
		
		@Override
		public void onSuccess(Object... msgs) {
			if(msgs == null || msgs.length != 1 ){
				onError(11, "");
			}else{
				String result = (String) msgs[0];
				if (result != null) {
					parseResult(result.getBytes());
				} else {
					onError(11, "");
				}
			}
		}
		
		@Override
		public void onProgress(int progress) {
			if(mCallback!=null)
				mCallback.onProgress(progress);
		}
		
		@Override
		public void onError(int errorCode, String errorMessage) {
			SyncTribeAtContextMsgCallback.this.onError(errorCode, errorMessage);
		}
	};
	/**
	 * On code 0, btime is read before stat is checked, so a missing btime fails even when stat is
	 * "0". A stat other than "0" or "1", an unhandled non-zero code, or a JSON failure ends in
	 * onError(0, "").
	 */
	private void parseResult(byte[] bytes) {
		String result = null;
		try {
			result = new String(bytes);
			WxLog.v("CloudRequestCallback", "mingyu.lzh " + result);
			if (result != null) {
				JSONObject responseJson = new JSONObject(result);
				if (responseJson != null) {
					int code = responseJson.getInt("code");
					if (code == 0) {
						JSONObject resultObject = responseJson.getJSONObject("result");
						String qstat = resultObject.getString("stat");
						long btime = resultObject.getLong("btime");
						if ("0".equals(qstat)) {
							try {
								// Failures to store the state are only logged, and the flow
								// continues to its callback or retry.
								mSyncEnv.setCloudIsOpened(false);
							} catch (Exception e) {
								WxLog.e("WxException", e.getMessage(), e);
							}
							// Stat "0" marks the cloud as closed and reports error 4.
							onError(4, "漫游未开启，请开启漫游");// 通过回调告知用户没有开启漫游
							return;
						} else if ("1".equals(qstat)) {
							try {
								mSyncEnv.setCloudIsOpened(true);
								mSyncEnv.setCloudGetQStatBTime(btime);
							} catch (Exception e) {
								WxLog.e("WxException", e.getMessage(), e);
							}
							// The retry uses the verified request whatever needVerify was.
							syncMessages();
							return;
						}
					} else {
						// Codes that responseError does not handle record an event for app id 2
						// and then fall through to error 0.
						if (responseError(code)) {
							return;
						}
						if(mAppId == 2){
							TBS.Ext.commitEvent(24207, 0, result, "0");
						}
					}
				}
			}
		} catch (JSONException e) {
		}
		onError(0, "");
	}
	
	/**
	 * Returns true when the code has been fully handled. 51002 throws in debug builds and
	 * otherwise produces no callback. 51004 starts a state query. 51000 cancels the watchdog and
	 * reports success with two nulls, unlike the single list passed on normal success.
	 */
	private boolean responseError(int code) {
		if (code == 51002) {
			if (IMChannel.DEBUG) {
				throw new WXRuntimeException("can't called,please contact 青松");
			}
			return true;
		} else if (code == 51004) {
			openSyncState(true);
			return true;
		} else if(code == 51000){
			if (!isTimeOut) {
				handler.removeCallbacks(mTimeOut);
				if (mCallback != null) {
					mCallback.onSuccess(null, null);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The state query is sent with mGetSyncStateCallback as its handler, so its reply does not
	 * come back through this object's onSuccess.
	 */
	private void openSyncState(boolean isPingKongMsg) {
		if (!isTimeOut) {
			CloudGetQStatRequest request = new CloudGetQStatRequest();
			String actor = getActor();
			long ts = mEgoAccount.getServerTime()/1000;
			request.addActor(actor);
			request.addNow(ts);
			try {
				request.addToken(mSyncEnv.getCloudToken(), ts, actor);
				request.addKey(mSyncEnv.getCloudUniqKey());
			} catch (Exception e) {
				WxLog.e("WxException", e.getMessage(), e);
			}
			CloudTcpChannelSocket.request(mEgoAccount, mGetSyncStateCallback, 8194, request.getRequestParamForTcpChannel());
		}
	}
	
	/**
	 * Sends the same fields as syncFastMessages and adds a pwd built from the token, time and
	 * actor. The count is added as given, then added again as 2 or 40 when it falls outside that
	 * range.
	 */
	private void syncMessages() {
		if (!isTimeOut) {
			CloudTribeAtMsgFastRequest request = new CloudTribeAtMsgFastRequest();
			String actor = getActor();
			long ts = mEgoAccount.getServerTime()/1000;
			request.addActor(actor);
			request.addNow(ts);
			request.addCount(count);
			request.addUid(uid);
			request.addUUid(uuid);
			if(count < MIN_COUNT){
				request.addCount(MIN_COUNT);
			}else if(count > MAX_COUNT){
				request.addCount(MAX_COUNT);
			}
			try {
				request.addKey(mSyncEnv.getCloudUniqKey());
				request.addToken(mSyncEnv.getCloudToken(), ts, actor);
				request.addPwd(mSyncEnv.getCloudToken(), ts, actor);
			} catch (Exception e) {
				WxLog.e("WxException", e.getMessage(), e);
			}
			request.addTime(time);
			request.addTribeId(tribeId);
			request.addRangeFlag(rangeFlag);
			WxLog.d("CloudRequestCallback", "haoran.zjt syncAtContextMessages "
					+ request.getParams().toString());
			requestTcpChannel(request.getRequestParamForTcpChannel());
		}
	}

	private void syncFastMessages() {
		if (!isTimeOut) {
			CloudTribeAtMsgFastRequest request = new CloudTribeAtMsgFastRequest();
			String actor = getActor();
			long ts = mEgoAccount.getServerTime()/1000;
			request.addActor(actor);
			request.addNow(ts);
			request.addCount(count);
			request.addUid(uid);
			request.addUUid(uuid);
			if(count < MIN_COUNT){
				request.addCount(MIN_COUNT);
			}else if(count > MAX_COUNT){
				request.addCount(MAX_COUNT);
			}

			try {
				request.addKey(mSyncEnv.getCloudUniqKey());
				request.addToken(mSyncEnv.getCloudToken(), ts, actor);
			} catch (Exception e) {
				WxLog.e("WxException", e.getMessage(), e);
			}
			request.addTime(time);
			request.addTribeId(tribeId);
			request.addRangeFlag(rangeFlag);
			WxLog.d("CloudRequestCallback", "haoran.zjt syncFastAtContextMessages "
					+ request.getParams().toString());

			requestTcpChannel(request.getRequestParamForTcpChannel());
		}
	}

	/**
	 * Code 0 sends the converted list to mCallback. Codes 50006 and 51005 retry once through
	 * openSyncState, and other codes record an event for app id 2. Every path that does not
	 * return, including exceptions, ends in onError(254), which is ignored after a timeout.
	 */
	protected void parseCloudBinaryLogResponse(String msgs) {
		if (msgs != null) {
			try {
				WxLog.d("CloudRequestCallback", "漫游@消息上下文: " + msgs);
				JSONObject responseJson = new JSONObject(msgs);
				if (responseJson != null) {
					int code = responseJson.getInt("code");
					if (code == 0) {
						JSONObject resultJson = responseJson.getJSONObject("result");
						if (resultJson != null) {
							List<IMsg> datas = convertMessages(resultJson);
							// If the watchdog fires during conversion, this falls through to
							// onError(254), which drops the result.
							if (!isTimeOut) {
								handler.removeCallbacks(mTimeOut);
								if (mCallback != null)
									mCallback.onSuccess(datas);
								return;
							}
						}
					} else {
						if (responseError(code)) {
							return;
						}
						if (code == 50006 || code == 51005) {
							if(!isParamErrorNotFirst){
								isParamErrorNotFirst = true;
								openSyncState(true);
								return;
							}else{
								onError(6, "");
								return;
							}
						} else if (mAppId == 2) {
							TBS.Ext.commitEvent(
									24207, 0, msgs, "0");
						}
					}
				}
			} catch (JSONException e) {
				WxLog.e("WxException", e.getMessage(), e);
				if (!TextUtils.isEmpty(msgs) && mAppId == 2) {
					TBS.Ext.commitEvent(24207, 0,
							msgs, "0");
				}
			} catch (Exception e) {
				WxLog.e("WxException", e.getMessage(), e);
				if (!TextUtils.isEmpty(msgs) && mAppId == 2) {
					TBS.Ext.commitEvent(24207, 0,
							msgs, "0");
				}
			}
		}
		onError(254, "");
	}

	private List<IMsg> convertMessages(JSONObject resultJson) {
		// The peer is null because a tribe conversation has no single peer.
		return CloudChatSyncUtil.parseCloudMsgContent(resultJson, mEgoAccount.getID(), null);
	}

	@Override
	protected int getCommonCmd() {
		// The command is fixed and does not depend on the app id, unlike the peer-chat callbacks.
		return 4113;
	}
}
