/*
 * Sends a share to QQ through the Tencent SDK. The constructor creates the SDK instance with a
 * fixed app id. share posts work to the main thread, builds a parameter bundle from ShareData and
 * passes it to shareToQQ. The SDK reports back through one listener, which forwards completion and
 * errors to the caller's callback, ignores cancel, and shows a toast for errors.
 */
package com.alibaba.mobileim.gingko.sharesdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.mobileim.gingko.sharesdk.IShareCallback;
import com.alibaba.mobileim.gingko.sharesdk.ShareToQQData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 发送文字和图片的分享
 * 
 */
public class ShareToQQHelper {

	private Context mContext = null;
	private Activity mActivity = null;
	private Tencent mTencent;
	/**
	 * Sent as cflag on every share; nothing in this class changes it from 0.
	 */
	private int mExtarFlag = 0;
	private IShareCallback mCallback = null;

	// 应用在 QQ 开放平台的 id
	private static final String APP_KEY = "YOUR_QQ_APP_ID";

	public ShareToQQHelper(Context context, Activity activity,
			IShareCallback callback) {
		mTencent = Tencent.createInstance(APP_KEY, context);
		
		mContext = context;
		mActivity = activity;
		this.mCallback = callback;
	}

	private IUiListener listener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			if (mCallback != null) {
				mCallback.onComplete(response);
			}
		}

		@Override
		public void onError(UiError error) {
			if (mCallback != null) {
				mCallback.onError(error);
			}

			// The toast appears even when a callback exists, so the user sees the SDK error code,
			// message and detail in every error case.
			Toast.makeText(mContext, "code:" + error.errorCode + ", msg:"
					+ error.errorMessage + ", detail:" + error.errorDetail,
					Toast.LENGTH_SHORT).show();
		}
	};

	public void share(final ShareData data) {
		// Posting to the main looper lets callers on any thread use share, because the SDK call
		// starts UI in the given activity. The share runs later, not before share returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {

				Bundle params = new Bundle();

				// A QQ-specific payload takes priority. Otherwise the generic text, short URL,
				// description and image path fill the same keys, with the same req_type of 1.
				if (data.getmShareToQQData() != null) {
					ShareToQQData qqData = data.getmShareToQQData();

					params.putString("title", qqData.getTitle());
					params.putString("targetUrl", qqData.getLinkUrl());
					params.putString("summary", qqData.getContent());
					params.putString("imageUrl", qqData.getLocalImagePath());
					params.putInt("req_type", 1);
					params.putInt("cflag", mExtarFlag);
				} else {
					params.putString("title", data.getText());
					params.putString("targetUrl", data.getShortURL());
					params.putString("summary", data.getDescription());
					params.putString("imageUrl", data.getImgPath());
					params.putInt("req_type", 1);
					params.putInt("cflag", mExtarFlag);
				}

				mTencent.shareToQQ(mActivity, params, listener);

			}

		});
	}
}
