/*
 * Opens a plugin item chosen by the pid parameter. Short ids are first translated through a static
 * table; any other pid is used as given. The item is looked up in the current account's
 * IPluginItemManager. Ids 5001 and 5003 open directly through UITransGate, while any other item
 * with a click parameter comes back as an intent built from its PluginEvent.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.plugin.IPluginItemManager;
import com.alibaba.mobileim.ui.plugin.PluginEvent;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;

import java.util.HashMap;
import java.util.Map;

public class plugin {

	// maps short plugin ids to full plugin ids
	private static Map<String, String> pulginidMap = new HashMap<String,String>();
	/**
	 * Refreshed from the account on each call when one exists; otherwise the manager from an
	 * earlier call stays in place.
	 */
	private IPluginItemManager pluginItemManager;
	
	static{
		pulginidMap.put("3", "5003");
		pulginidMap.put("4", "5001");
		pulginidMap.put("5", "5002");
		pulginidMap.put("6", "5004");
		pulginidMap.put("7", "5005");
	}
	
	@WANGWANG
	@WANGX
	public ActionResult open(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		IWangXinAccount account;
		if ((account = WangXinApi.getInstance().getAccount()) != null)
			pluginItemManager = account.getPluginItemManager();
		String pid = params.get("pid");
		String originalPid = pid;
		// For example, pid 4 becomes 5001, while 5001 is not in the table, maps to null, and falls
		// back to itself.
		pid = pulginidMap.get(pid);
		if(TextUtils.isEmpty(pid)){
			pid = originalPid;
		}
		IWXPluginItem pluginItem;
		try{
			// Any exception here, including a non-numeric pid or a manager that was never set,
			// makes the action return null rather than a failed result.
			pluginItem = (IWXPluginItem) pluginItemManager.getPluginItem(Long.parseLong(pid));
		}catch(Exception e){
			return null;
		}
		// An item missing or lacking a click parameter leaves the result unsuccessful.
		if (pluginItem != null && !TextUtils.isEmpty(pluginItem.getPluginClickParam())) {
			if(pid.equals("5001") || pid.equals("5003")){
				UITransGate.toPluginItemUI(context, account.getSid(), pluginItem);
				actionResult.setSuccess(true);
			}else{
				actionResult.setIntent(PluginEventHelper.getHandleClickEvent(context,PluginEvent.parsePluginEvent(pluginItem)));
				actionResult.setSuccess(true);
			}
		}
		return actionResult;

	}
}
