/*
 * Tracks individual messages and reports any that stay tracked too long. The add, update and
 * remove entry points each build a MsgTrackModel from the message. They apply the change on the
 * main thread, either directly or through a Runnable posted to the main looper, so the map is only
 * changed on that thread. Adding to an empty map arms a delayed check. The check re-arms itself
 * while entries remain, commits a counter and logs each expired model, and clears the whole map
 * when anything expired.
 */
package com.alibaba.mobileim.channel.util.msgtrack;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgTrack {
	public static String TAG = "msgTrack";
	/**
	 * 5 * 60 * 1000 = 300000 ms, so the check runs five minutes after it is armed.
	 */
	private final static long checkInterval = 5*60*1000l;
	private Map<String, MsgTrackModel> msgTrackModelMap = new HashMap<String, MsgTrackModel> ();
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable check = new Runnable(){

		@Override
		public void run() {
			// Re-arming before the scan keeps the check running; once the map has been cleared,
			// the next run finds it empty and stops re-arming.
			if(!msgTrackModelMap.isEmpty()){
				startCheck();
			}
			boolean flag = false;
			for(Map.Entry<String, MsgTrackModel> entry : msgTrackModelMap.entrySet()){
				if(entry.getValue().hasExpired()){
					AppMonitorWrapper.counterCommit("Msg", "Notify"+entry.getValue().getModuleType(), 1.0);
					WxLog.e(TAG, "trackModel:"+entry.getValue().toString());		
					flag = true;
				}
			}
			// If even one entry expired, every entry is dropped, including those that have not
			// expired yet.
			if(flag){	
				msgTrackModelMap.clear();
			}
		}
	};
	
	public void addMsgTrack(List<IMsg> list, String extraInfo){
		for(IMsg imsg:list){
			addMsgTrack(imsg, extraInfo);
		}
	}
	
	public void addMsgTrack(final IMsg msg, final String extraInfo){
		final MsgTrackModel trackModel = MsgTrackModel.createMsgTrack(msg);
		// Keeps all map access on the main looper, since the HashMap has no locking; off-thread
		// callers apply the change later, after the post runs.
		if(WXUtil.isMainThread()){
			addMsgTrackImpl(trackModel, extraInfo);
		}else{
			handler.post(new Runnable(){

				@Override
				public void run() {
					addMsgTrackImpl(trackModel, extraInfo);
				}
				
			});
		}
	}
	
	public void addMsgTrack(final MsgTrackModel trackModel){
		if(WXUtil.isMainThread()){
			addMsgTrackImpl(trackModel, "");
		}else{
			handler.post(new Runnable(){

				@Override
				public void run() {
					addMsgTrackImpl(trackModel, "");
				}
				
			});
		}
	}
	
	private void addMsgTrackImpl(MsgTrackModel model, String extraInfo){
		if(model != null){
			model.setExtraInfo(extraInfo);
			// A duplicate key is only logged, and the existing model keeps its own extra info; the
			// new model's info is lost.
			if(msgTrackModelMap.containsKey(model.getKey())){
				WxLog.e(TAG, "trackModel exists key="+model.getKey());
			}else{
				msgTrackModelMap.put(model.getKey(), model);
				// The check is armed only when the map goes from empty to non-empty; it re-arms
				// itself while anything is tracked.
				if(msgTrackModelMap.size() == 1){
					startCheck();
				}
			}
		}
	}
	
	public void updateMsgTrack(List<IMsg> list, String extraInfo){
		for(IMsg imsg:list){
			updateMsgTrack(imsg, extraInfo);
		}
	}
	
	public void updateMsgTrack(final IMsg msg, final String extraInfo){
		final MsgTrackModel trackModel = MsgTrackModel.createMsgTrack(msg);
		if(WXUtil.isMainThread()){
			updateMsgTrackImpl(trackModel, extraInfo);
		}else{
			handler.post(new Runnable(){

				@Override
				public void run() {
					updateMsgTrackImpl(trackModel, extraInfo);
				}
				
			});
		}
	}
	
	/**
	 * Update only merges extra info into a model that is already tracked; unknown keys are
	 * ignored.
	 */
	private void updateMsgTrackImpl(MsgTrackModel model, String extraInfo){
		if(model != null){
			MsgTrackModel updateModel = msgTrackModelMap.get(model.getKey());
			if(updateModel != null){
				updateModel.setExtraInfo(extraInfo);
			}
		}
	}
	
	public void removeMsgTrack(final MsgTrackModel trackModel){
		if(WXUtil.isMainThread()){
			removeMsgTrackImpl(trackModel);
		}else{
			handler.post(new Runnable(){

				@Override
				public void run() {
					removeMsgTrackImpl(trackModel);
				}
				
			});
		}
	}
	
	public void removeMsgTrack(List<IMsg> list){
		for(IMsg imsg:list){
			removeMsgTrack(imsg);
		}
	}
	
	public void removeMsgTrack(final IMsg msg){
		final MsgTrackModel trackModel = MsgTrackModel.createMsgTrack(msg);
		if(WXUtil.isMainThread()){
			removeMsgTrackImpl(trackModel);
		}else{
			handler.post(new Runnable(){

				@Override
				public void run() {
					removeMsgTrackImpl(trackModel);
				}
				
			});
		}
	}
	
	private void removeMsgTrackImpl(MsgTrackModel model){
		if(model != null){
			// Removing an untracked key only logs; the key is rebuilt from the message, so it must
			// match the key used when adding.
			if(msgTrackModelMap.remove(model.getKey()) == null){
				WxLog.e(TAG, "removeMsgTrack trackModel not exists key="+model.getKey());
			}
		}
	}
	
	private void startCheck(){
		// Removing any pending callback first ensures at most one check is queued, so repeated
		// arming just restarts the five-minute delay.
		handler.removeCallbacks(check);
		handler.postDelayed(check, checkInterval);
	}
}
