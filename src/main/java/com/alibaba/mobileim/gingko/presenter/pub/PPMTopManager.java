package com.alibaba.mobileim.gingko.presenter.pub;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.presenter.account.IConfig;
import com.alibaba.mobileim.gingko.presenter.conversation.PubConversation;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.mtopInvalidTokenNotify;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 淘系公众号管理器
 * 
 */

public class PPMTopManager {
	private static final String TAG = "PPMTopManager";
	
	public static final String WANGXIN_WEITAO_ACCOUNT = "旺信团队";//旺信团队
	public static final String LONG_WANGXIN_WEITAO_ACCOUNT = "cnpublic旺信团队";
	public static final String CNHHUPAN_WEITAO_ACCOUNT = "cnhhupan旺信团队";
	
	public static final int DIRECTION_FORWARD = 0;//向前（加载消息时方向为下，即从最新的历史消息往最初的消息）
	public static final int DIRECTION_BACKWARD = 1;//向后（加载消息时方向为上）
	public static final int DIRECTION_WX = -1;//从服务端取消息
	public static final int PAGE_SIZE_LARGE = 50;//加载消息时每次最多取的条数
	public static final String ORDER_LAST_FEED_TIME = "lastFeedTime";
	public static final String ORDER_FANS = "fans";
	
	private boolean isMtopSidInvalid = false;
	/**
	 * Volatile, so a reset by reSetSyncing on one thread is seen by others.
	 */
	private volatile boolean isSyncing = false;
	/**
	 * Eagerly created singleton; the constructor is private, so getInstance is the only access.
	 */
	private static PPMTopManager instance = new PPMTopManager();
	
	private static final String COMMONFILES = "/commonfiles";
	private static final String ListMsgTimeFile = "listMsgTime";
	private static final String ReadMsgTimeFile = "readMsgTime";
	private Map<String,Long> listMsgTimeMap;
	private Map<String,Long> readMsgTimeMap;
	
	private PPMTopManager(){
		
	}
	
	public static PPMTopManager getInstance(){
		return instance;	
	}
	
	/**
	 * Loads each time map once, only while it is still null. A file whose content is not a Map, or
	 * a Map that is not a HashMap (the cast throws and is caught), leaves an empty map. The two
	 * files are resolved from different base paths: getFilesDir and WXFileTools.getAppPath.
	 */
	public void init(){
		if(listMsgTimeMap == null){
			String file = IMChannel.getApplication().getFilesDir().getAbsolutePath()
					+ COMMONFILES + File.separator+ListMsgTimeFile;
			Object dataObject = WXFileTools.readObject(file);
			try{
				if (dataObject instanceof Map<?, ?>) {
					listMsgTimeMap = (HashMap<String,Long>)dataObject;
				} else {
					listMsgTimeMap = new HashMap<String,Long>();
				}
			}catch(Exception e){
				listMsgTimeMap = new HashMap<String,Long>();
			}
			
		}
		if(readMsgTimeMap == null){
			String file = WXFileTools.getAppPath(IMChannel.getApplication()) + COMMONFILES + File.separator+ReadMsgTimeFile;
			Object dataObject = WXFileTools.readObject(file);
			try{
				if (dataObject instanceof Map<?, ?>) {
					readMsgTimeMap = (HashMap<String,Long>)dataObject;
				} else {
					readMsgTimeMap = new HashMap<String,Long>();
				}
			}catch(Exception e){
				readMsgTimeMap = new HashMap<String,Long>();
			}
		}
	}
	
	public boolean autoCreate(WeakReference<mtopInvalidTokenNotify> weakRef){
		return MtopServiceManager.getInstance().autoCreate(weakRef);
	}
	
	public PubContact getPubAccountInfo(String name, WeakReference<mtopInvalidTokenNotify> mTokenInvalid){
		return MtopServiceManager.getInstance().getPubAccountInfoByNick(name, mTokenInvalid);
	}
	
	/**
	 * Always returns false without using its arguments.
	 */
	public boolean syncGetPublicMsg(PubContact publicContact, String iTaoId, PubConversation pubConversation, EgoAccount ctx, IConfig config)  {
		return false;
	}

	/**
	 * Matches contacts by lid only.
	 */
	private boolean userIsContain(List<PubContact> pubUserList, PubContact publicContact){
		for(PubContact tempUser : pubUserList){
			if(tempUser.getLid().equals(publicContact.getLid())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 回收
	 */
	public void recycle(){
	}
	
	/***
	 * 根据商品ID获取商品价格
	 * @param itemIds
	 */
	public Map<Long,String> getPrice(String itemIds)
	{
		// The URL is the search URL followed by "vm=nw&nid=" and itemIds exactly as passed.
		// Returns null when there is no response, when itemsArray is empty or absent (the
		// JSONException is caught), or when parsing fails. Entries missing price or item_id are
		// skipped. A repeated item_id keeps the last price.
		final StringBuilder builder = new StringBuilder();
		builder.append(HttpChannel.getPublicItemSearchURL());
		builder.append("vm=nw&nid=");
		builder.append(itemIds);
		byte[] response = HttpChannel.getInstance().syncRequestResource(builder.toString());
		if(IMChannel.DEBUG)
			WxLog.d("test", "getPrice url:"+builder);
		if (response != null) {
			try {
				if(IMChannel.DEBUG)
					WxLog.d("test", "getPrice result:"+new String(response).trim());
				JSONObject jsonObject = new JSONObject(new String(response));
				JSONArray jsonArray = jsonObject.getJSONArray("itemsArray");
				
				if(jsonArray == null || jsonArray.length() < 1){
					return null;
				}
				final int len = jsonArray.length();
				Map<Long,String> map = new HashMap<Long,String>();
				for (int idx = 0; idx < len; idx++) {
					jsonObject = jsonArray.getJSONObject(idx);
					if(jsonObject.has("price") && jsonObject.has("item_id")){
					String price = jsonObject.getString("price");
					long itemId = jsonObject.getLong("item_id");
					map.put(itemId, price);
					}
				}
				return map;
			} catch (JSONException e) {
				WxLog.w(TAG, e);
			}
		} 
		return null;
	}
	
	public boolean isMtopSidInvalid() {
		return isMtopSidInvalid;
	}

	public void setMtopSidInvalid(boolean isMtopSidInvalid) {
		this.isMtopSidInvalid = isMtopSidInvalid;
	}

	
	/**
	 * The preference key is the name plus a suffix, e.g. "abc" becomes "abclastestSyncPublicTime".
	 * Returns 0 until a time has been set.
	 */
	public long getLastestSyncPublicTime(String publicName){
		return PrefsTools.getLongPrefs(IMChannel.getApplication(), publicName+"lastestSyncPublicTime", 0);
	}
	
	public void setLastestSyncPublicTime(long lastestSyncPublicTime, String publicName){
		PrefsTools.setLongPrefs(IMChannel.getApplication(), publicName+"lastestSyncPublicTime", lastestSyncPublicTime);
	}
	
	public void reSetSyncing(){
		this.isSyncing = false;
	}
	
}
