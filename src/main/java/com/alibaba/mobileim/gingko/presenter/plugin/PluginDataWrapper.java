/*
 * Reads one user's plugin and plugin-notification rows from a content provider, using a URI that
 * ends in the userId. The two plugin queries keep only non-abandoned rows of one position type and
 * turn each row into a PluginItem. As they go, they also store a settings model with the row's
 * push setting in that user's plugin settings cache. getPluginNotifyMsg builds a SQL selection
 * from optional filters and wraps each notification row in a PluginNotifyMessage.
 */
package com.alibaba.mobileim.gingko.presenter.plugin;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.plugin.PluginItem;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract;
import com.alibaba.mobileim.gingko.model.settings.plugin.PluginSettingsModel;
import com.alibaba.mobileim.gingko.model.settings.plugin.PluginSettingsModelItems;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @brief 封装了拿取插件数据的条件选择
 */
public class PluginDataWrapper {
	private static final String TAG = "PluginDataWrapper";

	/**
	 * 获取当前用户的所有“在我的应用中”的可使用插件
	 */
	public static HashMap<Long, PluginItem> getAllAvailablePluginItem(Context context, String userId){
		// Keyed by plugin id, so if two rows share an id, the later row replaces the earlier one.
		HashMap<Long, PluginItem> result = new HashMap<Long,PluginItem>();
		Cursor pluginCur = null;
		try {
			pluginCur = DataBaseUtils.doContentResolverQueryWrapper(context,
					Uri.withAppendedPath(WXPluginsConstract.Plugins.CONTENT_URI,userId),
					null,
					"abandoned=0 and pluginid!=5006 and " +
					"pluginpostype==" + PluginPositionType.MY_PLUGIN.getValue(), null, null);

			// A null cursor gives an empty map, not null.
			if(pluginCur == null){
				return result;
			}
			while(pluginCur.moveToNext()){
				PluginItem plugin = new PluginItem();
				plugin.initFromCursor(pluginCur);
				result.put(plugin.getPluginId(), plugin);
				//加载私有插件接受配置模型。
				PluginSettingsModel model = new PluginSettingsModel();
				PluginSettingsModelItems modelItems = new PluginSettingsModelItems();
				modelItems.setPush(plugin.getPluginRecvType());
				model.setId(plugin.getPluginId());
				model.setItems(modelItems);
				// The cache entry for this id is replaced, so the cache matches the database's
				// push setting after each query.
				YWIMPersonalSettings.getInstance(userId).getPluginSettingsCache().put(plugin.getPluginId(), model);
				WxLog.d(TAG, "getAllAvailablePluginItem: pluginId = "+plugin.getPluginId());
			}
		} finally{
			if(pluginCur != null){
				pluginCur.close();
			}
		}
		return result;
	}

	/**
	 * 从数据库中获取所有我的应用Tab中的插件
	 */
	public static List<PluginItem> getMyTabConfigPluginList(Context context, String userId){
		// Keeps cursor order and duplicates, unlike the map built by getAllAvailablePluginItem.
		List<PluginItem> result = new ArrayList<PluginItem>();
		Cursor pluginCur = null;
		try {
			pluginCur = DataBaseUtils.doContentResolverQueryWrapper(context,
					Uri.withAppendedPath(WXPluginsConstract.Plugins.CONTENT_URI,userId),
					null, "abandoned=0 and " +
							"pluginpostype==" +
							PluginPositionType.MY_TAB.getValue(), null, null);

			if(pluginCur == null){
				return result;
			}
			while(pluginCur.moveToNext()){
				PluginItem plugin = new PluginItem();
				plugin.initFromCursor(pluginCur);
				result.add(plugin);
				//加载私有插件接受配置模型。
				PluginSettingsModel model = new PluginSettingsModel();
				PluginSettingsModelItems modelItems = new PluginSettingsModelItems();
				modelItems.setPush(plugin.getPluginRecvType());
				model.setId(plugin.getPluginId());
				model.setItems(modelItems);
				YWIMPersonalSettings.getInstance(userId).getPluginSettingsCache().put(plugin.getPluginId(), model);
				WxLog.d(TAG, "getMyTabConfigPluginList: pluginId = "+plugin.getPluginId());
			}
		} finally{
			if(pluginCur != null){
				pluginCur.close();
			}
		}
		return result;
	}

	public static List<PluginNotifyMessage> getPluginNotifyMsg(Context context,
															   String userId, long pluginId, boolean checkExpire, long curTime, String projection, String msgId){
		// Clauses are appended in a fixed order. For example, pluginId 7, curTime 100, checkExpire
		// true and msgId a'b give "pluginid=7 and recvtime<100 and expiretime>now and
		// msgid='a''b'".
		String selection = "pluginid=" + pluginId;
		// A curTime of zero or less adds no upper bound on receive time.
		if(curTime > 0){
			selection += " and recvtime<" + curTime;
		}
		if(checkExpire){
			selection += " and expiretime>" + Util.getCurrentTime();
		}
		if(!TextUtils.isEmpty(msgId)){
			// sqlEscapeString quotes the id and doubles embedded quotes, so msgId is matched as a
			// literal string.
			selection += " and msgid=" + DatabaseUtils.sqlEscapeString(msgId);
		}
		List<PluginNotifyMessage> ret = new ArrayList<PluginNotifyMessage>();
		Cursor pluginNtificationCur = null;
		try {
			pluginNtificationCur = DataBaseUtils.doContentResolverQueryWrapper(context,
					Uri.withAppendedPath(WXPluginsConstract.PluginNotifys.CONTENT_URI,userId),
					null, selection, null, null);

			if(pluginNtificationCur == null){
				// Returns null here, but an empty list when the cursor has no rows, so callers
				// must handle both.
				return null;
			}

			while(pluginNtificationCur.moveToNext()){
				PluginNotifyMessage message = new PluginNotifyMessage(pluginNtificationCur);
				if(message != null){
					ret.add(message);
				}

			}

		} finally {
			if(pluginNtificationCur != null){
				pluginNtificationCur.close();
			}
		}
		return ret;
	}
}
