/*
 * Builds a process-wide list of built-in plugins by parsing an embedded JSON array when the class
 * loads. The constructor runs init(), which turns each array entry into a PluginItem and appends
 * it to mPluginItems. getLocalPluginList hands out that shared list. recycle() drops the
 * singleton, and the next getInstance call builds a new one and parses the array again.
 */
package com.alibaba.mobileim.gingko.presenter.plugin;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.plugin.PluginItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 本地插件配置
 */

public class LocalPluginItemList {

	/**
	 * 一个单例类
	 */
	private static LocalPluginItemList s_Instance = new LocalPluginItemList();
	/**
	 * 一个本地的插件列表
	 */
	private List<PluginItem> mPluginItems= new ArrayList<PluginItem>();

	/**
	 * Private, so getInstance is the only way in; the list is built when the class is loaded
	 * and again by getInstance after recycle().
	 */
	private LocalPluginItemList()
	{
		init();

	}

	private void init(){
		try {
			// jsonArrayString is a static final String set from a literal, so it is a compile-time
			// constant and already holds its value here, even though s_Instance is initialized
			// above it and runs this code first.
			JSONArray json = new JSONArray(jsonArrayString);
			int length = json.length();
			for ( int i = 0; i<length; ++i )
			{
				JSONObject tempData = json.getJSONObject(i);
				PluginItem tempItem = new PluginItem();
				// Entries without a "settings" key are never filtered by platform and keep the
				// default new-flag.
				if(tempData.has("settings")){
					String settings = tempData.getString("settings");
					tempItem.setSettings(settings);
					JSONObject object = new JSONObject(settings);
					// Bit 0 of the numeric platform value decides inclusion. For example, "3"
					// gives 3&1=1 and the entry is kept, while "2" gives 0 and the entry is
					// skipped. A non-numeric value throws NumberFormatException, which the
					// JSONException handler does not catch.
					if(object.has("platform") && (Integer.valueOf(object.getString("platform"))&1) != 1){
						continue;
					}
					if(object.has("shownew")){
						String isnew = object.getString("shownew");
						if(isnew != null && Integer.valueOf(isnew) == 1){
							tempItem.setPluginIsNew(1);
						}
					}
				}
				// optInt falls back to 0 when "type" is absent. Every getX call below throws
				// JSONException on a missing or mistyped key, which ends the whole loop.
				tempItem.setOpenType(tempData.optInt("type"));
				tempItem.setPluginId(tempData.getLong("id"));
				tempItem.setPluginName(tempData.getString("title"));
				tempItem.setPluginDescription(tempData.getString("desc"));
				tempItem.setPluginAbandoned(tempData.getInt("abandoned"));
				tempItem.setPluginLogo(tempData.getString("logoSmall"));
				tempItem.setPluginInstallStatus(tempData.getInt("installed"));
				tempItem.setPluginPriority(tempData.getInt("grade"));
				tempItem.setPluginModifyTime(tempData.getLong("gmtModify"));
				tempItem.setPluginType(tempData.getInt("belongType"));
				// For belongType 1 the id read from "id" is replaced by "localPluginId". getLong
				// throws if that value is JSON null, so such entries must carry a number there.
				if(tempItem.getPluginType() == 1){
					tempItem.setPluginId(tempData.getLong("localPluginId"));
				}
				tempItem.setPluginCanUninstall(tempData.getInt("canUninstall"));
				tempItem.setPluginPositionFlag(tempData.getInt("positionIndex"));
				tempItem.setPluginMainTabPostion(tempData.getInt("mainTabPosition"));
				tempItem.setPluginTaoWorldPosition(tempData.getInt("taoWorldPosition"));
				tempItem.setPluginClickType(tempData.getInt("clickType"));
				tempItem.setPluginClickParam(tempData.getString("clickParam"));
				// Items are appended only after every field has been read, so a failing entry is
				// never added half-filled.
				mPluginItems.add(tempItem);
			}
		} catch (JSONException e) {
			// A parse failure keeps whatever entries were added before it and logs with this
			// object's toString as the tag. No exception escapes to the caller.
			WxLog.w(this.toString(),e);
		}
	}

	/**
	 * 获取唯一的本地插件列表的实例
	 * @return a instance of LocalPluginItemList
	 */
	public static LocalPluginItemList getInstance(){
		// Creates a new instance if recycle() has run.
		if (s_Instance == null) {
			// Rebuilds the list from the embedded JSON after recycle().
			s_Instance = new LocalPluginItemList();
		}
		return s_Instance;
	}

	/**
	 * recycle instance
	 */
	public static void recycle(){
		// Code that still holds the old instance keeps using it and its list. Only later
		// getInstance calls get a fresh copy.
		s_Instance = null;
	}
	/**
	 * 获取本地的插件信息列表
	 * @return a list of PluginItem, will never return null;
	 */
	public List<PluginItem> getLocalPluginList()
	{
		// Returns the list object itself, so changes made by a caller are seen by every other user
		// of this instance.
		if ( null == mPluginItems)
		{
			mPluginItems = new ArrayList<PluginItem>();
		}
		return mPluginItems;
	}
    private static final String jsonArrayString = "[{\"positionIndex\":6,\"desc\":\"已买到的宝贝应用中不仅可查看已买到的宝贝、联系卖家沟通，还能把宝贝转发分享给好友。\",\"clickParam\":\"已买到的宝贝应用中不仅可查看已买到的宝贝、联系卖家沟通，还能把宝贝转发分享给好友。\",\"shouldAutoLogin\":0,\"installed\":1,\"canUninstall\":0,\"gmtModify\":1415172576,\"localPluginId\":5002,\"logoSmall\":\"http://img01.taobaocdn.com/tfscom/T1UiY7FeFaXXXXXXXX\",\"clickType\":8,\"logoSmall_ios\":\"http://gtms04.alicdn.com/tps/i4/TB1O8TSGFXXXXXmXXXXN5cl1VXX-112-112.png\",\"id\":5,\"supportType\":0,\"belongType\":1,\"title\":\"已买到宝贝\",\"mainTabPosition\":0,\"grade\":3,\"taoWorldPosition\":3,\"abandoned\":0,\"logoBig\":\"http://img01.taobaocdn.com/tfscom/T1UiY7FeFaXXXXXXXX\"},{\"positionIndex\":6,\"desc\":\"我的淘宝可进入购物车、收藏夹等，功能全面，充分享受手机购物乐趣。\",\"clickParam\":\"http:// my.m.taobao.com\",\"shouldAutoLogin\":1,\"installed\":1,\"canUninstall\":0,\"gmtModify\":1415172576,\"localPluginId\":5001,\"logoSmall\":\"http://img02.taobaocdn.com/tfscom/T1vBYRFmRaXXXXXXXX\",\"clickType\":1,\"logoSmall_ios\":\"http://gtms02.alicdn.com/tps/i2/TB1dmHSGFXXXXXbXXXXN5cl1VXX-112-112.png\",\"id\":4,\"supportType\":0,\"belongType\":1,\"title\":\"我的淘宝\",\"mainTabPosition\":0,\"grade\":2,\"taoWorldPosition\":2,\"abandoned\":0,\"logoBig\":\"http://img02.taobaocdn.com/tfscom/T1vBYRFmRaXXXXXXXX\"},{\"positionIndex\":6,\"desc\":\"淘宝系统通知及时为您推送宝贝的重要动向：发货、收货、退货、评价等信息。掌握所有订单消息，购物更省心。\",\"clickParam\":\"PluginSecondPageActivity\",\"shouldAutoLogin\":0,\"installed\":1,\"canUninstall\":1,\"gmtModify\":1415172576,\"localPluginId\":null,\"logoSmall\":\"http://img02.taobaocdn.com/tfscom/T1Kjq_Fa0aXXXXXXXX\",\"clickType\":8,\"logoSmall_ios\":\"http://img02.taobaocdn.com/tfscom/T1KELOFmVaXXXXXXXX\",\"id\":2,\"supportType\":2,\"belongType\":0,\"title\":\"淘宝系统通知\",\"mainTabPosition\":0,\"grade\":7,\"taoWorldPosition\":7,\"abandoned\":0,\"logoBig\":\"http://img02.taobaocdn.com/tfscom/T1Kjq_Fa0aXXXXXXXX\"},{\"positionIndex\":6,\"desc\":\"使用物流小助手查看您的物流信息，随心掌握宝贝动向。\",\"clickParam\":\"PluginSecondPageActivity\",\"shouldAutoLogin\":0,\"installed\":1,\"canUninstall\":1,\"gmtModify\":1436852941,\"localPluginId\":0,\"logoSmall\":\"http://img01.taobaocdn.com/tfscom/T1DGAaFe8dXXXXXXXX\",\"clickType\":8,\"logoSmall_ios\":\"http://gtms03.alicdn.com/tps/i3/TB1a7YMGFXXXXX2XFXXN5cl1VXX-112-112.png\",\"id\":1,\"supportType\":2,\"belongType\":0,\"title\":\"物流小助手\",\"mainTabPosition\":0,\"grade\":4,\"taoWorldPosition\":4,\"abandoned\":0,\"logoBig\":\"http://img01.taobaocdn.com/tfscom/T1DGAaFe8dXXXXXXXX\"}]";

}
