/*
 * Binds the chat message list to a ListView and picks one of 25 row layouts per message in
 * getItemViewType, using the message subtype and, for template messages, the template id. getView
 * creates or reuses each row, then hands binding either to one of the per-type view managers built
 * in init or to the simple-row path (handleSimpleView, setVisibility and their helpers). While
 * binding, simple rows only queue pending work (images, gifs, voice files, link thumbnails, focus
 * card ids) into sets, and loadAsyncTask later drains those sets by starting async load tasks that
 * call back into this adapter. A local broadcast receiver, registered in the constructor, moves
 * image and short-video progress wheels that it finds through maps keyed by URL, and recycle must
 * be called to unregister it. Voice messages play through one shared ChattingPlayer, whose
 * completion callback can chain playback to the next unread voice message.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.message.template.ITemplateMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.channel.wantu.WantuManager;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.fundamental.widget.ProgressWheel;
import com.alibaba.mobileim.fundamental.widget.SectorProgressWheel;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType.WxConversationType;
import com.alibaba.mobileim.gingko.model.datamodel.DataUpdateHelper;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;
import com.alibaba.mobileim.gingko.model.message.IAudioMessage;
import com.alibaba.mobileim.gingko.model.message.IFileMessage;
import com.alibaba.mobileim.gingko.model.message.IGeoMessage;
import com.alibaba.mobileim.gingko.model.message.IImageMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType.DownloadState;
import com.alibaba.mobileim.gingko.model.message.MessageType.ReadState;
import com.alibaba.mobileim.gingko.model.message.MessageType.SendState;
import com.alibaba.mobileim.gingko.model.order.DeliveryNotify;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.utility.imageload.IProgressUpdate;
import com.alibaba.mobileim.kit.video.view.CircularProgressDrawable;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadFocusImageTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadMessageAudioTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadMessageGifTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadMessageImageTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadMessageTaobaoItemTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadTaobaoGoodsFocusTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadTaobaoOrderFocusTask;
import com.alibaba.mobileim.ui.chat.viewmanager.FocusChangeListener;
import com.alibaba.mobileim.ui.chat.viewmanager.GoodsFocusViewManager;
import com.alibaba.mobileim.ui.chat.viewmanager.OrderChangedFocusViewManager;
import com.alibaba.mobileim.ui.chat.viewmanager.OrderFocusViewManager;
import com.alibaba.mobileim.ui.chat.viewmanager.ProfileCardManager;
import com.alibaba.mobileim.ui.chat.viewmanager.ShareMsgViewManager;
import com.alibaba.mobileim.ui.chat.viewmanager.TicketViewManager;
import com.alibaba.mobileim.ui.common.ChattingPlayer;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;
import com.alibaba.mobileim.ui.plugin.PluginLogisticsDetailActivity;
import com.alibaba.mobileim.ui.plugin.WebviewManager;
import com.alibaba.mobileim.ui.subscribemsg.AudioViewManager;
import com.alibaba.mobileim.ui.subscribemsg.AutoReplyViewManager;
import com.alibaba.mobileim.ui.subscribemsg.DefaultMsgViewMgr;
import com.alibaba.mobileim.ui.subscribemsg.FlexGridViewManager;
import com.alibaba.mobileim.ui.subscribemsg.GeoViewManager;
import com.alibaba.mobileim.ui.subscribemsg.ImageTextViewManager;
import com.alibaba.mobileim.ui.subscribemsg.MusicViewManager;
import com.alibaba.mobileim.ui.subscribemsg.NotifyMsgViewMgr;
import com.alibaba.mobileim.ui.subscribemsg.TextViewManager;
import com.alibaba.mobileim.ui.subscribemsg.TradeMsgViewMgr;
import com.alibaba.mobileim.ui.subscribemsg.VideoViewManager;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.OrderOpersationUtil;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * 聊天详情页面的消息列表adapter
 */
public class ChattingDetailAdapter extends WwAsyncBaseAdapter implements
		OnCompletionListener, OnTouchListener,
		IProgressUpdate {

	private static final String TAG = "ChattingDetailAdapter";

	/**
	 * Row type codes returned by getItemViewType. They run from 0 to 24 with no gaps, which is why
	 * getViewTypeCount returns 25. ListView requires every code to be below that count, so adding
	 * a type means raising it.
	 */
	private static final int ViewType_Simple = 0;
	private static final int ViewType_Weitao_Image = 1;
	private static final int ViewType_ProfileCard = 2;
	private static final int ViewType_Share = 3;
	private static final int ViewType_Music = 4;
	private static final int ViewType_Vedio = 5;
	private static final int ViewType_Order_Focus = 6;
	private static final int ViewType_Goods_Focus = 7;
	private static final int ViewType_Order_Changed = 8;
	private static final int ViewType_Ticket = 9;
	private static final int ViewType_Notify = 10;
	private static final int ViewType_text = 11;
	private static final int ViewType_url = 12;
	private static final int ViewType_html = 13;
	private static final int ViewType_Template_Audio = 14;
	private static final int ViewType_Template_Music = 15;
	private static final int ViewType_Template_Video = 16;
	private static final int ViewType_Template_Location = 17;
	private static final int ViewType_Template_ImageTextH = 18;
	private static final int ViewType_Template_ImageTextV = 19;
	private static final int ViewType_Template_ImageTextMulti = 20;
	private static final int ViewType_trade = 21;
	private static final int ViewType_Degree = 22;
	private static final int ViewType_Template_CloudAutoReply = 23;
	private static final int ViewType_Template_FlexGrid = 24;

	/**
	 * Fallback size in pixels for gif and emoticon views; the constructor replaces both values
	 * with the defaults from ImageMsgPacker.
	 */
	private int gifWIDTH = 80;
	private int gifHEIGHT = 80;

	/**
	 * List index of the voice message last started by playAudio or PlayNextNewAudio. The search
	 * for the next unread clip starts right after it, and setVisibility compares against it to
	 * start the animation on a row that was off screen when playback began.
	 */
	private int currentAudioPosition;
	private Activity context;
	/**
	 * Display density used to turn dp sizes into pixels; for example, 30 dp becomes (int)(30 * 2 +
	 * 0.5) = 60 px at density 2.
	 */
	private float scale;
	private IWangXinAccount mAccount;
	/**
	 * No setter replaces this reference, and init hands the same reference to every view manager,
	 * so the adapter and the managers index one shared list by position.
	 */
	private List<IMessage> list;
	private String selfId;
	private LayoutInflater inflater;
	private IMSmilyCache smilyManager;
	private BitmapCache bitmapCache;
	private Bitmap defaultPhoto;
	/**
	 * Plays the completion sound after a voice clip. It is created on first use in onCompletion
	 * and released and nulled in recycle.
	 */
	private MediaPlayer completePlayer;
	private ChattingDetailPresenter mPresenter;
	private ProfileCardManager mProfileCardManager;
	private ShareMsgViewManager mShareMsgViewManager;
	private DefaultMsgViewMgr mDefaultViewMgr;
	private TradeMsgViewMgr mTrideViewManager;
	private NotifyMsgViewMgr mNotifyMgr;
	private TextViewManager mTextMgr;
	private ImageTextViewManager mImageTextViewManager;
	private GeoViewManager mGeoViewManager;
	private AudioViewManager mAudioViewManager;
	private MusicViewManager mMusicViewManager;
	private VideoViewManager mVideoViewManager;
	private WebviewManager mWebviewMgr;
	private FlexGridViewManager mFlexGridManager;
	private AutoReplyViewManager mAutoReplyViewMgr;
	/**
	 * Set by PlayNextNewAudio when the next unread voice row is off screen. The next bind of that
	 * row in setVisibility consumes it to start the flipper animation, then clears it so the
	 * animation starts once.
	 */
	private boolean needAudioAnimation = false;
	/**
	 * 标识当前正在播放的音频是否需要把未播放的未读音频连播
	 */
	private boolean needContinuePlayAudio = false;
	/**
	 * 标识合成语音是否在播，其实应该是isPlaying，但语音合成结束自动播放话音时，不应该触发自动播放未播放的未读音频，因此加了本标识
	 */
	private boolean isPlaySynth = true;
	private View currSynthView;
	private ListView listView;
	private Handler handler = new Handler();
	private View.OnClickListener headClickListener;
	private View.OnTouchListener touchListener;
	/**
	 * The flipper and idle icon of the voice row now playing. playAudio, stopAudio and
	 * onCompletion swap them back (flipper hidden, icon shown) when playback stops or moves to
	 * another row.
	 */
	private ViewFlipper currentViewFlipper;
	private ImageView currentImageView;
	private View.OnClickListener contentClickListener;
	private OnLongClickListener contentLongClickListener;
	private View.OnClickListener reSendmsgClickListener;
	private View.OnClickListener msgRegetClickListener;
	/**
	 * Maps an image URL to the progress wheel last bound for it. setBitmapToImageView fills it and
	 * picProgressReceiver reads it. An entry is dropped when the wheel's tagged message no longer
	 * has that URL, which happens once the row is recycled for another message.
	 */
	private Map<String, ProgressWheel> imageProgressMap = new HashMap<String, ProgressWheel>();

	/**
	 * 淘宝链接集合
	 */
	private Set<String> mTaobaoItems;

	/**
	 * 图片集合
	 */
	private Set<IImageMessage> imageSet;
	/**
	 * 语音集合
	 */
	private Set<IAudioMessage> audioSet;
	/**
	 * gif 表情集合
	 */
	private Set<IImageMessage> gifSet;

	// 分享消息图片集合
	private Set<String> shareImageSet;
	// 公众号消息图片集合
	private Set<String> pubplatImageSet;
	/**
	 * Receives every touch on the left and right content bubbles through onTouch, so a fling on a
	 * message is handed to this detector.
	 */
	private FlingGestureDetector rightFlingReturnGestureDetector;
	
	private TicketViewManager ticketViewManager;

	private ContactHeadLoadHelper mHelper;
	private ChattingFragment.ShowGuideCallback guideCallback;

    /**
     * Package name of the calling app. It is passed to UITransGate so goods, order and shop
     * targets are tried in that app before the web page fallback is used.
     */
    private String callerPackage;

	/**
	 * The single voice player for simple rows; init registers this adapter as its completion
	 * listener.
	 */
	private ChattingPlayer player;

	private OrderFocusViewManager orderFocusViewManager;
	private GoodsFocusViewManager goodsFocusViewManager;
	private OrderChangedFocusViewManager orderChangedFocusViewManager;

	/**
	 * 模版消息频道的图片集合
	 */
	private Set<String> mTemplateImageSet;

	/** 发送商品链接的监听器 */
	private View.OnClickListener sendUrlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The item id comes from the plain tag. The two keyed tags only mark which card the
			// button belongs to, so the matching statistics label is logged. The URL is sent as a
			// message through the presenter, and then the list jumps to its last row so the new
			// message is in view.
			String itemId = (String) v.getTag();
			if (!TextUtils.isEmpty(itemId)) {
				if (v.getTag(R.id.focus_goods_send_url) != null) {
					TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "CommodityCardSend");
				} else if (v.getTag(R.id.order_send_url) != null) {
					TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "OrderSendCommodity");
				}
				String url = "https://item.taobao.com/item.htm?id=" + itemId;
				mPresenter.sendGoodsUrlMessage(url);
				listView.setSelection(listView.getCount() - 1);
			}
		}
	};

	/** 查看商品详情或购买的监听器 */
	private View.OnClickListener goodsTradeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The item id comes from the tag keyed by the item layout id, and the buy tag marks
			// the buy button. For the buy button from one specific caller package, a SKU page in
			// that app is tried; if it cannot be opened, gotoParam stays null and nothing is
			// logged. In every other case the goods page is tried in the caller app, with the web
			// page as the fallback, logged as "goto=H5".
			Object itemTag = v.getTag(R.id.focus_goods_item_layout);
			if (itemTag != null) {
				String itemId = (String) itemTag;
				if (!TextUtils.isEmpty(itemId)) {
					Object buyTag = v.getTag(R.id.focus_goods_detail_buy);
					String gotoParam;
					if (buyTag != null && callerPackage != null
							&& callerPackage.equals("com.tmall.wireless")) {
						if (UITransGate.ToTmallSKU(context, callerPackage, itemId)) {
							gotoParam = "goto=" + UITransGate.getToAppTag(context);
						} else {
							gotoParam = null;
						}
					} else if (UITransGate.ToGoodsInfo(context, callerPackage, itemId)) {
						gotoParam = "goto=" + UITransGate.getToAppTag(context);
					} else {
						UITransGate.ToWebGoodsInfo(context, "", itemId);
						gotoParam = "goto=H5";
					}
					// Logs only when some target was opened; the label tells a buy-button tap
					// apart from a tap on the card itself.
					if (!TextUtils.isEmpty(gotoParam)) {
						if (buyTag != null) {
							TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "CommodityCardBuyNow", gotoParam);
						} else {
							TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "CommodityCard", gotoParam);
						}
					}
				}
			}
		}
	};

	/** 查看淘宝物流信息的监听器 */
	private View.OnClickListener logisticsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be an Order. Its detail URL, its order id and, when present, the title
			// of its first detail line go into the bundle that starts
			// PluginLogisticsDetailActivity.
			if (v.getTag() instanceof Order) {
				TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "OrderLogistics");
				Order order = (Order) v.getTag();
				Bundle bundle = new Bundle();
				Intent intent = new Intent(context, PluginLogisticsDetailActivity.class);
				bundle.putString("KEY_PLUGIN_CONTENT",
						PluginEventHelper.generateDetailUrlForOrderOper(order, context, mAccount));
				bundle.putLong("KEY_PLUGIN_ID", 1L);
				bundle.putString("KEY_MSG_ID", order.getBizOrderId());
				// Guards get(0), so an order with an empty detail list opens without a title.
				if (!order.getOrderDetail().isEmpty()) {
					bundle.putString("KEY_PLUGIN_TITLE", ((OrderDetail) order.getOrderDetail().get(0)).getTitle());
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	};

	/** 查看订单的监听器 */
	private View.OnClickListener confirmOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the order in the caller app, or its web page when that fails, and records the
			// route taken in gotoParam. A tap on the pay button is logged as ChangePrice. Other
			// taps pick their label from the order status description, and the waiting-to-ship and
			// waiting-to-confirm statuses share one label.
			Object orderTag = v.getTag(R.id.focus_order_item_layout);
			if (orderTag != null) {
				Order order = (Order) orderTag;
				if (order != null && !TextUtils.isEmpty(order.getBizOrderId())) {
					String gotoParam = "goto=H5";
					String bizOrderId = order.getBizOrderId();
					if (UITransGate.ToOrder(context, callerPackage, bizOrderId)) {
						gotoParam = "goto=" + UITransGate.getToAppTag(context);
					} else {
						UITransGate.ToWebOrder(context, bizOrderId);
					}
					if (v.getTag(R.id.focus_order_pay) != null) {
						TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "ChangePrice", gotoParam);
					} else {
						String statusDesc = order.getStatusDesc();
						if (OrderOpersationUtil.OrderStatusEnum.WAIT_BUYER_PAY.getStatusDesc().equals(statusDesc)) {
							TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "OrderCardPay", gotoParam);
						} else if (OrderOpersationUtil.OrderStatusEnum.WAIT_SELLER_SEND_GOODS.getStatusDesc()
								.equals(statusDesc)) {
							TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "OrdertoConfirm", gotoParam);
						} else if (OrderOpersationUtil.OrderStatusEnum.WAIT_BUYER_CONFIRM_GOODS.getStatusDesc()
								.equals(statusDesc)) {
							TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "OrdertoConfirm", gotoParam);
						} else {
							TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "Order", gotoParam);
						}
					}
				}
			}
		}
	};

	/** 提醒发货的监听器 */
	private View.OnClickListener notifyDeliveryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The reminder is a network call, so it runs on the shared thread pool. Its failure
			// message, or the success string, is posted back through handler because the Toast has
			// to be shown on the main thread. An empty tag starts no request, although the click
			// is still logged.
			final String itemId = (String) v.getTag();
			TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "OrderRemindship");
			if (!TextUtils.isEmpty(itemId)) {
				WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
					@Override
					public void run() {
						DeliveryNotify result = MtopServiceManager.getInstance().notifyDelivery(itemId, null);
						final String message = result.success
								? context.getResources().getString(R.string.notify_delivery_success)
								: result.message;
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		}
	};

    private IConversation mCvs;

	/**
	 * Download percentage per message id. createProgress writes -1 and removeProgress writes 100;
	 * SparseIntArray.get returns 0 for ids never written.
	 */
	private SparseIntArray imageDownloadProgress;

	public ChattingDetailPresenter getChattingDetailPresenter(){
		return mPresenter;
	}
	/**
	 * Stores the collaborators before calling init, because init passes mCvs, mAccount and the
	 * listener fields to the managers it builds and would hand them nulls if called earlier. The
	 * constructor also sets up image loading and registers picProgressReceiver, which recycle
	 * unregisters.
	 */
	public ChattingDetailAdapter(Activity context, List<IMessage> list,
			ListView lv, View.OnClickListener headClickListener,
			View.OnTouchListener touchListener,
			View.OnClickListener reSendmsgClickListener,
			View.OnClickListener msgRegetClickListener,
			View.OnClickListener contentClickListener,
			OnLongClickListener longclicklistener,
			FocusChangeListener focusChangedListener,
			IWangXinAccount account,
			ChattingDetailPresenter presenter,
			FlingGestureDetector rightFlingReturnGestureDetector,
            IConversation cvs,
			ChattingFragment.ShowGuideCallback guideCallback,
		    String callerPackage) {
        mCvs = cvs;
		this.list = list;
		this.context = context;
		mAccount = account;
		this.scale = context.getResources().getDisplayMetrics().density;
		this.listView = lv;
		this.headClickListener = headClickListener;
		this.touchListener = touchListener;
		this.selfId = account.getLid();
		this.smilyManager = IMSmilyCache.getInstance();
		this.contentClickListener = contentClickListener;
		this.contentLongClickListener = longclicklistener;
		this.reSendmsgClickListener = reSendmsgClickListener;
		this.msgRegetClickListener = msgRegetClickListener;
		mHelper = new ContactHeadLoadHelper(context, this, 1);

		this.rightFlingReturnGestureDetector = rightFlingReturnGestureDetector;
		this.guideCallback = guideCallback;
        this.callerPackage = callerPackage;
		imageDownloadProgress = new SparseIntArray();
		init(presenter, focusChangedListener);
		ImageMsgPacker imp = new ImageMsgPacker(IMChannel.getApplication());
		gifWIDTH = imp.getDefaultGifWidth();
		gifHEIGHT = imp.getDefaultGifHeight();
		// The image cache rooted at Constants.imageRootPath backs the ImageLoader.
		// setBitmapToImageView, setDefaultImageView and setFramePicToImageView also read it
		// directly through getBitmapFromMemCache, using the MD5 of the URL as the key.
		mQueue= Volley.newRequestQueue(IMChannel.getApplication());
		wxImageCache = IMImageCache.findOrCreateCache(context,Constants.imageRootPath);
		imageLoader= new ImageLoader(mQueue,wxImageCache);
		imageLoader.setBatchedResponseDelay(0);
		// Subscribes to six local broadcasts: download content length, bytes read, download
		// result, upload progress, upload result and short-video upload progress. Each one is
		// handled in picProgressReceiver.
		IntentFilter picDownloadFilter = new IntentFilter();
		picDownloadFilter.addAction("com.alibaba.mobileim.contentLength");
		picDownloadFilter.addAction("com.alibaba.mobileim.currentCount");
		picDownloadFilter.addAction("com.alibaba.mobileim.result");
		picDownloadFilter.addAction("com.alibaba.mobileim.upload.result");
		picDownloadFilter.addAction("com.alibaba.mobileim.progress");
		picDownloadFilter.addAction("com.alibaba.mobileim.wx.uploadvideo.progress");
		LocalBroadcastManager.getInstance(context).registerReceiver(picProgressReceiver, picDownloadFilter);
	}

	/**
	 * Forwards the chat title to each template or card manager that exists. The ticket, focus,
	 * flex grid and auto-reply managers are not given it.
	 */
	public void setTitle(String title){
		if(mShareMsgViewManager!=null)
			mShareMsgViewManager.setTitle(title);
		if(mProfileCardManager!=null)
			mProfileCardManager.setTitle(title);
		if(mImageTextViewManager!=null){
			mImageTextViewManager.setTitle(title);
		}
		if(mGeoViewManager!=null){
			mGeoViewManager.setTitle(title);
		}
		if(mAudioViewManager!=null){
			mAudioViewManager.setTitle(title);;
		}
		
		if(mMusicViewManager!=null){
			mMusicViewManager.setTitle(title);
		}
		if(mVideoViewManager!=null){
			mVideoViewManager.setTitle(title);
		}
		if(mTrideViewManager!=null){
			mTrideViewManager.setTitle(title);
		}
		if(mWebviewMgr!=null){
			mWebviewMgr.setTitle(title);
		}
		
		if(mNotifyMgr!=null){
			mNotifyMgr.setTitle(title);
		}
		
		if(mTextMgr!=null){
			mTextMgr.setTitle(title);
		}
	}
	/**
	 * Builds the pending-work sets, the voice player and the view managers, except the downgrade
	 * manager, which is created lazily in getView. LinkedHashSet keeps insertion order and ignores
	 * duplicates, so a row bound twice before loadAsyncTask still queues its load only once. The
	 * order focus and order-changed managers share one order map and one id set, so orders loaded
	 * for one card type are visible to the other.
	 */
	@SuppressWarnings("deprecation")
	private void init(ChattingDetailPresenter presenter,
			FocusChangeListener focusChangedListener) {
		this.mPresenter = presenter;
		bitmapCache = BitmapCache.getInstance(2);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageSet = new LinkedHashSet<IImageMessage>();
		audioSet = new LinkedHashSet<IAudioMessage>();
		gifSet = new LinkedHashSet<IImageMessage>();
		pubplatImageSet = new LinkedHashSet<String>();
		player = new ChattingPlayer();
		player.setOnCompletionListener(this);

		mTaobaoItems = new LinkedHashSet<String>();

		mTaobaoOrderFocusIdSet = new LinkedHashSet<String>();
		mTaobaoOrderMap = new HashMap<String, Order>();
		mTaobaoGoodsFocusIdSet = new LinkedHashSet<String>();
		mTaobaoGoodsMap = new HashMap<String, GoodsDetailInfo>();

		//分享消息管理器
		shareImageSet = new LinkedHashSet<String>();
		mShareMsgViewManager = new ShareMsgViewManager(list, presenter, mAccount, context, headClickListener, reSendmsgClickListener, shareImageSet, bitmapCache, mCvs);
		mTrideViewManager = new TradeMsgViewMgr(context, list, presenter, mAccount);
		mNotifyMgr = new NotifyMsgViewMgr(context, list,contentLongClickListener,headClickListener,reSendmsgClickListener);
		mTextMgr = new TextViewManager(context, list,contentLongClickListener,headClickListener,reSendmsgClickListener);
		
		orderFocusViewManager = new OrderFocusViewManager(context, list, mTaobaoOrderMap,
				mTaobaoOrderFocusIdSet, bitmapCache, logisticsClickListener,
				confirmOrderClickListener, notifyDeliveryClickListener,
				focusChangedListener, guideCallback, goodsTradeClickListener,
				sendUrlClickListener);
		goodsFocusViewManager = new GoodsFocusViewManager(context, list,
				mTaobaoGoodsMap, mTaobaoGoodsFocusIdSet, bitmapCache,
				goodsTradeClickListener, focusChangedListener, guideCallback,
				sendUrlClickListener);

		orderChangedFocusViewManager = new OrderChangedFocusViewManager(
				context, list, mTaobaoOrderMap, mTaobaoOrderFocusIdSet,
				confirmOrderClickListener);
		// The ticket manager's refresh callback redraws the whole list.
		ticketViewManager = new TicketViewManager(context, null, mCvs,
				new TicketViewManager.OnRefreshListener() {
					@Override
					public void onRefresh(YWMessage message) {
						notifyDataSetChanged();
					}
				});
		mProfileCardManager = new ProfileCardManager(list, context, mAccount, mPresenter, headClickListener, reSendmsgClickListener,  mPresenter.getConversation());
		mTemplateImageSet = new LinkedHashSet<String>();
		mImageTextViewManager = new ImageTextViewManager(context, list, mTemplateImageSet, mAccount, contentLongClickListener, headClickListener, reSendmsgClickListener);
		mGeoViewManager = new GeoViewManager(context, list, contentLongClickListener, headClickListener, reSendmsgClickListener);
		mAudioViewManager = new AudioViewManager(context, list, this, contentLongClickListener, headClickListener, reSendmsgClickListener);
		mMusicViewManager = new MusicViewManager(context, list, contentLongClickListener, headClickListener, reSendmsgClickListener);
		mVideoViewManager = new VideoViewManager(context, list, contentLongClickListener, headClickListener, reSendmsgClickListener);
		mWebviewMgr = new WebviewManager(context, list, contentLongClickListener, headClickListener, reSendmsgClickListener);
		mFlexGridManager = new FlexGridViewManager(context, list, contentLongClickListener, headClickListener, reSendmsgClickListener);
		mAutoReplyViewMgr = new AutoReplyViewManager(context, list, contentLongClickListener, headClickListener, reSendmsgClickListener);
		// Only warns the user when external storage is not mounted; construction continues
		// regardless.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(context, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Drains the sets filled while rows were bound. It starts loads for message images, gifs, link
	 * thumbnails, voice files, template images, share images and focus cards, then lets the head
	 * loader and the template audio manager run their own pending work.
	 */
	@Override
	public void loadAsyncTask() {
		refreshImage();
		refreshGif();
		refreshTaobaoItem();
		refreshAudio();
		refreshPubPlatImage();
		refreshShareImage();
		refreshTaobaoFocus();
		mHelper.setMaxVisible(maxVisibleItemCount);
		mHelper.loadAyncHead();
		mHelper.loadLazyImage();
		if (mAudioViewManager != null) {
			mAudioViewManager.refreshAudio();
		}
	}

	/**
	 * Order ids queued by order focus rows, and the loaded orders keyed by id. Both are shared
	 * with the order view managers, and the load callback also reuses the id set to queue picture
	 * URLs.
	 */
	private Set<String> mTaobaoOrderFocusIdSet;
	private Map<String, Order> mTaobaoOrderMap;
	// 商品焦点消息
	private Set<String> mTaobaoGoodsFocusIdSet;
	private Map<String, GoodsDetailInfo> mTaobaoGoodsMap;

	//  焦点卡片加载订单状态
	private void refreshTaobaoFocus() {
		//订单焦点卡片
		if (mTaobaoOrderFocusIdSet.size() > 0) {
			// Each queued order id starts an AsyncLoadTaobaoOrderFocusTask that fills
			// mTaobaoOrderMap. Its callback redraws the list, scrolls to the end and feeds the
			// pictures of the order's detail lines to refreshFocusImage. The set is cleared after
			// the loop, so an id rejected by the executor is only retried when its row is bound
			// again.
			Util.removeLinkedHashSet(mTaobaoOrderFocusIdSet, maxVisibleItemCount);
			for (String key : mTaobaoOrderFocusIdSet) {
				if (key == null || TextUtils.isEmpty(key)) {
					continue;
				}
				try {
					new AsyncLoadTaobaoOrderFocusTask(mTaobaoOrderMap,
							mAccount.getTradeManager().getOrderManager(),
							new AsyncLoadTaobaoOrderFocusTask.OnRefreshOrderListener() {
								@Override
								public void refresh(Order order) {
									notifyDataSetChanged();
									listView.setSelection(listView.getCount() - 1);
									if (order != null
											&& order.getOrderDetail() != null
											&& !order.getOrderDetail().isEmpty()) {
										for (OrderDetail detail : order.getOrderDetail()) {
											if (!TextUtils.isEmpty(detail.getPic())) {
												mTaobaoOrderFocusIdSet.add(detail.getPic());
											}
										}
										refreshFocusImage(mTaobaoOrderFocusIdSet);
									}
								}
							}).execute(key);
				} catch (RejectedExecutionException e) {
					WxLog.w(TAG, e);
				}
			}
			mTaobaoOrderFocusIdSet.clear();
		}
		//商品焦点卡片
		if (mTaobaoGoodsFocusIdSet.size() > 0) {
			// Goods ids follow the same pattern and fill mTaobaoGoodsMap. The small picture URL of
			// a loaded item is queued and loaded through refreshFocusImage.
			Util.removeLinkedHashSet(mTaobaoGoodsFocusIdSet, maxVisibleItemCount);
			for (String key : mTaobaoGoodsFocusIdSet) {
				if (key == null || TextUtils.isEmpty(key)) {
					continue;
				}
				try {
					new AsyncLoadTaobaoGoodsFocusTask(mTaobaoGoodsMap,
							mAccount.getTradeManager().getGoodManager(),
							new AsyncLoadTaobaoGoodsFocusTask.OnGoodsRefreshListener() {
						@Override
						public void refresh(GoodsDetailInfo detail) {
							if (ChattingDetailAdapter.this != null) {
								notifyDataSetChanged();
								listView.setSelection(listView.getCount() - 1);
								if (detail != null && !TextUtils.isEmpty(detail.getSmallPicUrl())) {
									mTaobaoGoodsFocusIdSet.add(detail.getSmallPicUrl());
									refreshFocusImage(mTaobaoGoodsFocusIdSet);
								}
							}
						}
					}).execute(key);
				} catch (RejectedExecutionException e) {
					WxLog.w(TAG, e);
				}
			}
		}
		mTaobaoGoodsFocusIdSet.clear();
	}

	// 分享信息需要加载的图片
	private void refreshShareImage() {
		// Share images, like template images, pass a fixed bound of 8 to Util.removeLinkedHashSet
		// instead of maxVisibleItemCount. URLs already loading are skipped through
		// AsyncLoadMessageImageTask.isPathInLoading, and no message object is given to the task.
		if (shareImageSet.size() > 0) {
			Util.removeLinkedHashSet(shareImageSet,8);
			for (String item : shareImageSet) {
				if(!TextUtils.isEmpty(item)){
					if (!AsyncLoadMessageImageTask.isPathInLoading(item)) {
						try {
							new AsyncLoadMessageImageTask(bitmapCache, this, null,  mAccount.getWXContext()).execute(item);
						} catch (RejectedExecutionException e) {
							WxLog.w(TAG, e);
						}
					}
				}
			}
			this.shareImageSet.clear();
		}
	}

	/**
	 * Starts an AsyncLoadMessageAudioTask for each queued voice message that has content and is
	 * not already loading. setVisibility queues a message while its download state is init.
	 */
	private void refreshAudio() {
		if (audioSet.size() > 0) {
			Util.removeLinkedHashSet(audioSet, maxVisibleItemCount);
			for (IAudioMessage key : audioSet) {
				if (key != null && !TextUtils.isEmpty(key.getContent())) {
					if (!AsyncLoadMessageAudioTask.isPathInLoading(key
							.getContent())) {
						try {
							new AsyncLoadMessageAudioTask(this, key,  mAccount.getWXContext()).execute(key
									.getContent());
						} catch (RejectedExecutionException e) {
							WxLog.w(TAG, e);
						}
					}
				}
			}
			this.audioSet.clear();
		}
	}

	/**
	 * The bound given to Util.removeLinkedHashSet is maxVisibleItemCount plus the set's own size.
	 * Each URL not already loading starts an AsyncLoadFocusImageTask into bitmapCache. The set
	 * passed in is then emptied, and callers hand over the shared focus sets themselves.
	 */
	public void refreshFocusImage(Set<String> imageSet) {
		Util.removeLinkedHashSet(imageSet, maxVisibleItemCount + imageSet.size());
		if (imageSet != null && imageSet.size() > 0) {
			for (String key : imageSet) {
				if (!AsyncLoadFocusImageTask.isPathInLoading(key)) {
					try {
						new AsyncLoadFocusImageTask(bitmapCache, this,  mAccount.getWXContext()).execute(key);
					} catch (RejectedExecutionException e) {
						WxLog.w(TAG, e);
					}
				}
			}
			imageSet.clear();
		}
	}


	/**
	 * Loads previews for queued image messages, keyed by their preview URL. Messages without a
	 * preview URL are skipped, as are URLs already loading.
	 */
	private void refreshImage() {
		if (imageSet.size() > 0) {
			Util.removeLinkedHashSet(imageSet, maxVisibleItemCount);
			for (IImageMessage key : imageSet) {
				if (key != null && !TextUtils.isEmpty(key.getImagePreUrl())) {
					if (!AsyncLoadMessageImageTask.isPathInLoading(key
							.getImagePreUrl())) {
						try {
							new AsyncLoadMessageImageTask(bitmapCache, this, key,  mAccount.getWXContext()).execute(key
									.getImagePreUrl());
						} catch (RejectedExecutionException e) {
							WxLog.w(TAG, e);
						}
					}
				}
			}
			this.imageSet.clear();
		}
	}

	/**
	 * Template image URLs queued by ImageTextViewManager's set load in the same way as share
	 * images, with no message attached.
	 */
	private void refreshPubPlatImage() {
		if (pubplatImageSet.size() > 0) {
			Util.removeLinkedHashSet(pubplatImageSet, 8);
			for (String item : pubplatImageSet) {
				if(!TextUtils.isEmpty(item)){
					if (!AsyncLoadMessageImageTask.isPathInLoading(item)) {
						try {
							new AsyncLoadMessageImageTask(bitmapCache, this, null,  mAccount.getWXContext()).execute(item);
						} catch (RejectedExecutionException e) {
							WxLog.w(TAG, e);
						}
					}
				}
			}
			this.imageSet.clear();
		}
	}

	/**
	 * Gif messages load by their content through AsyncLoadMessageGifTask, which also receives the
	 * smiley cache; setGifView is what queues them.
	 */
	private void refreshGif() {
		if (gifSet.size() > 0) {
			Util.removeLinkedHashSet(gifSet, maxVisibleItemCount);
			for (IImageMessage key : gifSet) {
				if (key != null && !TextUtils.isEmpty(key.getContent())) {
					if (!AsyncLoadMessageGifTask.isPathInLoading(key
							.getContent())) {
						try {
							new AsyncLoadMessageGifTask(this, smilyManager,key, mAccount.getWXContext()).execute(key.getContent());
						} catch (RejectedExecutionException e) {
							WxLog.w(TAG, e);
						}
					}
				}
			}
			this.gifSet.clear();
		}
	}

	// 加载淘宝链接对应的图片
	private void refreshTaobaoItem() {
		// Link URLs queued by taobaoItemUrlCheck, already converted by Util.getSpecialItemUrl,
		// load a thumbnail into bitmapCache. The next bind of the row finds it there and draws it
		// inline.
		if (mTaobaoItems.size() > 0) {
			Util.removeLinkedHashSet(mTaobaoItems, maxVisibleItemCount);
			for (String key : mTaobaoItems) {
				if (key != null && !TextUtils.isEmpty(key)) {
					if (!AsyncLoadMessageTaobaoItemTask.isPathInLoading(key)) {
						try {
							new AsyncLoadMessageTaobaoItemTask(bitmapCache, this, context).execute(key);
						} catch (RejectedExecutionException e) {
							WxLog.w(TAG, e);
						}
					}
				}
			}
			this.mTaobaoItems.clear();
		}
	}

	/**
	 * Binds one simple row. First it resets tags and stops both gif views, since a recycled row
	 * may still carry the previous message's state. Then it shows the right side (own message) or
	 * left side (received), sets the send or receive indicator, and switches on the subtype to
	 * fill the bubble. Subtypes -1 and -3 are shown only as the system message line.
	 */
	private void setVisibility(SimpleViewHolder holderTemp, IMessage msg, boolean isSelfMsg, int position) {
		holderTemp.receiveState.setTag(msg);
		holderTemp.rightView.setTag(position);
		holderTemp.sendState.setTag(msg);
		holderTemp.leftView.setTag(position);
		holderTemp.rightText.setTag(position);
		holderTemp.leftText.setTag(position);
		holderTemp.rightImageView.setEnable(false);
		holderTemp.leftGifView.setEnable(false);
		holderTemp.leftGifView.stopPlay();
		holderTemp.rightGifView.stopPlay();
		holderTemp.rightGifView.setEnable(false);
		if(msg != null) {
			int subType = msg.getSubType();
			if(subType!=-1&&subType!=-3) {
				holderTemp.receiveState.setTag(msg);
				if(isSelfMsg) {
					holderTemp.rightView.setTag(position);
					holderTemp.sendStateProgress.setVisibility(View.GONE);
					holderTemp.sendState.setVisibility(View.GONE);
					// Only unsent messages get an indicator here. The init state shows the resend
					// button; the sending state shows the spinner for subtypes 0 and 2 only,
					// because other subtypes such as images show progress further down in this
					// method. A sent file message whose download failed also gets the resend
					// button.
					if (msg.getHasSend() == SendState.init || msg.getHasSend() == SendState.sending) {	//消息未发送
						switch(msg.getHasSend()) {
							case init:
								holderTemp.sendState.setVisibility(View.VISIBLE);
								holderTemp.sendState.setTag(msg);
								holderTemp.sendStateProgress.setVisibility(View.GONE);
								break;
							case sending:
								switch (msg.getSubType()) {
									case 0:
									case 2:
										holderTemp.sendStateProgress.setVisibility(View.VISIBLE);
										break;
									default:
										holderTemp.sendStateProgress.setVisibility(View.GONE);
										break;
								}
								holderTemp.sendState.setVisibility(View.GONE);
								break;
							default:
								break;
						}

					} else if(msg instanceof IFileMessage && ((IFileMessage) msg).getDownloadState() == DownloadState.fail) {
						holderTemp.sendState.setVisibility(View.VISIBLE);
						holderTemp.sendState.setTag(msg);
						holderTemp.sendStateProgress.setVisibility(View.GONE);
					}
					holderTemp.rightView.setVisibility(View.VISIBLE);
					holderTemp.rightHead.setVisibility(View.VISIBLE);
					// Own messages use the account's own id for the head. Received ones use the
					// author id, and the shop flag is passed when the conversation is a shop
					// conversation.
					mHelper.setHeadView(holderTemp.rightHead, selfId,false);
					holderTemp.rightHead.setTag(R.id.head,selfId);
					holderTemp.rightImageProgress.setVisibility(View.GONE);
					holderTemp.leftGifView.setVisibility(View.GONE);
					holderTemp.rightGifView.setVisibility(View.GONE);
					holderTemp.rightImageProgress.setTag(msg);
					//设置来自
					showFromView(holderTemp.rightFrom, msg);
				} else {
					holderTemp.leftView.setTag(position);
					holderTemp.leftView.setVisibility(View.VISIBLE);
					holderTemp.leftHead.setVisibility(View.VISIBLE);
					holderTemp.sendStateProgress.setVisibility(View.GONE);
					holderTemp.sendState.setVisibility(View.GONE);
					holderTemp.leftGifView.setVisibility(View.GONE);
					String authorId = msg.getAuthorId();
					mHelper.setHeadView(holderTemp.leftHead, authorId,mCvs.getConversationType()== WxConversationType.SHOP);
					holderTemp.leftHead.setTag(R.id.head,authorId);
					holderTemp.rightGifView.setVisibility(View.GONE);
					holderTemp.downLoadImageProgress.setTag(msg);
					//设置来自
					showFromView(holderTemp.leftFrom, msg);

					// In shop conversations, received messages also show the sender's sub-account
					// name. It comes from the author name or, when that is empty, from the short
					// form of the author id.
					if(mCvs!=null&&mCvs.getConversationType()== WxConversationType.SHOP){
						holderTemp.leftName.setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(msg.getAuthorName())) {
							String name = AccountUtils.getChildAccountId(msg.getAuthorName());
							holderTemp.leftName.setText(name);
						} else {
							String name = AccountUtils.getChildAccountId(AccountUtils.getShortUserID(msg.getAuthorId()));
							holderTemp.leftName.setText(name);
						}
					}
				}
				// An image message (subtype 1) whose MIME type is gif is handled as an animated
				// emoticon (subtype 4), so it goes through setGifView.
				int msgSubtype = msg.getSubType();
				hideShortVideoContent(holderTemp);
				if (msg instanceof Message) {
					String type = ((Message)msg).getMimeType();
					if (msgSubtype==1 && "gif".equalsIgnoreCase(type)){
						//gif格式的图片消息按表情动画处理
						msgSubtype = 4;
					}
				}
				// Each case shows its own widgets and hides those that another subtype may have
				// left visible on a recycled row.
				switch(msgSubtype) {
					case 0:
					case 65:
						showTextSimpleView(holderTemp, msg, isSelfMsg, position);
						break;
	
					case 4:
						if (isSelfMsg) {
							holderTemp.rightText.setVisibility(View.GONE);
							holderTemp.rightImageView.setVisibility(View.GONE);
							holderTemp.rightImageProgress.setVisibility(View.GONE);
							holderTemp.rightAudioLayout.setVisibility(View.GONE);
							holderTemp.rightGeoLayout.setVisibility(View.GONE);
							holderTemp.rightVoip.setVisibility(View.GONE);
							holderTemp.downLoadImageProgress.setVisibility(View.GONE);
							holderTemp.rightImageProgress.setVisibility(View.GONE);
							holderTemp.rightGifView.setVisibility(View.VISIBLE);
							// The upload wheel over an own emoticon is shown only while the
							// message is sending.
							if (msg.getHasSend() == SendState.sending){
								holderTemp.rightImageProgress.setVisibility(View.VISIBLE);
							}
							setGifView(holderTemp.rightGifView, (IImageMessage) msg, null, holderTemp.sendState, position, null);
	
						} else {
							holderTemp.receiveState.setVisibility(View.GONE);
							holderTemp.downLoadImageProgress.setVisibility(View.GONE);
							holderTemp.leftText.setVisibility(View.GONE);
							holderTemp.leftAudioLayout.setVisibility(View.GONE);
							holderTemp.leftGeo.setVisibility(View.GONE);
							holderTemp.leftVoip.setVisibility(View.GONE);
							holderTemp.leftGifView.setVisibility(View.VISIBLE);
							setGifView(holderTemp.leftGifView, (IImageMessage) msg, holderTemp.downLoadImageProgress, holderTemp.receiveState, position, holderTemp.leftView);
						}
						break;
	
					// Subtypes 1 and 6 are both bound as image messages; subtype 6 has its own
					// branches in setBitmapToImageView. Received images reuse leftGifView as their
					// image view.
					case 1:
					case 6:
						IImageMessage imgMsg = (IImageMessage) msg;
						if (isSelfMsg) {
							holderTemp.rightImageView.setTag(msg.getContent());
							WxLog.d(TAG, "upload image" + imgMsg.getDownloadProgress());
							if (msg.getHasSend() == SendState.sending) { // 进度条显示
								holderTemp.rightImageProgress.setVisibility(View.VISIBLE);
							}
							holderTemp.rightImageView.setVisibility(View.VISIBLE);
							holderTemp.rightText.setVisibility(View.GONE);
							holderTemp.rightAudioLayout.setVisibility(View.GONE);
							holderTemp.rightGeoLayout.setVisibility(View.GONE);
							holderTemp.rightVoip.setVisibility(View.GONE);
							setBitmapToImageView(imgMsg, holderTemp.rightImageView, holderTemp.rightImageProgress, holderTemp.sendState, true, position, isSelfMsg);
						} else {
							holderTemp.leftGifView.setVisibility(View.GONE);
							holderTemp.leftGifView.setTag(msg.getContent());
							holderTemp.leftText.setVisibility(View.GONE);
							holderTemp.leftVoip.setVisibility(View.GONE);
							holderTemp.leftAudioLayout.setVisibility(View.GONE);
							holderTemp.leftGeo.setVisibility(View.GONE);
							holderTemp.receiveState.setVisibility(View.GONE);
							holderTemp.downLoadImageProgress.setVisibility(View.GONE);
							setBitmapToImageView(imgMsg, holderTemp.leftGifView, holderTemp.downLoadImageProgress, holderTemp.receiveState, true, position, isSelfMsg);
						}
						break;
	
					case 2:
						IAudioMessage audio = (IAudioMessage) msg;
						// The label keeps the real length, while the width uses the length capped
						// at 60 seconds. At density 2, a 10 s clip gives a bubble (int)(54*2 + 0.5
						// + 10*2*2/1.18) = 142 px wide and 60 px high. A 75 s clip is labelled 75"
						// but sized as 60 s, which gives 311 px.
						int playTime = audio.getPlayTime();
						String playTimeString = playTime + "\"";
						if(playTime > 60) {
							playTime = 60;
						}
						int height = (int) (30 * scale + 0.5);
						int width = (int) (54 * scale + 0.5 + playTime * 2 * scale
								/ 1.18);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								width, height);
						if (isSelfMsg) {
							holderTemp.rightAudioLayout.setLayoutParams(layoutParams);
							holderTemp.rightAudioLayout.setVisibility(View.VISIBLE);
							holderTemp.rightText.setVisibility(View.GONE);
							holderTemp.rightTime.setVisibility(View.VISIBLE);
							holderTemp.rightImageView.setVisibility(View.GONE);
							holderTemp.rightImageProgress.setVisibility(View.GONE);
							holderTemp.rightAudio.setTag(msg.getContent());
							holderTemp.rightTime.setText(playTimeString);
							holderTemp.rightGeoLayout.setVisibility(View.GONE);
							holderTemp.rightVoip.setVisibility(View.GONE);
							holderTemp.receiveState.setVisibility(View.GONE);
							holderTemp.downLoadRightAudioFail.setVisibility(View.GONE);
							holderTemp.downLoadRightAudioProgerss.setVisibility(View.GONE);
							holderTemp.rightAudioNotPlaying.setVisibility(View.GONE);

							// A voice file not yet downloaded is queued in audioSet for
							// refreshAudio and shows a spinner. A failed download shows the
							// failure icon. Otherwise the idle icon is shown, unless some clip is
							// already playing.
							if (audio.getDownloadState() == DownloadState.init) {
								audioSet.add(audio);
								holderTemp.downLoadRightAudioProgerss.setVisibility(View.VISIBLE);
								holderTemp.downLoadRightAudioFail.setVisibility(View.GONE);
							} else if (audio.getDownloadState() == DownloadState.fail) {
								holderTemp.downLoadRightAudioFail.setVisibility(View.VISIBLE);
							} else {
								if (!isPlaying()) {
									holderTemp.rightAudioNotPlaying.setVisibility(View.VISIBLE);
								}
							}
						} else {
							holderTemp.leftAudioLayout.setLayoutParams(layoutParams);
							holderTemp.leftAudioLayout.setVisibility(View.VISIBLE);

							holderTemp.leftTime.setVisibility(View.VISIBLE);
							holderTemp.downLoadAudioProgerss.setVisibility(View.GONE);
							holderTemp.downLoadAudioFail.setVisibility(View.GONE);
							holderTemp.leftText.setVisibility(View.GONE);
							holderTemp.leftVoip.setVisibility(View.GONE);
							holderTemp.downLoadImageProgress.setVisibility(View.GONE);
							holderTemp.leftTime.setText(playTimeString);
							holderTemp.leftGeo.setVisibility(View.GONE);
							if (audio.getDownloadState() == DownloadState.init) {
								holderTemp.downLoadAudioProgerss.setVisibility(View.VISIBLE);
								audioSet.add(audio);
								holderTemp.receiveState.setVisibility(View.GONE);
							} else if (audio.getDownloadState() == DownloadState.fail) {
								holderTemp.receiveState.setVisibility(View.VISIBLE);
								holderTemp.downLoadAudioFail.setVisibility(View.VISIBLE);
							} else {
								holderTemp.receiveState.setVisibility(View.GONE);
								holderTemp.leftAudioNotPlaying.setVisibility(View.VISIBLE);
								// An unread received clip keeps its unread marker until it is
								// played.
								if (msg.getHasRead() != ReadState.read) {
									holderTemp.leftAudiounread.setVisibility(View.VISIBLE);
								}
								// Finishes what PlayNextNewAudio began while this row was off
								// screen. The flipper starts on the now-bound row, which becomes
								// the current one so that onCompletion and stopAudio can reset it,
								// and the message is marked read in memory.
								if (position == currentAudioPosition && needAudioAnimation) {
									needAudioAnimation = false;
									currentImageView = holderTemp.leftAudioNotPlaying;
									currentViewFlipper = holderTemp.leftViewFlipper;
									currentViewFlipper.setVisibility(View.VISIBLE);
									currentImageView.setVisibility(View.GONE);
									currentViewFlipper.startFlipping();
									holderTemp.leftAudiounread.setVisibility(View.GONE);
									msg.setHasRead(ReadState.read);
									if (currSynthView != null) {
										currSynthView.setSelected(false);
									}
								}
							}
						}
						break;

					case 3:
						setShortVideoContent(holderTemp, (Message) msg, isSelfMsg, position);
						break;

					case 8:
						IGeoMessage geoMessage = (IGeoMessage) msg;
						String geo = msg.getContent();
						if (isSelfMsg) {
	                        double latitude = geoMessage.getLatitude();
	                        double longitude = geoMessage.getLongitude();
	
	                        // The code treats 1000.0 in either coordinate as "still locating" and
	                        // shows the finding text with a spinner. 2000.0 in either coordinate
	                        // shows the failure text. Any other pair shows the message content as
	                        // the address.
	                        if (latitude != 1000.0 && longitude != 1000.0) {
	                            if (latitude == 2000.0 || longitude == 2000.0) {
	                                holderTemp.rightGeo.setText(R.string.location_finding_failed);
	                                holderTemp.rightGeoProgress.setVisibility(View.GONE);
	                            } else {
	                                holderTemp.rightGeoProgress.setVisibility(View.GONE);
	                                holderTemp.rightGeo.setText(geo);
	                            }
	                        } else {
	                            holderTemp.rightGeo.setText(R.string.location_finding);
	                            holderTemp.rightGeoProgress.setVisibility(View.VISIBLE);
	                        }
	
	                        holderTemp.rightText.setVisibility(View.GONE);
	                        holderTemp.rightGeoLayout.setVisibility(View.VISIBLE);
	                        holderTemp.rightImageView.setVisibility(View.GONE);
	                        holderTemp.rightVoip.setVisibility(View.GONE);
	                        holderTemp.rightImageProgress.setVisibility(View.GONE);
	                        holderTemp.rightAudioLayout.setVisibility(View.GONE);
	
	                    } else {
							holderTemp.leftText.setVisibility(View.GONE);
							holderTemp.leftGeo.setVisibility(View.VISIBLE);
							holderTemp.leftGeo.setText(geo);
							holderTemp.leftVoip.setVisibility(View.GONE);
							holderTemp.leftAudioLayout.setVisibility(View.GONE);
							holderTemp.downLoadImageProgress.setVisibility(View.GONE);
						}
						break;

					// Subtype 11 shows a fixed drawable in the left gif view, sized to the left
					// bubble's layout params.
					case 11:
						holderTemp.leftGifView.getLayoutParams().height = holderTemp.leftView.getLayoutParams().height;
						holderTemp.leftGifView.getLayoutParams().width = holderTemp.leftView.getLayoutParams().width;
						holderTemp.leftGifView.setVisibility(View.VISIBLE);
						holderTemp.downLoadImageProgress.setVisibility(View.GONE);
						holderTemp.leftText.setVisibility(View.GONE);
						holderTemp.leftAudioLayout.setVisibility(View.GONE);
						holderTemp.leftGeo.setVisibility(View.GONE);
						holderTemp.leftVoip.setVisibility(View.GONE);
						holderTemp.receiveState.setVisibility(View.GONE);
						holderTemp.leftGifView.setImageResource(R.drawable.input_status_image);
						holderTemp.downLoadImageProgress.setVisibility(View.GONE);

						break;
	
					// A received message of an unknown subtype shows the "not supported" text. An
					// own message of an unknown subtype shows no content view at all.
					default:
						//其他类型
						if (isSelfMsg) {
							holderTemp.rightText.setVisibility(View.GONE);
							holderTemp.rightGeoLayout.setVisibility(View.GONE);
							holderTemp.rightImageView.setVisibility(View.GONE);
							holderTemp.rightImageProgress.setVisibility(View.GONE);
							holderTemp.rightAudioLayout.setVisibility(View.GONE);
							holderTemp.rightText.setTag(position);
							holderTemp.rightVoip.setVisibility(View.GONE);
						} else {
							
							holderTemp.leftText.setVisibility(View.VISIBLE);
							holderTemp.leftText.setText(R.string.msg_not_support);
							holderTemp.leftText.setTag(position);
							holderTemp.leftGeo.setVisibility(View.GONE);
							holderTemp.leftGifView.setVisibility(View.GONE);
							holderTemp.leftVoip.setVisibility(View.GONE);
							holderTemp.leftAudioLayout.setVisibility(View.GONE);
							holderTemp.downLoadImageProgress.setVisibility(View.GONE);
						}
						break;
				}
			} else {
				// The message content is shown as the row's only text.
				holderTemp.sysmsg.setVisibility(View.VISIBLE);
				holderTemp.sysmsg.setText(msg.getContent());
			}
		}
		
	}

	/**
	 * 展示Text类型消息的具体内容，如果文字中有表情，则显示表情
	 */
	private void showTextSimpleView(SimpleViewHolder sholder, IMessage message, boolean isSelfMsg, int position) {
		// The text goes through the smiley cache first; if that returns null, the plain text is
		// shown. taobaoItemUrlCheck then adds click handling and thumbnails to links. Own messages
		// pass true as the link flag. Received ones pass true only when getSecurity is 0, and
		// handleSimpleView sets it to 1 when the following message has subtype -3.
		String content = mPresenter.getMsgContent(message);
		int defaultSmliyWidth = (int) context.getResources().getDimension(R.dimen.smily_column_width);
		if (isSelfMsg) {
			CharSequence span = null;
			if (this.smilyManager != null) {
				span = this.smilyManager.getSmilySpan(context, content, defaultSmliyWidth,true);
				if (span != null) {
					sholder.rightText.setText(span);
				} else {
					sholder.rightText.setText(content);
				}
			} else {
				sholder.rightText.setText(content);
			}

			// 解析标签
			taobaoItemUrlCheck(sholder.rightText, true, isSelfMsg, message);
			sholder.rightText.setTag(position);
			sholder.rightText.setVisibility(View.VISIBLE);
			sholder.rightImageView.setVisibility(View.GONE);
			sholder.rightAudioLayout.setVisibility(View.GONE);
			sholder.rightGeoLayout.setVisibility(View.GONE);
			sholder.rightVoip.setVisibility(View.GONE);

		} else {
			if (this.smilyManager != null) {
				CharSequence span = this.smilyManager.getSmilySpan(context, content, defaultSmliyWidth, true);
				if (span != null) {
					sholder.leftText.setText(span);
				} else {
					sholder.leftText.setText(content);
				}
			} else {
				sholder.leftText.setText(content);
			}
			// 解析标签
			boolean isSecure = true;
			if (message.getSecurity() != 0) {
				isSecure = false;
			}
			taobaoItemUrlCheck(sholder.leftText, isSecure, isSelfMsg, message);
			sholder.leftText.setTag(position);
			sholder.leftText.setVisibility(View.VISIBLE);
			sholder.leftAudioLayout.setVisibility(View.GONE);
			sholder.leftGeo.setVisibility(View.GONE);
			sholder.leftVoip.setVisibility(View.GONE);
			sholder.downLoadImageProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Only ever makes the view visible; handleSimpleView hides both "from" labels before each
	 * bind, so a recycled row cannot keep an old label. The text is the label 来自于 ("from")
	 * followed by the message's from value.
	 */
	private void showFromView(TextView tv, IMessage msg){
		if(msg instanceof Message){
			if(!TextUtils.isEmpty(((Message)msg).getFrom())){
				String contentStr="来自于"+((Message)msg).getFrom();
				tv.setText(contentStr);
				tv.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 设置表情动画消息的播放
	 */
	private void setGifView(GifView imageView, IImageMessage imgMsg, ProgressWheel progressBar, View receiveState, int position, RelativeLayout leftView) {
		// A non-null leftView marks a received message. Cached gif frames play at once and mark
		// the message as downloaded. Otherwise a static frame resource from the smiley cache is
		// shown and, once the message is past sending, it is queued in gifSet for refreshGif. With
		// no known frame, the gif is shown as a still image through setBitmapToImageView.
		if (imageView != null && imgMsg != null) {
			boolean isSelf = true;
			if (leftView != null) {
				leftView.setVisibility(View.VISIBLE);
				isSelf = false;
			}
			String content = imgMsg.getContent();
			imageView.setIMImageUrl(content);
			if (!TextUtils.isEmpty(content)) {
				List<GifFrame> frames = smilyManager.getGif(content);
				if (frames != null) {
					imageView.getLayoutParams().width = gifWIDTH;
					imageView.getLayoutParams().height = gifHEIGHT;
					imageView.setVisibility(View.VISIBLE);
					imageView.setFrames(frames);
					imageView.startPlay();
					imgMsg.setHasDownload(DownloadState.success);
				} else {
					imageView.setVisibility(View.VISIBLE);
					int resId = this.smilyManager.getGifFrame(content);
					if (resId != 0) {
						imageView.getLayoutParams().width = gifWIDTH;
						imageView.getLayoutParams().height = gifHEIGHT;
						imageView.setImageResource(resId);
						// Messages still in init or sending are not queued. A failed download is
						// not queued either; it hides the wheel and leaves the message tagged on
						// the receive-state view.
						SendState sState = imgMsg.getHasSend();
						if (sState == SendState.init || sState == SendState.sending) {
						} else {
							DownloadState dlState = imgMsg.getDownloadState();
							if (dlState == DownloadState.init) {
								gifSet.add(imgMsg);
								updateProgressBar(progressBar, imgMsg);
								if (receiveState != null) {
									receiveState.setVisibility(View.GONE);
								}
							} else if (dlState == DownloadState.fail) {
								if (receiveState != null) {
									receiveState.setVisibility(View.GONE);
									receiveState.setTag(imgMsg);
								}
								if (progressBar != null) {
									progressBar.setVisibility(View.GONE);
								}
							} else {
								gifSet.add(imgMsg);
								if (progressBar != null) {
									progressBar.setVisibility(View.GONE);
								}
								if (receiveState != null && imgMsg.getHasSend() != SendState.init){
									receiveState.setVisibility(View.GONE);
								}
							}
						}
					} else {
						//尝试将gif以静态图展示
						WxLog.d("test1", "GIF setBitmapToImageView" + content);
						setBitmapToImageView(imgMsg, imageView, progressBar, receiveState, false, position, isSelf);
					}
				}
			} else {
				imageView.setImageBitmap(defaultPhoto);
			}
		}
	}

	/**
	 * Takes one of three paths. A flash image (subtype 6) with no preview URL yet is shown and
	 * checked again after 15 s. A flash image with a preview URL is drawn at once if more than 15
	 * s have passed since its send time; otherwise it shows a placeholder and is drawn 5 s later.
	 * Any other image is sized, taken from the memory cache or loaded by URL, and has its wheel
	 * and state views set from its send and download states.
	 */
	private void setBitmapToImageView(final IImageMessage imgMsg, final GifView imageView,
			final ProgressWheel progressBar, final View receiveState, boolean isConstraintWidth,
			final int position, final boolean isSelfMsg) {
		if (imgMsg != null && imageView != null) {
			imageView.setEnable(true);
			// 闪图消息没有预览地址时，延迟检查消息状态
			if (imgMsg.getSubType() == 6
					&& TextUtils.isEmpty(imgMsg.getImagePreUrl())) {
				imageView.setVisibility(View.VISIBLE);
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The row may have been rebound to another message during the delay, so
						// nothing changes unless the message now tagged on the receive-state view
						// has the same id.
						IMessage message = (IMessage) receiveState.getTag();
						if (imgMsg.getMsgId() == message.getMsgId()) {
							if (imgMsg.getSubType() == 6
									&& TextUtils.isEmpty(imgMsg.getImagePreUrl())) {
								receiveState.setVisibility(View.GONE);
								receiveState.setTag(imgMsg);
							} else {
								if (progressBar != null) {
									progressBar.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}, 15 * 1000);
			} else if (imgMsg.getSubType() == 6
					&& !TextUtils.isEmpty(imgMsg.getImagePreUrl())) {
				// getTime is in seconds, so it is multiplied by 1000 before being compared with
				// the clock in milliseconds. A message sent 20 s ago gives 20000 > 15000 and is
				// drawn at once.
				if ((System.currentTimeMillis() - imgMsg.getTime() * 1000L) > 15 * 1000) {
					setDefaultImageView(imageView, imgMsg, isSelfMsg);
				} else {
					// 先设置默认图片，然后进行加载
					int[] size = ThumbnailUtils.getResizedDimension(0, 0);
					if (size[0] > 0 && size[1] > 0) {
						imageView.getLayoutParams().width = size[0];
						imageView.getLayoutParams().height = size[1];
					}
					imageView.setVisibility(View.VISIBLE);
					if (isSelfMsg)
						imageView
								.setImageResource(R.drawable.aliwx_default_photo_right);
					else
						imageView
								.setImageResource(R.drawable.aliwx_default_photo);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							IMessage message = (IMessage) receiveState.getTag();
							if (message != null && imgMsg != null) {
								if (imgMsg.getMsgId() == message.getMsgId()
										&& imgMsg.getSubType() == 6) {
									WxLog.d("test1", "show md5 msg");
									setDefaultImageView(imageView, imgMsg,isSelfMsg);
								}
							}
						}
					}, 5 * 1000);
				}
			} else {
				// The preview URL is preferred, with the content as fallback. This URL is the key
				// for imageProgressMap, for the memory cache (as its MD5) and for matching the
				// broadcasts in picProgressReceiver.
				String content = imgMsg.getImagePreUrl();
				if (content == null) {
					content = imgMsg.getContent();
				}
				
				imageView.setIMImageUrl(content);
				if (progressBar != null) {
					imageProgressMap.put(content, progressBar);
				}
				// The image is scaled through ThumbnailUtils when width is constrained or both
				// sides are known. Otherwise it takes the gif default size.
				if (isConstraintWidth
						|| (imgMsg.getWidth() > 0 && imgMsg.getHeight() > 0)) {
					int[] size = ThumbnailUtils.getResizedDimension(imgMsg.getWidth(),
							imgMsg.getHeight());
					if (size[0] > 0 && size[1] > 0) {
						imageView.getLayoutParams().width = size[0];
						imageView.getLayoutParams().height = size[1];
					}
				} else {
					if (!isConstraintWidth) {
						imageView.getLayoutParams().width = gifWIDTH;
						imageView.getLayoutParams().height = gifHEIGHT;
					}
				}
				imageView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(content)) {
					WxLog.d(TAG, "get bitmapCache" + content);
					// A cache hit on the last row also asks the presenter to scroll the list. A
					// hit turns a failed download state into success and saves it to the database,
					// since the bitmap is already in memory.
					String key = WXUtil.getMD5Value(content);
					Bitmap bitmap = wxImageCache.getBitmapFromMemCache(key);
					if (bitmap != null) {
						if (position == list.size() - 1) {
							mPresenter.scollListToPosition();
						}

						imageView.setImageBitmap(bitmap);
						if (imgMsg.getDownloadState() == DownloadState.fail) {
							imgMsg.setHasDownload(DownloadState.success);
							DataUpdateHelper.doUpdateToDB(imgMsg, selfId);
							WxLog.d("test1", "DownloadState suc" + content);
						}
					} else {
						// On a cache miss the view loads the URL itself, using placeholder and
						// error drawables chosen by side.
						try {
							if (isSelfMsg){
								imageView.setDefaultImageResId(R.drawable.aliwx_default_photo_right);
								imageView.setIMErrorImageResId(R.drawable.aliwx_fail_photo_right);
							} else {
								imageView.setDefaultImageResId(R.drawable.aliwx_default_photo);
								imageView.setIMErrorImageResId(R.drawable.aliwx_fail_photo_left);
							}
							imageView.setIMImageUrl(content);
						} catch (Exception e) {
							WxLog.w(TAG, e);
						}
					}
					SendState sState = imgMsg.getHasSend();
					DownloadState dlState = imgMsg.getDownloadState();
					// While the message is sending, the wheel shows the upload progress stored in
					// the message. After that, the receive indicator is hidden in every download
					// state, and the wheel is hidden except in the init state, where
					// picProgressReceiver drives it.
					if (sState == SendState.init || sState == SendState.sending) {
						if (sState == SendState.sending) {
							if (progressBar != null) {
								progressBar.setVisibility(View.VISIBLE);
								progressBar.setProgress(imgMsg.getDownloadProgress());
							}
						}
					} else {
						if (dlState == DownloadState.init) {
							if (receiveState != null) {
								receiveState.setVisibility(View.GONE);
							}
						} else if (dlState == DownloadState.fail) {
							if (receiveState != null) {
								receiveState.setVisibility(View.GONE);
								receiveState.setTag(imgMsg);
							}
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
						} else {
							if (receiveState != null) {
								receiveState.setVisibility(View.GONE);
							}
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
						}
					}
				} else {
					 // With no URL at all, the view still gets its side's placeholder and error
					 // drawables, and the wheel is hidden.
					 imageView.setVisibility(View.VISIBLE);
					try {
						if (isSelfMsg) {
							imageView
									.setDefaultImageResId(R.drawable.aliwx_default_photo_right);
							imageView
									.setIMErrorImageResId(R.drawable.aliwx_fail_photo_right);
						} else {
							imageView
									.setDefaultImageResId(R.drawable.aliwx_default_photo);
							imageView
									.setIMErrorImageResId(R.drawable.aliwx_fail_photo_left);
						}
						imageView.setIMImageUrl(content);
					} catch (Exception e) {
						WxLog.w(TAG, e);
					}
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Draws a flash image from its preview URL. A cached bitmap is drawn and sized with
	 * ThumbnailUtils; on a miss the URL is loaded with placeholders. Without a preview URL, the
	 * side's failed-photo drawable is shown.
	 */
	private void setDefaultImageView(GifView imageView, IImageMessage imgMsg,
			boolean isSelfMsg) {
		String content = imgMsg.getImagePreUrl();
		imageView.setIMImageUrl(content);
		if (!TextUtils.isEmpty(content)) {
			WxLog.d(TAG, "get md5 imageview" + content);
			String key = WXUtil.getMD5Value(content);
			Bitmap bitmap = wxImageCache.getBitmapFromMemCache(key);
			imageView.setVisibility(View.VISIBLE);
			if (bitmap != null) {
				ThumbnailUtils.setImageViewSize(bitmap, imageView);
				imageView.setImageBitmap(bitmap);
			} else {
				try {
					if (isSelfMsg) {
						imageView
								.setDefaultImageResId(R.drawable.aliwx_default_photo_right);
						imageView
								.setIMErrorImageResId(R.drawable.aliwx_fail_photo_right);
					} else {
						imageView
								.setDefaultImageResId(R.drawable.aliwx_default_photo);
						imageView
								.setIMErrorImageResId(R.drawable.aliwx_fail_photo_left);
					}
					imageView.setIMImageUrl(content);
				} catch (Exception e) {
					WxLog.w(TAG, e);
				}

			}

		} else {
			if (isSelfMsg)
				imageView.setImageResource(R.drawable.aliwx_fail_photo_right);
			else
				imageView.setImageResource(R.drawable.aliwx_fail_photo_left);
		}
	}

	/**
	 * Shows the wheel only while the download is still init and below 100 percent. Otherwise it
	 * resets the wheel to 0 and hides it, so a reused wheel does not keep an old value.
	 */
	private void updateProgressBar(ProgressWheel progressBar, IFileMessage imgMsg) {
		WxLog.d(TAG,
				"updateProgressBar" + imgMsg.getDownloadProgress() + "msg Id"
						+ imgMsg.getMsgId());
		if (imgMsg.getDownloadProgress() < 100
				&& imgMsg.getDownloadState() == DownloadState.init && progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(imgMsg.getDownloadProgress());
		} else {
			if (progressBar != null) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getCount() {
		// Gives 0 rows when list is null; getItem likewise returns null for any position past the
		// end.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null && list.size() > position ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when messages are inserted above.
		return position;
	}

	/**
	 * Holds the views of one simple row. The short-video fields start out as ViewStub references
	 * from findShortVideoViews and are replaced by the inflated views on first use, because a
	 * ViewStub can be inflated only once. leftVideoSize and rightVideoSize stay null until then.
	 */
	private class SimpleViewHolder {
		private TextView sysmsg;
		private RelativeLayout leftView;
		private ImageView leftHead;
		private TextView leftText;
		private TextView leftGeo;
		private ImageView downLoadAudioFail;
		private ProgressBar downLoadAudioProgerss;
		private ImageView downLoadRightAudioFail;
		private ProgressBar downLoadRightAudioProgerss;

		private GifView leftGifView;
		private ProgressWheel downLoadImageProgress;
		private RelativeLayout rightView;
		private ImageView rightHead;
		private TextView rightText;
		private TextView rightGeo;
		private RelativeLayout rightGeoLayout;
		private ProgressBar rightGeoProgress;
		private GifView rightImageView;
		private GifView rightGifView;
		private TextView time;
		private ProgressWheel rightImageProgress;
		private View sendState;
		private RelativeLayout sendStateProgress;
		private View receiveState;
		private ImageView line;

		private TextView leftName;
		private TextView leftTime;
		private TextView rightTime;
		private RelativeLayout leftAudioLayout;
		private ViewFlipper leftViewFlipper;

		private ViewFlipper rightAudio;
		private ImageView leftAudioNotPlaying;
		private ImageView rightAudioNotPlaying;
		private ImageView leftAudiounread;
		private RelativeLayout rightAudioLayout;

		private TextView leftVoip;
		private TextView rightVoip;
		private TextView leftFrom;
		public TextView rightFrom;

		private View leftVideoSizeLayout, rightVideoSizeLayout;
		private View leftVideoSize, rightVideoSize;
		private View leftVideoPlayBtn;
		private View leftVideoDownloadProgress;
		private View rightVideoPlayBtn;
		private View rightVideoUploadProgress;
		private CircularProgressDrawable mProgressDrawable;
		private View rightVideoUploadInitProgress;
	}
	
	/**
	 * Inflates the simple row and wires its listeners once, so later binds only change tags and
	 * visibility. Both bubbles send touches to onTouch and send clicks and long clicks to the
	 * screen's listeners; setVisibility tags them with the row position.
	 */
	private View createSimpleConvertView(){
		View convertView = inflater.inflate(R.layout.chatting_detail_item, null);
		SimpleViewHolder holder = new SimpleViewHolder();
		holder.leftView = (RelativeLayout) convertView.findViewById(R.id.left_content_layout);
		holder.leftView.setOnTouchListener(this);
		holder.leftView.setOnClickListener(contentClickListener);
		holder.leftView.setOnLongClickListener(contentLongClickListener);
		holder.leftHead = (ImageView) convertView.findViewById(R.id.left_head);
		holder.leftHead.setOnClickListener(headClickListener);
		holder.leftName = (TextView) convertView.findViewById(R.id.left_name);
		holder.leftText = (TextView) convertView.findViewById(R.id.left_text);
		holder.leftText.setOnTouchListener(touchListener);
		holder.leftText.setOnLongClickListener(contentLongClickListener);
		holder.leftViewFlipper = (ViewFlipper) convertView.findViewById(R.id.left_audio);
		holder.leftAudioNotPlaying = (ImageView) convertView.findViewById(R.id.left_audio_notplaying);
		holder.leftGifView = (GifView) convertView.findViewById(R.id.left_gif);
		holder.leftGeo = (TextView) convertView.findViewById(R.id.left_geo);
		holder.leftAudiounread = (ImageView) convertView.findViewById(R.id.audio_unread);
		holder.sysmsg = (TextView) convertView.findViewById(R.id.sysmsg);
		//rightView是发出消息相关
		holder.rightAudioNotPlaying = (ImageView) convertView.findViewById(R.id.right_audio_notplaying);
		holder.rightView = (RelativeLayout) convertView.findViewById(R.id.right_content_layout);
		holder.rightView.setOnTouchListener(this);
		holder.rightView.setOnClickListener(contentClickListener);
		holder.rightView.setOnLongClickListener(contentLongClickListener);
		holder.rightHead = (ImageView) convertView.findViewById(R.id.right_head);
		holder.rightHead.setOnClickListener(headClickListener);
		holder.rightText = (TextView) convertView.findViewById(R.id.right_text);
		holder.rightText.setOnTouchListener(touchListener);
		holder.rightText.setOnLongClickListener(contentLongClickListener);
		holder.rightImageView = (GifView) convertView.findViewById(R.id.right_image);
		holder.rightGifView = (GifView) convertView.findViewById(R.id.right_gif);
		holder.rightImageProgress = (ProgressWheel) convertView.findViewById(R.id.right_image_progress);
		holder.rightImageProgress.setVisibility(View.GONE);
		holder.rightGeo = (TextView) convertView.findViewById(R.id.right_geo);
		holder.rightGeoLayout = (RelativeLayout) convertView.findViewById(R.id.right_geo_layout);
		holder.rightGeoProgress = (ProgressBar) convertView.findViewById(R.id.right_geo_progress);
		holder.line = (ImageView) convertView.findViewById(R.id.line);
		holder.time = (TextView) convertView.findViewById(R.id.show_time);
		holder.sendState = (View) convertView.findViewById(R.id.send_state);
		// The resend and re-fetch listeners are optional. Without them the indicators still appear
		// but do nothing when tapped.
		if(reSendmsgClickListener != null) {
			holder.sendState.setOnClickListener(reSendmsgClickListener);
		}
		holder.receiveState = (View) convertView.findViewById(R.id.receive_state);
		if(msgRegetClickListener != null) {
			holder.receiveState.setOnClickListener(msgRegetClickListener);
		}
		holder.leftAudioLayout = (RelativeLayout) convertView.findViewById(R.id.left_audio_layout);
		holder.rightAudioLayout = (RelativeLayout) convertView.findViewById(R.id.right_audio_layout);
		holder.leftTime = (TextView) holder.leftAudioLayout.findViewById(R.id.audio_left_time);
		holder.rightTime = (TextView) convertView.findViewById(R.id.audio_right_time);
		holder.rightAudio = (ViewFlipper) convertView.findViewById(R.id.right_audio);
		holder.downLoadImageProgress = (ProgressWheel) convertView.findViewById(R.id.download_image_progress);
		holder.downLoadAudioProgerss = (ProgressBar) convertView.findViewById(R.id.download_audio_progress);
		holder.downLoadAudioFail = (ImageView) convertView.findViewById(R.id.download_audio_fail);
		holder.downLoadRightAudioProgerss = (ProgressBar) convertView.findViewById(R.id.download_right_audio_progress);
		holder.downLoadRightAudioFail = (ImageView) convertView.findViewById(R.id.download_right_audio_fail);
		holder.sendStateProgress = (RelativeLayout) convertView.findViewById(R.id.send_state_progress);
		holder.leftVoip = (TextView) convertView.findViewById(R.id.left_voip);
		holder.rightVoip = (TextView) convertView.findViewById(R.id.right_voip);
		holder.leftFrom = (TextView) convertView.findViewById(R.id.left_from);
		holder.rightFrom = (TextView) convertView.findViewById(R.id.right_from);
		findShortVideoViews(convertView,holder);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Positions outside the list, and subtypes not tested here, use the simple row. Subtypes 65
	 * and 211 are cast to ITemplateMsg, and their template id picks the layout: for example, 20003
	 * maps to ViewType_text and 20012 to ViewType_Template_ImageTextMulti. Template ids not listed
	 * fall to ViewType_Degree.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = ViewType_Simple;
		if (list != null && position>=0  && position<list.size()) {
			IMessage message = list.get(position);
			int msgSubType = message.getSubType();
			if (msgSubType == 52){	//如果是名片消息
				type = ViewType_ProfileCard;
			} else if (msgSubType == 55){	//如果是分享消息
				type = ViewType_Share;
			} else if (msgSubType == 65
					|| msgSubType == 211) {	//标准模板消息

				int tmplId = ((ITemplateMsg)message).getTmpid();
				if (tmplId == 20004) { // 宝贝卡片
					type = ViewType_trade;
				} else if (tmplId == 20005){	// 通用通知
					type = ViewType_Notify;
				} else if (tmplId == 20003) {	// 通用文本
					type = ViewType_text;
				} else if (tmplId == 20002) {	// 网页
					type = ViewType_html;
				} else if (tmplId == 20001) {		// 朋友分享
					type = ViewType_url;
				} else if (tmplId == 20006) {	// 音频
					type = ViewType_Template_Audio;
				} else if (tmplId == 20007) {	// 音乐
					type = ViewType_Template_Music;
				} else if (tmplId == 20008) {	// 视频
					type = ViewType_Template_Video;
				} else if (tmplId == 20009) {		// 位置
					type = ViewType_Template_Location;
				} else if (tmplId == 20010) {	// 图文(强制展现)
					type = ViewType_Template_ImageTextH;
				} else if (tmplId == 20011) {	// 图文(用户选择展现)
					type = ViewType_Template_ImageTextV;
				} else if (tmplId == 20012) {	// 单图文+多图文
					type = ViewType_Template_ImageTextMulti;
				} else if (tmplId == 20013) {	// 云端自动回复
					type = ViewType_Template_CloudAutoReply;
				} else if (tmplId == 20014) {	// 一排N个宫格
					type = ViewType_Template_FlexGrid;
				} else {	//其余降级展示
					type = ViewType_Degree;
				}

			} else if(msgSubType == 56) {
				type = ViewType_Order_Focus;
			} else if(msgSubType == 9) {
				type = ViewType_Goods_Focus;
			} else if(msgSubType == 57) {
				type = ViewType_Order_Changed;
			} else if (msgSubType == -4) {	//电子机票消息
				type = ViewType_Ticket;
			}
		}

		return type;
	}

	/**
	 * Must stay greater than the largest ViewType_ code, which is 24.
	 */
	@Override
	public int getViewTypeCount() {
		return 25;
	}

	/**
	 * Works in two passes over the type: the first creates a view when ListView passed none, and
	 * the second binds it. If a manager reports failure, or no view exists, getView returns an
	 * empty View instead.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean result = false;

		int type = getItemViewType(position);

		// The focus card managers also rebuild a reused view that carries no tag.
		switch (type) {
			case ViewType_ProfileCard:
				if(convertView == null) {
					convertView = mProfileCardManager.createProfileCardConvertView();
				}
				break;

			case ViewType_Share:
				if(convertView == null) {
					convertView = mShareMsgViewManager.createShareMsgConvertView();
				}

				break;

			case ViewType_Degree:
				break;

			case ViewType_trade:
				if (convertView == null)
					convertView = mTrideViewManager.createChattingConvertView();
				break;

			case ViewType_Notify:
				if(convertView == null){
					convertView  = mNotifyMgr.createConvertView();
				}
				break;
				
			case ViewType_text:
				if(convertView == null){
					convertView  = mTextMgr.createTemplateConvertView();
				}
				break;
				
			case ViewType_url:

			case ViewType_html:
				if(convertView == null){
					convertView  = mWebviewMgr.createTemplateConvertView();
				}
				break;

			case ViewType_Order_Focus:
				if (convertView == null) {
					convertView = orderFocusViewManager.createConvertView();
				} else if (convertView.getTag() == null) {
					convertView = orderFocusViewManager.createConvertView();
				}
				break;
			case ViewType_Goods_Focus:
				if(convertView == null) {
					convertView = goodsFocusViewManager.createConvertView();
				} else if (convertView.getTag() == null) {
					convertView = goodsFocusViewManager.createConvertView();
				}
				break;
			case ViewType_Order_Changed:
				if(convertView == null) {
					convertView = orderChangedFocusViewManager.createConvertView();
				} else if (convertView.getTag() == null) {
					convertView = orderChangedFocusViewManager.createConvertView();
				}
				break;

			case ViewType_Ticket:
				if (convertView == null) {
					convertView = ticketViewManager.createConvertView();
				}
				break;

			case ViewType_Template_Audio:
				if (convertView == null){
					convertView = mAudioViewManager.createConvertView();
				}
				break;
			case ViewType_Template_Music:
				if (convertView == null){
					convertView = mMusicViewManager.createConvertView();
				}
				break;
			case ViewType_Template_Video:
				if (convertView == null){
					convertView = mVideoViewManager.createConvertView();
				}
				break;
			case ViewType_Template_Location:
				if (convertView == null){
					convertView = mGeoViewManager.createConvertView();
				}
				break;
			case ViewType_Template_ImageTextH:
			case ViewType_Template_ImageTextV:
			case ViewType_Template_ImageTextMulti:
				if (convertView == null) {
					convertView = mImageTextViewManager.createConvertView();
				}
				break;
				
			case ViewType_Template_CloudAutoReply:
				if (convertView == null) {
					convertView = mAutoReplyViewMgr.createConvertView();
				}
				break;
			case ViewType_Template_FlexGrid:	
				if (convertView == null) {
					convertView = mFlexGridManager.createConvertView();
				}
				break;
			case ViewType_Simple:
				if (convertView == null) {
					convertView = createSimpleConvertView();
				}

				break;
			default:
				break;
		}

		switch (type) {
			case ViewType_Simple:
				handleSimpleView(convertView, position);
				result = true;
				break;

			case ViewType_ProfileCard:
				mProfileCardManager.handleProfileCardView(convertView, mHelper, position);
				result = true;
				break;

			case ViewType_Share: 
				mShareMsgViewManager.handleShareMsgView(convertView, mHelper, position);
				result = true;
				break;

			// The downgrade manager is created on first use. Its returned view replaces
			// convertView, so it may differ from the one passed in.
			case ViewType_Degree: 
				if(mDefaultViewMgr == null) {
					mDefaultViewMgr = new DefaultMsgViewMgr(context, list, contentLongClickListener);
				}
				convertView = mDefaultViewMgr.getDegradeView(position, convertView, mHelper);
				result = true;
				break;

			case ViewType_trade:
				mTrideViewManager.handleTrideChattingMsgView(convertView, position);
				result = true;
				break;

			case ViewType_Notify:
				mNotifyMgr.handleView(convertView, position,mHelper);
				result = true;
				break;
			case ViewType_text:
				mTextMgr.handleView(convertView, position,20003,mHelper);
				result = true;
				break;
			case ViewType_url:

			case ViewType_html:
				mWebviewMgr.handleView(convertView, position,mHelper);
				result = true;
				break;
			case ViewType_Order_Focus:
				result = orderFocusViewManager.handleConvertView(convertView,position);
				break;
			case ViewType_Goods_Focus:
				result = goodsFocusViewManager.handleConvertView(convertView,position);
				break;
			case ViewType_Order_Changed:
				result = orderChangedFocusViewManager.handleConvertView(convertView,position);
				break;

			case ViewType_Ticket:
				result = ticketViewManager.handleConvertView(convertView,position);
				break;

			case ViewType_Template_Audio:
				result = mAudioViewManager.handleAudioView(convertView, position,mHelper);
				break;
			case ViewType_Template_Music:
				result = mMusicViewManager.handleMusicView(convertView, position,mHelper);
				break;
			case ViewType_Template_Video:
				result = mVideoViewManager.handleVideoView(convertView, position,mHelper);
				break;
			case ViewType_Template_Location:
				result = mGeoViewManager.handleGeoView(convertView, position,mHelper);
				break;
			case ViewType_Template_ImageTextH:
			case ViewType_Template_ImageTextV:
			case ViewType_Template_ImageTextMulti:
				result = mImageTextViewManager.handleImageTextView(convertView, position,mHelper);
				break;
			case ViewType_Template_CloudAutoReply:	
				result = mAutoReplyViewMgr.handleAutoReplyView(convertView, position,mHelper);
				break;
			case ViewType_Template_FlexGrid:
				result = mFlexGridManager.handleView(convertView, position,mHelper);
				break;
			default:
				result = true;
				break;
		}

		// ListView must not receive null from getView, so a failed bind or a missing view becomes
		// a blank View.
		return (!result || convertView == null) ? new View(context) : convertView;
	}

	public void setClickListenerForShareMessageView(View.OnClickListener listener, View.OnLongClickListener longClikcListener) {
	}
	/**
	 * Acts only on views holding a SimpleViewHolder. It resets the row by hiding both bubbles,
	 * heads, name, time, progress views, audio markers, the system line and the "from" labels,
	 * then binds the message. Rows past the end of list stay blank.
	 */
	private void handleSimpleView(View convertView, int position){
		
		if (convertView.getTag()instanceof SimpleViewHolder) {
			SimpleViewHolder holders = (SimpleViewHolder) convertView.getTag();
			// Restores both bubble backgrounds when either one has been cleared.
			if(holders.leftView.getBackground() == null || holders.rightView.getBackground() == null) {
				holders.leftView.setBackgroundResource(R.drawable.comment_l_bg);
				holders.rightView.setBackgroundResource(R.drawable.comment_r_bg);
			}
			holders.leftView.setVisibility(View.GONE);
			holders.rightView.setVisibility(View.GONE);
			if(holders.line != null) {
				holders.line.setVisibility(View.GONE);
			}
			holders.time.setVisibility(View.GONE);
			holders.sendState.setVisibility(View.GONE);
			holders.leftHead.setVisibility(View.GONE);
			holders.rightHead.setVisibility(View.GONE);
			holders.leftName.setVisibility(View.GONE);
			holders.downLoadAudioProgerss.setVisibility(View.GONE);
			holders.downLoadRightAudioProgerss.setVisibility(View.GONE);
			holders.leftAudiounread.setVisibility(View.GONE);
			holders.leftAudioNotPlaying.setVisibility(View.GONE);
			holders.sysmsg.setVisibility(View.GONE);
			holders.leftViewFlipper.setVisibility(View.GONE);
			holders.downLoadImageProgress.setVisibility(View.GONE);
			holders.receiveState.setVisibility(View.GONE);
			holders.leftFrom.setVisibility(View.GONE);
			holders.rightFrom.setVisibility(View.GONE);
			if (list == null || position  >= list.size())
				return ;

			IMessage msg = list.get(position );
			// When the following message has subtype -3, this message's security is set to 1.
			// showTextSimpleView then passes false as the link flag, and MyClickSpan asks for
			// confirmation before opening links it does not recognise.
			if (position  + 1 < list.size()) {
				IMessage nextMsg = list.get(position  + 1);
				if (nextMsg != null) {
					if(nextMsg.getSubType() == -3 && msg instanceof Message){
						Message tempMsg = (Message)msg;
						tempMsg.setSecurity(1);
					}
				}
			}
			if (msg != null) {
				showMsgTime(position,holders.time,holders.line);
			}else{
				return ;
			}
			// A message with no author id leaves both bubbles hidden, so only the time header can
			// show.
			String id = msg.getAuthorId();
			if (id != null) {
				if (id.equals(selfId))
					setVisibility(holders, msg, true, position);
				else
					setVisibility(holders, msg, false, position);
			}
			// Forces a full-width row with wrap-content height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			convertView.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Shows the time header when the message has visible time text. The first row gets a 12 dp top
	 * margin, and every row gets 14 dp below; at density 2 these are 24 px and 28 px.
	 */
	private void showMsgTime(int position, TextView timeview, ImageView lineView) {
		String visitTime = list.get(position).getMessageTimeVisable();
		if (TextUtils.isEmpty(visitTime)) {
			timeview.setVisibility(View.GONE);
			if(lineView != null) {
				lineView.setVisibility(View.GONE);
			}
		} else {
			if(lineView != null) {
				lineView.setVisibility(View.VISIBLE);
			}
			timeview.setVisibility(View.VISIBLE);
			timeview.setText(visitTime);
			if (position == 0) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						timeview.getLayoutParams());
				params.topMargin = (int) (12 * scale);
				params.bottomMargin = (int) (14 * scale);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				timeview.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						timeview.getLayoutParams());
				params.topMargin = 0;
				params.bottomMargin = (int) (14 * scale);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				timeview.setLayoutParams(params);
			}
		}
		if(lineView != null) {
			lineView.setVisibility(View.GONE);
		}
	}

	/**
	 * 播放音频
	 * 
	 * @param imsg
	 *            音频消息
	 * @param view
	 *            音频消息所在的view
	 * @param position
	 *            音频消息在列表中的位置
	 */
	public void playAudio(IMessage imsg, View view, int position) {
		// Marks an unread clip as read and saves it. Continuous play (needContinuePlayAudio) is
		// armed only for unread clips from other people. The content becomes a local path under
		// the own-files root or the received-files root, named by WXUtil.getMD5FileName, unless it
		// already starts with that root. Tapping the clip that is playing pauses it without
		// restarting; tapping a different clip switches playback to it.
		String id;

		id = imsg.getAuthorId();
		needContinuePlayAudio = imsg.getHasRead() != ReadState.read
				&& id != null && !id.equals(selfId);
		if (imsg.getHasRead() != ReadState.read) {
			imsg.setHasRead(ReadState.read);
			DataUpdateHelper.doUpdateToDB(imsg, selfId);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.audio_unread);
			if (imageView != null) {
				imageView.setVisibility(View.GONE);
			}
		}
		this.currentAudioPosition = position;
		String content = imsg.getContent();
		if (imsg.getAuthorId().equals(mAccount.getLid())) {
			if (!TextUtils.isEmpty(content)
					&& !content.startsWith(StorageConstant.getRootPath())) {
				String filename = WXUtil.getMD5FileName(content);
				content = StorageConstant.getRootPath() + File.separator
						+ filename;
			}
		} else {
			if (!TextUtils.isEmpty(content)
					&& !content.startsWith(Constants.imageRootPath)) {
				String filename = WXUtil.getMD5FileName(content);
				content = Constants.imageRootPath + File.separator + filename;
			}
		}
		ViewFlipper viewFlipper;
		ImageView imageView;
		if (selfId != null && selfId.equals(imsg.getAuthorId())) {
			viewFlipper = (ViewFlipper) view.findViewById(R.id.right_audio);
			imageView = (ImageView) view
					.findViewById(R.id.right_audio_notplaying);
		} else {
			viewFlipper = (ViewFlipper) view.findViewById(R.id.left_audio);
			imageView = (ImageView) view.findViewById(R.id.left_audio_notplaying);
		}
		if(player.isPlaying()) {
			if(currentViewFlipper != null){
				currentViewFlipper.stopFlipping();
				currentViewFlipper.setDisplayedChild(0);
				currentViewFlipper.setVisibility(View.GONE);
				if(currentImageView != null) {
					currentImageView.setVisibility(View.VISIBLE);
				}
				player.pause();
			}
			if (viewFlipper != currentViewFlipper) {
				currentViewFlipper = viewFlipper;
				currentViewFlipper.setVisibility(View.VISIBLE);
				currentViewFlipper.startFlipping();
				if(imageView != currentImageView) {
					currentImageView = imageView;
					currentImageView.setVisibility(View.GONE);
				}
				setPlaySynth(false);
				player.play(content);
			}
		} else {
			currentViewFlipper = viewFlipper;
			currentImageView = imageView;
			currentViewFlipper.setVisibility(View.VISIBLE);
			currentImageView.setVisibility(View.GONE);
			currentViewFlipper.startFlipping();
			setPlaySynth(false);
			player.play(content);
		}
		if (currSynthView != null) {
			currSynthView.setSelected(false);
		}

	}
	
	/**
	 * 停止当前音频播放
	 */
	public void stopAudio(){
		// Resets the playing row's flipper and icon and pauses the player, then also stops
		// playback in the template audio manager.
		if(player != null){
			if(player.isPlaying()){
				if(currentViewFlipper != null){
					currentViewFlipper.stopFlipping();
					currentViewFlipper.setDisplayedChild(0);
					currentViewFlipper.setVisibility(View.GONE);
					if(currentImageView != null) {
						currentImageView.setVisibility(View.VISIBLE);
					}
					player.pause();
				}
			}
		}
		if(mAudioViewManager != null){
			mAudioViewManager.stopAudio();
		}
	}

	/**
	 * 给音频播放完成对应的操作
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {

		// First hides the row's flipper and restores its icon. The completion sound plays only for
		// a voice clip (isPlaySynth false) whose flipper was still running. The flag is then set
		// back to true, and PlayNextNewAudio looks for the next unread clip if continuous play was
		// armed.
		if(currentViewFlipper != null) {
			currentViewFlipper.setVisibility(View.GONE);
		}
		if(currentImageView != null) {
			currentImageView.setVisibility(View.VISIBLE);
		}
		if (!isPlaySynth() && currentViewFlipper != null
				&& currentViewFlipper.isFlipping()) {
			currentViewFlipper.stopFlipping();
			currentViewFlipper.setDisplayedChild(0);

			if (completePlayer == null && context != null) {
				completePlayer = MediaPlayer.create(context,
						R.raw.play_completed);
			}
			if (completePlayer != null) {
				completePlayer.setLooping(false);
				completePlayer.start();
			}
		} 
		else {
			if (currSynthView != null) {
				currSynthView.setSelected(false);
			}
		}
		setPlaySynth(true);
		PlayNextNewAudio();
	}

	/**
	 * Frees both players and the gif cache, and unregisters the broadcast receiver registered in
	 * the constructor.
	 */
	public void recycle() {
		if (player != null) {
			player.recycle();
		}
		if (completePlayer != null) {
			completePlayer.release();
			completePlayer = null;
		}
		if (smilyManager != null) {
			smilyManager.recycle();
		}
		LocalBroadcastManager.getInstance(context).unregisterReceiver(picProgressReceiver);
	}
	
	/**
	 * Frees only the gif frames held by the smiley cache; players and the receiver stay as they
	 * are.
	 */
	public void recycleGif() {
		if (smilyManager != null) {
			smilyManager.recycle();
		}
	}
	
	public boolean isPlaying() {
		return  (player != null && player.isPlaying());
	}

	/**
	 * Walks forward from currentAudioPosition to the first received, unread voice message whose
	 * file has downloaded. If that row lies beyond firstVisible + maxVisibleItemCount - 3, the
	 * list scrolls to it. For example, with the first visible row at 10 and 8 visible rows the
	 * limit is 15, so list index 16 with no headers triggers setSelection(16).
	 */
	private void PlayNextNewAudio() {
		if (!needContinuePlayAudio) {
			return;
		}
		int count = getCount();
		for (int i = currentAudioPosition + 1; i < count; i++) {
			IMessage imsg = (IMessage) list.get(i);
			String id = imsg.getAuthorId();
			if (imsg.getSubType() == 2 && id != null
					&& !id.equals(selfId)
					&& imsg.getHasRead() != ReadState.read) {
				IFileMessage audio = (IFileMessage) imsg;
				if (audio.getDownloadState() == DownloadState.success) {
					int position = i + listView.getHeaderViewsCount();
					if (position > listView.getFirstVisiblePosition()
							+ maxVisibleItemCount - 3) {
						listView.setSelection(position);
					}

					// When the row is on screen, playback goes through playAudio, which also marks
					// the clip read and starts the animation. Otherwise the content is played
					// directly, and needAudioAnimation makes the row start its animation when it
					// is next bound.
					View view = listView.getChildAt(position
							- listView.getFirstVisiblePosition());
					if (view != null) {
						playAudio(imsg, view, i);
						return;
					}
					needAudioAnimation = true;
					currentAudioPosition = i;
					setPlaySynth(false);
					player.play(imsg.getContent());
					return;
				}
			}
		}
	}

	/**
	 * Status codes returned by getShortVideoStatus and switched on in setStateButtonAndOtherView.
	 */
	public class SVS {
		public static final int CAN_SHOW_PLAY_BUTTON = 17;
		public static final int CAN_SHOW_INIT = 18;
		public static final int CAN_SHOW_UPLOADING = 19;
	}


	/**
	 * Click handler placed over http and https links by taobaoItemUrlCheck. A false flag logs a
	 * statistics event on each click and makes links not recognised as goods, shop or hybrid-page
	 * links ask for confirmation before opening. mMessage supplies the sender and message id for
	 * openSwUrl.
	 */
	class MyClickSpan extends ClickableSpan {


		private boolean mSecurityFlag;
		private String mUrl;
		private IMessage mMessage;

		public MyClickSpan(String url, boolean isSecurity, IMessage message) {
			super();
			mUrl = url;
			mSecurityFlag = isSecurity;
			mMessage = message;
		}

		@Override
		public void onClick(View widget) {
			// 如果是商品url，点击后解析出链接，进行跳转
			if (!mSecurityFlag) {
				TBS.Adv.ctrlClicked("聊天窗口",
						CT.Button, "安全_点击未知链接");
			}
			// Goods links open in the caller app or fall back to the web goods page. Shop links,
			// matched next by seller nick, do the same with the shop page. Each route is logged
			// with its goto parameter.
			String itemId = AsyncLoadMessageTaobaoItemTask.getTaobaoItemUrlMatch().getItemIDFromUrl(mUrl);
			if (!TextUtils.isEmpty(itemId)) {
				boolean hit = UITransGate.ToGoodsInfo(
						context, callerPackage, itemId);
				if (hit) {
					TBS.Adv.ctrlClicked("WangXin_Chat",
							CT.Button,
							"Commodityurl",
							"goto="
									+ UITransGate.getToAppTag(context));
				} else {
					UITransGate.ToWebGoodsInfo(
									context, "fromTaobaoItem",
									itemId);
					TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button,
							"Commodityurl",
							"goto=H5");
				}
			} else {
				// 如果是店铺url，点击后解析出卖家nick
				String userId;
				userId = AsyncLoadMessageTaobaoItemTask.getTaobaoShopUrlMatch().getShopSellerNickFromUrl(mUrl);
				if (!TextUtils.isEmpty(userId)) {
					boolean hit = UITransGate.ToShop(
							context, callerPackage, userId);
					if (hit) {
						TBS.Adv.ctrlClicked("WangXin_Chat",
								CT.Button, "Shopurl",
								"goto="
										+ UITransGate.getToAppTag(context));
					} else {
						UITransGate.ToWebShop(context,
								"fromTaobaoItem", mUrl);
						TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button,
								"Shopurl", "goto=H5");
					}
				} else {
					// Links with a prefix chosen by the channel's app key open in
					// CustomHybridActivity through openSwUrl instead of an external viewer.
					if ("APP_KEY_PLACEHOLDER".equals(HttpChannel.getAppKey())) {
						if (!TextUtils.isEmpty(mUrl)
								&& mUrl.startsWith("ww.taobao.com/sw?")
								|| mUrl.startsWith("http://ww.taobao.com/sw?")) {
							openSwUrl(mUrl);
							return;
						}
					} else {
						if (!TextUtils.isEmpty(mUrl)
								&& mUrl.startsWith("ww.daily.example/sw?")
								|| mUrl.startsWith("http://ww.daily.example/sw?")) {
							openSwUrl(mUrl);
							return;
						}
					}
					
					// Other links open directly when the flag is true. When it is false, a dialog
					// asks first, and cancel only dismisses the dialog.
					if (mSecurityFlag) {
						openExtraUrl();
					} else {
						WxAlertDialog.Builder builder = new WxAlertDialog.Builder(
								context);
						builder.setMessage(
								context.getResources().getString(
										R.string.confirm_open_unsafe_url))
								.setPositiveButton(
										R.string.confirm_continue_visit,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												openExtraUrl();
											}
										})
								.setNegativeButton(
										R.string.cancel,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						builder.create().show();
					}

				}
			}
		}

		/**
		 * Rewrites the URL through FileTools.createCalcURL and starts ACTION_VIEW only when some
		 * app can handle it, which avoids ActivityNotFoundException.
		 */
		private void openExtraUrl() {
			String scheme = FileTools.createCalcURL(mUrl);
			Uri uri = Uri.parse(scheme);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			if (MediaTools.hasIntentHandler(context, intent)) {
				context.startActivity(intent);
			}
		}

		/**
		 * When the SWUrlAppendParams preference is on (it defaults to true), the sender id,
		 * conversation id, a from marker and the message id are appended as query parameters
		 * before CustomHybridActivity opens. With the preference off, the URL is passed unchanged.
		 */
		private void openSwUrl(String url) {
			if (PrefsTools.getBooleanPrefs(context, "SWUrlAppendParams", true)) {

				StringBuilder ub = new StringBuilder(100 + url.length());

				ub.append(url);

				// A URL without '?' gets one first, so the appended part starts as "?&sender=".
				if (!url.contains("?")) {
					ub.append("?");
				}

				ub.append("&sender=").append(mMessage.getAuthorId())
						.append("&chater=")
						.append(mCvs.getConversationId())
						.append("&from=wx").append("&mid=")
						.append(mMessage.getMsgId());

				Intent intent = new Intent(context,
						CustomHybridActivity.class);
				intent.putExtra("needLogin", true);
				intent.putExtra("need_trans", true);
				intent.putExtra("URL", ub.toString());
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context,
						CustomHybridActivity.class);
				intent.putExtra("needLogin", true);
				intent.putExtra("need_trans", true);
				intent.putExtra("URL", url);
				context.startActivity(intent);
			}

		}

		/**
		 * Left empty, so the link keeps the text's own paint instead of ClickableSpan's default
		 * link colour and underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {

		}
	}

	/**
	 *  检查文本中的链接，设置点击事件，并把已加载的淘宝链接图片插入文本
	 */
	private void taobaoItemUrlCheck(TextView tv, boolean isSecurity, boolean isSelf, IMessage message) {
		// Works only when the view's text is Spannable; plain text is left as it is. For each
		// URLSpan, http and https links get a MyClickSpan over the same range. When a thumbnail
		// for the link is already in bitmapCache, an ImageSpan is laid over the link range, with
		// line breaks inserted around it except at the start or end of the text. Otherwise the
		// link is queued in mTaobaoItems for refreshTaobaoItem.
		CharSequence content = tv.getText();
		if (content instanceof Spannable) {
			int end = content.length();
			SpannableStringBuilder sb = new SpannableStringBuilder(
					tv.getText());
			URLSpan[] urlSpans = sb.getSpans(0, end, URLSpan.class);
			if (urlSpans.length == 0) {
				return;
			}
			for (URLSpan url : urlSpans) {
				String tempUrl = url.getURL();
				// Only URLs containing "http:" or "https:" get the custom click span, over the same
				// range as their URLSpan.
				if (tempUrl.contains("http:") || tempUrl.contains("https:")) {
					int urlEnd = sb.getSpanEnd(url);
					int urlStart = sb.getSpanStart(url);
					ClickableSpan clickableSpan = new MyClickSpan(
							tempUrl, isSecurity, message);
					if (urlEnd!= -1 && urlStart != -1)
					sb.setSpan(clickableSpan, urlStart, urlEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (tempUrl != null && !TextUtils.isEmpty(tempUrl)) {
					Bitmap bitmap = bitmapCache.get(Util.getSpecialItemUrl(tempUrl, isSelf));
					if (bitmap != null) {
						ImageSpan imgSpan = new ImageSpan(context, bitmap);
						int start = sb.getSpanStart(url);
						// Inserting text can move the span, so its start and end are read again
						// after each insert before the ImageSpan is set.
						if (start != -1 && start != 0){
							sb.insert(start, "\n");
						}
						int end2 = sb.getSpanEnd(url);
						if (end2 != -1 && end2 != sb.length()){
							sb.insert(end2, "\n");
						}
						int startTmp = sb.getSpanStart(url);
						int endTmp = sb.getSpanEnd(url);
						if (startTmp != -1 && endTmp != -1)
						sb.setSpan(imgSpan, startTmp, endTmp,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						mTaobaoItems.add(Util.getSpecialItemUrl(tempUrl, isSelf));
					}
				}
			}
			tv.setText(sb);
		}
		
	}

	/**
	 * The flag is read and written only through these synchronized accessors.
	 */
	private synchronized boolean isPlaySynth() {
		return isPlaySynth;
	}

	private synchronized void setPlaySynth(boolean isPlaySynth) {
		this.isPlaySynth = isPlaySynth;
	}
	/**
	 * Number of rows expected on screen. It is 0 until setMaxVisibleItemCount runs, and it bounds
	 * the refresh sets and the scroll check in PlayNextNewAudio.
	 */
	private int maxVisibleItemCount;

	/**
	 * Also passes the same count to the smiley cache through setMaxGifCount.
	 */
	public void setMaxVisibleItemCount(int maxVisibleItemCount) {
		this.maxVisibleItemCount = maxVisibleItemCount;
		this.smilyManager.setMaxGifCount(maxVisibleItemCount);
	}
	
	/**
	 * Value createProgress stores for a newly tracked download. It differs from the 100 stored by
	 * removeProgress and from the 0 that SparseIntArray returns for unknown ids.
	 */
	private static int initialProgress = -1;
	@Override
	public void updateProgress(int msgid, int progress) {
		
	}

	/**
	 * Redraws the list only the first time a message's progress is removed; the stored 100 turns
	 * repeat calls into no-ops.
	 */
	@Override
	public void removeProgress(int msgid) {
		if (imageDownloadProgress.get(msgid) != 100){
			if (IMChannel.DEBUG) WxLog.d("test","removeProgress:"+msgid);
			imageDownloadProgress.put(msgid, 100);
			notifyDataSetChanged();
		} 
	}

	@Override
	public void createProgress(int msgid) {
		if (imageDownloadProgress != null){
			if (IMChannel.DEBUG) WxLog.d("test","createProgress:"+msgid);
			imageDownloadProgress.put(msgid, initialProgress);
		}
	}

	public void setIsScrolled(boolean isScrolling) {

	}

	/**
	 * Returns what the fling detector returns; a true result consumes the touch, so the bubble's
	 * click handling does not see it.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return rightFlingReturnGestureDetector.onTouch(view, motionEvent);
	}
	/**
	 * 获取播放语音的Player
	 * @return
	 */
	public ChattingPlayer getChattingPlayer(){
		return player;
	}

	public GoodsDetailInfo getGoodsDetailInfo(String goodsId) {
		return mTaobaoGoodsMap == null ? null : mTaobaoGoodsMap.get(goodsId);
	}

	/**
	 * Returns the live map filled by the focus tasks, not a copy; getOrderMap does the same for
	 * orders.
	 */
	public Map<String, GoodsDetailInfo> getGoodsDetailInfos() {
		return mTaobaoGoodsMap;
	}

	public Order getOrderById(String orderId) {
		return mTaobaoOrderMap == null ? null : mTaobaoOrderMap.get(orderId);
	}
	
	public Map<String, Order> getOrderMap(){
		return mTaobaoOrderMap;
	}
/**
 * 隐藏电子票预览
 * @return  true if the  back can be override false otherwise
 */
	public boolean hideTicketLayout() {
		return ticketViewManager != null && ticketViewManager.hidePopUpWindow();
	}

	/**
	 * Prefers the template audio manager's position when it reports 0 or more; otherwise returns
	 * the simple-row position.
	 */
	public int getCurrentAudioPosition() {
		int position;
		if (mAudioViewManager != null && (position = mAudioViewManager.getCurrentAudioPosition()) >= 0) {
			return position;
		}

		return currentAudioPosition;
	}

	/**
	 * A clip whose content and preview are both http URLs counts as uploaded and may show the play
	 * button. Otherwise WantuManager is asked whether the content is uploading, and anything else
	 * is the init state.
	 */
	public int getShortVideoStatus(Message imsg) {
		if (imsg == null) {
			return SVS.CAN_SHOW_INIT;
		} else if ((imsg.getContent() != null && imsg.getContent().startsWith("http"))
				&& (imsg.getImagePreUrl() != null && imsg.getImagePreUrl().startsWith("http"))) {
			return SVS.CAN_SHOW_PLAY_BUTTON;
		} else if (WantuManager.getInstance().isUploading(imsg.getContent())) {
			return SVS.CAN_SHOW_UPLOADING;
		} else {
			return SVS.CAN_SHOW_INIT;
		}
	}

	/**
	 * 显示视频播放按钮
	 * @param imsg
	 * @param holder
	 * @param isSelfMsg
	 */
	public void onCanShowPlayButton(Message imsg, SimpleViewHolder holder, boolean isSelfMsg) {
		// Own rows inflate the play-button stub on first use and show it, keep the send spinner
		// only while sending, and hide the upload wheel, the init circle and the resend button.
		// Received rows need only the play button and a hidden receive indicator.
		if (isSelfMsg) {
			View playBtn = holder.rightVideoPlayBtn;
			if (playBtn instanceof ViewStub) {
				playBtn = ((ViewStub) playBtn).inflate();
				holder.rightVideoPlayBtn = playBtn;
			}
			playBtn.setVisibility(View.VISIBLE);
			if (imsg.getHasSend() == SendState.sending) {
				holder.sendStateProgress.setVisibility(View.VISIBLE);
			} else {
				holder.sendStateProgress.setVisibility(View.GONE);
			}
			setGoneSafely(holder.rightVideoUploadProgress);
			hideInitialProgressCircle(holder);
			holder.sendState.setVisibility(View.GONE);
		} else {
			holder.leftVideoPlayBtn.setVisibility(View.VISIBLE);
			holder.receiveState.setVisibility(View.GONE);
		}
	}

	/**
	 * The null checks cover holder fields that stay null until their stub is inflated.
	 */
	public void setGoneSafely(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void setVisiableSafely(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示视频上传进度，隐藏播放按钮
	 * @param imsg
	 * @param holder
	 * @param progress
	 */
	public void onCanShowUploading(Message imsg, SimpleViewHolder holder, int progress) {
		// Below 100, the sector wheel shows the value and the play button, init circle and resend
		// button are hidden. At 100, the wheel is filled, then hidden along with the same views.
		// The cast requires rightVideoUploadProgress to be inflated already, which
		// setShortVideoContent does for own rows.
		if (progress < 100) {
			((SectorProgressWheel) holder.rightVideoUploadProgress).setProgress(progress);
			setVisiableSafely(holder.rightVideoUploadProgress);
			holder.sendStateProgress.setVisibility(View.GONE);
			holder.rightVideoPlayBtn.setVisibility(View.GONE);
			hideInitialProgressCircle(holder);
			holder.sendState.setVisibility(View.GONE);
		} else {
			holder.sendStateProgress.setVisibility(View.VISIBLE);
			holder.sendStateProgress.setVisibility(View.GONE);
			((SectorProgressWheel) holder.rightVideoUploadProgress).setProgress(100f);
			setGoneSafely(holder.rightVideoUploadProgress);
			holder.rightVideoPlayBtn.setVisibility(View.GONE);
			hideInitialProgressCircle(holder);
			holder.sendState.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the spinning init circle and hides the play button, send spinner, sector wheel and
	 * resend button. It is used when an upload is in its init or uploading status.
	 */
	public void onCanShowInit(Message imsg, SimpleViewHolder holder) {
		if (holder.rightVideoUploadInitProgress instanceof ViewStub) {
			View progress = ((ViewStub) holder.rightVideoUploadInitProgress).inflate();
			holder.rightVideoUploadInitProgress = progress;
		}
		setVisiableSafely(holder.rightVideoUploadInitProgress);
		holder.rightVideoPlayBtn.setVisibility(View.GONE);
		holder.sendStateProgress.setVisibility(View.GONE);
		setGoneSafely(holder.rightVideoUploadProgress);
		showInitialProgressCircle(holder);
		holder.sendState.setVisibility(View.GONE);
	}
	
	/**
	 * 1.隐藏上传button
	 * 2.显示播放button
	 * 3.重发失败 状态UI
	 * @param imsg
	 * @param holder
	 */
	public void onCanShowFailAndPlayButton(Message imsg, SimpleViewHolder holder) {
		// Keeps the play button usable and shows the resend button after a failed upload.
		View playBtn = holder.rightVideoPlayBtn;
		if (playBtn instanceof ViewStub) {
			playBtn = ((ViewStub) playBtn).inflate();
			holder.rightVideoPlayBtn = playBtn;
		}
		playBtn.setVisibility(View.VISIBLE);
		holder.sendState.setVisibility(View.VISIBLE);
		holder.sendStateProgress.setVisibility(View.GONE);
		setGoneSafely(holder.rightVideoUploadProgress);
		hideInitialProgressCircle(holder);
		holder.receiveState.setVisibility(View.GONE);
	}

	/**
	 * 根据url到缓存中找到对应的Message，根据上传状态进行相应的UI更新
	 * @param url 短视频预览图的url
	 * @param status success , doing , fail
	 * @param progress 上传进度
	 */
	
	public void handleVideoUploadingNotify(String url, String status, int progress) {
		// Finds the holder last bound for the preview URL in cachedHolders. Because rows are
		// recycled, the update applies only while that holder's message is still a short video
		// (subtype 3) with the same preview URL. "success", "fail" and "doing" map to the play
		// button, the failure view and the progress wheel. An entry lacking its holder or message
		// is removed.
		VideoInfo temp = cachedHolders.get(url); // 拿到引用

		if (temp != null) {
			if (temp.holder != null && temp.msg != null) {
				if (temp.msg.getSubType() == 3) {
					if (temp.msg.getImagePreUrl() != null && temp.msg.getImagePreUrl().equals(url)) {
						if (IMChannel.DEBUG)
							WxLog.d("ChattingDetailAdapter@sv@pub", "valid broadcast , url = " + temp.msg.getContent() + "; bc url = " + url + "; " + progress + "; " + status);
						if ("success".equals(status)) {
							onCanShowPlayButton(temp.msg, temp.holder, true);
						} else if ("fail".equals(status)) {
							onCanShowFailAndPlayButton(temp.msg, temp.holder);
						} else if ("doing".equals(status)) {
							onCanShowUploading(temp.msg, temp.holder, progress);
						}
					} else {
						if (IMChannel.DEBUG) {
							WxLog.d("ChattingDetailAdapter@sv@pub", "valid broadcast but has got new url ; new url = " + (temp.msg.getImagePreUrl() != null ? temp.msg.getImagePreUrl() : "") + "; bc url = " + url + "; " + progress + "; " + status);
						}
					}
				} else {
					if (IMChannel.DEBUG)
						WxLog.d("ChattingDetailAdapter@sv@pub", "valid broadcast but has wrong msgType ; the type is " + temp.msg.getSubType());
				}
			} else {
				cachedHolders.remove(url);
			}
		} else {
			if (IMChannel.DEBUG)
				WxLog.d("ChattingDetailAdapter@sv@pub", "invalid broadcast ; " + url + "; " + progress + ";" + status);
		}
	}

	/**
	 * 加载短视频预览图，并根据发送状态设置相关控件
	 */
	@SuppressWarnings("UnusedAssignment")
	private void setFramePicToImageView(Message imgMsg, GifView imageView, SimpleViewHolder holder, View view, boolean isConstraintWidth, final int position, boolean isSelfMsg) {
		// Sizes the thumbnail to the screen width divided by 2.2, keeping the message's aspect
		// ratio. On a 1080 px screen nw = (int)(1080 / 2.2f) = 490, and a 480 x 640 frame gives nh
		// = 640 * 490 / 480 = 653. The holder is recorded in cachedHolders under the preview URL
		// so upload broadcasts can find it, and the state views are set only when a preview URL
		// exists.
		if (imgMsg != null && imageView != null) {
			imageView.setEnable(true);
			String content = imgMsg.getImagePreUrl();

			int pw = imgMsg.getWidth();
			int ph = imgMsg.getHeight();
			int[] targetSize = null;
			int nw = (int) (DensityUtil.getScreenWidth() / 2.2f); // 宽度
			int nh = (int) ((double) (ph * nw) / pw); // 高度
			targetSize = new int[] {
					nw, nh
			};

			if (IMChannel.DEBUG)
				WxLog.d("ChattingDetailAdapter@originalPic", "加载[缩略图] position: " + position + " URL: " + content);

			imageView.setIMImageUrl(content);

			// 收集所有图片信息
			if (holder != null) {
				cachedHolders.put(content, new VideoInfo().setMsg(imgMsg).setHolder(holder));
			}

			imageView.getLayoutParams().width = targetSize[0];
			imageView.getLayoutParams().height = targetSize[1];
			imageView.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(content)) {
				WxLog.d(TAG, "get bitmapCache " + content);
				String key = WXUtil.getMD5Value(content);
				Bitmap bitmap = wxImageCache.getBitmapFromMemCache(key);
				if (bitmap != null) {
					if (position == list.size() - 1) {
						mPresenter.scollListToPosition();
					}
					imageView.setImageBitmap(bitmap);
				} else {
					setVideoFramePicWithUrl(imageView, isSelfMsg, content);
				}
				setStateButtonAndOtherView(imgMsg, holder, view, null, isSelfMsg);
			} else {
				setVideoFramePicWithUrl(imageView, isSelfMsg, content);
			}
		}
	}

	/**
	 * While the message is sending, getShortVideoStatus chooses the overlay, and the uploading
	 * status also gets the init circle; the init state changes nothing. After sending, the state
	 * stub is inflated if needed and tagged with the message. Own messages that were sent,
	 * received or read, and every received message, get the play button; any other own state gets
	 * the failure view.
	 */
	private void setStateButtonAndOtherView(Message msg, SimpleViewHolder holder, View view, YWFileMessageBody body, boolean isSelf) {
		SendState state = msg.getHasSend();
		if (state == SendState.init || state == SendState.sending) {
			if (state == SendState.sending) {
				switch (getShortVideoStatus(msg)) {
				case SVS.CAN_SHOW_PLAY_BUTTON:
					onCanShowPlayButton(msg, holder, isSelf);
					break;
				case SVS.CAN_SHOW_INIT:
					onCanShowInit(msg, holder);
					break;
				case SVS.CAN_SHOW_UPLOADING:
					onCanShowInit(msg, holder);
				default:
					break;
				}
			}
		} else {
			if (view instanceof ViewStub) {
				if (isSelf) {
					holder.sendState = ((ViewStub) view).inflate();
				} else {
					holder.receiveState = ((ViewStub) view).inflate();
				}
			}
			if (view != null) {
				view.setTag(msg);
				if (state == SendState.sended || state == SendState.received
						|| state == SendState.readed || !isSelf) {
					onCanShowPlayButton(msg, holder, isSelf);
				} else {
					onCanShowFailAndPlayButton(msg, holder);
				}
			}
		}
	}

	/**
	 * Both sides use the same placeholder and error drawable while the thumbnail loads; an
	 * exception from the view is printed and otherwise ignored.
	 */
	private void setVideoFramePicWithUrl(GifView imageView, boolean isSelfMsg, String content) {
		try {
			if (isSelfMsg) {
				imageView.setDefaultImageResId(R.drawable.aliwx_default_black_bg);
				imageView.setIMErrorImageResId(R.drawable.aliwx_default_black_bg);
			} else {
				imageView.setDefaultImageResId(R.drawable.aliwx_default_black_bg);
				imageView.setIMErrorImageResId(R.drawable.aliwx_default_black_bg);
			}
			imageView.setIMImageUrl(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the init-progress stub once and gives it a CircularProgressDrawable in opaque white
	 * with a 2 dp border. mProgressDrawable is set only here, and showInitialProgressCircle and
	 * hideInitialProgressCircle rely on it.
	 */
	private void initInitialProgressCircle(Context context, SimpleViewHolder holder) {
		if (holder.rightVideoUploadInitProgress instanceof ViewStub) {
			int borderwidth = DensityUtil.dip2px(context, 2);
			holder.mProgressDrawable = new CircularProgressDrawable(0xFFFFFFFF, borderwidth);
			View progress = ((ViewStub) holder.rightVideoUploadInitProgress).inflate();
			((ImageView) progress).setImageDrawable(holder.mProgressDrawable); // 设置进度条
			holder.rightVideoUploadInitProgress = progress;
		}
	}

	/**
	 * Starts the drawable and shows the view only when the view is not already shown;
	 * hideInitialProgressCircle mirrors this check, which keeps start and stop calls paired.
	 */
	private void showInitialProgressCircle(SimpleViewHolder holder) {
		if (null != holder.rightVideoUploadInitProgress && !holder.rightVideoUploadInitProgress.isShown()) {
			holder.mProgressDrawable.start();
			holder.rightVideoUploadInitProgress.setVisibility(View.VISIBLE);
		}
	}

	private void hideInitialProgressCircle(SimpleViewHolder holder) {
		if (null != holder.rightVideoUploadInitProgress && holder.rightVideoUploadInitProgress.isShown()) {
			holder.rightVideoUploadInitProgress.setVisibility(View.GONE);
			holder.mProgressDrawable.stop();
		}
	}

	/**
	 * Maps a preview URL to the last holder and message bound for it. setFramePicToImageView adds
	 * entries, and handleVideoUploadingNotify removes one only when it is found incomplete.
	 */
	public HashMap<String, VideoInfo> cachedHolders = new HashMap<String, VideoInfo>();

	/**
	 * Pairs a short-video message with the row holder that shows it; both setters return this so
	 * they can be chained.
	 */
	public class VideoInfo {
		public SimpleViewHolder holder;
		public Message msg;

		public VideoInfo setMsg(Message msg) {

			this.msg = msg;
			return this;
		}

		public VideoInfo setHolder(SimpleViewHolder holder) {
			this.holder = holder;
			return this;
		}
	}

	/**
	 * Stores the stub views for the short-video overlays; each is inflated the first time a short
	 * video is bound in the row.
	 */
	private void findShortVideoViews(View rootView, SimpleViewHolder holder) {
		holder.rightVideoPlayBtn = rootView.findViewById(R.id.right_iv_play_button_stub);
		holder.rightVideoSizeLayout = rootView.findViewById(R.id.right_iv_size_layout_stub);
		holder.rightVideoUploadProgress = rootView.findViewById(R.id.right_video_upload_progress_stub);
		holder.rightVideoUploadInitProgress = rootView.findViewById(R.id.right_video_upload_init_progress_stub);
		holder.leftVideoPlayBtn = rootView.findViewById(R.id.left_iv_play_button_stub);
		holder.leftVideoSizeLayout = rootView.findViewById(R.id.left_iv_size_layout_stub);
		holder.leftVideoDownloadProgress = rootView.findViewById(R.id.left_video_download_progress_stub);
	}

	/**
	 * Own rows inflate all their short-video stubs, then show the thumbnail and, when the file
	 * size is known, a size label laid over it with the same width and height. Received rows do
	 * the same with the left views. The thumbnail is bound first because setFramePicToImageView
	 * sets the image view's layout size, which the overlay then copies.
	 */
	private void setShortVideoContent(SimpleViewHolder holderTemp, Message msg, boolean isSelfMsg, int position) {
		if (IMChannel.DEBUG) WxLog.v("ChattingDetailAdapter@PicPadding","imageview paddingLeft = " + holderTemp.leftView.getPaddingLeft());
		if (isSelfMsg) {
			WxLog.v("ChattingDetailAdapter", "msgId = " + msg.getMsgId() + "sendState = " + msg.getHasSend());
			holderTemp.rightImageView.setVisibility(View.VISIBLE);
			if (holderTemp.rightVideoUploadInitProgress instanceof ViewStub) {
				initInitialProgressCircle(context, holderTemp);
			}
			if (holderTemp.rightVideoUploadProgress instanceof ViewStub) {
				View progress = ((ViewStub) holderTemp.rightVideoUploadProgress).inflate();
				holderTemp.rightVideoUploadProgress = progress;
			}
			if (holderTemp.rightVideoPlayBtn instanceof ViewStub) {
				View playBtn = ((ViewStub) holderTemp.rightVideoPlayBtn).inflate();
				holderTemp.rightVideoPlayBtn = playBtn;
			}
			if (holderTemp.rightVideoSizeLayout instanceof ViewStub) {
				holderTemp.rightVideoSizeLayout = ((ViewStub) holderTemp.rightVideoSizeLayout).inflate();
				holderTemp.rightVideoSize = holderTemp.rightVideoSizeLayout.findViewById(R.id.iv_size);
			}
			holderTemp.rightImageView.setTag(msg.getImagePreUrl());
			holderTemp.rightImageView.setVisibility(View.VISIBLE);
			holderTemp.rightVideoPlayBtn.setVisibility(View.VISIBLE);
			holderTemp.rightText.setVisibility(View.GONE);
			holderTemp.rightAudioLayout.setVisibility(View.GONE);
			holderTemp.rightVideoSize.setVisibility(View.GONE);
			holderTemp.rightVideoSizeLayout.setVisibility(View.GONE);
			holderTemp.rightImageProgress.setVisibility(View.GONE);
			int fileSize = msg.getFileSize();
			setFramePicToImageView(msg, holderTemp.rightImageView, holderTemp,holderTemp.sendState, true, position, isSelfMsg);
			if (fileSize > 0) {
				holderTemp.rightVideoSizeLayout.getLayoutParams().width = holderTemp.rightImageView.getLayoutParams().width;
				holderTemp.rightVideoSizeLayout.getLayoutParams().height = holderTemp.rightImageView.getLayoutParams().height;
				holderTemp.rightVideoSizeLayout.setVisibility(View.VISIBLE);
				((TextView) holderTemp.rightVideoSize).setText(IMUtil.bytes2KOrM(fileSize, 1, 1));
				holderTemp.rightVideoSize.setVisibility(View.VISIBLE);
			} else {
				holderTemp.rightVideoSizeLayout.setVisibility(View.GONE);
				holderTemp.rightVideoSize.setVisibility(View.GONE);
			}
		} else {
			holderTemp.leftGifView.setVisibility(View.VISIBLE);
			if (holderTemp.leftVideoPlayBtn instanceof ViewStub) {
				View playBtn = ((ViewStub) holderTemp.leftVideoPlayBtn).inflate();
				holderTemp.leftVideoPlayBtn = playBtn;
			}
			if (holderTemp.leftVideoSizeLayout instanceof ViewStub) {
				holderTemp.leftVideoSizeLayout = ((ViewStub) holderTemp.leftVideoSizeLayout).inflate();
				holderTemp.leftVideoSize = holderTemp.leftVideoSizeLayout.findViewById(R.id.iv_size);
			}
			holderTemp.leftGifView.setVisibility(View.VISIBLE);
			holderTemp.leftGifView.setTag(msg.getImagePreUrl());
			holderTemp.leftVideoPlayBtn.setVisibility(View.VISIBLE);
			holderTemp.leftText.setVisibility(View.GONE);
			holderTemp.leftVideoSizeLayout.setVisibility(View.GONE);
			holderTemp.leftVideoSize.setVisibility(View.GONE);
			holderTemp.leftAudioLayout.setVisibility(View.GONE);
			holderTemp.receiveState.setVisibility(View.GONE);
			holderTemp.downLoadImageProgress.setVisibility(View.GONE);
			int fileSize = msg.getFileSize();
			if (IMChannel.DEBUG)
				WxLog.v("ChattingDetailAdapter@OriginalPic", "set left " + (isSelfMsg ? "right" : "left"));
			setFramePicToImageView(msg, holderTemp.leftGifView, holderTemp,holderTemp.receiveState, true, position, isSelfMsg);
			if (fileSize > 0) {
				holderTemp.leftVideoSizeLayout.getLayoutParams().width = holderTemp.leftGifView.getLayoutParams().width;
				holderTemp.leftVideoSizeLayout.getLayoutParams().height = holderTemp.leftGifView.getLayoutParams().height;
				holderTemp.leftVideoSizeLayout.setVisibility(View.VISIBLE);
				((TextView) holderTemp.leftVideoSize).setText(IMUtil.bytes2KOrM(fileSize, 1, 1));
				holderTemp.leftVideoSize.setVisibility(View.VISIBLE);
			} else {
				holderTemp.leftVideoSizeLayout.setVisibility(View.GONE);
				holderTemp.leftVideoSize.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Runs before every simple-row bind. It hides any short-video overlays and send indicators
	 * that a recycled row may still show; fields still null on that row are skipped.
	 */
	private void hideShortVideoContent(SimpleViewHolder holderTemp) {
		if (holderTemp.leftVideoSize != null) {
			holderTemp.leftVideoSize.setVisibility(View.GONE);
		}
		if (holderTemp.leftVideoSizeLayout != null) {
			holderTemp.leftVideoSizeLayout.setVisibility(View.GONE);
		}
		if (holderTemp.leftVideoPlayBtn != null) {
			holderTemp.leftVideoPlayBtn.setVisibility(View.GONE);
		}
		if (holderTemp.rightVideoSize != null) {
			holderTemp.rightVideoSize.setVisibility(View.GONE);
		}
		if (holderTemp.rightVideoSizeLayout != null) {
			holderTemp.rightVideoSizeLayout.setVisibility(View.GONE);
		}
		if (holderTemp.rightVideoPlayBtn != null) {
			holderTemp.rightVideoPlayBtn.setVisibility(View.GONE);
		}
		if (holderTemp.sendState != null) {
			holderTemp.sendState.setVisibility(View.GONE);
		}
		if (holderTemp.sendStateProgress != null) {
			holderTemp.sendStateProgress.setVisibility(View.GONE);
		}
		if (holderTemp.rightVideoUploadProgress != null) {
			holderTemp.rightVideoUploadProgress.setVisibility(View.GONE);
		}
		if (holderTemp.rightVideoUploadInitProgress != null) {
			holderTemp.rightVideoUploadInitProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Image loader, request queue and memory cache, all built in the constructor; wxImageCache is
	 * also read directly for cache hits.
	 */
	private ImageLoader imageLoader;
	private RequestQueue mQueue;
	private IMImageCache wxImageCache;


	/**
	 * Runs on the main thread, as local broadcasts are delivered there. It updates the wheel found
	 * in imageProgressMap for the broadcast URL after checking that the wheel's tagged message
	 * still has that preview URL; on a mismatch the stale entry is removed.
	 */
	private BroadcastReceiver picProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The length arrives as a string and is stored on the wheel under the
			// download_image_progress key, where the count broadcasts read it.
			if ("com.alibaba.mobileim.contentLength".equals(intent.getAction())) {
				String url = intent.getStringExtra("url");
				String contentLength = intent.getStringExtra("length");
				WxLog.d("test1", url + " " + contentLength);
				ProgressWheel progressBar = imageProgressMap.get(url);
				if (progressBar != null) {
					IImageMessage message = (IImageMessage) progressBar.getTag();
					if (message != null) {
						if (url.equals(message.getImagePreUrl())) {
							progressBar.setTag(R.id.download_image_progress, contentLength);
						} else {
							imageProgressMap.remove(url);
						}
					}
				}
			} else if ("com.alibaba.mobileim.currentCount".equals(intent.getAction())){
				String url = intent.getStringExtra("url");
				int currentCount = intent.getIntExtra("count", -1);
				WxLog.d("test1", url + " " + currentCount);
				ProgressWheel progressBar = imageProgressMap.get(url);
				if (progressBar != null) {
					IImageMessage message = (IImageMessage) progressBar.getTag();
					if (message != null) {
						if (url.equals(message.getImagePreUrl())) {
							Object object = progressBar.getTag(R.id.download_image_progress);
							if (object instanceof String) {
								int contentLength = Integer.valueOf((String) object);
								progressBar.setVisibility(View.VISIBLE);
								// Percent of bytes read, held at 95 until the result broadcast
								// sets 100. 512 of 2048 bytes gives 25; 2040 of 2048 gives 99,
								// which is shown as 95.
								int progress = (int) ((currentCount * 100.0) / contentLength);
								progressBar.setProgress((progress >= 95 ? 95 : progress));
							}
						} else {
							imageProgressMap.remove(url);
						}
					}
				}
			} else if ("com.alibaba.mobileim.result".equals(intent.getAction())){
				String url = intent.getStringExtra("url");
				boolean result = intent.getBooleanExtra("result", false);
				WxLog.d("test1", url + " " + result);
				final ProgressWheel progressBar = imageProgressMap.get(url);
				if (progressBar != null) {
					IImageMessage message = (IImageMessage) progressBar.getTag();
					// Own images still sending are skipped; their upload broadcasts drive the
					// wheel instead.
					if (message.getHasSend() == SendState.sending) {
						return;
					}
					// On success the wheel is set to 100 and the message is saved as downloaded.
					// On failure the message is marked failed only if it was still init, so a
					// later state is not overwritten. The entry is removed either way, and the
					// wheel is hidden 10 ms later.
					if (message != null && url.equals(message.getImagePreUrl())) {
						if (result) {
							progressBar.setProgress(100);
							if (message != null) {
								message.setHasDownload(DownloadState.success);
								DataUpdateHelper.doUpdateToDB(message, selfId);
							}
						} else {
							if (message != null) {
								if (message.getDownloadState() == DownloadState.init) {
									message.setHasDownload(DownloadState.fail);
									DataUpdateHelper.doUpdateToDB(message, selfId);
								}
							}
						}
						imageProgressMap.remove(url);
					} else {
						imageProgressMap.remove(url);
					}
					progressBar.postDelayed(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
						}
					}, 10);
				}
			} else if ("com.alibaba.mobileim.progress".equals(intent.getAction())) {
				// Upload progress is matched by message id as well as URL and is also stored in
				// the message, so setBitmapToImageView shows the same value after a rebind.
				String url = intent.getStringExtra("upload_url");
				int progress = intent.getIntExtra("upload_progress", 0);
				long msgid = intent.getLongExtra("upload_msg_id", 0);
				WxLog.d("test1", url + " " + progress);
				ProgressWheel progressBar = imageProgressMap.get(url);
				if (progressBar != null) {
					Object o = progressBar.getTag();
					if (o instanceof IImageMessage) {
						IImageMessage message = (IImageMessage) o;
						if (message != null && message.getMsgId() == msgid) {
							if (message != null && url.equals(message.getImagePreUrl())) {
								progressBar.setVisibility(View.VISIBLE);
								((Message) o).setDownloadProgress(progress);
								progressBar.setProgress(progress);
							} else {
								imageProgressMap.remove(url);
							}
						}
					} 
				}
			} else if ("com.alibaba.mobileim.upload.result".equals(intent.getAction())){	//图片上传结果广播
				// Hides the wheel on any upload result. On failure, the tagged message is marked
				// failed and saved if its id matches.
				String url = intent.getStringExtra("upload_url");
				boolean result = intent.getBooleanExtra("upload_result", false);
				long msgid = intent.getLongExtra("upload_msg_id", 0);
				WxLog.d("test1", url + " " + result);
				ProgressWheel progressBar = imageProgressMap.get(url);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (!result && progressBar != null) {
					Object o = progressBar.getTag();
					if (o instanceof Message) {
						Message message = (Message) o;
						if (message != null && msgid == message.getMsgId()) {
							message.setHasDownload(DownloadState.fail);
							DataUpdateHelper.doUpdateToDB(message, selfId);
						}
					} 
				}
			} else if ("com.alibaba.mobileim.wx.uploadvideo.progress".equals(intent.getAction())) {
				// Short-video upload status and progress are passed to handleVideoUploadingNotify,
				// which matches them by URL.
				final String url = intent.getStringExtra("upload_url");
				String status = intent.getStringExtra("upload_video_status");
				intent.getLongExtra("upload_msg_id", 0);
				int progress = intent.getIntExtra("upload_progress", 0);
				handleVideoUploadingNotify(url, status, progress);
			}
		}
	};

}
