/*
 * Loads an account's sub-message configuration into the shared MsgConfigManager singleton. It
 * fetches the configuration from the server the first time and reads the locally stored copy after
 * that. A per-account preference holding the last sync time picks the path. That preference is
 * written only once the server data has been stored, so a failed fetch or insert leaves it at 0
 * and the next run fetches again.
 */
package com.alibaba.mobileim.gingko.presenter.account.loginevnt;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigDAO;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigDAOImpl;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigInfo;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

public class SubMsgThread implements Runnable{
	private static final String TAG = "SubMsgThread";
	private EgoAccount mWxContext;
	public MsgConfigManager configManager;
	public SubMsgThread(EgoAccount wxContext) {
		this.mWxContext = wxContext;
		configManager = MsgConfigManager.getInstance();
	}

	@Override
	public void run() {
		// The key is the account ID plus "_submsg_sync_time"; a missing value reads as 0, which
		// selects the server fetch below.
		long syncTime = PrefsTools.getLongPrefs(IMChannel.getApplication(), mWxContext.getID()+"_submsg_sync_time", 0L);
		if(syncTime <= 0){
			// first sync: fetch configs from the server and store them locally
			HttpChannel.getInstance().asyncGetSubMsgInfo(mWxContext, new IWxCallback() {
				
				@Override
				public void onSuccess(Object... result) {
					if(result!= null && result.length >= 1
						&& result[0] != null){
						
						String jsonContent = String.valueOf(result[0]);
						// The content URI ends with the account ID, so each account reads and
						// writes its own stored configs; the load path below builds the same URI.
						String uri = String.format("content://com.alibaba.mobileim.gingko.model.provider/wx_sub_msg/%s", mWxContext.getID());
						SubMsgConfigDAO subMsgConfigDAO = new SubMsgConfigDAOImpl(IMChannel.getApplication(), uri);
						boolean insertOk = subMsgConfigDAO.insertConfigs(jsonContent);
						// The sync time is recorded only when the insert succeeds, so a failed
						// insert is retried on the next run instead of counting as synced.
						if(insertOk){
							PrefsTools.setLongPrefs(IMChannel.getApplication(), mWxContext.getID()+"_submsg_sync_time", System.currentTimeMillis());
							SubMsgConfigInfo tmpInfo = subMsgConfigDAO.loadConfigInfo();
							configManager.initContent(tmpInfo);
							// These three per-account flags are set to true only after a
							// successful first sync.
							PrefsTools.setBooleanPrefs(IMChannel.getApplication(), mWxContext.getID()+"_new_flag", true);
							PrefsTools.setBooleanPrefs(IMChannel.getApplication(), mWxContext.getID()+"_setting_new_flag", true);
							PrefsTools.setBooleanPrefs(IMChannel.getApplication(), mWxContext.getID()+"_setting_submsg_show", true);
						}
					}
				}
				
				@Override
				public void onProgress(int progress) {
				}
				
				@Override
				public void onError(int code, String info) {
					// Errors are only logged; the sync time stays unset, so the next run requests
					// the configs again.
					WxLog.e(TAG, "execute method asyncGetSubMsgInfo with error code:"+
							code+" and info:"+info);
				}
			});
		}else{
			// already synced: load the stored configs
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				
				@Override
				public void run() {
					String uri = String.format("content://com.alibaba.mobileim.gingko.model.provider/wx_sub_msg/%s", mWxContext.getID());
					SubMsgConfigDAO subMsgConfigDAO = new SubMsgConfigDAOImpl(IMChannel.getApplication(), uri);
					SubMsgConfigInfo tmpInfo = subMsgConfigDAO.loadConfigInfo();
					configManager.initContent(tmpInfo);
				}
			});
		}
	}

}
