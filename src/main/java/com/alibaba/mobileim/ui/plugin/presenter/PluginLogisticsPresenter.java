/*
 * Loads logistics details for one plugin item on a background thread and hands them to a
 * caller-supplied listener, sometimes twice. asyncGenData stores the plugin id, item id and URL,
 * holds the listener weakly and starts PluginAsyncTask. The task first publishes any cached JSON
 * kept on the plugin conversation's notify message. It then posts to the detail URL with a web
 * token header, and MyJsonInterpret captures the response string. parseJson turns either JSON into
 * a LogisticsDetailMsg, and a non-null fresh result is written back to the notify message's
 * database row.
 */
package com.alibaba.mobileim.ui.plugin.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpPostWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.plugin.LogisticsDetailMsg;
import com.alibaba.mobileim.gingko.model.plugin.LogisticsGoodsItem;
import com.alibaba.mobileim.gingko.model.plugin.LogisticsTransferMsg;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IPluginConversation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginLogisticsPresenter {

	private static final String TAG = "PluginLogisticsPresenter";
	protected Context mContext;
	/**
	 * Held weakly so a running task does not keep the listener alive; if it has been collected,
	 * results are silently dropped.
	 */
	protected WeakReference<GenDataResult> mCallBack;
	protected IWangXinAccount mAccount;
	protected long mPluginID;
	protected String mItemID, mDetailUrl;
	public interface GenDataResult{
		public void onDataResult(LogisticsDetailMsg value);
	}
	public PluginLogisticsPresenter(Context context){
		this.mAccount = WangXinApi.getInstance().getAccount();
		this.mContext = context;
	}
	/**
	 * Leaves mContext null, and mContext is only read for the database writes in the task.
	 */
	public PluginLogisticsPresenter() {
		this.mAccount = WangXinApi.getInstance().getAccount();
	}
	/**
	 * Each call overwrites these shared fields, so a later call replaces the listener that an
	 * earlier task still running will report to.
	 */
	public void asyncGenData(long pluginID, String itemid, String detailUrl,  GenDataResult callBack){
		this.mPluginID = pluginID;
		this.mItemID = itemid;
		this.mDetailUrl = detailUrl;
		this.mCallBack =  new WeakReference<PluginLogisticsPresenter.GenDataResult>(callBack);
		new PluginAsyncTask().execute(mPluginID, mItemID, mDetailUrl);
	}
	/**
	 * Only onSuccess stores anything; after an error getJsonData stays null, so parseJson returns
	 * null for that response.
	 */
	public class MyJsonInterpret implements IWxCallback {
	    
		String mBuilder;
		public String getJsonData() {
			return mBuilder;
		}
        @Override
        public void onError(int errCode, String info) {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSuccess(Object... result) {
        	if (result == null){
        		return;
        	}
        	if (result.length != 1
        			&& result[0] instanceof String) {
        		return;
        	}
        	mBuilder = (String) result[0];
        }
    };
	/**
	 * doInBackground publishes results; onProgressUpdate delivers each one to the listener on the
	 * UI thread.
	 */
	class PluginAsyncTask extends AsyncTask<Object,LogisticsDetailMsg,Void>{
		
		@Override
		protected void onProgressUpdate(LogisticsDetailMsg... values) {
			super.onProgressUpdate(values);
			if (mCallBack!=null){
				GenDataResult callBack = mCallBack.get();
				if (callBack!=null){
					// publishProgress with a null message still passes a one-element array, so a
					// failed parse reaches the listener as values[0] == null; the else branch
					// covers only an empty array.
					if (values != null && values.length > 0){
						callBack.onDataResult(values[0]);
					}
					else {
					    callBack.onDataResult(null);
					}
				}
			}
		}
		@Override
		protected Void doInBackground(Object... params) {
			// Order must match the execute call in asyncGenData: plugin id, item id, URL.
			long pluginID = (Long)params[0];
			String itemID = (String) params[1];
			String detailUrl = (String) params[2];
			if (mAccount==null){
				WxLog.w(TAG, "doInBackground: mAccount is null");
				return null;
			}
			LogisticsDetailMsg localMsg = null;
			IPluginNotifyMessage notifyMsg = null;
			IPluginConversation conversation = null;
			if (mAccount.getConversationManager() != null) {
				// The conversation id is "sysplugin" plus the plugin id, e.g. plugin 7 gives
				// "sysplugin7".
				conversation = (IPluginConversation) mAccount.getConversationManager().getConversation(
				        "sysplugin" + pluginID);
			}
			if (conversation != null) {
            	notifyMsg = conversation.getPluginNotifyMsg(itemID);
            	if (notifyMsg != null && !TextUtils.isEmpty(notifyMsg.getLocalExternalContent())) {
            		localMsg = parseJson(notifyMsg.getLocalExternalContent());
            		// Cached data is shown only when it has at least one transfer entry, so the
            		// listener may get one callback or two.
            		if (localMsg != null && localMsg.getTransferMsgs().size() > 0){
            			publishProgress(localMsg);
            		}
            	} 
            }
			
			MyJsonInterpret jsonInterpret = new MyJsonInterpret();
			Map<String, String> header = new HashMap<String, String>();
			// The response is read from jsonInterpret right after this call, so this relies on the
			// post completing before it returns.
			String token = HttpTokenManager.getInstance().getWxWebToken(mAccount.getWXContext());
			header.put("wx_web_token", token);
			HttpChannel.getInstance().syncPostRequest(detailUrl, header,
					null, new HttpPostWebTokenCallback(mAccount.getWXContext(), detailUrl, header, jsonInterpret));
			WxLog.d(TAG, "doInBackground: result = " + jsonInterpret.getJsonData());
			LogisticsDetailMsg newMsg = parseJson(jsonInterpret.getJsonData());
			
			// Published even when null, so after showing cached data the listener can receive null
			// if the request or parse failed.
			publishProgress(newMsg);
			if (notifyMsg != null && newMsg != null) {
				//将新的物流数据存入数据库
				notifyMsg.setLocalExternalContent(jsonInterpret.getJsonData());
				DataBaseUtils.replaceValue(mContext, WXPluginsConstract.PluginNotifys.CONTENT_URI, mAccount.getLid(), notifyMsg.getContentValues());
				//将LogisticsDetailMsg的第一条信息存入数据库的contentColumn字段
				List<LogisticsTransferMsg> transfers = newMsg.getTransferMsgs();
				if (transfers != null && !transfers.isEmpty()) {
					// Because parseJson reverses the array, this is the last entry the server
					// sent.
					String contentColumn = transfers.get(0).getTransferMsg();
					// Cast assumes the conversation returns this concrete message type.
					PluginNotifyMessage msg = (PluginNotifyMessage) notifyMsg;
					msg.setContent(contentColumn);
					DataBaseUtils.replaceValue(mContext, WXPluginsConstract.PluginNotifys.CONTENT_URI, mAccount.getLid(), msg.getContentValues());
				}
			}
			return null;
		}
	}
	private static final String LOGISTIC_NUM = "logistics_no";
	private static final String LOGISTIC_ADRESS = "logisticsAddress";
	private static final String LOGISTIC_PHONE = "servicePhone";
	private static final String SELLER_WX = "sellerNick";
	private static final String TIME = "time";
	private static final String CONTENT = "content";
	
	private static final String LOGISTICS_MESSAGES = "logistics_messages";
	private static final String GOODS_ITEMS = "goods_items";
	private static final String SHEET_NO = "sheet_no";
	private static final String LOGISTICS_COMPANY = "logistics_company";
	
	private static final String GOODS_IMAGE_URL = "goods_image_url";
	private static final String GOODS_NAME = "goods_name";
	private static final String ERROR_FLAG = "flag";
	private static final String ERROR_PUBLISHER = "publisher";
	/**
	 * Returns null for empty input or unparseable top-level JSON; absent keys simply leave those
	 * fields unset.
	 */
	public LogisticsDetailMsg parseJson(String json){
		if (TextUtils.isEmpty(json)){
			return null;
		}
		LogisticsDetailMsg logisticsDetailMsg = new LogisticsDetailMsg();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has(SHEET_NO)) {
				logisticsDetailMsg.setSheetNum(jsonObject.getString(SHEET_NO));
			}
			if (jsonObject.has(LOGISTICS_COMPANY)) {
				logisticsDetailMsg.setCompany(jsonObject.getString(LOGISTICS_COMPANY));
			}
			if (jsonObject.has(LOGISTIC_NUM)) {
				logisticsDetailMsg.setLogisticsNum(jsonObject.getString(LOGISTIC_NUM));
			}
			if (jsonObject.has(LOGISTIC_ADRESS)){
				logisticsDetailMsg.setLogisticsAdress(jsonObject.getString(LOGISTIC_ADRESS));
			}
			if (jsonObject.has(LOGISTIC_PHONE)){
				logisticsDetailMsg.setLogisticsPhone(jsonObject.getString(LOGISTIC_PHONE));
			}
			if (jsonObject.has(SELLER_WX)) {
				logisticsDetailMsg.setSellerWx(jsonObject.getString(SELLER_WX));
			}
			
			try {
				if (jsonObject.has(LOGISTICS_MESSAGES)) {
					JSONArray array = jsonObject.getJSONArray(LOGISTICS_MESSAGES);
					// Walks backward, so server order [A, B, C] becomes transfers [C, B, A].
					for (int i = array.length()-1; i >= 0 ; i--) {
						JSONObject obj = array.getJSONObject(i);
						LogisticsTransferMsg transferMsg = new LogisticsTransferMsg();
						// content and time are required; if either is missing the exception is
						// caught below, keeping entries already added and dropping the rest.
						transferMsg.setTransferMsg(obj.getString(CONTENT));
						transferMsg.setTime(obj.getString(TIME));
						logisticsDetailMsg.getTransferMsgs().add(transferMsg);
						
						if (obj.has(ERROR_FLAG)) {
							// The publisher is read only when an error flag is present.
							transferMsg.setErrorFlag(obj.getInt(ERROR_FLAG));
							if (obj.has(ERROR_PUBLISHER)) {
								transferMsg.setErrorPublisher(obj.getString(ERROR_PUBLISHER));
							}
						}
					}
				}
			} catch (Exception e) {
				WxLog.w(TAG, "parseJson " + e.getMessage());
			}
			
			// Goods are reversed the same way; any failure here is swallowed, keeping items added
			// so far.
			try {
				if (jsonObject.has(GOODS_ITEMS)) {
					JSONArray array = jsonObject.getJSONArray(GOODS_ITEMS);
					for (int i = array.length()-1; i >= 0 ; i--) {
						JSONObject obj = array.getJSONObject(i);
						LogisticsGoodsItem item = new LogisticsGoodsItem();
						item.setImageUrl(obj.getString(GOODS_IMAGE_URL));
						item.setName(obj.getString(GOODS_NAME));
						logisticsDetailMsg.getGoodsItems().add(item);
					}
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
			//解析失败时返回null
			WxLog.w(TAG, "parseJson " + e.getMessage());
			return null;
		}
		return logisticsDetailMsg;
	}
}
