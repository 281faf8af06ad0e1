package com.alibaba.mobileim.gingko.sharesdk;

import android.app.Activity;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareAppProvider;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareSyncData;
import com.alibaba.mobileim.gingko.sharesdk.sdk.ShareToQQHelper;
import com.alibaba.mobileim.gingko.sharesdk.sdk.ShareToSinaHelper;
import com.alibaba.mobileim.gingko.sharesdk.sdk.ShareToWeixinHelper;

import java.util.Set;

/**
 * Shares one ShareData to WeChat, QQ or Weibo. With a ShareSyncData, a WeChat share first waits,
 * off the main thread, until the share image is loaded or the user cancels.
 */
public class ShareSDK {

	private static final long WAIT_STEP_MS = 500;

	private final Activity mActivity;
	private ShareData mShareData;
	private ShareSyncData mShareSyncData;
	private volatile boolean mIsCancle;

	public ShareSDK(Activity activity) {
		mActivity = activity;
	}

	public void setShareData(ShareData shareData) {
		setShareData(shareData, null);
	}

	public void setShareData(ShareData shareData, ShareSyncData shareSyncData) {
		mShareData = shareData;
		mShareSyncData = shareSyncData;
		mIsCancle = false;
	}

	public ShareData getOnlyShareData() {
		return mShareData;
	}

	public void setmIsCancle(boolean isCancle) {
		mIsCancle = isCancle;
		if (isCancle && mShareSyncData != null) {
			synchronized (mShareSyncData.getLockObject()) {
				mShareSyncData.getLockObject().notifyAll();
			}
		}
	}

	/**
	 * The share apps installed on the device.
	 */
	public Set<String> getAppList() {
		return new ShareAppProvider(mActivity).getShareAppList();
	}

	public void shareToWX(final IWxCallback callback, final boolean isUseSdk) {
		shareToWeixin(callback, isUseSdk, false);
	}

	public void shareToPYQ(final IWxCallback callback, final boolean isUseSdk) {
		shareToWeixin(callback, isUseSdk, true);
	}

	public void shareToQQ() {
		new ShareToQQHelper(mActivity, mActivity, null).share(mShareData);
	}

	public void shareToWeiBo(Activity activity) {
		new ShareToSinaHelper(activity).share(mShareData);
	}

	private void shareToWeixin(final IWxCallback callback, final boolean isUseSdk, final boolean timeline) {
		final ShareData data = mShareData;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!waitForImage()) {
					// the user cancelled; the share menu has already closed its loading view
					return;
				}
				ShareToWeixinHelper helper = new ShareToWeixinHelper(mActivity);
				if (timeline) {
					helper.shareTimeline(data, isUseSdk);
				} else {
					helper.shareFriends(data, isUseSdk);
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}).start();
	}

	/**
	 * Returns false when the user cancelled before the image was loaded.
	 */
	private boolean waitForImage() {
		ShareSyncData sync = mShareSyncData;
		if (sync == null) {
			return !mIsCancle;
		}
		synchronized (sync.getLockObject()) {
			while (!sync.isImageLoaded() && !mIsCancle) {
				try {
					sync.getLockObject().wait(WAIT_STEP_MS);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return !mIsCancle;
	}
}
