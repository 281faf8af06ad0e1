/*
 * Builds and fills the order cards in the chat's right-slider list. createOrderView inflates a
 * card and stores a ViewHolder as its tag. handleOrderView later reads that tag and fills the card
 * from the Order at a list position, showing only the action buttons that the order's status code
 * allows. Shared click listeners read an order id or item id from the clicked view's tag, then
 * open the order or item in another app or a web page, send an item link into the conversation set
 * by setConversationId, or request a delivery reminder off the UI thread and toast the result.
 */
package com.alibaba.mobileim.ui.chat.rightSlider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.IBaseType;
import com.alibaba.mobileim.gingko.model.order.DeliveryNotify;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadImageWithCallbackTask;
import com.alibaba.mobileim.ui.chat.task.OnRefreshListener;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;
import com.alibaba.mobileim.ui.plugin.PluginLogisticsDetailActivity;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.OrderOpersationUtil;
import com.alibaba.mobileim.utility.OrderOpersationUtil.OpersationEnum;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

public class OrderViewManager {

	/**
	 * Caches the card's subviews, looked up once in createOrderView and reused each time
	 * handleOrderView rebinds a recycled card.
	 */
	public class ViewHolder {

		public TextView confirmGoodsButton;
		public TextView alertButton;
		public TextView payButton;
		public TextView logiticsButton;
		public TextView orderIdView;
		public TextView orderStatusView;
		public TextView totalPriceView;
		public TextView totalPriceDescView;
		public LinearLayout orderDetailInfosView;
		public TextView viewMoreView;
		public View moreLineView;

		public ImageView orderImageView;
	}

	private Context mContext;
	/**
	 * The same list the adapter holds; the position passed to handleOrderView indexes into it.
	 */
	private List<IBaseType> mBaseList;
	private BitmapCache mImageCache;
	private IWangXinAccount mAccount;
	private String callerPackage;
	/**
	 * Null until setConversationId is called; sendUrlListener looks the conversation up by this id
	 * and sends nothing when the lookup returns null.
	 */
	private String mConversationId;

	/**
	 * Bound to the main looper so alertListener's pool task can post its toast back onto the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private ChattingDetailPresenter chattingDetailPresenter;

	public OrderViewManager(Context mContext, List<IBaseType> mBaseList, BitmapCache mImageCache,
			IWangXinAccount mAccount, ChattingDetailPresenter presenter, String callerPackage) {
		this.mContext = mContext;
		this.mBaseList = mBaseList;
		this.mImageCache = mImageCache;
		this.mAccount = mAccount;
		this.callerPackage = callerPackage;
		// True only for brand "xiaomi" with model "mi-one plus", ignoring case; it selects the
		// smaller fixed text sizes used below.
		this.isXiaomi = android.os.Build.BRAND.equalsIgnoreCase("xiaomi")
				&& android.os.Build.MODEL.equalsIgnoreCase("mi-one plus");
		// Scale factor for those fixed sizes: at density 2.0 the small size 7 * density becomes 14
		// and the big size becomes 16, which setTextSize(float) treats as sp.
		this.density = this.mContext.getResources().getDisplayMetrics().density;
		chattingDetailPresenter = presenter;
	}

	public void setConversationId(String conversationId) {
		this.mConversationId = conversationId;
	}

	/**
	 * These initializers run before the constructor body, so the constructor's values for isXiaomi
	 * and density are not overwritten.
	 */
	private boolean isXiaomi = false;
	private float density;

	/**
	 * Only builds the card and its holder; all order content is filled later by handleOrderView.
	 */
	public View createOrderView() {
		View view = View.inflate(mContext, R.layout.chatting_detail_right_order, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.orderDetailInfosView = (LinearLayout) view.findViewById(R.id.order_detail_infos);
		viewHolder.totalPriceView = (TextView) view.findViewById(R.id.total_price);
		viewHolder.viewMoreView = (TextView) view.findViewById(R.id.view_more);
		viewHolder.moreLineView = view.findViewById(R.id.more_line);
		viewHolder.confirmGoodsButton = (TextView) view.findViewById(R.id.order_confirm_goods);
		viewHolder.alertButton = (TextView) view.findViewById(R.id.order_alert_send);
		viewHolder.payButton = (TextView) view.findViewById(R.id.order_pay);
		viewHolder.logiticsButton = (TextView) view.findViewById(R.id.order_logitics);
		viewHolder.orderIdView = (TextView) view.findViewById(R.id.order_id);
		viewHolder.orderStatusView = (TextView) view.findViewById(R.id.order_status);
		viewHolder.orderImageView = (ImageView) view.findViewById(R.id.order_image);
		viewHolder.totalPriceDescView = (TextView) view.findViewById(R.id.total_price_text);

		if (isXiaomi) {
			float smallFontSize = 7 * density;
			float bigFontSize = 8 * density;

			viewHolder.confirmGoodsButton.setTextSize(bigFontSize);
			viewHolder.alertButton.setTextSize(bigFontSize);
			viewHolder.payButton.setTextSize(bigFontSize);
			viewHolder.logiticsButton.setTextSize(bigFontSize);
			viewHolder.totalPriceView.setTextSize(smallFontSize);
			viewHolder.totalPriceDescView.setTextSize(smallFontSize);
		}
		// handleOrderView casts this tag back to ViewHolder, so every view it binds must have come
		// from this method.
		view.setTag(viewHolder);
		return view;
	}

	/**
	 * Shared by the pay button, the confirm-receipt button and every item row, each tagged with
	 * the order id; any other tag type, or an empty id, makes the click do nothing.
	 */
	private OnClickListener goodsConfirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Object obj = v.getTag();
			if (obj == null) {
				return;
			}
			if (obj instanceof String) {
				String orderId = obj.toString();
				if (!TextUtils.isEmpty(orderId)) {
					// 新开无线app
					String gotoValue = null;
					// Tries to open the order in another app first; only when that returns false
					// does it fall back to the web order page, and the logged "goto" value records
					// which path was taken.
					if (UITransGate.ToOrder(mContext, callerPackage, orderId)) {
						gotoValue = "goto=" + UITransGate.getToAppTag(mContext);
					} else {
						// 打开webview
						UITransGate.ToWebOrder(mContext, orderId);
						gotoValue = "goto=H5";
					}

					// The click event name depends on which view was clicked, so item rows, which
					// carry no such id, are logged as "RightOrder".
					if (v.getId() == R.id.order_pay) {
						TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightOrderCardPay", gotoValue);
					} else if (v.getId() == R.id.order_confirm_goods) {
						TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightOrdertoConfirm", gotoValue);
					} else {
						TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightOrder", gotoValue);
					}
				}
			}
		}
	};

	/**
	 * The tag is an item id; the id is appended to a fixed item-page URL and sent as a plain text
	 * message into the current conversation.
	 */
	private OnClickListener sendUrlListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj == null) {
				return;
			}
			if (obj instanceof String) {
				String itemId = obj.toString();
				if (!TextUtils.isEmpty(itemId)) {
					//发送商品链接
					TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightOrderSendCommodity");
					String itemUrl = "https://item.taobao.com/item.htm?id=" + itemId;
					YWConversation conversation = WangXinApi.getInstance().getAccount().getYWIMCore()
							.getConversationManager().getConversationByConversationId(mConversationId);
					YWMessage message = YWMessageChannel.createTextMessage(itemUrl);
					if (conversation != null) {
						conversation.getMessageSender().sendMessage(message, 120L, null);
					}
					// Shown whenever the id is non-empty, including when no conversation was found
					// and no message was sent.
					Toast.makeText(mContext, R.string.send_url_success, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private OnClickListener alertListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logged before the tag checks, so a click is counted even when no order id is
			// attached.
			TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightOrderRemindship");
			Object obj = v.getTag();
			if (obj == null) {
				return;
			}
			if (obj instanceof String) {
				final String orderId = obj.toString();
				if (!TextUtils.isEmpty(orderId)) {

					// notifyDelivery runs on the thread pool, keeping the UI thread free while it
					// waits for the result.
					WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

						@Override
						public void run() {
							DeliveryNotify result = MtopServiceManager.getInstance().notifyDelivery(orderId, null);
							// On success the localized success string is used; otherwise the
							// message carried in the result is shown.
							final String message = result.success ? mContext.getResources().getString(R.string.notify_delivery_success)
									: result.message;

							handler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}
			}
		}
	};

	/**
	 * Binds only items whose type is 2; other types leave the view untouched. convertView must be
	 * a card from createOrderView, because its tag is cast to ViewHolder.
	 */
	public void handleOrderView(View convertView, int position) {
		IBaseType baseType = mBaseList.get(position);
		if (baseType.getType() == 2) {
			final Order order = (Order) baseType;

			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			final String orderStatus = order.getStatusDesc();
			final String orderId = order.getBizOrderId();

			viewHolder.orderIdView.setText(orderId);

			viewHolder.orderStatusView.setText(orderStatus);
			// Cards are recycled, so every button and the more-line are hidden first; without
			// this, buttons from a previously bound order would stay visible.
			viewHolder.confirmGoodsButton.setVisibility(View.GONE);
			viewHolder.alertButton.setVisibility(View.GONE);
			viewHolder.logiticsButton.setVisibility(View.GONE);
			viewHolder.payButton.setVisibility(View.GONE);
			viewHolder.moreLineView.setVisibility(View.GONE);
			// No buttons appear when the status description is empty; otherwise the status code
			// alone decides which buttons are shown.
			if (!TextUtils.isEmpty(orderStatus)) {
				for (OpersationEnum opersationEnum : OrderOpersationUtil.getOpersationEnumByOrderStatus(order.getStatusCode())) {
					if (OpersationEnum.alertsend == opersationEnum) {
						viewHolder.alertButton.setVisibility(View.VISIBLE);
						viewHolder.alertButton.setTag(orderId);
						viewHolder.alertButton.setOnClickListener(alertListener);
					} else if (OpersationEnum.confirmreceipt == opersationEnum) {
						viewHolder.confirmGoodsButton.setVisibility(View.VISIBLE);
						viewHolder.confirmGoodsButton.setTag(orderId);
						viewHolder.confirmGoodsButton.setOnClickListener(goodsConfirmListener);
					} else if (OpersationEnum.querylogistics == opersationEnum) {
						viewHolder.logiticsButton.setVisibility(View.VISIBLE);
						// A new listener is created on each bind because it captures this order;
						// it reads the first item's title for the activity, so the order needs at
						// least one detail.
						viewHolder.logiticsButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								List<OrderDetail> orderDetails = order.getOrderDetail();
								String orderTitle = orderDetails.get(0).getTitle();
								//查看物流
								TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightOrderLogistics");
								if (!TextUtils.isEmpty(orderId)) {
									Bundle bundle = new Bundle();
									Intent intent = new Intent(mContext, PluginLogisticsDetailActivity.class);
									bundle.putString("KEY_PLUGIN_CONTENT",
											PluginEventHelper.generateDetailUrlForOrderOper(order, mContext, mAccount));
									bundle.putLong("KEY_PLUGIN_ID", 1);
									bundle.putString("KEY_MSG_ID", orderId);
									bundle.putString("KEY_PLUGIN_TITLE", orderTitle);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}
							}
						});

					} else if (OpersationEnum.pay == opersationEnum) {
						viewHolder.payButton.setVisibility(View.VISIBLE);
						viewHolder.payButton.setTag(orderId);
						// Pay shares goodsConfirmListener, so it opens the order page rather than
						// paying directly.
						viewHolder.payButton.setOnClickListener(goodsConfirmListener);
					}
				}
			}
			final List<OrderDetail> orderDetails = order.getOrderDetail();
			// With two or more items, only the first row starts visible, and the view-more text
			// toggles the rest.
			if (orderDetails.size() > 1) {
				viewHolder.moreLineView.setVisibility(View.VISIBLE);
				viewHolder.viewMoreView.setVisibility(View.VISIBLE);
				// The tag true means collapsed, so the next click expands. For example, with three
				// items the first click shows rows 1 and 2, sets the text to view_less and the tag
				// to false; the next click hides them and restores true.
				viewHolder.viewMoreView.setTag(true);
				viewHolder.viewMoreView.setText(R.string.view_more);
				viewHolder.viewMoreView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView textView = (TextView) v;
						boolean isMore = (Boolean) v.getTag();
						if (isMore) {
							// Starts at index 1 because row 0 is always shown; child indices match
							// orderDetails since the rows below are added in list order.
							for (int i = 1; i < orderDetails.size(); ++i) {
								viewHolder.orderDetailInfosView.getChildAt(i).setVisibility(View.VISIBLE);
							}
							textView.setText(R.string.view_less);
							v.setTag(false);
						} else {
							for (int i = 1; i < orderDetails.size(); ++i) {
								viewHolder.orderDetailInfosView.getChildAt(i).setVisibility(View.GONE);
							}
							textView.setText(R.string.view_more);
							v.setTag(true);
						}
					}
				});
			} else {
				// With one item, or none, the toggle is hidden; the more-line was already hidden
				// during the reset.
				viewHolder.viewMoreView.setVisibility(View.GONE);
			}

			// Clears rows from the previous binding before new rows are inflated.
			viewHolder.orderDetailInfosView.removeAllViews();
			int i = 0;
			for (OrderDetail detail : orderDetails) {
				View orderDetailView = View.inflate(mContext, R.layout.chatting_detail_right_order_item, null);
				orderDetailView.setTag(orderId);
				orderDetailView.setOnClickListener(goodsConfirmListener);
				// Rows after the first start hidden, matching the collapsed state set by the tag
				// true above.
				if (i > 0) {
					orderDetailView.setVisibility(View.GONE);
				}
				i++;
				final ImageView orderImageView = (ImageView) orderDetailView.findViewById(R.id.order_pic);
				// The item id tag is what goodsImageListener and sendUrlListener read on click.
				orderImageView.setTag(detail.getItemId());
				orderImageView.setOnClickListener(goodsImageListener);
				TextView orderPriceView = (TextView) orderDetailView.findViewById(R.id.order_price);
				TextView orderTitleView = (TextView) orderDetailView.findViewById(R.id.order_title);
				TextView orderNumView = (TextView) orderDetailView.findViewById(R.id.order_num);
				ImageView orderSendUrlView = (ImageView) orderDetailView.findViewById(R.id.order_send_url);
				orderSendUrlView.setTag(detail.getItemId());
				orderSendUrlView.setOnClickListener(sendUrlListener);

				if (isXiaomi) {
					orderPriceView.setTextSize(8 * this.density);
					orderTitleView.setTextSize(8 * this.density);
				}

				String picUrl = detail.getPic();
				if (!TextUtils.isEmpty(picUrl)) {
					// A cache hit is shown at once; on a miss an async task is started, and its
					// callback sets the picture only when the bitmap is non-null.
					Bitmap bitmap = mImageCache.get(picUrl);
					if (bitmap != null) {
						orderImageView.setImageBitmap(bitmap);
					} else {
						AsyncLoadImageWithCallbackTask avatarTask = new AsyncLoadImageWithCallbackTask(mImageCache,
								mAccount.getWXContext(), new OnRefreshListener<Bitmap>() {

									@Override
									public void onRefresh(Bitmap data) {
										if (data != null) {
											orderImageView.setImageBitmap(data);
										}
									}
								});
						avatarTask.execute(picUrl);
					}
				}

				String price = detail.getPrice();
				// An empty price leaves the row layout's default text, since each row is freshly
				// inflated.
				if (!TextUtils.isEmpty(price)) {
					orderPriceView.setText(price);
				}
				orderTitleView.setText(detail.getTitle());
				// Concatenating with an empty string always passes a String to setText, so a
				// numeric quantity is shown as text and never passed to setText(int), which
				// expects a resource id.
				orderNumView.setText("" + detail.getQuantity());

				viewHolder.orderDetailInfosView.addView(orderDetailView);
			}
			// The order's pay price goes into the card footer, separate from the per-item prices.
			viewHolder.totalPriceView.setText(order.getPayPrice());
		}
	}

	/**
	 * The tag is an item id; the item opens in another app when ToGoodsInfo returns true,
	 * otherwise as a web page, and the logged "goto" value records which path was taken.
	 */
	private OnClickListener goodsImageListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj == null) {
				return;
			}
			if (obj instanceof String) {
				String itemId = obj.toString();
				if (UITransGate.ToGoodsInfo(mContext, callerPackage, itemId)) {
					//浏览商品卡片
					String data = "goto=" + UITransGate.getToAppTag(mContext);
					TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightCommodityCard", data);
				} else {
					// 新打开h5页面
					UITransGate.ToWebGoodsInfo(mContext, "", itemId);
					//浏览商品卡片
					TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "RightCommodityCard", "goto=H5");
				}
			}
		}
	};

	/**
	 * Inserts the price into the rmb_character resource string through String.format.
	 */
	private String formatRMB(String price) {
		String s = String.format(mContext.getResources().getString(R.string.rmb_character), price);

		return s;
	}

}
