/*
 * Checks the JSON reply to a phone-binding request and forwards only the outcome to one callback.
 * Code 200 becomes onSuccess with no arguments, and any other code becomes error 255 with the msg
 * field or an empty string.
 */
package com.alibaba.mobileim.gingko.presenter.account.http;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindPhoneJsonInterpret implements IWxCallback {
	private static final String TAG = "AccountBindPhoneJsonInterpret";
	private IWxCallback mResult;

	public AccountBindPhoneJsonInterpret(IWxCallback result) {
		mResult = result;
	}
	
	private void success() {
		if (mResult != null) {
			mResult.onSuccess();
		}
	}

	@Override
	public void onSuccess(Object... args) {
		if ( args != null && args.length == 1)
		{
			try {
				// Unparsable text, or a missing or non-integer code, lands in the catch and
				// reports 254. A reply without exactly one argument reports 11.
				JSONObject json = new JSONObject((String)args[0]);
				int code = json.getInt("code");
				if (code != 200) {
					// A failed code reports msg when present, otherwise an empty message.
					if (json.has("msg")) {
						onError(255,json.getString("msg"));
					} else {
						onError(255, "");
					}
					return;
				}else {
					success();
				}
			} catch (JSONException e) {
				WxLog.w(TAG, "onSuccess", e);
				onError(254, "");
			}
		}else {
			onError(11, "");
		}
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		if (mResult != null) {
			mResult.onError(errorCode, errorMessage);
		}
	}

	@Override
	public void onProgress(int currentProgress) {		
	}

}
