/*
 * Fetches a buc web token for the current account over SocketChannel and turns it into uid,
 * uniqKey and token entries on an ActionResult. requestAuthCode blocks on a shared
 * WXGetWebTokenLock until GetBucTokenCallback calls doNotifyAll from onSuccess or onError. Because
 * the callback writes into mActionResult and mIsSuccess and reads mAccount, those fields are set
 * before the request is sent. If the first attempt leaves mIsSuccess false, one retry is made, and
 * the same result object is returned whatever the outcome.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.WXGetWebTokenLock;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetToken;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class buc {
	private static final String TAG = "buc";
	private static final String UID = "uid";
	private static final String UNIQUE_KEY = "uniqKey";
	private static final String TOKEN = "token";
	/**
	 * Set to true only by the callback, when both uniqkey and token are non-empty; it is read
	 * after the wait ends.
	 */
	private boolean mIsSuccess;
	private WXGetWebTokenLock mLock;
	private EgoAccount mAccount;
	private ActionResult mActionResult;

	@WANGX
	public ActionResult requestAuthCode(Context context, Map<String, String> params) {
		mIsSuccess = false;
		mActionResult = new ActionResult();
		mAccount = WangXinApi.getInstance().getAccount().getWXContext();

		mLock = WXGetWebTokenLock.getWXGetWebTokenLock(WXType.WXAppTokenType.bucToken);
		try {
			// The request is sent and the thread parked in waitForNotify only when doWait returns
			// true.
			if (mLock.doWait()) {
				SocketChannel.getInstance().getAppToken(mAccount, new GetBucTokenCallback(),
						WXType.WXAppTokenType.bucToken, 10, null);
				mLock.waitForNotify();
			}
		} catch (InterruptedException e) {
			WxLog.e(TAG, e.getMessage(), e);
		}
		if (mIsSuccess) {
			return mActionResult;
		} else {
			retry();
			return mActionResult;
		}
	}

	/**
	 * Sends the token request once more, using the same lock, account and result object; it
	 * neither resets mIsSuccess nor checks the outcome.
	 */
	protected void retry() {
		try {
			if (mLock.doWait()) {
				SocketChannel.getInstance().getAppToken(mAccount, new GetBucTokenCallback(),
						WXType.WXAppTokenType.bucToken, 10, null);
				mLock.waitForNotify();
			}
		} catch (InterruptedException e) {
			WxLog.e(TAG, e.getMessage(), e);
		}
	}

	public class GetBucTokenCallback implements IWxCallback {

		public GetBucTokenCallback() {

		}

		@Override
		public void onSuccess(Object... result) {
			// Only a result with exactly one element is parsed, and that element is cast to
			// ImRspGetToken.
			if (result != null && result.length == 1) {
				ImRspGetToken rsp = (ImRspGetToken) result[0];
				if (rsp != null) {
					WxLog.v(TAG, "ReqGetToken retcode:" + rsp.getRetcode() + " token:"
							+ rsp.getToken() + " type:" + (int) rsp.getType());
				}
				if (rsp != null) {
					String tokenJson = rsp.getToken();
					if (!TextUtils.isEmpty(tokenJson)) {
						try {
							JSONObject obj = new JSONObject(tokenJson);
							// The token string is itself JSON. {"uniqkey":"a","token":"b"} gives
							// success, while an empty token value still adds the entries but
							// leaves success false.
							if (obj != null && obj.has("uniqkey") && obj.has("token")) {
								if (null != mAccount) {
									String uniqKey = obj.optString("uniqkey");
									String token = obj.optString("token");
									if (null != mActionResult) {
										mActionResult.addData(UNIQUE_KEY, uniqKey);
										mActionResult.addData(TOKEN, token);
										mActionResult.addData(UID, mAccount.getID());
										mActionResult.setSuccess(!(TextUtils.isEmpty(uniqKey) || TextUtils.isEmpty(token)));
									}
									if (!(TextUtils.isEmpty(uniqKey) || TextUtils.isEmpty(token))) {
										mIsSuccess = true;
									}
								}
							}
						} catch (JSONException e) {
							WxLog.e(TAG, e.getMessage(), e);
						}
					}
				}
			}
			// The waiting thread is released whether or not parsing worked, so a malformed reply
			// still wakes requestAuthCode.
			try {
				mLock.doNotifyAll();
			} catch (InterruptedException e) {
				WxLog.e(TAG, e.getMessage(), e);
			}
		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(int errCode, String description) {
			// Errors also release the waiter, and since mIsSuccess stays false, the first attempt
			// is followed by a retry.
			try {
				mLock.doNotifyAll();
			} catch (InterruptedException e) {
				WxLog.e(TAG, e.getMessage(), e);
			}
		}
	}
}
