/*
 * Builds and fills chat list rows that show goods details for messages whose body content is a
 * goods key. createConvertView inflates a row, caches its child views in a ViewHolder stored as
 * the row's tag, and wires the two caller-supplied click listeners. handleConvertView must then
 * get a view made by createConvertView, because it casts the tag back to ViewHolder. It looks up
 * the message content in the caller's shared map: a hit fills the row, a miss adds the content to
 * the caller's shared set and returns false. The caller can then fetch the missing details and
 * bind the row again.
 */
package com.alibaba.mobileim.kit.viewmanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoodsFocusViewManager {

	private Activity mContext;
	private UserContext mUserContext;
	private List<YWMessage> mMsgList;
	/**
	 * Shared with the caller: handleConvertView only adds the content of messages missing from
	 * mTaobaoGoodsMap, and a Set keeps repeated rows from adding duplicates.
	 */
	private Set<String> mTaobaoFocusGoodsIdSet;
	/**
	 * Keyed by the raw message body content, the same string that goes into mTaobaoFocusGoodsIdSet
	 * on a miss.
	 */
	private Map<String, GoodsDetailInfo> mTaobaoGoodsMap;
	/**
	 * Only read: a missing bitmap leaves the image view unchanged and starts no load here.
	 */
	private IMBitmapCache bitmapCache;
    private View.OnClickListener goodsTradeClickListener, sendUrlClickListener;
    /**
     * Read at bind time, so changing it affects only rows bound afterwards.
     */
    private boolean mShowGoodsBuyButton = true;
	public GoodsFocusViewManager(Activity context, UserContext userContext, List<YWMessage> msgList, 
			Map<String, GoodsDetailInfo> taobaogoodsMap, Set<String> taobaogoodsSet, IMBitmapCache cache, 
			View.OnClickListener goodsTradeClickListener, View.OnClickListener sendUrlClickListener) {
		mContext = context;
		mUserContext = userContext;
		mMsgList = msgList;
		mTaobaoFocusGoodsIdSet = taobaogoodsSet;
		mTaobaoGoodsMap = taobaogoodsMap;
		bitmapCache = cache;
		this.goodsTradeClickListener = goodsTradeClickListener;
		this.sendUrlClickListener = sendUrlClickListener;
	}
	
	/**
	 * Returns a new row whose tag holds the ViewHolder that handleConvertView relies on.
	 */
	public View createConvertView() {
		View rootView = View.inflate(mContext, R.layout.aliwx_chatting_detail_item_focus_item, null);
		ViewHolder holder = new ViewHolder();
		holder.focusGoodsItemLayout = (RelativeLayout) rootView.findViewById(R.id.focus_goods_item_layout);
		holder.leftHeadPic = (ImageView)rootView.findViewById(R.id.focus_goods_detail_item_pic);
    	holder.goodsDetailItemTitle = (TextView)rootView.findViewById(R.id.focus_goods_detail_item_title);
    	holder.goodsDetailNowPrice = (TextView)rootView.findViewById(R.id.focus_goods_detail_now_price);
    	holder.goodsDetailOriginPrice = (TextView)rootView.findViewById(R.id.focus_goods_origin_price);
    	holder.goodsDetailOriginPriceLabel = rootView.findViewById(R.id.focus_goods_origin_price_label);
    	holder.goodsDetailFreight = (TextView)rootView.findViewById(R.id.focus_goods_freight);
    	holder.operationLayout = (LinearLayout)rootView.findViewById(R.id.operation_layout);
    	holder.goodsBuy = (TextView)rootView.findViewById(R.id.focus_goods_detail_buy);
    	holder.goodsSendUrl = (TextView)rootView.findViewById(R.id.focus_goods_send_url);
        holder.goodsOffView = (TextView)rootView.findViewById(R.id.focus_goods_detail_off);
        
        // The row and the buy button share goodsTradeClickListener; the "buy" tag under the
        // focus_goods_detail_buy key is set only on the button, so it separates a button tap from
        // a row tap.
        holder.focusGoodsItemLayout.setOnClickListener(goodsTradeClickListener);
        holder.goodsBuy.setOnClickListener(goodsTradeClickListener);
        holder.goodsBuy.setTag(R.id.focus_goods_detail_buy, "buy");
        holder.goodsSendUrl.setOnClickListener(sendUrlClickListener);
        
        rootView.setTag(holder);
        // The seller check runs once, when the row is created, so a recycled row keeps the
        // operation layout state it was created with.
        if(isSeller()){
        	holder.operationLayout.setVisibility(View.GONE);
        }
        return rootView;
	}
	
	/**
	 * Returns false only when details for the message are missing; a null or empty list, or an
	 * out-of-range position, binds nothing and still returns true.
	 */
	public boolean handleConvertView(View view, int position) {
	     ViewHolder holder = (ViewHolder) view.getTag();
	     boolean detailLoaded = true;
	     if (mMsgList != null && mMsgList.size() > 0)
         {
             if (position >= 0 && position < mMsgList.size())
             {
             	YWMessage msg = mMsgList.get(position);
             	
                String strDetail = msg.getMessageBody().getContent();
                GoodsDetailInfo detailInfo = (GoodsDetailInfo)mTaobaoGoodsMap.get(strDetail);
                if (detailInfo == null)//若发现商品信息未拉取，先加入mTaobaoFocusGoodsIdSet中
                {
                    // On a miss the holder's views are left as they were, so a recycled row keeps
                    // its previous content until details arrive.
                    mTaobaoFocusGoodsIdSet.add(msg.getMessageBody().getContent());
                    detailLoaded = false;
                } else {//否则，直接显示商品信息
                	// The goods id is stored under the layout's own id key, for
                	// goodsTradeClickListener to read on a row tap.
                	holder.focusGoodsItemLayout.setTag(R.id.focus_goods_item_layout, detailInfo.getGoodsId());
                    // Only the values 1 and 0 are handled; any other value leaves the buy, send
                    // and off views as they were.
                    if(detailInfo.getOnline() == 1){
                    	holder.goodsSendUrl.setVisibility(View.VISIBLE);
                    	holder.goodsBuy.setVisibility(View.VISIBLE);
                        holder.goodsOffView.setVisibility(View.GONE);
                    	holder.goodsBuy.setTag(R.id.focus_goods_item_layout, detailInfo.getGoodsId());
                    	// The send button carries the goods id as its plain tag and true under its
                    	// own id key.
                    	holder.goodsSendUrl.setTag(detailInfo.getGoodsId());
                    	holder.goodsSendUrl.setTag(R.id.focus_goods_send_url, true);
                    	// The buy button is hidden even for goods that are online.
                    	if(!mShowGoodsBuyButton){
                    		holder.goodsBuy.setVisibility(View.GONE);
                    	}
                    }else if(detailInfo.getOnline() == 0){
                    	holder.goodsBuy.setVisibility(View.GONE);
                    	holder.goodsSendUrl.setVisibility(View.GONE);
                    	holder.goodsOffView.setVisibility(View.VISIBLE);
                    }
                	holder.goodsDetailItemTitle.setText(detailInfo.getName());
                	holder.goodsDetailOriginPrice.setText(formatRMB(detailInfo.getPriceAsString()));
                    // The strike-through flag is set even though the original price is hidden just
                    // below.
                    holder.goodsDetailOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    // the original price is not shown
                    holder.goodsDetailOriginPrice.setVisibility(View.GONE);
                    holder.goodsDetailOriginPriceLabel.setVisibility(View.GONE);
                    
                    holder.goodsDetailNowPrice.setText(formatRMB(detailInfo.getFinalPrice()));
                    holder.goodsDetailFreight.setText(formatRMB(detailInfo.getPostFeeAsString()));
                    
                    // The picture is only shown when it is already in the cache; otherwise the
                    // previous image remains.
                    if (!TextUtils.isEmpty(detailInfo.getSmallPicUrl())) {
                    	Bitmap bitmap = bitmapCache.get(detailInfo.getSmallPicUrl());
                        if (bitmap != null) {
                        	holder.leftHeadPic.setImageBitmap(bitmap);
                        }
                    }
                }
             }
         }
     
		return detailLoaded;
	}
   
   /**
    * Holds a row's child views so rebinding avoids repeated findViewById calls.
    */
   private class ViewHolder {
	   public RelativeLayout focusGoodsItemLayout;
       public ImageView leftHeadPic;
       public TextView goodsDetailItemTitle;
       public TextView goodsDetailNowPrice;
       public TextView goodsDetailOriginPrice;
       public View goodsDetailOriginPriceLabel;
       public TextView goodsDetailFreight;
       public LinearLayout operationLayout;
       public TextView goodsBuy;
       public TextView goodsSendUrl;
       public TextView goodsOffView;
   }
   /**
    * The string resource must hold one format specifier that accepts a String, such as %s; a null
    * number is formatted as the text "null".
    */
   private String formatRMB(String number){
	   return String.format(mContext.getResources().getString(R.string.aliwx_rmb_character), number);
   }
   
   /**
    * 设置是否显示商品的购买按钮。默认情况下，购买按钮显示。
    * @param showBuyBtn      true--显示购买按钮，false--不显示购买按钮
    */
   public void setShowGoodsBuyButton(boolean showBuyBtn) {
	   // Only affects rows bound by later handleConvertView calls.
	   this.mShowGoodsBuyButton = showBuyBtn;
   }
   
	/**
	 * 是否是卖家
	 */
	public boolean isSeller() {
		// Treated as a seller when the account differs from its main account as computed by
		// AccountUtils; otherwise the user's own contact entry decides.
		String longUserId = mUserContext.getLongUserId();
		boolean isSeller = !TextUtils.equals(AccountUtils.getMainAccouintId(longUserId), longUserId);
		if (!isSeller){
			// If the contact manager or the contact is null, the result stays false.
			IContactManager contactManager = ((YWIMKit)YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey())).getIMCore().getWXContactManager();
			if(null != contactManager){
				IWxContact contact = contactManager.getContact(longUserId);
				if (null != contact && contact.isSeller()) {
					isSeller = true;
				}
			}
		}
		return isSeller;
	}
}
