/*
 * Fills goods cards in a chat side panel from a shared item list and handles their buy, card and
 * send-link clicks. createGoodsDetailInfoView inflates a card, keeps its child views in a
 * ViewHolder and attaches the click listeners. handleGoodsView then binds the item at a list
 * position and stores that position as keyed view tags, which the listeners read back to find the
 * item again. Pictures come from the bitmap cache or from an asynchronous load. Sending a link
 * uses the conversation id, so setConversationId must be called before the send button is used.
 */
package com.alibaba.mobileim.ui.chat.rightSlider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.IBaseType;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadImageWithCallbackTask;
import com.alibaba.mobileim.ui.chat.task.OnRefreshListener;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.utility.BitmapCache;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

public class GoodsViewManager{
	private Context mContext;
	/**
	 * Shared item list; positions stored in view tags are looked up here again at click time.
	 */
	private List<IBaseType> mBaseList;
	private BitmapCache mImageCache;
	private IWangXinAccount mAccount = null;
	private ChattingDetailPresenter chattingDetailPresenter;
	/**
	 * Conversation that receives sent item links; it stays null until setConversationId runs.
	 */
	private String mConversationId;
	private String callerPackage;
	
	public GoodsViewManager(Context context, List<IBaseType> baseList, BitmapCache imageCache, IWangXinAccount account, ChattingDetailPresenter chattingDetailPresenter, String callerPackage) {
		mContext = context;
		mBaseList = baseList;
		mImageCache = imageCache;
		mAccount = account;
		this.callerPackage = callerPackage;
		this.chattingDetailPresenter = chattingDetailPresenter;
	}
	
	public void setConversationId(String conversationId){
		mConversationId = conversationId;
	}
	
	/**
	 * The holder goes in the plain tag and positions go in keyed tags, so they do not overwrite
	 * each other. The card root and the buy button share one listener, and onClick tells them
	 * apart by view id.
	 */
	public View createGoodsDetailInfoView() {
		View layout = View.inflate(mContext, R.layout.chatting_detail_right_goods_item, null);
		ViewHolder holder = new ViewHolder();
		holder.picView = (ImageView) layout.findViewById(R.id.goods_detail_pic);
		holder.titleView = (TextView) layout.findViewById(R.id.goods_detail_title);
		holder.nowPriceView = (TextView) layout.findViewById(R.id.goods_detail_now_price);
		holder.originPriceView = (TextView) layout.findViewById(R.id.goods_origin_price);
		holder.freightView = (TextView) layout.findViewById(R.id.goods_freight);
		holder.goodsBuyButton = (TextView) layout.findViewById(R.id.goods_detail_buy);
		holder.sendUrlButton = (TextView) layout.findViewById(R.id.goods_send_url);
		holder.goodsOffTextView = (TextView)layout.findViewById(R.id.goods_detail_off);
		holder.goodsBuyButton.setOnClickListener(listener);
		holder.sendUrlButton.setOnClickListener(sendUrllistener);
		layout.setTag(holder);
		layout.setOnClickListener(listener);
		return layout;
	}

	/**
	 * contentView must come from createGoodsDetailInfoView, because its tag is cast to ViewHolder.
	 * Only items of type 1 are bound; any other type leaves the view as it was.
	 */
	public void handleGoodsView(View contentView, int pos) {
		final IBaseType type = mBaseList.get(pos);
		if (type.getType() == 1) {
			GoodsDetailInfo gInfo = (GoodsDetailInfo) type;
			final ViewHolder viewHolder = (ViewHolder) contentView.getTag();
			viewHolder.titleView.setText(gInfo.getName());
			viewHolder.freightView.setText(gInfo.getPostFeeWithSignAsString());
			viewHolder.nowPriceView.setText(gInfo.getPricingWithSignAsString());			
			viewHolder.originPriceView.setText(gInfo.getPriceWithSignAsString());
			viewHolder.originPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
			// The root gets the position too, so a click anywhere on the card can find its item.
			contentView.setTag(R.id.goods_detail_buy, Integer.valueOf(pos));
			// Online value 1 shows both buttons and 0 shows the off text. Any other value keeps
			// the visibility from the item bound before.
			if(gInfo.getOnline() == 1){
				viewHolder.sendUrlButton.setVisibility(View.VISIBLE);
				viewHolder.goodsBuyButton.setVisibility(View.VISIBLE);
				viewHolder.goodsOffTextView.setVisibility(View.GONE);
				viewHolder.sendUrlButton.setTag(R.id.goods_send_url,pos);
				viewHolder.goodsBuyButton.setTag(R.id.goods_detail_buy,pos);
			} else if(gInfo.getOnline() == 0){
				viewHolder.sendUrlButton.setVisibility(View.GONE);
				viewHolder.goodsBuyButton.setVisibility(View.GONE);
				viewHolder.goodsOffTextView.setVisibility(View.VISIBLE);
				viewHolder.goodsOffTextView.setTag(R.id.goods_detail_buy,pos);
			}
			final String picUrl = gInfo.getSmallPicUrl();
			// The tag records which URL this view now wants, so onRefresh can drop a late result
			// after the view has been reused.
			viewHolder.picView.setTag(picUrl);
			// Clearing first stops a reused view from showing the previous item's picture while
			// loading; an empty URL leaves it blank.
			viewHolder.picView.setImageDrawable(null);
			if (!TextUtils.isEmpty(picUrl)) {
				Bitmap bmp = mImageCache.get(picUrl);
				if (bmp != null) {
					viewHolder.picView.setImageBitmap(bmp);
				} else {					
					AsyncLoadImageWithCallbackTask loadPicTask = new AsyncLoadImageWithCallbackTask(
							mImageCache, mAccount.getWXContext(),
							new OnRefreshListener<Bitmap>() {

								@Override
								public void onRefresh(Bitmap data) {
									// A failed load gives null and leaves the current image in
									// place. A load for an item the view no longer shows is ignored.
									if (data != null && picUrl.equals(viewHolder.picView.getTag())) {
										viewHolder.picView.setImageBitmap(data);
									}
								}
							});
					loadPicTask.execute(picUrl);
				}
			}
		}
	}
	
	/**
	 * Handles clicks on the card root and on the buy button.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			// A view that has not been bound has no Integer tag and does nothing.
			Object tag = v.getTag(R.id.goods_detail_buy);
			if (tag instanceof Integer) {
				int index = ((Integer)tag).intValue();
				IBaseType type = mBaseList.get(index);
				if (type.getType() == 1) {
					GoodsDetailInfo gInfo = (GoodsDetailInfo)type;
					String goodsID = gInfo.getGoodsId();
					// For one fixed caller package this opens the SKU purchase page. If that jump
					// returns false, control falls through to the web page below.
					if(v.getTag(R.id.goods_detail_buy) != null && callerPackage != null && callerPackage.equals("com.tmall.wireless")){//如果是天猫购买商品，跳转到sku购买
						boolean result = UITransGate.ToTmallSKU(context, callerPackage, goodsID);
						if (result) {
							String msg = "goto=" + UITransGate.getToAppTag(context);
							TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightCommodityCardBuyNow", msg);	
							return;
						}
					}else{
						boolean result = UITransGate.ToGoodsInfo(context, callerPackage, goodsID);
						if (result) {
							String msg = "goto=" + UITransGate.getToAppTag(context);
							// Only the view id separates a buy-button click from a card click when
							// logging the event.
							if (v.getId() == R.id.goods_detail_buy) {
								TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightCommodityCardBuyNow", msg);								
							} else {
								TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightCommodityCard", msg);
							}
							return;
						}						
					}

					// This web-page path runs whenever the app jump above did not succeed.
					if (v.getId() == R.id.goods_detail_buy) {
						TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightCommodityCardBuyNow", "goto=H5");
					} else {
						TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightCommodityCard", "goto=H5");
					}
					UITransGate.ToWebGoodsInfo(context, "", gInfo.getGoodsId());
				}
			}
		}
	};

	/**
	 * Posts the item's link as a text message into the current conversation.
	 */
	View.OnClickListener sendUrllistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag(R.id.goods_send_url);
			if (tag instanceof Integer) {
				int index = ((Integer)tag).intValue();
				TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightCommodityCardSend");
				IBaseType type = mBaseList.get(index);
				if (type.getType() == 1) {
					GoodsDetailInfo gInfo = (GoodsDetailInfo)type;
					String msg = "https://item.taobao.com/item.htm?id="+gInfo.getGoodsId();
					// The conversation is looked up at click time. If none is found, the message
					// is built but never sent.
					YWConversation conversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getConversationByConversationId(mConversationId);
					YWMessage message = YWMessageChannel.createTextMessage(msg);
					if(conversation != null)
						conversation.getMessageSender().sendMessage(message, 120L, null);
				}
			}
		}
	};


	/**
	 * Holds a card's child views so they are found only once for each inflated layout.
	 */
	class ViewHolder {
		public ImageView picView;
		public TextView titleView;
		public TextView nowPriceView;
		public TextView originPriceView;
		public TextView freightView;
		public TextView goodsBuyButton;
		public TextView sendUrlButton;
		public TextView goodsOffTextView; 
	}
}
