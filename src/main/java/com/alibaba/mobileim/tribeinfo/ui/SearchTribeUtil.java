/*
 * Opens the right page for a tribe ID. When the local tribe service already holds the tribe with a
 * role, the tribe info page opens at once and the calling activity finishes. Otherwise the tribe
 * is fetched from the server, and the join page opens on the main thread whether the fetch
 * succeeds or fails. The optional SearchTribeProgress is shown before the server call and
 * cancelled once the join page has started. If the caller is a ScanCodeActivity, its preview is
 * stopped before either page opens.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.qrcodecard.ScanCodeActivity;
import com.alibaba.mobileim.utility.UserContext;

public final class SearchTribeUtil {

	/**
	 * 若本地已有该群则直接打开群信息页面，否则从服务端获取群信息后打开加群页面
	 */
	public static void searchTribe(final Activity activity, final SearchTribeProgress searchTribeProgress, IYWTribeService tribeService,
			final long tribeId, final UserContext userContext, boolean canInvite) {
		YWTribe tribe = tribeService.getTribe(tribeId);
		// Only a tribe that is known locally and has a role goes straight to the info page. A
		// tribe without a role is fetched from the server like an unknown one.
		if (tribe != null && tribe.getTribeRole() != null) {
			stopPreview(activity);
			Intent intent = new Intent(activity, TribeInfoActivity.class);
			intent.putExtra("tribe_id", tribeId);
			intent.putExtra("tribe_op", "tribe_join");
			intent.putExtra("user_context", userContext);
			// CLEAR_TOP brings an existing TribeInfoActivity in the task to the front and drops
			// the activities above it. The finish call then removes the caller as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
			return;
		}
		if (searchTribeProgress != null) {
			searchTribeProgress.showProgress();
		}
		tribeService.getTribeFromServer(new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				openJoinTribe(activity, searchTribeProgress, userContext, tribeId);
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
				// On error the join page is given 0 instead of tribeId.
				openJoinTribe(activity, searchTribeProgress, userContext, 0);
			}
		}, tribeId);
	}

	private static void openJoinTribe(final Activity activity, final SearchTribeProgress searchTribeProgress, final UserContext userContext,
			final long tribeId) {
		// The callback's thread is not fixed, so the page start is posted to the main looper. A
		// finishing activity is skipped and starts nothing.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				stopPreview(activity);
				Intent intent = new Intent(activity, JoinTribeActivity.class);
				intent.putExtra("tribe_id", tribeId);
				intent.putExtra("user_context", userContext);
				activity.startActivity(intent);
				if (searchTribeProgress != null) {
					searchTribeProgress.cancelProgress();
				}
			}
		});
	}

	private static void stopPreview(Activity activity) {
		if (activity instanceof ScanCodeActivity) {
			((ScanCodeActivity) activity).stopPreview();
		}
	}

	public interface SearchTribeProgress {
		void showProgress();
		void cancelProgress();
	}
}
