/*
 * Opens the right screen for a group id. If the account's tribe manager holds the group with cache
 * type 1, it goes straight to TribeInfoActivity and finishes the caller. Otherwise it fetches the
 * group from the server and opens JoinTribeActivity when the request returns. The optional
 * SearchTribeProgress is shown before that request and cancelled once the next screen is launched.
 * When the caller is a ScanCodeActivity, its camera preview is stopped before any navigation.
 */
package com.alibaba.mobileim.ui.tribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.ui.qrcodecard.ScanCodeActivity;

public final class SearchTribeUtil {
	
	/**
	 * 若本地已缓存该群则直接打开群信息页面，否则从服务端获取群信息后打开加群页面
	 */
	public static void searchTribe(final Activity activity,final SearchTribeProgress searchTribeProgress,final long tribeId) {
		final ITribeManager tribeMgr = WangXinApi.getInstance().getAccount().getTribeManager();
		ITribe tribe;
		// The assignment inside the condition keeps the looked-up tribe for the check; a null
		// lookup or any cache type other than 1 takes the remote path.
		if((tribe = tribeMgr.getSingleTribe(tribeId))==null||tribe.getCacheType() != 1){
			if(searchTribeProgress!=null){
				searchTribeProgress.showProgress();
			}
			tribeMgr.getTribeInfo(tribeId, new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					// The launch is posted to the main looper so the activity work runs on the UI
					// thread whichever thread delivers the callback.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// A caller that has already finished gets no new screen.
							if(!activity.isFinishing()){
								if(activity instanceof ScanCodeActivity){
									ScanCodeActivity scanCodeActivity = (ScanCodeActivity)activity;
									scanCodeActivity.stopPreview();
								}
								Intent intent = new Intent(activity, JoinTribeActivity.class);
								intent.putExtra("tribe_id", tribeId);
								activity.startActivity(intent);
								if(searchTribeProgress!=null)
									searchTribeProgress.cancelProgress();
							}
						}
					});
				}
				@Override
				public void onProgress(int progress) {
					
				}
				
				@Override
				public void onError(int code, String info) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(!activity.isFinishing()){
								if(activity instanceof ScanCodeActivity){
									ScanCodeActivity scanCodeActivity = (ScanCodeActivity)activity;
									scanCodeActivity.stopPreview();
								}
								Intent intent = new Intent(activity, JoinTribeActivity.class);
								// On error JoinTribeActivity still opens, but with 0 under
								// tribe_id instead of the requested id.
								intent.putExtra("tribe_id", 0);
								activity.startActivity(intent);
								if(searchTribeProgress!=null)
									searchTribeProgress.cancelProgress();
							}
						}
					});
				}
			});
		}
		else{
			if(activity instanceof ScanCodeActivity){
				ScanCodeActivity scanCodeActivity = (ScanCodeActivity)activity;
				scanCodeActivity.stopPreview();
			}
			Intent intent = new Intent(activity, TribeInfoActivity.class);
			intent.putExtra("tribe_id", tribeId);
			intent.putExtra("tribe_op", "tribe_join");
			// CLEAR_TOP brings an existing TribeInfoActivity in the task forward and removes the
			// activities above it; the caller also finishes itself.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
		}
	}
	
	
	public interface SearchTribeProgress{
		void showProgress();
		void cancelProgress();
	}
}
