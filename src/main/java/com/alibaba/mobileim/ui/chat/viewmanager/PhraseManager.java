/*
 * Picks the default phrase focus for a chat between two users, either an order or a goods item,
 * and reports its category ids to a listener. Each show call first saves the id and its kind under
 * a key built from both user ids. It then tries the JSON passed in, and only when that yields a
 * valid pair of category ids does it skip the lookup through the trade manager. showHistroyFocus
 * replays the last saved id and kind. Failed lookups report zero categories.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.gingko.presenter.trade.ITradeManager;
import com.alibaba.mobileim.utility.PrefsTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhraseManager {
	private ITradeManager mTradeManager;
	private String mPrefKey;
	private IDefaultPhradeListener mListener;
	/**
	 * Created on the constructing thread, so the delayed error callback runs on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();
	private SharedPreferences mPreferences;
	private final static String PREFS_NAME = "phase_prefs";
	private static final String PHRASE_STATE = "phrase_state";
	private static final String PHRASE_ID = "phrase_id";
	private static final String TAG = "PhraseManager";
	
	public PhraseManager(String userHupanId,String targetHupanId,Context context, ITradeManager tradeManager,IDefaultPhradeListener listener){
		mTradeManager=tradeManager;
		this.mListener=listener;
		// The preference key suffix is the two ids joined with no separator.
		mPrefKey=userHupanId+targetHupanId;
		mPreferences=PrefsTools.getPreferences(context,PREFS_NAME);
	}
	
	/**
	 * Parses "a,b" when it has exactly two digit-only parts; for example, "50010,50012" gives
	 * {50010, 50012}. Any other input, or a number too large for int, returns null.
	 */
	private int[] getCategoryId(String categoryIdStr){
		if(!TextUtils.isEmpty(categoryIdStr)){
			String[] a=categoryIdStr.split(",");
			if(a.length==2&&TextUtils.isDigitsOnly(a[0])&&TextUtils.isDigitsOnly(a[1])){
				try{
					int[] id=new int[2];
					id[0]=Integer.parseInt(a[0]);
					id[1]=Integer.parseInt(a[1]);
					return id;
				}catch(NumberFormatException e){
					WxLog.w(TAG,e);
				}
			}
		}
		return null;
	}
	
	/**
	 * Only "C" and "B" set an identity. Any other value, including null, leaves the identity
	 * unchanged.
	 */
	private void initUserIdentity(String userType){
		if("C".equals(userType)){
			mListener.setUserIdentity(21);
		}else if("B".equals(userType)){
			mListener.setUserIdentity(22);
		}
	}
	
	/**
	 * Saves the kind as "order", which showHistroyFocus treats as an order because it is
	 * non-empty. A missing JSON field throws JSONException, which is logged before falling through
	 * to the lookup; by then the identity may already be set.
	 */
	public void showOrderPhrase(final String orderId,String defaultPhrase){
		putInfo("order", orderId);
        if(!TextUtils.isEmpty(defaultPhrase)){
        	try {
        	    JSONObject root=new JSONObject(defaultPhrase);
    			String userType=root.getString("sellerType");
    			initUserIdentity(userType);
    			JSONArray categories=root.getJSONArray("category");
    			if(categories.length()>0){//当前只取了第一个component
    				JSONObject categoryObject=categories.getJSONObject(0);
    				String categoryIdStr=categoryObject.getString("categoryId");
    				String confirmStatus = categoryObject.getString("orderStatus");
    				String completeTime = categoryObject.getString("confirmTime");
    				int[] id=getCategoryId(categoryIdStr);
    			    if(id!=null){
    			        // The JSON path passes confirmTime as the duration and orderStatus as the
    			        // status.
    			        mListener.showOrderDefaultFocus(id[0], id[1],completeTime,confirmStatus);
    			         return;
    			     }
    			 }
    		} catch (JSONException e) {
                WxLog.w(TAG,e);
    		}
        }
		
		// Reached when the phrase is empty, cannot be parsed, or has no valid category pair.
		mTradeManager.getOrderManager().getOrderInfo(orderId,  new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				if(result!=null&&result.length==1){
					int category = 0;
					int leaf_category = 0;
	                Order order = (Order) result[0];
	                if(order.getOrderDetail()!=null && order.getOrderDetail().size() > 0){
	                    OrderDetail orderDetail = (OrderDetail) order.getOrderDetail().get(0);
	                    category = orderDetail.getCategory();
	                    leaf_category = orderDetail.getLeafCategory();
	                }
	                mListener.showOrderDefaultFocus(category, leaf_category, order.getCompleteTime(), order.getStatusDesc());
                }else{
                	// A result that is not exactly one element is handled as an error.
                	onError(0,"");
                }
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(int errCode, String description) {
				// The fallback, with zero categories and empty strings, is delivered through the
				// handler after 1800 milliseconds rather than immediately.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mListener.showOrderDefaultFocus(0, 0,"","");
					}
				}, 1800);
			}
		});		
	}
	
	/**
	 * Saves the kind as the empty string, which marks a goods focus for showHistroyFocus. Here
	 * "category" is a single "a,b" string, not an array.
	 */
	public void showGoodPhrase(final String goodId,String defaultPhrase){
		putInfo("",goodId);
        if(!TextUtils.isEmpty(defaultPhrase)){
        	try {
        	    JSONObject root=new JSONObject(defaultPhrase);
    			String userType=root.getString("sellerType");
    			initUserIdentity(userType);
    			String categoryIdStr=root.getString("category");
    			int[] id=getCategoryId(categoryIdStr);
    			if(id!=null){
    				mListener.showGoodDefaultFocus(id[0], id[1]);
        			return;
    			}
    		} catch (JSONException e) {
    			WxLog.w(TAG, e);
    		}
        }
		mTradeManager.getGoodManager().getGoodInfo(goodId, new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				if(result!=null&&result.length==1){
		        	GoodsDetailInfo goodInfo = (GoodsDetailInfo) result[0];   
		        	mListener.showGoodDefaultFocus(goodInfo.getCategory(), goodInfo.getLeafCategory());
                }else{
                	onError(0,"");
                }
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(int errCode, String description) {
				// Unlike the order path, this zero fallback is delivered at once on the callback's
				// thread.
				mListener.showGoodDefaultFocus(0, 0);
			}
		});
	}

	/**
	 * With nothing saved, both values are empty, so this asks for a goods focus with an empty id.
	 */
	public void showHistroyFocus(){
		//取出保存的上次焦点
		String focusState=mPreferences.getString(PHRASE_STATE+mPrefKey, "");
		String id=mPreferences.getString(PHRASE_ID+mPrefKey,"");
		if(TextUtils.isEmpty(focusState)){
			showGoodPhrase(id, "");
		}else{
			showOrderPhrase(id,"");
		}
	}
	
	private void putInfo(String state,String id){
		SharedPreferences.Editor editor=mPreferences.edit();
		editor.putString(PHRASE_ID+mPrefKey, id);
		editor.putString(PHRASE_STATE+mPrefKey, state);
		// commit writes synchronously, so the focus is stored before the JSON parsing or the
		// lookup starts.
		editor.commit();
	}
	
	public interface IDefaultPhradeListener{
		/**商品焦点**/
		public void showGoodDefaultFocus(int catId,int leafCatId);
		/**订单焦点**/
		public void showOrderDefaultFocus(int catId,int leafCatId,String duration,String status);
		/**设置用户身份**/
		public void setUserIdentity(int identity);
	}
}
