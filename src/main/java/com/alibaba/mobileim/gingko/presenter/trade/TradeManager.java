/*
 * Coordinates trade features for one account: it builds the phrase, goods and order managers and
 * keeps one clothing-size object shared with the phrase manager. The size is cached in preferences
 * as the string "tradeClothingSize", alongside a sync stamp "clothingSizeTimeStamp". init loads
 * the cache, then either resends a failed upload (negative stamp) or fetches from the server once
 * the stamp is over a day old. updateClothingSize writes the cache and uploads. Upload success
 * stamps the current time, and failure stamps -1 so the next init retries. Order-status callbacks
 * are relayed to every registered listener.
 */
package com.alibaba.mobileim.gingko.presenter.trade;

import android.content.Context;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ITradeInfoCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.trade.ITradeClothingSize;
import com.alibaba.mobileim.gingko.model.trade.TradeClothingSize;
import com.alibaba.mobileim.gingko.presenter.account.IConfig;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.trade.ITradePresenter.ITradeListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeManager implements ITradeInfoCallback,ITradeManager {
	private static final String TAG = "TradeManager";
	private Context mContext;
	private IConfig mConfig;
	private EgoAccount mEgoAccount;
	/**
	 * Kept in a HashSet, so registering the same listener twice stores it once and notification
	 * order is not fixed.
	 */
	private Set<ITradeListener> mListeners = new HashSet<ITradePresenter.ITradeListener>();
	private final TradePhraseManager mPhraseManager;
	private final GoodManager mGoodManager;
	private final OrderManager mOrderManager;
	private TradeClothingSize mClothingSize;

	public TradeManager(Context context,WangXinAccount account) {
		mContext = context;
		mConfig = account.getInternalConfig();
		mEgoAccount = account.getWXContext();
		mClothingSize=new TradeClothingSize();
		// The phrase manager gets this same instance, so changes made to it here are visible
		// there; that is why updateClothingSize copies fields into it instead of replacing it.
		mPhraseManager = new TradePhraseManager(context,mConfig,mClothingSize);
		mGoodManager = new GoodManager(context,account.getWXContext());
		mOrderManager = new OrderManager(context,account.getWXContext());
	}
	@Override
	public void addListener(ITradeListener listener) {
		mListeners.add(listener);
	}
	@Override
	public void removeListener(ITradeListener listener) {
		mListeners.remove(listener);
	}
	@Override
	public void clearListener() {
		mListeners.clear();
	}
	@Override
	public ITradePhraseManager getTradePhraseManager() {
		return mPhraseManager;
	}
	public void init() {
		mPhraseManager.init();
		// An empty default means no cached size; the stored string is parsed back by setTradeSize.
		mClothingSize.setTradeSize(mConfig.getStringPrefs(mContext, "tradeClothingSize", ""));
		// a negative timestamp marks a failed upload that still has to be sent
		if(mConfig.getLongPrefs(mContext, "clothingSizeTimeStamp", 0)<0){
			saveTradeSizeToServer();
		}else if(System.currentTimeMillis()-mConfig.getLongPrefs(mContext, "clothingSizeTimeStamp", 0) > 86400000){
			String requestUrl = HttpChannel.getWxapiDomain()+"api/user/getSize.json?";
	        Map<String,String> params = new HashMap<String,String>();
	        params.put("user_id", mEgoAccount.getEgoId());
	        params.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(mEgoAccount));
	        HttpChannel.getInstance().asyncPostSignRequest(mEgoAccount, requestUrl, params, new IWxCallback() {
	            public void onSuccess(Object... datas) {
	                // Only a single string payload is parsed, and its "data" field holds the
	                // serialized size; on a JSON error nothing is stored and the stamp stays old,
	                // so the next init fetches again.
	                if(datas != null && datas.length == 1){
	                	try {
	                		JSONObject jsonObject = new JSONObject((String) datas[0]);
	                		mClothingSize.setTradeSize(jsonObject.getString("data"));
	                		mConfig.setStringPrefs(mContext, "tradeClothingSize", mClothingSize.getTradeSize());
	                		mConfig.setLongPrefs(mContext, "clothingSizeTimeStamp", System.currentTimeMillis());
	                	} catch (JSONException e) {
	    					WxLog.w(TAG, "init", e);
	    				}
	                }
	            }
	            public void onProgress(int progress) {
	            }
	            // Errors are ignored and the stamp is left unchanged, which makes the next init
	            // retry the fetch.
	            public void onError(int errCode, String description) {
	            }
	        });
		}
	}
	@Override
	public void onOrderStatusChange(long id, String order_id, WXType.WxOrderStatus status) {
		// Listeners are called on the thread that delivers the status change; adding or removing
		// listeners from inside onOrderChange would disturb this HashSet iteration.
		Iterator<ITradeListener> iterator = mListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onOrderChange(id, order_id, status);
		}
	}
	@Override
	public IGoodManager getGoodManager() {
		return mGoodManager;
	}
	@Override
	public IOrderManager getOrderManager() {
		return mOrderManager;
	}
	@Override
	public ITradeClothingSize getTradeSize() {
		return mClothingSize;
	}
	@Override
	public void updateClothingSize(ITradeClothingSize clothingSize) {
		// When the sizes already match, copying is skipped, but the cache write and upload below
		// still run.
		if(!mClothingSize.equals(clothingSize)){
			mClothingSize.setBust(clothingSize.getBust());
			mClothingSize.setHeight(clothingSize.getHeight());
			mClothingSize.setHips(clothingSize.getHips());
			mClothingSize.setHipsUnit(clothingSize.getHipsUnit());
			mClothingSize.setLeatherSize(clothingSize.getLeatherSize());
			mClothingSize.setShoulder(clothingSize.getShoulder());
			mClothingSize.setSneakerSize(clothingSize.getSneakerSize());
			mClothingSize.setWaistline(clothingSize.getWaistline());
			mClothingSize.setWaistlineUnit(clothingSize.getWaistlineUnit());
			mClothingSize.setWeight(clothingSize.getWeight());
		}
		// Serializes the current fields into the same string form that init reads back from
		// preferences.
		String tradeSize = mClothingSize.getTradeSize();
		mConfig.setStringPrefs(mContext, "tradeClothingSize", tradeSize);
		saveTradeSizeToServer();
	}
	
	private void saveTradeSizeToServer(){
		Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", mEgoAccount.getEgoId());
        params.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(mEgoAccount));
        // The request carries the account id and web token plus one parameter per size field from
        // getTradeSizeParams.
        params.putAll(mClothingSize.getTradeSizeParams());
        final String requestUrl = HttpChannel.getWxapiDomain()+"api/user/updateSize.json?";
        HttpChannel.getInstance().asyncPostSignRequest(mEgoAccount, requestUrl, params, new IWxCallback() {
            public void onSuccess(Object... datas) {
            	// A positive stamp means the server copy is current and starts the one-day refresh
            	// window in init.
            	mConfig.setLongPrefs(mContext, "clothingSizeTimeStamp", System.currentTimeMillis());
            }
            public void onProgress(int progress) {
            }
            public void onError(int errCode, String description) {
            	// -1 is the negative marker init checks to resend the upload on next start.
            	mConfig.setLongPrefs(mContext, "clothingSizeTimeStamp", -1);
            }
        });
	}
}
