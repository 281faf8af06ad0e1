/*
 * Customizes the IM kit's chat screen through one advice object, which the kit calls back for the
 * title bar, reply-bar plugins, custom message views, long-press menus, link, phone-number and
 * email taps, system-tip decoration and fragment lifecycle events. The lifecycle sets shared state
 * in a fixed order. onActivityCreated registers the object with EventBus. init stores the
 * fragment, the conversation and the launch arguments, and it installs a message handler that
 * draws order and ticket rows. getCustomTitleView captures the activity that later handlers start
 * screens from, and onStart supplies the presenter that sendMessage prefers. Order rows draw only
 * from the mTaobaoOrderMap cache: missing ids are queued in mTaobaoOrderFocusIdSet and fetched on
 * the next loadAsyncTask. onDestory and onDestroy undo the listener, EventBus and video-chat
 * registrations.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingBizService;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomAdvancedChattingTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBackgroundAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBubbleStyleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingCommonTips;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingCustomViewAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingDefaultHeadAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingFragmentCommonAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingMessageItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice2;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingSystemTipsLayoutAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTextColorAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTouchEventAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomFavorGoodsAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomFragmentLifeCycleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomImagePreviewTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomLoadAsynTaskAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageSendAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomOpenH5PageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomTemplateMessageClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomerReplyBarSenderMessageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnEmailClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnNumberClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnUrlClickChattingAdvice;
import com.alibaba.mobileim.assisttool.AssistToolManager;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.contact.TicketInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;
import com.alibaba.mobileim.channel.message.profilecard.ProfileCardMessagePacker;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.chatsetting.ChatSettingActivity;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.eventbus.GetLocationEvent;
import com.alibaba.mobileim.eventbus.SelectTaobaoItemResultEvent;
import com.alibaba.mobileim.eventbus.SendProfileCardEvent;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.goods.GoodsDetailInfo;
import com.alibaba.mobileim.gingko.model.message.IAudioMessage;
import com.alibaba.mobileim.gingko.model.message.IFileMessage;
import com.alibaba.mobileim.gingko.model.message.IMMessageFactory;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.order.DeliveryNotify;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.gingko.model.order.OrderList;
import com.alibaba.mobileim.gingko.model.ticket.AsyncTicketDatabaseOperator;
import com.alibaba.mobileim.gingko.model.ticket.TicketSyncDO;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.robot.ChatRobotManager;
import com.alibaba.mobileim.gingko.presenter.trade.ITradePresenter;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadFocusImageTask;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.kit.chat.widget.IYWChattingReplyBar;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.lib.custom.HongbaoCustomManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.ProfileCardMessage;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.lib.presenter.conversation.YWConversationManagerImpl;
import com.alibaba.mobileim.tribe.conversation.HJTribeConversation;
import com.alibaba.mobileim.tribe.conversation.TribeConversation;
import com.alibaba.mobileim.tribeinfo.ui.TribeInfoActivity;
import com.alibaba.mobileim.ui.atmessage.AtMsgListActivity;
import com.alibaba.mobileim.ui.chat.action.ChattingFragmentTitleAction;
import com.alibaba.mobileim.ui.chat.replybarplugin.AssistToolPluginActionHandler;
import com.alibaba.mobileim.ui.chat.replybarplugin.GoodsPluginActionHandler;
import com.alibaba.mobileim.ui.chat.replybarplugin.LocationPluginActionHandler;
import com.alibaba.mobileim.ui.chat.replybarplugin.MessagePluginActionHandler;
import com.alibaba.mobileim.ui.chat.replybarplugin.ProfileCardPluginActionHandler;
import com.alibaba.mobileim.ui.chat.replybarplugin.ShopPhrasePluginActionHandler;
import com.alibaba.mobileim.ui.chat.replybarplugin.SmartInputPluginActionHandler;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadMessageTaobaoItemTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadTaobaoGoodsFocusTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadTaobaoOrderFocusTask;
import com.alibaba.mobileim.ui.chat.viewmanager.OrderChangedFocusViewManager;
import com.alibaba.mobileim.ui.chat.viewmanager.OrderFocusViewManager;
import com.alibaba.mobileim.ui.chat.viewmanager.ShareMessageView;
import com.alibaba.mobileim.ui.chat.viewmanager.TicketViewManager;
import com.alibaba.mobileim.ui.chat.widget.IWxChattingReply;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.AddFriendHelper;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.map.GoogleMapActivity;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;
import com.alibaba.mobileim.ui.plugin.PluginLogisticsDetailActivity;
import com.alibaba.mobileim.ui.setting.SettingNewMsgRemindActivity;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.ui.videochat.custom.VideoChatCustomManager;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.OrderOpersationUtil;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.assisttool.UserSettingInfoActivity;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.IconAction;
import com.taobao.qui.component.titlebar.TextAction;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  自定义聊天窗口UI 该类主要用来定义聊天窗口的自定义UI，主要包括窗口标题栏，聊天回话，输入栏，聊天输入扩展栏等功能点。
 */
public class CustomChattingSample extends BaseAdvice implements
		CustomAdvancedChattingTitleAdvice, CustomChattingBackgroundAdvice,
		CustomChattingBubbleStyleAdvice, CustomChattingCommonTips,
		CustomChattingCustomViewAdvice, CustomChattingDefaultHeadAdvice,
		CustomChattingFragmentCommonAdvice, CustomChattingMessageItemAdvice,
		CustomChattingReplyBarAdvice, CustomChattingReplyBarItemAdvice,
		CustomChattingReplyBarItemAdvice2,
		CustomChattingSystemTipsLayoutAdvice, CustomChattingTextColorAdvice,
		CustomChattingTouchEventAdvice, CustomFavorGoodsAdvice,
		CustomFragmentLifeCycleAdvice, CustomImagePreviewTitleAdvice,
		CustomLoadAsynTaskAdvice, CustomMessageAdvice,
		CustomMessageClickAdvice, CustomMessageSendAdvice,
		CustomOpenH5PageAdvice, CustomTemplateMessageClickAdvice,
		CustomerReplyBarSenderMessageAdvice, OnEmailClickAdvice,
		OnNumberClickAdvice, OnUrlClickChattingAdvice, IWxChattingReply {
	/**
	 * Tag values for the title-bar action views. setTitleViewInSelectMode tags each right-hand
	 * action it hides with VISIBILITY_CHANGED, and resetTitleView restores only the actions that
	 * carry that tag. An action that was already hidden before select mode therefore stays hidden
	 * when select mode ends.
	 */
	private static final String VISIBILITY_CHANGED = "visibility_changed";
	private static final String VISIBILITY_NOT_CHANGED = "visibility_not_changed";
	public static final int PICK_GEO_ADDRESS = 7;
	/**
	 * Bound to the main looper in the constructor. Worker-thread callbacks post their toasts,
	 * sends and view changes through this handler so that they run on the UI thread.
	 */
	private Handler handler;
	private static final String TAG = "CustomChattingSample";
	/**
	 * Reply-bar item ids. They are used as keys in replyItemOrder together with the literal ids
	 * 6001 to 6009, which the caller supplies for its own items.
	 */
	private static final int ITEM_ID_1 = 1;
	private static final int ITEM_ID_2 = 2;
	private static final int ITEM_ID_3 = 3;
	private static final int ITEM_ID_5 = 5;
	private static final int ITEM_ID_6 = 6;
	private static final int ITEM_ID_7 = 7;
	private static final int ITEM_ID_8 = 8;
	private static final int ITEM_ID_9 = 9;
	private static final int ITEM_ID_A = 10;
	/**
	 * Cached "add friend" button for the stranger system tip. configureChattingSystemTipsLayout
	 * reuses it while it still belongs to the same tip layout and builds a new one when the layout
	 * differs.
	 */
	private TextView textView;
	/**
	 * The application context, not an activity, so any activity started from it needs
	 * FLAG_ACTIVITY_NEW_TASK. Several methods reload it from IMChannel when it is null.
	 */
	private Context mContext = IMChannel.getApplication();
	private String mConversationId;
	private YWConversationType mConversationType;
	ChattingFragmentTitleAction chattingFragmentTitleAction;
	private CoTitleBar coTitleBar;// 自定义标题栏
	IconAction moreDrawableAction;// 更多图标icon
	IconAction moreTribeDrawableAction;// 更多图标icon
	IconAction atDrawableAction;
	TextAction textAction;// 取消action
	private IMBitmapCache bitmapCache;
	private Fragment mFragment;
	private Activity mActivity;
	/**
	 * X coordinates of the last ACTION_DOWN and ACTION_UP seen by onChattingTouchEvent. The method
	 * compares them to detect a left swipe.
	 */
	float start = 0;
	float end = 0;
	private String callerPackage;
	private Set<String> mTaobaoItems;
	private String tradeFocusItemId;
	private YWConversation mConversation;
	private boolean mIsSendSeekCommon = false;
	private boolean showLeaveTribe = false;
	/**
	 * Set in onStart. When it is present, sendMessage(YWMessage) hands the message to the
	 * presenter instead of the conversation's sender.
	 */
	private ChattingDetailPresenter mPresenter;
	private SelfHelpMenu selfHelpMenu;
	private ProgressDialog mProgressDialog;
	private PopupWindow menu;
	private PopupWindow menBg;
	/**
	 * Filled in by onInitFinished. It is held weakly, so a maintainer who reads it must check for
	 * a cleared reference.
	 */
	private WeakReference<IYWChattingReplyBar> mReplyBarWeakReference;
	private VideoChatCustomOperationImpl mVideoChatCustomOperationImpl;
	public boolean isRegistered = false;
	/**
	 * Maps a reply-bar item id to its display position; the comparator in
	 * getCustomReplyBarItemList sorts by this value. Any item that reaches that sort must have an
	 * entry here.
	 */
	private HashMap<Integer, Integer> replyItemOrder = new HashMap<Integer, Integer>();
	private View.OnClickListener sendUrlClickListener;
	private IWangXinAccount mAccount;

	public CustomChattingSample(Pointcut pointcut) {
		super(pointcut);
		// The main looper is used so that code on the thread pool, and callbacks from the IM core,
		// can hand UI work back to the UI thread.
		handler = new Handler(Looper.getMainLooper());

		// Positions 0 to 16 define the final left-to-right order. For example, goods (ITEM_ID_6)
		// maps to 6 and location (ITEM_ID_2) maps to 9, so goods is shown before location whatever
		// order the items were added in.
		replyItemOrder.put(6002, 0);
		replyItemOrder.put(6001, 1);
		replyItemOrder.put(6003, 2);
		replyItemOrder.put(6005, 3);
		replyItemOrder.put(6009, 4);
		replyItemOrder.put(ITEM_ID_7, 5);
		replyItemOrder.put(ITEM_ID_6, 6);
		replyItemOrder.put(6006, 7);
		replyItemOrder.put(ITEM_ID_8, 8);
		replyItemOrder.put(ITEM_ID_2, 9);
		replyItemOrder.put(6004, 10);
		replyItemOrder.put(ITEM_ID_3, 11);
		replyItemOrder.put(ITEM_ID_5, 12);
		replyItemOrder.put(6007, 13);
		replyItemOrder.put(6008, 14);
		replyItemOrder.put(ITEM_ID_9, 15);
		replyItemOrder.put(ITEM_ID_A, 16);


		// Sends a goods-link message for the tapped item. The view's plain tag holds the item id.
		// A second keyed tag marks whether the tap came from a goods focus card or an order row,
		// and only that tag picks the analytics event.
		sendUrlClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = (String) v.getTag();

				if (!TextUtils.isEmpty(url)) {
					// 发送商品
					String u = "https://item.taobao.com/item.htm?id=" + url;

					if (v.getTag(R.id.focus_goods_send_url) != null) {
						UTWrapper
								.controlClick("WxChattingActvity"
										, "CommodityCardSend");
					} else if (v.getTag(R.id.order_send_url) != null) {
						UTWrapper.controlClick("WxChattingActvity"
								, "OrderSendCommodity");
					}

					// Builds the full item URL by prefixing the id, then sends it through the
					// current conversation with the account that was loaded at construction.
					Message message = IMMessageFactory.createGoodsUrlMessage(u, mAccount, mConversation.getConversationId());
					if (mConversation != null) {
						mConversation.getMessageSender().sendMessage(message, 120, null);
					}
				}
			}
		};
		// The account is read once here. Methods that depend on it, such as addMessageBar and
		// getCustomMessageView, read it again when it is still null.
		mAccount = WangXinApi.getInstance().getAccount();
		HongbaoCustomManager.getInstance().registerHongbaoCustomOperation(new HongbaoCustomOperationImpl());
	}

	/**
	 * The kit reports reply-bar item clicks here, but the method only records the fragment. Later
	 * event handlers such as the location handler use that fragment to close the reply bar window.
	 */
	@Override
	public void onReplyBarItemClick(Fragment mFragment, ReplyBarItem replyBarItem, YWConversation conversation) {
		this.mFragment = mFragment;

	}

	@Override
	public ReplyBarItem getCustomPhotoReplyBarItem() {
		return null;
	}

	@Override
	public ReplyBarItem getCustomAlbumReplyBarItem() {
		return null;
	}

	@Override
	public boolean showDefaultBarItems(YWConversation conversation) {
		return true;
	}

	/**
	 * Adds this object's plugin items to the kit's default list according to the conversation
	 * type, then sorts the whole list by replyItemOrder. The same list instance is changed in
	 * place and returned.
	 */
	@Override
	public List<ReplyBarItem> getCustomReplyBarItemList(Fragment mFragment,
	                                                    YWConversation conversation, List<ReplyBarItem> replybarItemList) {
		// P2P and SHOP chats get the fullest set: goods, shopping phrases, seller-only quick
		// phrases, location, profile card (skipped for public accounts), smart input and the
		// assist tool when it is supported. Tribes get goods, phrases and location; HJTribe gets
		// phrases only. Other types get no extra items, but the list is still sorted.
		if (conversation.getConversationType() == YWConversationType.P2P
				|| conversation.getConversationType() == YWConversationType.SHOP) {
			addGoodsBar(replybarItemList, mFragment);
			addShoppingPhraseBar(replybarItemList, mFragment, conversation);
			addMessageBar(replybarItemList, mFragment);
			addLocationBar(replybarItemList, mFragment);
			addProfileCardBar(conversation, replybarItemList);
			addSmartInputBar(replybarItemList, mFragment, conversation);
			addAssistTool(replybarItemList, mFragment, conversation);
		} else if (conversation.getConversationType() == YWConversationType.Tribe) {
			addGoodsBar(replybarItemList, mFragment);
			addShoppingPhraseBar(replybarItemList, mFragment, conversation);
			addLocationBar(replybarItemList, mFragment);
		} else if (conversation.getConversationType() == YWConversationType.HJTribe) {
			addShoppingPhraseBar(replybarItemList, mFragment, conversation);
		}
		//指定列表展示顺序
		Collections.sort(replybarItemList, new Comparator<ReplyBarItem>() {
			@Override
			public int compare(ReplyBarItem lhs, ReplyBarItem rhs) {
				int itemId1 = lhs.getItemId();
				int itemId2 = rhs.getItemId();
				int result = 0;
				Integer order1 = replyItemOrder.get(itemId1);
				Integer order2 = replyItemOrder.get(itemId2);
				// Both ids must have entries in replyItemOrder, because the looked-up Integer
				// values are unboxed for the comparison. Equal positions compare as 0, which
				// leaves such items in their insertion order, since Collections.sort is stable.
				if (order1 < order2) {
					result = -1;
				} else if (order1 > order2) {
					result = 1;
				}
				return result;
			}
		});
		return replybarItemList;
	}

	/**
	 * Adds the smart-input plugin. Its handler receives the fragment and the conversation so that
	 * it can act on the current input.
	 */
	private void addSmartInputBar(List<ReplyBarItem> replybarItemList, Fragment fragment, YWConversation cvs) {
		ReplyBarItem smartInputBar = new ReplyBarItem();
		smartInputBar.setItemId(ITEM_ID_9);
		smartInputBar.setItemImageRes(R.drawable.reply_bar_smart_input);
		smartInputBar.setItemLabel("智能联想");
		smartInputBar.setHandler(new SmartInputPluginActionHandler(smartInputBar, fragment, cvs));
		replybarItemList.add(smartInputBar);
	}

	/**
	 * Public-account conversation ids get no profile-card item. For the others, the handler is
	 * given this object, so its click comes back to onProfileCardClick.
	 */
	private void addProfileCardBar(YWConversation conversation, List<ReplyBarItem> replybarItemList) {
		//增加名片
		if (!AccountUtils.isCnPublicUserId(conversation.getConversationId())) {
			ReplyBarItem profileCard = new ReplyBarItem();
			profileCard.setItemId(ITEM_ID_3);
			profileCard.setItemImageRes(R.drawable.aliwx_reply_bar_profile_card);
			profileCard.setItemLabel("名片");
			profileCard.setHandler(new ProfileCardPluginActionHandler(profileCard, this));
			replybarItemList.add(profileCard);
		}
	}

	private void addLocationBar(List<ReplyBarItem> replybarItemList, Fragment mFragment) {
		ReplyBarItem location = new ReplyBarItem();
		location.setItemId(ITEM_ID_2);
		location.setItemImageRes(R.drawable.reply_bar_location);
		location.setItemLabel("位置");
		location.setHandler(new LocationPluginActionHandler(location, mFragment));
		replybarItemList.add(location);
	}

	/**
	 * Quick phrases are offered only to seller accounts. If no account can be loaded, nothing is
	 * added.
	 */
	private void addMessageBar(List<ReplyBarItem> replybarItemList, Fragment mFragment) {
		if (mAccount == null) {
			mAccount = WangXinApi.getInstance().getAccount();
		}
		if (mAccount == null || !mAccount.isSeller()) {
			return;
		}
		ReplyBarItem message = new ReplyBarItem();
		message.setItemId(ITEM_ID_5);
		message.setItemImageRes(R.drawable.reply_bar_message);
		message.setItemLabel("快捷短语");
		message.setItemOrder(0);
		message.setHandler(new MessagePluginActionHandler(message, mFragment, this));
		// The item is inserted at the head of the list, but its final place comes from the later
		// sort: ITEM_ID_5 maps to position 12.
		replybarItemList.add(0, message);
	}

	private void addGoodsBar(List<ReplyBarItem> replybarItemList, Fragment mFragment) {
		ReplyBarItem goods = new ReplyBarItem();
		goods.setItemId(ITEM_ID_6);
		goods.setItemImageRes(R.drawable.reply_bar_goods);
		goods.setItemLabel("宝贝");
		goods.setHandler(new GoodsPluginActionHandler(goods, mFragment));
		replybarItemList.add(goods);
	}

	private void addShoppingPhraseBar(List<ReplyBarItem> replybarItemList, Fragment mFragment, YWConversation conversation) {
		ReplyBarItem shoppingPhrase = new ReplyBarItem();
		shoppingPhrase.setItemId(ITEM_ID_7);
		shoppingPhrase.setItemImageRes(R.drawable.reply_bar_shopping_phrase);
		shoppingPhrase.setItemLabel("购物短语");
		shoppingPhrase.setHandler(new ShopPhrasePluginActionHandler(shoppingPhrase, mFragment, conversation, this));
		replybarItemList.add(shoppingPhrase);
	}

	/**
	 * Adds the assist-tool item only when the per-account AssistToolManager reports support. No
	 * account means no item.
	 */
	private void addAssistTool(List<ReplyBarItem> replybarItemList, Fragment mFragment, YWConversation mConversation) {
		if (mAccount != null) {
			// The per-account preference is read before the support check. When it is set,
			// openBackDoor is called on the same manager instance that isSupportAssistTool then
			// queries.
			if (PrefsTools.getBooleanPrefs(mFragment.getActivity(),
					"AssistTool_" + mAccount.getLid(), false)) {
				AssistToolManager.getInstance(mAccount.getLid()).openBackDoor();
			}
			if (AssistToolManager.getInstance(mAccount.getLid()).isSupportAssistTool()) {
				//无影手
				ReplyBarItem assistTool = new ReplyBarItem();
				assistTool.setItemLabel("无影手");
				assistTool.setItemImageRes(R.drawable.reply_bar_hand);
				assistTool.setItemId(ITEM_ID_A);
				assistTool.setHandler(new AssistToolPluginActionHandler(mFragment, mConversation));
				replybarItemList.add(assistTool);
			}
		}
	}


	@Override
	public List<ReplyBarItem> getReplybarItems(Fragment mFragment, YWConversation conversation) {
		return null;
	}

	/**
	 * P2P, SHOP, Tribe and HJTribe chats all get the same face-button drawable. Any other
	 * conversation type gets -1.
	 */
	@Override
	public int getFastReplyResId(YWConversation conversation) {
		if (conversation.getConversationType() == YWConversationType.P2P
				|| conversation.getConversationType() == YWConversationType.SHOP) {
			return R.drawable.aliwx_reply_bar_face_bg;
		} else if (conversation.getConversationType() == YWConversationType.Tribe || conversation.getConversationType() == YWConversationType.HJTribe) {
			return R.drawable.aliwx_reply_bar_face_bg;
		} else {
			return -1;
		}

	}

	@Override
	public boolean onFastReplyClick(Fragment mFragment, YWConversation mConversation) {
		return false;
	}

	@Override
	public int getRecordResId(YWConversation mConversationBody) {
		return 0;
	}

	@Override
	public boolean onRecordItemClick(Fragment mFragment,
	                                 YWConversation mConversation) {
		return false;
	}

	@Override
	public boolean onSendButtonClick(Fragment mFragment, YWConversation mConversation,
	                                 String textMessage) {
		return false;
	}

	/**
	 * Builds the location bubble as a fixed-width TextView that shows the message content, inside
	 * a LinearLayout wrapper. The width comes from the aliwx_geo_width dimension, and the text is
	 * white at 12sp on the location background drawable.
	 */
	@Override
	public View getCustomGeoMessageView(Fragment fragment, YWMessage message) {
		if (mContext == null) {
			mContext = IMChannel.getApplication();
		}
		LinearLayout geoLayout = new LinearLayout(mContext);
		TextView geoMessage = new TextView(mContext);
		ViewGroup.LayoutParams geoParams = new ViewGroup.LayoutParams(
				(int) mContext.getResources().getDimension(R.dimen.aliwx_geo_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		geoMessage.setLayoutParams(geoParams);
		geoMessage.setBackgroundResource(R.drawable.aliwx_location_msg_bg);
		geoMessage.setText(message.getContent());
		geoMessage.setTextColor(mContext.getResources().getColor(R.color.aliwx_common_bg_white_color));

		geoMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		geoLayout.addView(geoMessage);
		return geoLayout;
	}

	/**
	 * Opens the phrase list inside the reply bar. It acts only when the fragment is a
	 * ChattingFragment, and it assumes the reply bar is a ChattingReplayBar.
	 */
	public void showPhraseView(Fragment fragment, Context context, YWConversation conversation) {
		PhraseListFragment mPhraseFragment = PhraseListFragment.newInstance(conversation);
		if (fragment instanceof ChattingFragment) {
			ChattingReplayBar replyBar = (ChattingReplayBar) ((ChattingFragment) fragment).getChattingReplyBar();
			replyBar.showFragment(mPhraseFragment);
		}
	}

	/**
	 * The fast-reply panel is built around the reply bar's current EditText, so picking a reply
	 * can write into the input box that is active now.
	 */
	public void showFastReplyView(Fragment fragment) {
		if (fragment instanceof ChattingFragment) {
			ChattingReplayBar replyBar = (ChattingReplayBar) ((ChattingFragment) fragment).getChattingReplyBar();
			FastReplyFragment fastReplyFragment = FastReplyFragment.newInstance(replyBar.getCurrentEditText());
			replyBar.showFragment(fastReplyFragment);
		}
	}


	/**
	 * The message is cast to the concrete Message type to read its coordinates. The map opens
	 * unless both coordinates equal 2000, and the click is logged to analytics before that check.
	 */
	@Override
	public void onGeoMessageClick(Fragment fragment, YWMessage message) {
		Message geoMessage = (Message) message;
		double geoLatitude = geoMessage.getLatitude();
		double geoLongitude = geoMessage.getLongitude();
		String pageName = IMUtil.getActivityPageName(fragment.getActivity());
		TBS.Adv.ctrlClicked(pageName,
				CT.Button, "点查看旺信地理位置");
		if (geoLatitude != 2000 || geoLongitude != 2000) {
			Intent geoIntent = new Intent(mContext, GoogleMapActivity.class);
			geoIntent.putExtra("latitude", geoLatitude);
			geoIntent.putExtra("longitude", geoLongitude);
			geoIntent.setAction("viewAction");
			// mContext is the application context, and Android requires FLAG_ACTIVITY_NEW_TASK to
			// start an activity from a non-activity context.
			geoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(geoIntent);
		}
	}

	/**
	 * The same long-press dialog as other message types is shown, titled with the conversation's
	 * display name. The menu content is decided inside showOnItemLongClickDialog.
	 */
	@Override
	public void onGeoMessageLongClick(Fragment fragment, YWMessage message) {
		LinkedList<String> menuItemsList = new LinkedList<String>();
		menuItemsList.add(mContext.getString(R.string.forward));
		menuItemsList.add(mContext.getString(R.string.del_message));
		String[] menuItems = menuItemsList.toArray(new String[menuItemsList
				.size()]);
		String conName = getConversationName(message);
		showOnItemLongClickDialog(fragment, fragment.getActivity(), conName, message);

	}

	@Override
	public int getCustomViewTypeCount() {
		return 0;
	}

	@Override
	public int getCustomViewType(YWMessage message) {
		return -1;
	}

	@Override
	public boolean needHideHead(int itemType) {
		return false;
	}

	@Override
	public boolean needHideName(int itemType) {
		return false;
	}

	@Override
	public View getCustomView(Fragment fragment, YWMessage message,
	                          View convertView, int itemType,
	                          YWContactHeadLoadHelper contactHeadLoadHelper) {
		return null;
	}

	@Override
	public int getMessageShowAtLeftOrRight(Fragment fragment, YWMessage message,
	                                       YWConversation conversation, String account) {
		return 0;
	}

	@Override
	public boolean onResendMessage(Fragment fragment, YWMessage message, final YWConversation conversation) {
		return false;
	}

	/**
	 * Builds the bubble view for custom subtypes. Subtype 52 is drawn as a profile card from an
	 * inflated layout, subtype 20 as a fixed image, and subtype 55 through ShareMessageView. Any
	 * other subtype returns null.
	 */
	@Override
	public View getCustomMessageView(Fragment fragment, YWMessage message) {
		View customView = null;

		if (mContext == null) {
			mContext = IMChannel.getApplication();
		}
		if (mAccount == null) {
			mAccount = WangXinApi.getInstance().getAccount();
		}
		if (message.getSubType() == 52) {
			LayoutInflater inflater = (LayoutInflater) fragment
					.getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

			IProfileCardPackerMessage profileCardMessage = null;
			// When the message is not already a ProfileCardMessage, a copy is built and its
			// content is unpacked from JSON, so the name, avatar and user id getters below have
			// values.
			if (message instanceof ProfileCardMessage) {
				profileCardMessage = (ProfileCardMessage) message;
			} else {
				profileCardMessage = initProfileCardMessage(message);
				unpackProfileCardMessage(profileCardMessage);
			}

			// Inflating against the fragment's root, with attachToRoot false, lets the layout's
			// root parameters be resolved without adding the view. The null-parent path is used
			// only when the root view is not a ViewGroup.
			if (fragment.getView() instanceof ViewGroup) {
				customView = inflater.inflate(R.layout.custom_profilecard_item,
						(ViewGroup) fragment.getView(), false);
			} else {
				customView = inflater.inflate(R.layout.custom_profilecard_item,
						null, false);
			}
			final ImageView icon = (ImageView) customView.findViewById(R.id.profile_card_head);
			TextView name = (TextView) customView.findViewById(R.id.profile_card_name);
			TextView account = (TextView) customView.findViewById(R.id.profile_card_account);
			TextView profilecardTV = (TextView) customView.findViewById(R.id.profile_card_tv);
			// A profile type of 1 is labelled as a shop card; any other value is labelled as a
			// personal card. onCustomMessageClick makes the same distinction when it opens the
			// profile.
			if (profileCardMessage.getProfileType() == 1) {
				profilecardTV.setText("店铺名片");
			} else {
				profilecardTV.setText("个人名片");
			}
			ContactHeadLoadHelper helper = new ContactHeadLoadHelper(fragment.getActivity(), 1);
			helper.setHeadViewWithPath(icon, profileCardMessage.getProfileCardAvatarUrl(), BitmapCache.getDefaultHead(true));
			name.setText(profileCardMessage.getProfileCardShowName());
			// The account line shows the short form of the card's user id, as produced by
			// AccountUtils.getShortUserID.
			account.setText("账号：" + AccountUtils.getShortUserID(profileCardMessage.getProfileCardUserId()));
			customView.requestFocus();
		} else if (message.getSubType() == 20) {
			customView = new ImageView(mContext);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			customView.setLayoutParams(params);
			((ImageView) (customView)).setBackgroundResource(R.drawable.greetingcard_ready);
		} else if (message.getSubType() == 55) {
			// A share message that did not arrive as ShareMessage is rebuilt and unpacked first,
			// so that ShareMessageView gets parsed fields. The view is filled only while an
			// account is logged in; otherwise the bare inflated layout is returned.
			YWMessage shareMessage = null;
			if (!(message instanceof ShareMessage)) {
				shareMessage = initShareMessage(message);
				unpackShareMessage((ISharePackerMsg) shareMessage);
			} else {
				shareMessage = message;
			}
			customView = View.inflate(mContext, R.layout.custom_sharemsg_item, null);
			if (WangXinApi.getInstance().getAccount() != null) {
				new ShareMessageView(customView, fragment.getActivity(), shareMessage).showShareMessageView();
			}
		}
		return customView;
	}

	/**
	 * The three formatters fill one argument into a format string taken from resources. For
	 * example, formatNumber("2") fills the multiply_character pattern with "2".
	 */
	private String formatRMB(String price) {
		return String.format(mContext.getResources().getString(R.string.rmb_character), price);
	}

	private String formatNumber(String number) {
		return String.format(mContext.getResources().getString(R.string.multiply_character), number);
	}

	private String formatCreateDateStr(String createDateStr) {
		return String.format(mContext.getResources().getString(R.string.create_date_format), createDateStr);
	}

	/**
	 * Only profile-card messages (subtype 52) react to a tap. The card is rebuilt from the
	 * message's JSON every time, and the friend profile is opened with its name, user id and
	 * avatar. A shop-type card also passes the SHOP conversation type.
	 */
	@Override
	public void onCustomMessageClick(Fragment fragment, YWMessage message) {
		if (message.getSubType() == 52) {
			IProfileCardPackerMessage profilecard_msg = initProfileCardMessage(message);
			unpackProfileCardMessage(profilecard_msg);
			Intent intent = new Intent();
			intent.setClass(mContext,
					FriendProfileActivity.class);
			intent.putExtra("name",
					profilecard_msg.getProfileCardShowName());
			intent.putExtra("userId",
					profilecard_msg.getProfileCardUserId());
			intent.putExtra("iconpath"
					, profilecard_msg.getProfileCardAvatarUrl());
			if (profilecard_msg.getProfileType() == 1) {
				intent.putExtra("conversationType", ConversationType.WxConversationType.SHOP.getValue());
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

	}

	/**
	 * The menu list built here is not passed on; the dialog shown at the end builds its own menu
	 * from the message. The re-send condition reads mAccount without a null check, so an account
	 * must be loaded before this runs.
	 */
	@Override
	public void onCustomMessageLongClick(Fragment fragment, YWMessage message) {
		LinkedList<String> menuItemsList = new LinkedList<String>();

		if (message.getSubType() == 52) {
			menuItemsList.add(mContext.getString(R.string.forward));
		}
		menuItemsList.add(mContext.getString(R.string.del_message));

		if (message.getHasSend() == YWMessageType.SendState.init && mAccount.getLid().equals(message.getAuthorUserId())) {
			menuItemsList.add(mContext.getString(R.string.re_send));
		}

		String[] menuItems = menuItemsList.toArray(new String[menuItemsList
				.size()]);

		String conversationId = getConversationName(message);
		showOnItemLongClickDialog(fragment, fragment.getActivity(), conversationId, message);
	}

	/**
	 * Resolves a dialog title for a message. A tribe uses its tribe name; otherwise the contact's
	 * display name is used, falling back to the short user id for the three prefixed id kinds. If
	 * no conversation is found, or no account is logged in, the raw conversation id is returned.
	 */
	private String getConversationName(YWMessage message) {
		String conversationId = message.getConversationId();
		String conversationName = conversationId;
		if (WangXinApi.getInstance().getAccount() != null) {
			YWConversation conversation = WangXinApi.getInstance().getAccount().getYWIMCore().
					getConversationManager().getConversationByConversationId(conversationId);
			if (conversation != null) {
				if (conversation.getConversationType() == YWConversationType.Tribe
						|| conversation.getConversationType() == YWConversationType.HJTribe) {
					conversationName = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName();
				} else {
					YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
					conversationName = body.getContact().getShowName();
					// An empty display name is replaced only for the id kinds that AccountUtils
					// recognises; other ids keep the empty name.
					if (TextUtils.isEmpty(conversationName)) {
						if (AccountUtils.isCnhHupanUserId(conversationId)
								|| AccountUtils.isCnTaobaoUserId(conversationId) || AccountUtils.isCnBotbotUserId(conversationId)) {
							conversationName = AccountUtils.getShortUserID(conversationId);
						}
					}
				}
			}
		}
		return conversationName;
	}

	/**
	 * Forwarding is delegated to the fragment, which lets the user pick a target. A null message
	 * or a fragment that is not a ChattingFragment does nothing.
	 */
	private void forwardMsg(Fragment fragment, YWMessage message) {
		if (message != null && fragment instanceof ChattingFragment) {
			((ChattingFragment) fragment).selectTargetAndForwardMsg(message);
		}
	}


	/**
	 * Sets the show_tribe extra for a video-forward target picker. P2P, SHOP and Tribe chats
	 * follow the EnableForwardShortVideoToTribe preference, which defaults to false. Other types,
	 * a missing conversation and an empty conversation id all set it to true. The method reads the
	 * logged-in account without a null check.
	 */
	private void handleForwardVideoMsg(Context mContext, YWMessage msg, Intent intent) {
		String conversationId = msg.getConversationId();
		if (!TextUtils.isEmpty(conversationId)) {
			YWConversation conversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getConversationById(conversationId);
			if (conversation != null) {
				if (conversation.getConversationType() == YWConversationType.P2P
						|| conversation.getConversationType() == YWConversationType.SHOP
						|| conversation.getConversationType() == YWConversationType.Tribe) {
					boolean lEnableForwardShortVideoToTribe = IMPrefsTools.getBooleanPrefs(mContext, "EnableForwardShortVideoToTribe", false);
					if (lEnableForwardShortVideoToTribe) {
						intent.putExtra("show_tribe", true);
					} else {
						intent.putExtra("show_tribe", false);
					}
				} else {
					if (SysUtil.isDebug()) {
						WxLog.d("CustomChattingSample@sv@pub", "@forwardMsg otherConversation,type = " + conversation.getConversationType());
					}
					intent.putExtra("show_tribe", true);
				}
			} else {
				if (SysUtil.isDebug()) {
					WxLog.d("CustomChattingSample@sv@pub", "@forwardMsg conversation == null,conversationId = " + conversationId);
				}
				intent.putExtra("show_tribe", true);
			}
		} else {
			if (SysUtil.isDebug()) {
				WxLog.d("CustomChattingSample@sv@pub", "@forwardMsg conversationId is empty");
			}
			intent.putExtra("show_tribe", true);
		}
	}

	/**
	 * Detects a left swipe over the message list and opens the tribe info screen for tribes or the
	 * sliding menu for other chats. It returns false in every case, so the event is never consumed
	 * and the list still scrolls.
	 */
	@Override
	public boolean onChattingTouchEvent(Fragment fragment,
	                                    YWConversation conversation, MotionEvent event) {
		// HJTribe conversations skip swipe handling entirely.
		if (conversation instanceof HJTribeConversation) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				start = event.getX();

				break;
			case MotionEvent.ACTION_UP:
				end = event.getX();

				// The swipe counts only when the finger moved left by more than
				// SlidingMenuActivity.DISTANCE between down and up. A rightward or shorter move
				// does nothing.
				if ((start - end) > SlidingMenuActivity.DISTANCE) {
					//左滑动
					String cvsId = conversation.getConversationId();
					int cvsType = conversation.getConversationType().getValue();
					// mActivity is set in getCustomTitleView, so that method must have run before
					// a swipe arrives. The tribe id comes from the activity's launch intent and
					// defaults to 0 when it is absent.
					long tribeId = mActivity.getIntent().getLongExtra("extraTribeId", 0);

					Intent intent = new Intent();

					intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());

					if (cvsType == YWConversationType.Tribe.getValue()) {
						intent.setClass(fragment.getActivity(), TribeInfoActivity.class);
						intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
						intent.putExtra("tribe_id", tribeId);
					} else {
						intent.setClass(fragment.getActivity(), SlidingMenuActivity.class);

					}

					if (WangXinApi.getInstance().getAccount().isAliEmployee()
							&& PrefsTools.getBooleanPrefs(SysUtil.getApplication(),
							"AlirenCanAlwaysInviteMembersToTribe")) {
					}
					intent.putExtra("conversationId", cvsId);
					intent.putExtra("conversationType",
							conversation.getConversationType().getValue());
					// CLEAR_TOP reuses an existing instance of the target screen if one is already
					// in the back stack, instead of stacking a second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(
							R.anim.aliwx_slide_right_in, R.anim.aliwx_slide_left_out);
				}
				break;

			default:
				break;
		}
		return false;
	}

	/**
	 * Converts an IMessage to a YWMessage by subtype: 0 becomes text, 2 becomes audio with play
	 * time, size and MIME type, and 4 becomes a GIF. Any other subtype leaves ywMessage null, and
	 * the null path below shows a toast instead of sending.
	 */
	@Override
	public void sendMessage(IMessage msg) {
		YWMessage ywMessage = null;
		int subType = msg.getSubType();
		if (subType == 0) {
			ywMessage = YWMessageChannel.createTextMessage(msg.getContent());
		} else if (subType == 2) {
			IAudioMessage audioMessage = (IAudioMessage) msg;
			ywMessage = YWMessageChannel.createAudioMessage(audioMessage.getContent(),
					audioMessage.getPlayTime(), audioMessage.getFileSize(), audioMessage.getMimeType());
		} else if (subType == 4) {
			ywMessage = YWMessageChannel.createTBGifMessage(msg.getContent());
		}
		sendMessage(ywMessage);
	}

	@Override
	public void onReplyBarClick() {
	}

	@Override
	public void onPrepareMsg(int msgType) {
	}

	@Override
	public void stopPrepareMsg(int msgType) {
	}

	@Override
	public void onSelectPeople() {

	}


	/**
	 * Opens the friend picker in user-only mode, with shops allowed and tribes shown only when
	 * isBtspush is true. It uses mActivity, so getCustomTitleView must have run first.
	 */
	@Override
	public void onProfileCardClick(boolean isBtspush) {
		Intent intent = new Intent();
		intent.setClass(mActivity, SelectFriendsActivity.class);
		BaseActivity.setMyAction(intent, "selectOnlyUser");
		intent.putExtra("show_tribe", isBtspush);
		intent.putExtra("show_shop", true);
		intent.putExtra("custom_title", "选择名片");
		mActivity.startActivity(intent);
	}

	@Override
	public void showClothingSizeEditView(String sizePreviousInput, boolean canChangeInput) {

	}

	@Override
	public void showTitleWithAnim() {
	}

	@Override
	public void hideTitleWithAnim() {

	}

	/**
	 * EventBus calls this on the main thread once onActivityCreated has registered the object. It
	 * closes the reply-bar window and sends a location message into the current conversation.
	 * Nothing happens while no conversation is set.
	 */
	public void onEventMainThread(GetLocationEvent event) {
		if (mConversation != null) {
			if (mFragment != null && mFragment instanceof ChattingFragment) {
				((ChattingFragment) mFragment).hideReplyBarWindow();
			}
			WxLog.v(TAG, "onEventMainThread: GetLocationEvent, cvsType = " + mConversation.getConversationType().toString()
					+ ", cvsId = " + mConversation.getConversationId());
			YWMessage msg = YWMessageChannel.createGeoMessage(event.message.getLatitude(), event.message.getLongitude(), event.message.getAddress());
			mConversation.getMessageSender().sendMessage(msg, 120, null);
		}
	}

	public void onEventMainThread(SendProfileCardEvent event) {
		if (mAccount == null) {
			mAccount = WangXinApi.getInstance().getAccount();
		}
		// Asks the chat list to scroll to the bottom 1.5 s later through a local broadcast, which
		// gives the send time to add the card. The conversation id is attached only when a
		// conversation is known.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
				if (mConversation != null) {
					intent.putExtra("cvsId", mConversation.getConversationId());
				}
				LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
			}
		}, 1500);
		// With a target id, the card goes to that target instead of this chat. mConversation is
		// replaced with the target's conversation, created if missing, and later sends from this
		// object also go there. A tribe target id must parse as a long.
		if (!TextUtils.isEmpty(event.mTargetId)) {
			if (event.isShareToTribe) {
				mConversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getTribeConversation(Long.parseLong(event.mTargetId));
				if(mConversation==null){
					mConversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getConversationCreater().createConversationIfNotExist(AccountUtils.getShortUserID(event.mTargetId));
				}
				com.alibaba.mobileim.gingko.model.message.ProfileCardMessage card = event.mMessage;
				YWMessage msg = YWMessageChannel.createProfileCardMessage(card.getProfileCardUserId(), card.getProfileCardAvatarUrl(),
						card.getProfileCardSignature(), card.getProfileCardShowName(), card.getShopId(), card.getProfileType());
				mConversation.getMessageSender().sendMessage(msg, 120, null);
			}else{
				mConversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getConversationByUserId(event.mTargetId);
				if(mConversation==null){
					mConversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getConversationCreater().createConversationIfNotExist(AccountUtils.getShortUserID(event.mTargetId));
				}
				com.alibaba.mobileim.gingko.model.message.ProfileCardMessage card = event.mMessage;
				YWMessage msg = YWMessageChannel.createProfileCardMessage(card.getProfileCardUserId(), card.getProfileCardAvatarUrl(),
						card.getProfileCardSignature(), card.getProfileCardShowName(), card.getShopId(), card.getProfileType());
				mConversation.getMessageSender().sendMessage(msg, 120, null);
			}

		} else {
			// Without a target id, a card is sent for each selected user id into the current
			// conversation. The loop returns at the first id with no local contact, so the
			// remaining ids and the event's own card are not sent.
			if (mConversation != null) {
				Set<String> uidSet = event.mUserIds;
				if (uidSet != null && uidSet.size() > 0) {
					IContactManager cntm = mAccount.getContactManager();
					for (String uid : uidSet) {
						IContact c = cntm.getContact(uid);
						if (c != null) {
							YWMessage msg = YWMessageChannel.createProfileCardMessage(c.getLid(), c.getAvatarPath(),
									c.getSignatures(), c.getShowName(), null, 0);
							mConversation.getMessageSender().sendMessage(msg, 120, null);
						} else {
							return;
						}
					}
				}

				com.alibaba.mobileim.gingko.model.message.ProfileCardMessage card = event.mMessage;
				if (card != null) {
					YWMessage msg = YWMessageChannel.createProfileCardMessage(card.getProfileCardUserId(), card.getProfileCardAvatarUrl(),
							card.getProfileCardSignature(), card.getProfileCardShowName(), card.getShopId(), card.getProfileType());
					mConversation.getMessageSender().sendMessage(msg, 120, null);
				}
			}
		}
	}


	/**
	 * Sends each non-empty URL from the item picker as its own text message, in result order. The
	 * messages go through sendMessage, so the presenter is used when it is set.
	 */
	public void onEventMainThread(SelectTaobaoItemResultEvent event) {
		if (event != null) {
			WxLog.d("CustomChattingSample", "onEventMainThread: " + event.results);
			if (event.results != null) {
				for (String url : event.results) {
					if (!TextUtils.isEmpty(url)) {
						YWMessage msg = YWMessageChannel.createTextMessage(url);
						sendMessage(msg);
					}
				}
			}
		}
	}


	/**
	 * Copies the author, subtype, time, message id and raw content into a new ProfileCardMessage.
	 * The card fields stay empty until unpackProfileCardMessage parses the content. The card user
	 * id is copied only when the source is already a ProfileCardMessage.
	 */
	private IProfileCardPackerMessage initProfileCardMessage(
			YWMessage ywMessage) {
		ProfileCardMessage profilecard_msg = new ProfileCardMessage();
		profilecard_msg.setAuthorId(ywMessage.getAuthorUserId());
		profilecard_msg.setAuthorName(ywMessage.getAuthorUserName());
		profilecard_msg.setSubType(ywMessage.getSubType());
		profilecard_msg.setTime(ywMessage.getTime());
		if (ywMessage instanceof ProfileCardMessage) {
			profilecard_msg.setProfileCardUserId(((ProfileCardMessage) ywMessage)
					.getProfileCardUserId());
		}

		profilecard_msg.setContent(ywMessage.getMessageBody().getContent());
		profilecard_msg.setMsgId(ywMessage.getMsgId());
		return profilecard_msg;
	}

	/**
	 * Parses the JSON content into the card's fields through ProfileCardMessagePacker. Empty
	 * content is skipped, which leaves the fields unset.
	 */
	private void unpackProfileCardMessage(
			IProfileCardPackerMessage profileCardMessage) {
		JsonPacker packer = new ProfileCardMessagePacker(profileCardMessage);
		if (!TextUtils.isEmpty(profileCardMessage.getContent())) {
			packer.unpackData(profileCardMessage.getContent());
		}
	}

	/**
	 * Same copying as initProfileCardMessage, for share messages. The share fields are filled
	 * later by unpackShareMessage.
	 */
	private ShareMessage initShareMessage(YWMessage ywMessage) {
		ShareMessage customShareMessage = new ShareMessage();
		customShareMessage.setAuthorId(ywMessage.getAuthorUserId());
		customShareMessage.setAuthorName(ywMessage.getAuthorUserName());
		customShareMessage.setSubType(ywMessage.getSubType());
		customShareMessage.setTime(ywMessage.getTime());
		customShareMessage.setContent(ywMessage.getMessageBody().getContent());
		customShareMessage.setMsgId(ywMessage.getMsgId());
		return customShareMessage;
	}

	private void unpackShareMessage(
			ISharePackerMsg sharePackerMsg) {
		JsonPacker packer = new ShareMsgPacker(sharePackerMsg);
		if (!TextUtils.isEmpty(sharePackerMsg.getContent())) {
			packer.unpackData(sharePackerMsg.getContent());
		}
	}

	/**
	 * 自定义标题栏，包括titlebar，和子标题Action的View添加方式。
	 */
	@Override
	public View getCustomTitleView(final Fragment fragment, final Context context, LayoutInflater inflater,
	                               final YWConversation conversation, final Intent usePragmentIntentfromconfig) {
		// Captures the host activity. Swipes, profile-card picking, URL handling and template
		// clicks all start screens from it later.
		mActivity = fragment.getActivity();
		View titleBar = android.view.View.inflate(context, R.layout.custom_chatting_bar, null);
		coTitleBar = (CoTitleBar) titleBar.findViewById(R.id.custom_chatting_bar_top);
		// The keyboard is hidden before finish so that the soft input does not stay up over the
		// previous screen.
		coTitleBar.setBackActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//设置关闭键盘
				hideKeyBoard(fragment);
				fragment.getActivity().finish();
			}
		});
		// The title action is created only when the bar does not already hold the current
		// instance. On a freshly inflated bar, or on the first call when the field is still null,
		// a new one is made and stored.
		if (!coTitleBar.contains(chattingFragmentTitleAction)) {
			this.chattingFragmentTitleAction = new ChattingFragmentTitleAction();
			coTitleBar.replaceTitleAction(chattingFragmentTitleAction);
		}

		final String cvsId = conversation.getConversationId();
		String conName = cvsId;
		// Read from the activity's launch intent; 0 when the extra is absent. The tribe-info click
		// handler below passes this value on.
		final long tribeId = mActivity.getIntent().getLongExtra("extraTribeId", 0);

		// The title defaults to the raw conversation id. A tribe uses its tribe name when the body
		// has a tribe. HJTribe uses the chatTitle extra of the config intent. Other chats use the
		// contact's display name.
		if (conversation.getConversationType() == YWConversationType.Tribe) {
			YWTribe yWTribe = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe();
			conName = yWTribe != null ? yWTribe.getTribeName() : conName;
		} else if (conversation.getConversationType() == YWConversationType.HJTribe) {
			conName = usePragmentIntentfromconfig.hasExtra("chatTitle") ? usePragmentIntentfromconfig.getStringExtra("chatTitle") : conName;
			// HJTribe titles come from an external extra of any length, so they are cut with an
			// ellipsis at the end.
			chattingFragmentTitleAction.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			IContact iContact = (WangXinApi.getInstance().getAccount() != null && WangXinApi.getInstance().getAccount().getContactManager() != null) ? WangXinApi.getInstance().getAccount().getContactManager().getContact(cvsId) : null;
			if (iContact != null) {
				conName = iContact.getShowName();
			}
			// When there is no display name, ids of the two recognised prefixed kinds are shown in
			// their short form; any other id keeps the empty title.
			if (TextUtils.isEmpty(conName)) {

				if (AccountUtils.isCnhHupanUserId(cvsId)
						|| AccountUtils.isCnTaobaoUserId(cvsId)) {
					conName = AccountUtils.getShortUserID(cvsId);
				}
			}


			// The online indicator is shown only for a full Contact. An online status of 1 sets it
			// with online false, and any other status sets it with online true.
			if ((iContact instanceof Contact)) {
				if (((Contact) iContact).getOnlineStatus() == 1) {
					chattingFragmentTitleAction.setOnlineImageVisible(true);
					chattingFragmentTitleAction.setOnlineImageOnline(false);
				} else {
					chattingFragmentTitleAction.setOnlineImageVisible(true);
					chattingFragmentTitleAction.setOnlineImageOnline(true);
				}
			}

		}

		chattingFragmentTitleAction.setTitle(conName);


		// Both "more" icons are created again on every call. The contains checks add each fresh
		// instance to the bar once, and the branches below show whichever one fits the
		// conversation type.
		moreDrawableAction = new IconAction(R.drawable.icon_p2p_more_blue);
		moreTribeDrawableAction = new IconAction(R.drawable.icon_tribe_more_blue);

		if (!coTitleBar.contains(moreDrawableAction)) {
			coTitleBar.addRightAction(moreDrawableAction);
		}
		if (!coTitleBar.contains(moreTribeDrawableAction)) {
			coTitleBar.addRightAction(moreTribeDrawableAction);
		}

		//群聊支持@功能，高级群聊不支持
		if (conversation.getConversationBody() instanceof YWTribeConversationBody&&!(conversation instanceof HJTribeConversation)) {
			// The at-list icon is added only for tribe bodies that are not HJTribe. It opens the
			// at-message list with the conversation id, the tribe id and the current user's id,
			// which is known only for TribeConversation.
			atDrawableAction = new IconAction(R.drawable.tribe_at_icon);
			atDrawableAction.setActionListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AtMsgListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("conversationId", conversation.getConversationId());
					bundle.putLong("extraTribeId", ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId());
					String userID = null;
					if (conversation instanceof TribeConversation) {
						userID = ((TribeConversation) conversation).mWxAccount.getLid();
					}
					bundle.putString("extraUserId", userID);
					intent.putExtra("user_context", new UserContext(AccountUtils.getShortUserID(userID), "YOUR_APP_KEY"));
					bundle.putInt("roundRadius", 10);
					intent.putExtra("bundle", bundle);
					context.startActivity(intent);
				}
			});
			coTitleBar.addRightAction(atDrawableAction);
			coTitleBar.showAction(atDrawableAction);
		} else {

			coTitleBar.hideAction(atDrawableAction);
		}



		// HJTribe shows the P2P-style icon, which opens the HJTribe popup. Tribe shows the tribe
		// icon, which opens TribeInfoActivity. Every other type shows the P2P icon, which opens
		// chat settings.
		if (conversation instanceof HJTribeConversation) {
			coTitleBar.hideAction(moreTribeDrawableAction);
			coTitleBar.showAction(moreDrawableAction);

			moreDrawableAction.setActionListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHJTribeTitlePopupWindow(context, titleBar, fragment, conversation, usePragmentIntentfromconfig);
				}
			});
		} else if (conversation.getConversationType() == YWConversationType.Tribe) {
			coTitleBar.hideAction(moreDrawableAction);
			coTitleBar.showAction(moreTribeDrawableAction);
			moreTribeDrawableAction.setActionListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(fragment.getActivity(), TribeInfoActivity.class);

					if (usePragmentIntentfromconfig != null) {
						intent.putExtra("user_context",
								(UserContext) usePragmentIntentfromconfig.getParcelableExtra("user_context"));
					} else {
						intent.putExtra("user_context",
								WangXinApi.getInstance().getIMKit().getUserContext());
					}

					String userID = null;
					if (conversation instanceof TribeConversation) {
						userID = ((TribeConversation) conversation).mWxAccount.getLid();
					}
					intent.putExtra("user_context", new UserContext(AccountUtils.getShortUserID(userID), "YOUR_APP_KEY"));
					intent.putExtra("tribe_id", tribeId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivity(intent);
				}
			});
		} else {
			coTitleBar.hideAction(moreTribeDrawableAction);
			coTitleBar.showAction(moreDrawableAction);
			moreDrawableAction.setActionListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// P2P聊天设置
					Intent intent = new Intent();
					intent.setClass(fragment.getActivity(), ChatSettingActivity.class);
					intent.putExtra("conversationId", cvsId);
					intent.putExtra("conversationType", conversation.getConversationType().getValue());
					intent.putExtra("user_context", new UserContext(AccountUtils.getShortUserID(WangXinApi.getInstance().getAccount().getLid()), "YOUR_APP_KEY"));

					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.aliwx_slide_right_in, R.anim.aliwx_slide_left_out);
				}
			});
		}

		// When the fragment is showing a merged forward message, the more icon and the online
		// indicator are hidden, because that view is read-only.
		if (fragment instanceof ChattingFragment && ((ChattingFragment) fragment).isViewMergedForwardMsg()) {
			coTitleBar.hideAction(moreDrawableAction);
			chattingFragmentTitleAction.setOnlineImageVisible(false);
		}
		return titleBar;
	}

	@Override
	public boolean onMessageClick(Fragment fragment,
	                              YWMessage message) {

		return false;
	}

	/**
	 * Always returns true, so the kit's own long-press menu is not shown. The dialog built here
	 * replaces it for every message type.
	 */
	@Override
	public boolean onMessageLongClick(final Fragment fragment,
	                                  final YWMessage message) {
		WxLog.v(TAG, "onMessageLongClick");
		String conName = getConversationName(message);
		showOnItemLongClickDialog(fragment, fragment.getActivity(), conName, message);
		return true;
	}

	@Override
	public boolean enableDoubleClickEnlargeMessageText(Fragment fragment) {

		return true;
	}


	@Override
	public void onMessageLongClickForShowMenu(Fragment fragment, YWMessage ywMessage, List<String> allMenus) {

	}

	@Override
	public boolean onMessageMenuClick(Fragment fragment, YWMessage message, String menuTxt) {
		return false;
	}

	/**
	 * Builds the long-press menu from the message's subtype, send state and author, then shows it
	 * in a dialog. A click is dispatched by comparing the chosen label with the resource strings,
	 * so two labels with the same text take the same branch. A null message shows nothing.
	 */
	protected void showOnItemLongClickDialog(final Fragment fragment, final Context ctx,
	                                         String title, final YWMessage msg) {
		if (msg == null) {
			return;
		}
		final String account = msg.getAuthorId();
		final List<String> menuItems = new ArrayList<String>();
		// Forward is offered for subtypes 0, 8, 52, 55 and 13 in every case. Subtypes 66 and 17
		// get forward only when their body is a merged-forward message.
		if ((msg.getSubType() == 0 || msg.getSubType() == 8
				|| msg.getSubType() == 52
				|| msg.getSubType() == 55
				|| msg.getSubType() == 13
				|| msg.getSubType() == 66
				|| msg.getSubType() == 17)){
			if (msg.getSubType() == 66
					|| msg.getSubType() == 17) {
				if (msg.getMessageBody().isMergedForwardMsg()) {
					menuItems.add(ctx.getString(R.string.forward));
				}
			} else {
				menuItems.add(ctx.getString(R.string.forward));
			}

		}
		// Delete is added for every message; the click asks for confirmation before deleting.
		menuItems.add(ctx.getResources().getString(R.string.del_message));//把删除消息放在复制前面
		if (isSupportWithdrawMessage(msg)) {
			menuItems.add(ctx.getResources().getString(R.string.aliwx_with_draw));				//添加撤回消息的菜单
		}

		if (msg.getSubType() == 1 || msg.getSubType() == 4) {
			menuItems.add(ctx.getResources().getString(R.string.aliwx_add_custom_expression));
		}
		//添加语音转文字菜单
		if (msg.getSubType() == 2
				&& !TextUtils.isEmpty(((YWAudioMessageBody)msg.getMessageBody()).getAudioText())
				&& !YWAPI.getYWSDKGlobalConfig().enableAutoRecognizeAudio2Text()
				&&!((YWAudioMessageBody)msg.getMessageBody()).getShowText()) {
			// Added only for audio that already has recognised text, when auto recognition is off
			// in the SDK config and the text is not yet shown.
			menuItems.add("转文字");
		}

		// The show/hide time toggle is added for every subtype except 65; a template message with
		// the "side" layout still gets it. mConversation is loaded from the message's conversation
		// id if unset, and its current visibility picks which label appears.
		if (msg.getSubType() != 65 || (msg instanceof TemplateMessage && "side".equals(((TemplateMessage) msg).getLayout()))) {
			if (mConversation == null) {
				mConversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getConversationByConversationId(msg.getConversationId());
			}
			if (mConversation.isMessageTimeVisible()) {
				menuItems.add(ctx.getString(R.string.hide_msg_time));
			} else {
				menuItems.add(ctx.getString(R.string.show_msg_time));
			}
		}

		// Re-send is offered only for the current account's own messages still in the init send
		// state. The author is compared with the account's sid.
		if (msg.getHasSend() == YWMessageType.SendState.init && (mAccount != null && mAccount.getSid().equals(msg.getAuthorUserId()))) {
			menuItems.add(ctx.getResources().getString(R.string.re_send));
		}
		if (msg.getSubType() == 0) {
			menuItems.add(ctx.getResources().getString(R.string.copy));
		}
		//模板消息 20003 支持复制
		if (msg instanceof TemplateMessage && ((TemplateMessage) msg).getTmpid() == 20003) {
			menuItems.add(ctx.getResources().getString(R.string.copy));
		}
		//网络图片可转发
			if(msg.getSubType() == 1|| msg.getSubType() == 4){
				String content=msg.getMessageBody().getContent();
				if (!TextUtils.isEmpty(content)&&content.startsWith("http")) {
					menuItems.add(0, ctx.getString(R.string.forward));
				}
			}

		// Video forwarding depends on per-type preferences; handleVideoMsgOnLongClick decides and
		// inserts forward at the top.
		if (msg.getSubType() == 3) {
			handleVideoMsgOnLongClick(ctx, msg, menuItems);
		}
		// Image, audio and GIF messages whose download failed get a re-receive item, unless the
		// current account wrote them. The body is cast to YWFileMessageBody, so these subtypes
		// must carry file bodies.
		if ((msg.getSubType() == 1
				|| msg.getSubType() == 2
				|| msg.getSubType() == 4)
				&& msg!=null&&((YWFileMessageBody)msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail
				&& !(mAccount != null && mAccount.getLid().equals(msg.getAuthorUserId()))) {
			menuItems.add(ctx.getResources().getString(R.string.receiver_again));//自己发的消息下载失败不需要重新接收
		}
		// Messages from cnnotify-prefixed authors get no "more" item. When no title was passed in,
		// the prefix is stripped to make one; for example, "cnnotifyabc" gives the title "abc",
		// since the prefix is 8 characters long.
		if (account != null && account.startsWith("cnnotify")) {
			if (title == null && account.length() > 8) {
				title = account.substring(8);
			}
		} else {
			if (msg.getSubType() != 65) {
				menuItems.add(ctx.getResources().getString(R.string.aliwx_menu_more));
			}

		}

		// Inside a merged-forward view, everything built above is discarded. Only the time toggle
		// and the copy items remain. The conversation is looked up again here and, if missing,
		// created as P2P.
		if (fragment instanceof ChattingFragment && ((ChattingFragment) fragment).isViewMergedForwardMsg()) {
			menuItems.clear();
			if (msg.getSubType() != 65 || (msg instanceof TemplateMessage && "side".equals(((TemplateMessage) msg).getLayout()))) {
				mConversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager()
						.getConversationByConversationId(msg.getConversationId());
				if (mConversation == null) {
					mConversation = ((YWConversationManagerImpl) WangXinApi.getInstance().getAccount()
							.getYWIMCore().getConversationManager()).createConversationIfNotExist(msg.getConversationId(), YWConversationType.P2P);
				}
				if (mConversation.isMessageTimeVisible()) {
					menuItems.add(ctx.getString(R.string.hide_msg_time));
				} else {
					menuItems.add(ctx.getString(R.string.show_msg_time));
				}
			}
			if (msg.getSubType() == 0) {
				menuItems.add(ctx.getResources().getString(R.string.copy));
			}
			if (msg instanceof TemplateMessage && ((TemplateMessage) msg).getTmpid() == 20003) {
				menuItems.add(ctx.getResources().getString(R.string.copy));
			}
		}

		final String[] menus = new String[menuItems.size()];
		menuItems.toArray(menus);
		new WxAlertDialog.Builder(ctx)
				.setTitle(title)
				.setItems(menus, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						// The index is checked against the label array before it is used; every
						// branch below matches by label text rather than by position.
						if (which < menus.length) {
							if (ctx.getString(R.string.forward).equals(menus[which])) {
								UTWrapper.controlClick(ChattingFragment.extraUtPageName
										, "Message_Forward");
								forwardMsg(fragment, msg);

							} else if (ctx.getResources().getString(R.string.del_message)
									.equals(menus[which])) {
								// Deletion runs only after confirmation. It uses the conversation
								// found by the message's own id, not mConversation, so it works
								// for messages shown outside the current chat. A toast reports a
								// missing conversation.
								WxAlertDialog.Builder builder = new WxAlertDialog.Builder(ctx);
								builder.setMessage("确认删除消息?");
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										UTWrapper.controlClick(ChattingFragment.extraUtPageName
												, "Message_Delete");
										if (WangXinApi.getInstance().getAccount() != null
												&& WangXinApi.getInstance().getAccount().getYWIMCore() != null) {
											YWConversation conversation = WangXinApi.getInstance().getAccount().getYWIMCore().
													getConversationManager().getConversationByConversationId(msg.getConversationId());
											if (conversation != null) {
												conversation.getMessageLoader().deleteMessage(msg);
											} else {
												NotificationUtils.showToast("删除失败", ctx);
											}
										}
									}
								});
								builder.setNegativeButton("取消", null);
								builder.create().show();
							} else if (ctx.getResources().getString(R.string.re_send)
									.equals(menus[which])) {
								UTWrapper.controlClick(ChattingFragment.extraUtPageName
										, "Message_Resend");
								// Re-send passes the original message through sendMessage, so it
								// goes through the presenter when one is set.
								sendMessage(msg);
							} else if (ctx.getResources().getString(R.string.copy)
									.equals(menus[which])) {
								ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
								UTWrapper.controlClick(ChattingFragment.extraUtPageName
										, "Message_Copy");
								String content = msg.getMessageBody().getContent();
								if (!TextUtils.isEmpty(content)) {
									// For images, content that is already under the storage root
									// is copied as it is. Otherwise the local cache path is
									// rebuilt from the MD5 file name of the content and copied,
									// whether or not that file exists yet.
									if (msg.getSubType() == 1 || msg.getSubType() == 4) {
										if (content.startsWith(StorageConstant.getRootPath())) {
											cm.setText(content);
										} else {
											String fileName = WXUtil.getMD5FileName(content);
											final String path = StorageConstant.getRootPath() + File.separator + fileName;
											File file = new File(path);
											if (file.exists()) {
												cm.setText(path);
											} else {
												try {
													cm.setText(path);
												} catch (NullPointerException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												}
											}
										}
									} else {
										try {
											cm.setText(content);
										} catch (NullPointerException e) {
											e.printStackTrace();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								if (ctx.getResources().getString(R.string.receiver_again)
										.equals(menus[which]) || ctx.getResources().getString(R.string.reload_again)
										.equals(menus[which])) {
									// Re-receive only resets the download state to init, so a
									// later render of the row can start the download again.
									if (msg instanceof IFileMessage) {
										((IFileMessage) msg).setHasDownload(MessageType.DownloadState.init);
									}
								} else if (ctx.getString(R.string.hide_msg_time).equals(menus[which])) {
									if (fragment instanceof ChattingFragment) {
										UTWrapper.controlClick(ChattingFragment.extraUtPageName
												, "FoldMsgTime");
									}
									// The time toggle changes mConversation, which the
									// menu-building code loaded or confirmed earlier.
									mConversation.setMessageTimeVisible(false);

								} else if (ctx.getString(R.string.show_msg_time).equals(menus[which])) {
									if (fragment instanceof ChattingFragment) {
										UTWrapper.controlClick(ChattingFragment.extraUtPageName
												, "Message_ViewTime");
									}
									mConversation.setMessageTimeVisible(true);
								} else if (ctx.getResources().getString(R.string.aliwx_menu_more)
										.equals(menus[which])) {
									// "More" switches the fragment to multi-select with this
									// message preselected and puts the title bar into select mode.
									// When message times are visible it hides them; otherwise it
									// asks the adapter to refresh.
									if (fragment instanceof ChattingFragment) {
										UTWrapper.controlClick(ChattingFragment.extraUtPageName
												, "LongPressMore");
										hideKeyBoard(fragment);
										((ChattingFragment) fragment).setSelectMode(true);
										((ChattingFragment) fragment).getSelectedList().add(msg);
										if (((ChattingFragment) fragment).getSelectMode()) {
											setTitleViewInSelectMode(fragment);
										}
										if (mConversation.isMessageTimeVisible()) {
											mConversation.setMessageTimeVisible(false);
										} else {
											((ChattingFragment) fragment).notifyDataSetChanged();
										}

									} else {
										WxLog.e(TAG, "onClick: unsupported adapter ");
									}
								} else if (ctx.getResources().getString(R.string.aliwx_with_draw)
										.equals(menus[which])) {

									// Withdrawal builds a withdraw message that targets this one
									// and sends it through sendMessage. The menu offers it only
									// when isSupportWithdrawMessage passes.
									YWMessage withdrawMessage = YWMessageChannel.createWithdrawMessage(msg);
									sendMessage(withdrawMessage);
								} else if (ctx.getResources().getString(R.string.aliwx_add_custom_expression)
										.equals(menus[which])) {
									((ChattingFragment) fragment).saveCustomExpression(msg);
								}else if("转文字".equals(menus[which])){
									//点击了语音转文字
									((YWAudioMessageBody)msg.getMessageBody()).setShowText(true);
									((Conversation)mConversation).updateToDB((Message) msg);
									((ChattingFragment)fragment).notifyDataSetChanged();
								}

							}
						}
					}
				}).setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();

	}
	/**
	 * 判断消息是否支持撤回
	 * @param msg 需要判断的消息
	 * @return 支持的话返回true,否则返回false
	 */
	private boolean isSupportWithdrawMessage(YWMessage msg) {
		int subType = msg.getSubType();//消息类型
		//获取当前时间
		long currentTime = 0;
		// Server time is preferred: the account's core is used when no IMKit exists, IMKit's core
		// is used when it does, and the device clock is the last fallback.
		if (WangXinApi.getInstance().getIMKit() == null && WangXinApi.getInstance().getAccount() != null && WangXinApi.getInstance().getAccount().getYWIMCore() != null) {
			currentTime = WangXinApi.getInstance().getAccount().getYWIMCore().getServerTime();
		} else if (WangXinApi.getInstance().getIMKit() != null && WangXinApi.getInstance().getIMKit().getIMCore() != null) {
			currentTime = WangXinApi.getInstance().getIMKit().getIMCore().getServerTime();
		} else {
			currentTime = System.currentTimeMillis();
		}

		long msgTime = msg.getTime();//消息时间
		// Withdrawal needs an IMKit instance and must be enabled in the SDK config for the
		// logged-in user; without IMKit it is never offered.
		boolean oldSDKEnable = WangXinApi.getInstance().getIMKit() != null
				&& YWAPI.getYWSDKGlobalConfig().enableWithdrawMessage(WangXinApi.getInstance().getIMKit().getIMCore().
				getLongLoginUserId());
		// msg.getTime() is compared in seconds, so the current time in milliseconds is divided by
		// 1000. For example, at 1,000,130,000 ms (1,000,130 s), a message timed 1,000,000 is 130 s
		// old and fails the 120 s limit. Subtypes 65, 227 and 52 and unsent messages are also
		// excluded.
		return oldSDKEnable
				&& msg.getHasSend() == YWMessageType.SendState.sended                                                    //判断消息是否已经发送成功
				&& subType != 65
				&& subType != 227
				&& subType != 52
				&& currentTime / 1000 - msgTime <= 120;//发送超过两分钟的消息不予撤回
	}

	/**
	 * 设置titlebar在选择状态下
	 */
	private void setTitleViewInSelectMode(final Fragment fragment) {
		// The cancel text action is created the first time select mode is entered and reused after
		// that. Its listener is set again on each entry, so it always refers to the current
		// fragment.
		if (!coTitleBar.contains(textAction)) {
			textAction = new TextAction(R.string.cancel);
			coTitleBar.addLeftAction(textAction);
		}
		textAction.setActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTitleView(fragment);
				((ChattingFragment) fragment).getSelectedList().clear();
				((ChattingFragment) fragment).setSelectMode(false);
				((ChattingFragment) fragment).notifyDataSetChanged();
			}
		});
		// The back arrow is hidden so that only the cancel action leaves select mode;
		// onBackPressed handles the hardware back key.
		coTitleBar.setBackActionVisible(false);
		coTitleBar.showAction(textAction);
		coTitleBar.setBackActionVisible(false);
		if (atDrawableAction != null && atDrawableAction.getView() != null
				&& atDrawableAction.getView().getVisibility() == View.VISIBLE) {
			coTitleBar.hideAction(atDrawableAction);
			atDrawableAction.getView().setTag(VISIBILITY_CHANGED);
		}
		if (moreDrawableAction != null && moreDrawableAction.getView() != null
				&& moreDrawableAction.getView().getVisibility() == View.VISIBLE) {
			coTitleBar.hideAction(moreDrawableAction);
			moreDrawableAction.getView().setTag(VISIBILITY_CHANGED);
		}
		if (moreTribeDrawableAction != null && moreTribeDrawableAction.getView() != null
				&& moreTribeDrawableAction.getView().getVisibility() == View.VISIBLE) {
			coTitleBar.hideAction(moreTribeDrawableAction);
			moreTribeDrawableAction.getView().setTag(VISIBILITY_CHANGED);
		}
	}

	/**
	 * 重置titlebar状态
	 */
	private void resetTitleView(Fragment fragment) {
		// Reverses setTitleViewInSelectMode. The cancel action is hidden, the back arrow returns,
		// and each right-hand action that is both gone and tagged as changed by select mode is
		// shown again and re-tagged as unchanged.
		coTitleBar.hideAction(textAction);
		coTitleBar.setBackActionVisible(true);

		if (atDrawableAction != null && atDrawableAction.getView() != null && atDrawableAction.getView().getVisibility() == View.GONE
				&& VISIBILITY_CHANGED.equals(String.valueOf(atDrawableAction.getView().getTag()))) {
			coTitleBar.showAction(atDrawableAction);
			atDrawableAction.getView().setTag(VISIBILITY_NOT_CHANGED);
		}

		if (moreDrawableAction != null && moreDrawableAction.getView() != null && moreDrawableAction.getView().getVisibility() == View.GONE
				&& VISIBILITY_CHANGED.equals(String.valueOf(moreDrawableAction.getView().getTag()))) {
			coTitleBar.showAction(moreDrawableAction);
			moreDrawableAction.getView().setTag(VISIBILITY_NOT_CHANGED);
		}
		if (moreTribeDrawableAction != null && moreTribeDrawableAction.getView() != null && moreTribeDrawableAction.getView().getVisibility() == View.GONE
				&& VISIBILITY_CHANGED.equals(String.valueOf(moreTribeDrawableAction.getView().getTag()))) {
			coTitleBar.showAction(moreTribeDrawableAction);
			moreTribeDrawableAction.getView().setTag(VISIBILITY_NOT_CHANGED);
		}
	}

	/**
	 * Uses the view that has focus in the activity; when nothing has focus, the keyboard is left
	 * alone.
	 */
	protected void hideKeyBoard(Fragment fragment) {
		final View view = fragment.getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) fragment.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Decides whether a video can be forwarded, and only for remote (http-prefixed) content. P2P
	 * and SHOP follow EnableP2PForwardShortVideo (default true). Tribe follows
	 * EnableTribeForwardShortVideo (default false). Other types, a missing conversation and an
	 * empty id always allow it. When allowed, forward is inserted at the top of the menu.
	 */
	private void handleVideoMsgOnLongClick(Context ctx, YWMessage msg, List<String> menuItems) {
		String filePath = msg.getMessageBody().getContent();
		if (!TextUtils.isEmpty(filePath) && filePath.startsWith("http")) {
			String conversationId = msg.getConversationId();
			if (!TextUtils.isEmpty(conversationId)) {
				YWConversation conversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getConversationById(conversationId);
				if (conversation != null) {
					if (conversation.getConversationType() == YWConversationType.P2P
							|| conversation.getConversationType() == YWConversationType.SHOP) {
						if (SysUtil.isDebug()) {
							WxLog.d("CustomChattingSample@sv@pub", "@showOnItemLongClickDialog YWConversationType.P2P||SHOP ");
						}
						boolean lEnableP2PForwardShortVideo = IMPrefsTools.getBooleanPrefs(ctx, "EnableP2PForwardShortVideo", true);
						if (lEnableP2PForwardShortVideo) {
							if (SysUtil.isDebug()) {
								WxLog.d("CustomChattingSample@sv@pub", "@showOnItemLongClickDialog lEnableP2PForwardShortVideo ");
							}
							menuItems.add(0, ctx.getString(R.string.forward));
						} else {
							if (SysUtil.isDebug()) {
								WxLog.d("CustomChattingSample@sv@pub", "@showOnItemLongClickDialog !lEnableP2PForwardShortVideo ");
							}
						}
					} else if (conversation.getConversationType() == YWConversationType.Tribe) {
						if (SysUtil.isDebug()) {
							WxLog.d("CustomChattingSample@sv@pub", "@showOnItemLongClickDialog YWConversationType.Tribe ");
						}
						boolean lEnableTribeForwardShortVideo = IMPrefsTools.getBooleanPrefs(ctx, "EnableTribeForwardShortVideo", false);
						if (lEnableTribeForwardShortVideo) {
							if (SysUtil.isDebug()) {
								WxLog.d("CustomChattingSample@sv@pub", "@showOnItemLongClickDialog lEnableTribeForwardShortVideo ");
							}
							menuItems.add(0, ctx.getString(R.string.forward));
						} else {
							if (SysUtil.isDebug()) {
								WxLog.d("CustomChattingSample@sv@pub", "@showOnItemLongClickDialog !lEnableTribeForwardShortVideo ");
							}
						}
					} else {
						if (SysUtil.isDebug()) {
							WxLog.d("CustomChattingSample@sv@pub", "@showOnItemLongClickDialog otherConversation,type = " + conversation.getConversationType());
						}
						menuItems.add(0, ctx.getString(R.string.forward));
					}

				} else {
					if (SysUtil.isDebug()) {
						WxLog.d("CustomChattingSample@sv@pub", "@showOnItemLongClickDialog conversation == null,conversationId = " + conversationId);
					}
					menuItems.add(0, ctx.getString(R.string.forward));
				}

			} else {
				if (SysUtil.isDebug()) {
					WxLog.d("CustomChattingSample@sv@pub", "@showOnItemLongClickDialog conversationId is empty");
				}
				menuItems.add(0, ctx.getString(R.string.forward));
			}
		}
	}


	/**
	 * A null message, for example from an unsupported subtype in sendMessage(IMessage), shows a
	 * toast and returns. Otherwise the message goes through the presenter when onStart has set
	 * one, or else through mConversation, which is looked up by the message's conversation id if
	 * it is unset.
	 */
	private void sendMessage(YWMessage msg) {
		if (msg == null) {
			IMNotificationUtils.getInstance().showToast("不能发送空消息哦~", mContext);
			return;
		}
		if (mPresenter != null) {
			mPresenter.sendMsg(msg);
		} else {
			if (mConversation == null) {
				mConversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getConversationByConversationId(msg.getConversationId());
			}
			mConversation.getMessageSender().sendMessage(msg, 120, null);
		}
	}


	/**
	 * Runs the deferred loads: focus orders and goods queued by earlier row rendering are fetched,
	 * and the trade-focus card passed in the launch arguments is sent once.
	 */
	@Override
	public void loadAsyncTask() {
		if (bitmapCache == null) {
			bitmapCache = IMBitmapCache.getInstance(2);
		}
		refreshTaobaoFocus();
		showTradeFocusMessage();
	}


	/**
	 * Sends a subtype 56 trade-focus message for the order id from the launch arguments, unless
	 * the last message in the chat is already that same card. The id is cleared after sending, so
	 * repeated calls send it once.
	 */
	private void showTradeFocusMessage() {
		YWMessage ywMessage = null;
		if (!TextUtils.isEmpty(tradeFocusItemId) && WangXinApi.getInstance().getAccount() != null) {
			ywMessage = mConversation.getLastestMessage();
			if (ywMessage == null) {
				ywMessage = IMMessageFactory.createTradeFocusMessage(tradeFocusItemId, WangXinApi.getInstance().getAccount(),
						mConversation.getConversationId(), 56);
				if (mConversation != null) {
					mConversation.getMessageSender().sendMessage(ywMessage, 120, null);
				}
				tradeFocusItemId = "";
			} else if (ywMessage.getSubType() != 56 || !tradeFocusItemId.equals(ywMessage.getMessageBody().getContent())) {
				ywMessage = IMMessageFactory.createTradeFocusMessage(tradeFocusItemId, WangXinApi.getInstance().getAccount(),
						mConversation.getConversationId(), 56);
				tradeFocusItemId = "";
				if (mConversation != null) {
					mConversation.getMessageSender().sendMessage(ywMessage, 120, null);
				}
			}
		}
	}


	/**
	 * Caches for the order and goods rows. The maps hold fetched data by id. The id sets hold ids
	 * that still need fetching, and the order set later also holds picture URLs to download.
	 */
	private Map<String, Order> mTaobaoOrderMap = new HashMap<String, Order>();
	private Set<String> mTaobaoOrderFocusIdSet = new HashSet<String>();
	private Set<String> mTaobaoGoodsFocusIdSet = new HashSet<String>();
	private Map<String, GoodsDetailInfo> mTaobaoGoodsMap = new HashMap<String, GoodsDetailInfo>();


	/**
	 * Queries the first page of the seller's orders and returns the one with a matching id,
	 * compared as strings. The known account prefixes are stripped from the seller id first; for
	 * example, "cntaobaoabc" becomes "abc". This is a network call, and it returns null when the
	 * list is missing or has no match.
	 */
	private Order queryHistoryOrderBySellerId(String sellerId,
	                                          long orderId) {
		sellerId = sellerId.replaceFirst("cnhhupan", "").replaceFirst("cntaobao", "").replaceFirst("cnalichn", "").replaceFirst("enaliint", "");
		OrderList orderList = MtopServiceManager.getInstance().queryOrderListBySellerNick(sellerId, 1);
		if (orderList != null) {
			for (Order order : orderList.getOrderList()) {
				if (order.getBizOrderId().equals(orderId + "")) {
					return order;
				}
			}
		}
		return null;
	}

	/**
	 * Opens the order detail in the caller's app when UITransGate can, and otherwise in a web
	 * page. The analytics label comes from the pay tag or from the order's status text. The Order
	 * object is stored on the view under the focus_order_item_layout key.
	 */
	private View.OnClickListener confirmOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object order = v.getTag(R.id.focus_order_item_layout);
			if (order != null) {
				Order focusOrder = (Order) order;
				if (focusOrder != null && !TextUtils.isEmpty(focusOrder.getBizOrderId())) {
					String extraTag = "goto=H5";
					String ordersId = focusOrder.getBizOrderId();
					if (UITransGate.ToOrder(mContext, callerPackage, ordersId)) { //跳转到订单详情
						extraTag = "goto=" + UITransGate.getToAppTag(mContext);
					} else {
						UITransGate.ToWebOrder(mContext, ordersId); //跳转到订单详情
					}

					// The pay button in the order-changed row carries this tag, so its taps are
					// logged as price changes whatever the order status is.
					if (v.getTag(R.id.focus_order_pay) != null) {
						TBS.Adv.ctrlClicked("WxChattingActvity"
								, CT.Button, "ChangePrice", extraTag);
					} else {
						String statusDesc = focusOrder.getStatusDesc();
						if (OrderOpersationUtil.OrderStatusEnum.WAIT_BUYER_PAY.getStatusDesc().equals(statusDesc)) {
							TBS.Adv.ctrlClicked("WxChattingActvity"
									, CT.Button, "OrderCardPay", extraTag);
						} else if (OrderOpersationUtil.OrderStatusEnum.WAIT_SELLER_SEND_GOODS.getStatusDesc().equals(statusDesc)) {
							TBS.Adv.ctrlClicked("WxChattingActvity"
									, CT.Button, "OrdertoConfirm", extraTag);
						} else if (OrderOpersationUtil.OrderStatusEnum.WAIT_BUYER_CONFIRM_GOODS.getStatusDesc().equals(statusDesc)) {
							TBS.Adv.ctrlClicked("WxChattingActvity"
									, CT.Button, "OrdertoConfirm", extraTag);
						} else {
							TBS.Adv.ctrlClicked("WxChattingActvity"
									, CT.Button, "Order", extraTag);
						}
					}
				}
			}
		}
	};
	/**
	 * The view's tag holds the order id. The delivery reminder is a blocking service call, so it
	 * runs on the thread pool, and the result toast is posted back to the main thread.
	 */
	private View.OnClickListener notifyDeliveryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String orderId = (String) v.getTag();
			if (!TextUtils.isEmpty(orderId)) {
				WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
					@Override
					public void run() {
						DeliveryNotify notify = MtopServiceManager.getInstance().notifyDelivery(orderId, null);
						final String orderState;
						if (notify.success) {
							orderState = mContext.getResources().getString(R.string.notify_delivery_success);
						} else {
							orderState = notify.message;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, orderState, Toast.LENGTH_SHORT).show();
							}
						});

					}
				});
			}
		}
	};
	/**
	 * Opens the logistics page for the Order held in the view's tag. The page title is the first
	 * detail line's title, and it is left out when the order has no details.
	 */
	private View.OnClickListener logisticsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof Order) {
				Order order = (Order) v.getTag();
				Bundle mBundle = new Bundle();
				Intent intent = new Intent(mContext, PluginLogisticsDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mBundle.putString("KEY_PLUGIN_CONTENT", PluginEventHelper.generateDetailUrlForOrderOper(order, mContext, mAccount));
				mBundle.putLong("KEY_PLUGIN_ID", 1);
				mBundle.putString("KEY_MSG_ID", order.getBizOrderId());
				if (!order.getOrderDetail().isEmpty()) {
					mBundle.putString("KEY_PLUGIN_TITLE", ((OrderDetail) order.getOrderDetail().get(0)).getTitle());
				}
				intent.putExtras(mBundle);
				mContext.startActivity(intent);
			}
		}
	};


	/**
	 * Starts an async fetch for each queued order id and clears the queue. When an order arrives
	 * with details, the fragment is refreshed, the detail picture URLs are added to the same set,
	 * and each URL is fetched into bitmapCache for the list adapter. Queued goods ids are fetched
	 * the same way, and the goods set is cleared at the end.
	 */
	private void refreshTaobaoFocus() {
		if (mTaobaoOrderFocusIdSet != null && mTaobaoOrderFocusIdSet.size() > 0
				&& mAccount != null && mAccount.getTradeManager() != null) {
			for (String orderId : mTaobaoOrderFocusIdSet) {
				if (orderId != null && !TextUtils.isEmpty(orderId)) {
					try {
						new AsyncLoadTaobaoOrderFocusTask(mTaobaoOrderMap, mAccount.getTradeManager().getOrderManager(), new AsyncLoadTaobaoOrderFocusTask.OnRefreshOrderListener() {
							@Override
							public void refresh(Order order) {
								if (order != null && order.getOrderDetail() != null && !order.getOrderDetail().isEmpty()) {
									((ChattingFragment) mFragment).refresh();
									for (OrderDetail detail : order.getOrderDetail()) {
										if (!TextUtils.isEmpty(detail.getPic())) {
											// The order set is reused as a queue of picture URLs.
											// Fetch callbacks arrive after the queue was cleared,
											// so at this point the set mostly holds URLs.
											mTaobaoOrderFocusIdSet.add(detail.getPic());
										}
									}

									if (mTaobaoOrderFocusIdSet != null && mTaobaoOrderFocusIdSet.size() > 0) {
										for (String url : mTaobaoOrderFocusIdSet) {
											// Entries made only of digits, such as order ids
											// queued again by handleCustomView, are skipped here;
											// every other entry is treated as an image URL.
											try {
												// 跳过纯数字的内容
												if (!TextUtils.isDigitsOnly(url)) {
													// hack 如果没有http:做兼容处理
													if (!url.startsWith("http:") && !url.startsWith("https:")) {
														url = "http:" + url;
													}
													WxLog.i(TAG, "=========loadingImageTask:" + url);
													// When the list has header or footer views, its
													// adapter is a HeaderViewListAdapter wrapper, and
													// the image task needs the wrapped adapter to
													// refresh the rows.
													if (((ChattingFragment) mFragment).getMessageListView().getAdapter() instanceof HeaderViewListAdapter) {
														new AsyncLoadFocusImageTask(bitmapCache, (IWwAsyncBaseAdapter) ((HeaderViewListAdapter) (((ChattingFragment) mFragment).getMessageListView().getAdapter())).getWrappedAdapter(), null).execute(url);
													} else {
														new AsyncLoadFocusImageTask(bitmapCache, (IWwAsyncBaseAdapter) (((ChattingFragment) mFragment).getMessageListView().getAdapter()), null).execute(url);
													}

												}
											} catch (RejectedExecutionException e) {
												WxLog.w(TAG, e);
											}
										}
										mTaobaoOrderFocusIdSet.clear();
									}
								}
							}
						}).execute(orderId);
					} catch (RejectedExecutionException e) {
						WxLog.w(TAG, e);
					}
				}
			}
			// Cleared right after the tasks are started, so an id is fetched once per
			// loadAsyncTask. handleCustomView queues it again if it is still missing when the row
			// is drawn.
			mTaobaoOrderFocusIdSet.clear();
		}
		if (mTaobaoGoodsFocusIdSet.size() > 0) {
			for (String goodsId : mTaobaoGoodsFocusIdSet) {
				if (goodsId != null && !TextUtils.isEmpty(goodsId)) {
					try {
						new AsyncLoadTaobaoGoodsFocusTask(mTaobaoGoodsMap, mAccount.getTradeManager().getGoodManager(), new AsyncLoadTaobaoGoodsFocusTask.OnGoodsRefreshListener() {
							@Override
							public void refresh(GoodsDetailInfo detail) {
								if (detail != null && !TextUtils.isEmpty(detail.getSmallPicUrl())) {
									mTaobaoGoodsFocusIdSet.add(detail.getSmallPicUrl());
								}
							}
						}).execute(goodsId);
					} catch (RejectedExecutionException e) {
						WxLog.w(TAG, e);
					}
				}

			}
		}
		mTaobaoGoodsFocusIdSet.clear();
	}


	/**
	 * Stores the fragment, the conversation and its id and type, plus the caller package and focus
	 * order id from the fragment arguments, which must not be null. It then installs a trade
	 * listener and the custom row handler. On the first visit to a robot chat it asks for the
	 * welcome message.
	 */
	@Override
	public void init(Fragment fragment, YWConversation conversation) {
		mFragment = fragment;
		bitmapCache = IMBitmapCache.getInstance(2);
		callerPackage = fragment.getArguments().getString("caller");
		tradeFocusItemId = fragment.getArguments().getString("orderid");

		mConversation = conversation;
		mConversationId = conversation.getConversationId();
		mConversationType = conversation.getConversationType();

		//监听订单变化

		ITradePresenter.ITradeListener tradeListener = new ITradePresenter.ITradeListener() {
			@Override
			public void onOrderChange(long orderId, String oldStaus, WXType.WxOrderStatus newStatus) {
				showTradeChangedMsg(orderId, oldStaus, newStatus, mConversationId, mTaobaoOrderMap);
			}
		};
		if (mAccount != null && mAccount.getTradeManager() != null) {
			// Existing listeners are cleared first, so only this chat's listener receives order
			// changes.
			mAccount.getTradeManager().clearListener();
			mAccount.getTradeManager().addListener(tradeListener);
		}

		//首次进入Robot，向服务器请求数据
		if (WangXinApi.getInstance().getAccount() != null && !WangXinApi.getInstance().getAccount().isAliEmployee() && mConversationId != null && mConversationId.startsWith("cnbotbot") && IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), "isFirstSeeRobotNew" + mConversationId, true)) {
			// The flag is stored per conversation id and written false before the request is made,
			// so the welcome message is asked for once per robot chat, even if the request fails.
			IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), "isFirstSeeRobotNew" + mConversationId, false);
			ChatRobotManager.getInstance().requestFirstSeeMsg(mConversationId);
		}

		// Row handler for three custom row types. Subtype 56 maps to type 21 (focus order card),
		// 57 to 22 (order changed notice) and -4 to 23 (ticket card). Each row is drawn from the
		// shared order cache or from ticketViewManager.
		ChattingHandlerManager.getInstance().setChattingCustomMsgHandler(new ChattingCustomMsgHandler() {
			private List<IMessage> mList;
			private List<YWMessage> msgList;
			private Context context;
			private View.OnClickListener onClickListener;
			private View.OnLongClickListener longClickListener;


			@Override
			public void init(UserContext userContext, Context _context, List<YWMessage> _list, View.OnLongClickListener _longClickListener, View.OnClickListener _onClickListener) {
				context = _context;
				msgList = _list;
				onClickListener = _onClickListener;
				longClickListener = _longClickListener;
				ywMessageToIMessage();
				ticketViewManager = new TicketViewManager(context, null, null, new TicketViewManager.OnRefreshListener() {
					@Override
					public void onRefresh(final YWMessage msg) {
						mConversation.getMessageSender().sendMessage(msg, 120, null);

						// After a ticket message is sent again, every list entry with the same
						// message id is replaced by the new instance before the fragment
						// refreshes.
						if (msgList != null && !msgList.isEmpty()) {
							int len=0;
							for(YWMessage message:msgList){
								if(message.getMsgId() ==msg.getMsgId()){
									msgList.set(len,msg);
								}
								len++;
							}
						}
						((ChattingFragment) mFragment).refresh();

					}
				});
			}

			private void ywMessageToIMessage() {
				if (msgList != null && msgList.size() > 0 && mList != null) {
					for (YWMessage _sm : msgList) {
						IMessage message = new com.alibaba.mobileim.gingko.model.message.Message();
						((com.alibaba.mobileim.gingko.model.message.Message) message).setTime(_sm.getTime());
						((com.alibaba.mobileim.gingko.model.message.Message) message).setSubType(_sm.getSubType());
						mList.add(message);
					}
				}
			}

			//点击宝贝，进入宝贝详情
			private View.OnClickListener goodsTradeClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped view carries the item id under the focus_goods_item_layout key. A
					// second tag marks the buy-now button, which goes to the caller's SKU page
					// only when the caller package is the Tmall client.
					Object obj = v.getTag(R.id.focus_goods_item_layout);
					if (obj != null) {
						String itemId = (String) obj;
						if (!TextUtils.isEmpty(itemId)) {
							String extraTag = null;
							Object goto2tmall = v.getTag(R.id.focus_goods_detail_buy);

							// When no app can open the item, the web page is opened, and the
							// analytics tag records the fallback. If the buy-now path fails to
							// open the app, extraTag stays null and nothing is logged.
							if (goto2tmall != null && callerPackage != null && "com.tmall.wireless".equals(callerPackage)) {
								if (UITransGate.ToTmallSKU(mContext, callerPackage, itemId)) { //跳转到天猫宝贝详情
									extraTag = "goto=" + UITransGate.getToAppTag(mContext);
								}
							} else if (UITransGate.ToGoodsInfo(mContext, callerPackage, itemId)) { //跳转到淘宝宝贝详情
								extraTag = "goto=" + UITransGate.getToAppTag(mContext);
							} else {
								UITransGate.ToWebGoodsInfo(mContext, "", itemId);
								extraTag = "goto=H5";
							}
							String pageName = "WxChattingActvity";

							if (!TextUtils.isEmpty(extraTag)) {
								if (goto2tmall != null) {
									TBS.Adv.ctrlClicked(pageName,
											CT.Button, "CommodityCardBuyNow", extraTag);
								} else {
									TBS.Adv.ctrlClicked(pageName,
											CT.Button, "CommodityCard", extraTag);
								}
							}
						}
					}
				}
			};

			@Override
			public View createConvertView(final int type) {
				View chatView = null;
				if (type == 21) { //关注订单
					chatView = View.inflate(mContext, R.layout.chatting_detail_order_focus_item, null);
					OrderFocusViewManager.ViewHolder holder = new OrderFocusViewManager.ViewHolder();

					holder.focusOrderItemLayout = (RelativeLayout) chatView.findViewById(R.id.focus_order_item_layout);
					holder.focusOrderPriceLayout = (RelativeLayout) chatView.findViewById(R.id.focus_order_price_layout);
					holder.itemId = (TextView) chatView.findViewById(R.id.focus_order_id);
					holder.orderTotalPrice = (TextView) chatView.findViewById(R.id.focus_total_price);
					holder.orderDetailInfosView = (LinearLayout) chatView.findViewById(R.id.focus_order_detail_infos);
					holder.viewMoreView = (TextView) chatView.findViewById(R.id.view_more);
					holder.orderStatusView = (TextView) chatView.findViewById(R.id.focus_order_status);
					holder.querylogiticsView = (TextView) chatView.findViewById(R.id.focus_order_logitics);
					holder.buyView = (TextView) chatView.findViewById(R.id.focus_order_buy);
					holder.alertSendView = (TextView) chatView.findViewById(R.id.focus_order_alert_send);

					holder.orderLineBottomView = (ImageView) chatView.findViewById(R.id.order_line_bottom);
					// The layout's original text colors and top margin are stored as tags so that
					// handleCustomView can restore them after a recycled row was changed for a
					// closed order or a single-item order.
					holder.orderStatusView.setTag(R.id.focus_order_status, holder.orderStatusView.getTextColors());
					holder.focusOrderPriceLayout.setTag(R.id.focus_order_price_layout, ((RelativeLayout.LayoutParams) holder.focusOrderPriceLayout.getLayoutParams()).topMargin);
					holder.focusOrderItemLayout.setOnClickListener(confirmOrderClickListener);
					chatView.setTag(holder);
				} else if (type == 22) { //关注订单状态变化
					chatView = View.inflate(mContext, R.layout.chatting_detail_order_changed_item, null);
					OrderChangedFocusViewManager.ViewHolder holder = new OrderChangedFocusViewManager.ViewHolder();

					holder.orderChangedContentView = (TextView) chatView.findViewById(R.id.focus_order_changed_content);
					holder.focusOrderPayView = (TextView) chatView.findViewById(R.id.focus_order_pay);
					holder.focusOrderPayView.setOnClickListener(confirmOrderClickListener);
					holder.focusOrderPayView.setTag(R.id.focus_order_pay, "focus_order_pay");

					chatView.setTag(holder);
				} else if (type == 23) {
					chatView = ticketViewManager.createConvertView();
				}
				return chatView;
			}

			@Override
			public boolean handleCustomView(View chatView, final int pos, ContactHeadParser mContactHeadParser, int type) {
				if (type == 21) { //关注订单
					final OrderFocusViewManager.ViewHolder holder = (OrderFocusViewManager.ViewHolder) chatView.getTag();
					final Order focusOrder;
					// Rows whose position falls outside the message list are left unfilled, but
					// they still return true.
					if (msgList != null && msgList.size() > 0 && pos >= 0 && pos < msgList.size()) {
						String orderId = msgList.get(pos).getMessageBody().getContent();
						focusOrder = mTaobaoOrderMap.get(orderId);
						if (focusOrder != null) {
							holder.focusOrderItemLayout.setTag(R.id.focus_order_item_layout, focusOrder);

							// Closed and finished orders show their status in grey; any other
							// status restores the colors saved when the row was created.
							if (focusOrder.getStatusCode().equals(OrderOpersationUtil.OrderStatusEnum.CREATE_CLOSED_OF_TAOBAO.name())
									|| focusOrder.getStatusCode().equals(OrderOpersationUtil.OrderStatusEnum.TRADE_FINISHED.name())) {
								holder.orderStatusView.setTextColor(mContext.getResources().getColor(R.color.order_grey_color));
							} else {
								holder.orderStatusView.setTextColor((ColorStateList) holder.orderStatusView.getTag(R.id.focus_order_status));
							}

							holder.orderStatusView.setText(focusOrder.getStatusDesc());
							holder.itemId.setText(focusOrder.getBizOrderId());

							holder.orderTotalPrice.setText(focusOrder.getPayPrice());

							// All three action buttons are hidden first because the row view is
							// recycled; only the actions allowed by the current status are shown
							// again.
							holder.alertSendView.setVisibility(View.GONE);
							holder.querylogiticsView.setVisibility(View.GONE);
							holder.buyView.setVisibility(View.GONE);
							// The alertsend and pay actions share the alertSendView button, so the
							// one that comes last in the action list decides its text and click
							// handler. Logistics and confirm receipt use their own buttons.
							for (Enum action : OrderOpersationUtil.getOpersationEnumByOrderStatus(focusOrder.getStatusCode())) {
								if (action.name().equals(OrderOpersationUtil.OpersationEnum.alertsend.name())) {
									holder.alertSendView.setText(OrderOpersationUtil.OpersationEnum.alertsend.getDesc());
									holder.alertSendView.setVisibility(View.VISIBLE);
									holder.alertSendView.setTag(focusOrder.getBizOrderId());
									holder.alertSendView.setOnClickListener(notifyDeliveryClickListener);
								} else if (action.name().equals(OrderOpersationUtil.OpersationEnum.pay.name())) {
									holder.alertSendView.setText(OrderOpersationUtil.OpersationEnum.pay.getDesc());
									holder.alertSendView.setVisibility(View.VISIBLE);
									holder.alertSendView.setTag(R.id.focus_order_item_layout, focusOrder);
									holder.alertSendView.setOnClickListener(confirmOrderClickListener);

								} else if (action.name().equals(OrderOpersationUtil.OpersationEnum.querylogistics.name())) {
									holder.querylogiticsView.setVisibility(View.VISIBLE);
									holder.querylogiticsView.setTag(focusOrder);
									holder.querylogiticsView.setOnClickListener(logisticsClickListener);
								} if (action.name().equals(OrderOpersationUtil.OpersationEnum.confirmreceipt.name())) {
									holder.buyView.setVisibility(View.VISIBLE);
									holder.buyView.setTag(R.id.focus_order_item_layout, focusOrder);
									holder.buyView.setOnClickListener(confirmOrderClickListener);
								}
							}

							// An order with an empty detail list returns false, leaving the row
							// without details.
							if (focusOrder != null && focusOrder.getOrderDetail() != null && focusOrder.getOrderDetail().isEmpty()) {
								return false;
							} else if (focusOrder != null && focusOrder.getOrderDetail() != null) {
								final List<OrderDetail> orderDetails = focusOrder.getOrderDetail();
								// With more than one detail, only the first is visible at first,
								// and the view-more button toggles the rest. The Boolean in its
								// tag records the current state: true means collapsed.
								if (orderDetails.size() > 1) {
									holder.orderLineBottomView.setVisibility(View.VISIBLE);
									((RelativeLayout.LayoutParams) holder.focusOrderPriceLayout.getLayoutParams()).topMargin = (Integer) holder.focusOrderPriceLayout.getTag(R.id.focus_order_price_layout);
									holder.viewMoreView.setText(R.string.view_more);
									holder.viewMoreView.setVisibility(View.VISIBLE);
									holder.viewMoreView.setTag(true);// 放一个表现目前的状态的字段
									holder.viewMoreView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											TextView view = (TextView) v;
											if ((Boolean) (v.getTag()) == true) {
												// Starts from 1 because the first detail row is
												// never hidden.
												for (int i = 1; i < orderDetails.size(); i++) {
													View item = holder.orderDetailInfosView.getChildAt(i);
													if (item != null) {
														item.setVisibility(View.VISIBLE);
													}
												}
												view.setText(R.string.view_less);
												v.setTag(false);
											} else {
												for (int i = 1; i < orderDetails.size(); i++) {
													View item = holder.orderDetailInfosView.getChildAt(i);
													if (item != null) {
														item.setVisibility(View.GONE);
													}
												}
												view.setText(R.string.view_more);
												v.setTag(true);
											}
										}
									});
								} else {
									holder.viewMoreView.setVisibility(View.GONE);
									holder.orderLineBottomView.setVisibility(View.GONE);
									// A single-item order gets the common two-unit top margin;
									// multi-item orders restore the margin saved at creation.
									RelativeLayout.LayoutParams topMargin = (RelativeLayout.LayoutParams) holder.focusOrderPriceLayout.getLayoutParams();
									topMargin.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_two_unit_margin);

								}
								// Detail rows are rebuilt on every bind, because a recycled row
								// may hold another order's items.
								holder.orderDetailInfosView.removeAllViews();
								int i = 0;
								for (OrderDetail detail : orderDetails) {
									View each = LayoutInflater.from(mContext).inflate(R.layout.chatting_detail_focus_order_detail_item, holder.orderDetailInfosView, false);

									if (i > 0) {
										each.setVisibility(View.GONE);
									}
									ImageView orderPic = (ImageView) each.findViewById(R.id.order_pic); // 宝贝图片
									TextView orderPrice = (TextView) each.findViewById(R.id.order_price); // 宝贝价格
									TextView orderTitle = (TextView) each.findViewById(R.id.order_title); // 宝贝Title
									TextView orderNum = (TextView) each.findViewById(R.id.order_num); // 宝贝数量
									ImageView orderSendUrl = (ImageView) each.findViewById(R.id.order_send_url); // 宝贝发送

									RelativeLayout orderPicLayout = (RelativeLayout) each.findViewById(R.id.order_pic_layout); // 宝贝图片区域
									orderPicLayout.setTag(R.id.focus_goods_item_layout, detail.getItemId());
									orderPicLayout.setOnClickListener(goodsTradeClickListener);

									orderSendUrl.setTag(detail.getItemId());
									orderSendUrl.setTag(R.id.order_send_url, true);
									orderSendUrl.setOnClickListener(sendUrlClickListener);

									String imgUrl = detail.getPic();

									// Pictures are shown only if they are already in bitmapCache.
									// Missing ones are downloaded by refreshTaobaoFocus after the
									// order fetch, and they appear when the adapter is refreshed.
									if (!TextUtils.isEmpty(imgUrl)) {

										// hack 如果没有http:做兼容处理
										if (!imgUrl.startsWith("http:") && !imgUrl.startsWith("https:")) {
											imgUrl = "http:" + imgUrl;
										}

										Bitmap bitmap = bitmapCache.get(imgUrl);
										if (bitmap != null) {
											orderPic.setImageBitmap(bitmap);
										}
									}


									orderPrice.setText(detail.getPrice());


									String title = detail.getTitle();
									if (!TextUtils.isEmpty(title)) {
										// Titles longer than 30 characters are cut to the first
										// 30.
										if (title.length() > 30) {
											title = title.substring(0, 30);
										}
										orderTitle.setText(title);
									}

									int num = detail.getQuantity();
									orderNum.setText(formatNumber("" + num));//格式化
									holder.orderDetailInfosView.addView(each);

									i++;
								}
							} else {
								return false;
							}

						} else {
							// The order is not cached, so its id is queued and the row is left
							// unfilled until the next loadAsyncTask fetch.
							mTaobaoOrderFocusIdSet.add(orderId); // 说明缓存中本地没有
							return false;
						}
					}

				} else if (type == 22) { // 关注订单变化
					OrderChangedFocusViewManager.ViewHolder holder = (OrderChangedFocusViewManager.ViewHolder) chatView.getTag();
					if (msgList != null && msgList.size() > 0 && pos >= 0 && pos < msgList.size()) {
						final YWMessage ywMessage = msgList.get(pos);
						String orderId = ywMessage.getMessageBody().getContent();
						Order changedOrder = mTaobaoOrderMap.get(orderId);
						if (changedOrder != null) {
							String contentHtmlFormat = mContext.getResources().getString(R.string.order_price_changed_content);
							// Fills the price-change template with the order id and pay price, and
							// stores the order on the pay button for confirmOrderClickListener.
							String s = String.format(contentHtmlFormat, changedOrder.getBizOrderId(), changedOrder.getPayPrice());
							holder.orderChangedContentView.setText(s);
							holder.focusOrderPayView.setTag(R.id.focus_order_item_layout, changedOrder);
						} else {
							mTaobaoOrderFocusIdSet.add(orderId);
							return false;
						}
					}
				} else if (type == 23) {
					// Ticket rows are drawn by ticketViewManager, which holds one current message
					// at a time; it is set just before the row is filled.
					YWMessage msg = msgList.get(pos);
					ticketViewManager.setMsg(msg);
					return ticketViewManager.handleConvertView(chatView, pos);
				} else {
					return false;
				}
				return true;
			}

			// Maps message subtypes to the row types handled above; 0 means the row is not one of
			// these custom types.
			@Override
			public int getItemViewType(YWMessage message) {
				int itemType = 0;
				if (message.getSubType() == 56) { // 订单关注消息
					itemType = 21;
				} else if (message.getSubType() == 57) {
					itemType = 22;
				} else if (message.getSubType() == -4) {
					itemType = 23;
				}
				return itemType;
			}

			@Override
			public int getViewTypeCount() {
				return 3;
			}

			@Override
			public boolean isCustomViewType(int type) {
				return (type == 21)
						|| (type == 22)
						|| (type == 23);
			}


		});
	}

	/**
	 * Back first leaves multi-select mode: the title is restored, the selection cleared and the
	 * list redrawn. Otherwise it closes an open ticket popup. It returns true only when one of
	 * these happened, so the kit's own back handling runs in every other case.
	 */
	@Override
	public boolean onBackPressed(Fragment fragment) {
		if (fragment instanceof ChattingFragment && ((ChattingFragment) fragment).getSelectMode()) {
			resetTitleView(fragment);
			((ChattingFragment) fragment).getSelectedList().clear();
			((ChattingFragment) fragment).setSelectMode(false);
			((ChattingFragment) fragment).notifyDataSetChanged();
			return true;
		} else if (ticketViewManager != null) {
			boolean shutdown = ticketViewManager.hidePopUpWindow();
			if (shutdown) {
				return true;
			}
		}
		return false;
	}

	public void showTradeChangedMsg(long orderId, String oldStaus, WXType.WxOrderStatus newStatus, String cvsId, Map<String, Order> orderMap) {
		// Only the enabled order status is handled. The order comes from the cache or, failing
		// that, from a seller order query that runs on the calling thread.
		if (newStatus.getValue() == WXType.WxOrderStatus.enabled.getValue()) { //目前只处理关注状态
			final Order onChangeOrder = orderMap.get(orderId + "");
			Order changedOrder;
			if (onChangeOrder == null) {
				changedOrder = queryHistoryOrderBySellerId(cvsId, orderId);
			} else {
				changedOrder = onChangeOrder;
			}
			if (changedOrder != null && !TextUtils.isEmpty(changedOrder.getBizOrderId())) {
				// Removing the cached order makes the next bind of its rows miss the cache, which
				// queues the id and fetches fresh data.
				orderMap.remove(orderId + "");
				YWMessage message = null;
				message = mConversation.getLastestMessage();
				// A subtype 57 change notice is sent unless the last message is already a notice
				// for this order id. The sends are posted to the main-thread handler.
				if (message == null) {
					final Message mTradeFocusChangedMsg = IMMessageFactory.createTradeFocusChangedMessage(orderId, mAccount, cvsId);
					if (mConversation != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								mConversation.getMessageSender().sendMessage(mTradeFocusChangedMsg, 120, null);
							}
						});
					}
				} else if (message.getSubType() != 57
						|| !((orderId + "").equals(message.getMessageBody().getContent()))) { // 如果最后一条消息不是该订单关注的变化消息
					final Message mTradeFocusChangedMsg = IMMessageFactory.createTradeFocusChangedMessage(orderId, mAccount, cvsId);
					if (mConversation != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								mConversation.getMessageSender().sendMessage(mTradeFocusChangedMsg, 120, null);
							}
						});
					}
				}
			}
		}
	}


	@Override
	public boolean onUrlClick(Fragment mFragment, YWMessage ywMessage, String url, YWConversation conversation) {
		//淘宝商品链接支持应用内跳转。如果不需要，可以删除此处逻辑
		String taobaoItem = AsyncLoadMessageTaobaoItemTask.getTaobaoItemUrlMatch().getItemIDFromUrl(url);
		// A local variable hides the field here; the caller package comes from the fragment
		// argument, which may differ from the one that init stored.
		String callerPackage = null;
		if (mFragment != null && mFragment.getArguments() != null) {
			callerPackage = mFragment.getArguments().getString("caller");
		}

		// Item links open the item in the caller's app, or else in the web item page; a successful
		// web open returns true. When the web open fails, the URL goes on to the shop and WebView
		// checks below.
		if (!TextUtils.isEmpty(taobaoItem)) {
			//跳转至应用内宝贝详情
			if (UITransGate.ToGoodsInfo(mActivity, callerPackage, taobaoItem)) {
				String pageName = IMUtil.getActivityPageName(mActivity);
				TBS.Adv.ctrlClicked(pageName,
						CT.Button, "Commodityurl", "goto=" + UITransGate.getToAppTag(mActivity));
				return true;
			} else {
				//跳转至h5宝贝详情页
				if (UITransGate.ToWebGoodsInfo(mActivity, "fromTaobaoItem", taobaoItem)) {
					return true;
				}
				String pageName = IMUtil.getActivityPageName(mActivity);
				TBS.Adv.ctrlClicked(pageName,
						CT.Button, "Commodityurl", "goto=H5");
			}
		}

		// Shop links follow the same app-first, web-second order as item links.
		String shopSellerNick = AsyncLoadMessageTaobaoItemTask.getTaobaoShopUrlMatch().getShopSellerNickFromUrl(url);
		if (!TextUtils.isEmpty(shopSellerNick)) {
			//应用内打开店铺
			if (UITransGate.ToShop(mActivity, callerPackage, shopSellerNick)) {
				String pageName = IMUtil.getActivityPageName(mActivity);
				TBS.Adv.ctrlClicked(pageName,
						CT.Button, "Shopurl",
						"goto=" + UITransGate.getToAppTag(mActivity));
				return true;
			} else {
				//跳转至h5店铺
				if (UITransGate.ToWebShop(mActivity, "fromTaobaoItem", url)) {
					return true;
				}
				String pageName = IMUtil.getActivityPageName(mActivity);
				TBS.Adv.ctrlClicked(pageName,
						CT.Button, "Shopurl", "goto=H5");
			}
		}

		// 通过WebView打开
		if ("YOUR_APP_KEY".equals(HttpChannel.getAppKey())) {
			// Both branches send links on the known shop hosts to openSwUrl and open other links
			// in CustomHybridActivity. This branch adds a scheme, turns the nav bar off and logs
			// failures. It returns false after opening a non-shop URL, so the kit may also handle
			// it. The other branch returns true.
			if (!TextUtils.isEmpty(url) && isTaobaoOrTmallHost(url)) {
				openSwUrl(url, ywMessage);
				return true;
			} else if (!TextUtils.isEmpty(url)) {
				try {
					String wapURL = url;
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						wapURL = "http://" + url;
					}
					Intent intent = new Intent(mActivity, CustomHybridActivity.class);
					intent.putExtra("needLogin", false);
					intent.putExtra("need_trans", false);
					intent.putExtra("need_show_nav", false);
					intent.putExtra("URL", wapURL);
					mActivity.startActivity(intent);
				} catch (Exception e) {
					WxLog.e("WxRunTimeException", e.getMessage(), e);
				}
			}
		} else {
			if (!TextUtils.isEmpty(url) && isTaobaoOrTmallHost(url)) {
				openSwUrl(url, ywMessage);
				return true;
			} else if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(mActivity, CustomHybridActivity.class);
				intent.putExtra("needLogin", false);
				intent.putExtra("need_trans", false);
				intent.putExtra("URL", url);
				mActivity.startActivity(intent);
				return true;
			}
		}
		return false;

	}

	@Override
	public boolean onUpgradeClick(Fragment fragment, YWMessage message, String content, YWConversation conversation) {
		Uri uri = Uri.parse("http://wangxin.taobao.com");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
		return true;
	}

	private boolean isTaobaoOrTmallHost(String url) {
		String fullUrl = url;
		String lower = url.toLowerCase(Locale.US);
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			fullUrl = "http://" + url;
		}
		String host = Uri.parse(fullUrl).getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("taobao.com") || host.endsWith(".taobao.com")
				|| host.equals("tmall.com") || host.endsWith(".tmall.com");
	}

	private void openSwUrl(String url, YWMessage msg) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		// The parameters are appended unless the SWUrlAppendParams preference is turned off; the
		// default is on.
		boolean isAppendP = PrefsTools.getBooleanPrefs(mActivity, "SWUrlAppendParams", true);
		if (isAppendP) {
			StringBuilder urlStr = new StringBuilder(url.length() + 100);
			urlStr.append(url);
			boolean isContainP = url.contains("?");
			if (isContainP == false) {
				urlStr.append("?");
			}
			urlStr.append("&sender=").append(msg.getAuthorUserId())
					.append("&chater=").append(msg.getConversationId())
					.append("&from=wx")
					.append("&mid=").append(msg.getMsgId());
			Intent intent = new Intent(mActivity, CustomHybridActivity.class);
			intent.putExtra("needLogin", true);
			intent.putExtra("need_trans", true);
			intent.putExtra("URL", urlStr.toString());
			mActivity.startActivity(intent);
		} else {
			Intent intent = new Intent(mActivity, CustomHybridActivity.class);
			intent.putExtra("needLogin", true);
			intent.putExtra("need_trans", true);
			intent.putExtra("URL", url);
			mActivity.startActivity(intent);
		}
	}


	/**
	 * Tears down what init and onActivityCreated set up: the trade listeners, the custom row
	 * handler, the EventBus registration and the per-account assist tool state.
	 */
	@Override
	public void onDestory() {
		mIsSendSeekCommon = false;
		if (mAccount != null && mAccount.getTradeManager() != null) {
			mAccount.getTradeManager().clearListener();
		}
		ChattingHandlerManager.getInstance().unRegister();

		EventBus.getDefault().unregister(this);
		if (mAccount != null) {
			AssistToolManager.getInstance(mAccount.getLid()).reset();
		}
	}

	@Override
	public void onStart(Fragment fragment, Intent intent, ChattingDetailPresenter presenter) {
		mPresenter = presenter;
	}

	/**
	 * isRegistered prevents a second EventBus registration when the fragment's activity is created
	 * again.
	 */
	@Override
	public void onActivityCreated(Bundle bundle, Fragment fragment, YWConversation conversation) {
		if (!isRegistered) {
			EventBus.getDefault().register(this);
			isRegistered = true;
		}

		if (mVideoChatCustomOperationImpl == null) {
			mVideoChatCustomOperationImpl = new VideoChatCustomOperationImpl();
		}
		// The same instance is registered again on every call. onDestroy recycles the manager and
		// drops the instance, so the next onActivityCreated makes a new one.
		VideoChatCustomManager.getInstance().registerVideoChatCustomOperation(mVideoChatCustomOperationImpl);
		if (mAccount != null) {
			AssistToolManager.getInstance(mAccount.getLid()).reInit(conversation);
		}
	}

	@Override
	public void onResume(Fragment fragment, YWConversation conversation) {
	}

	@Override
	public void onDestroy(Fragment fragment, YWConversation conversation) {
		VideoChatCustomManager.getInstance().recycle();
		mVideoChatCustomOperationImpl = null;
	}

	@Override
	public void onActivityResult(Fragment fragment, YWConversation conversation, int requestCode, int resultCode, Intent intent) {

	}

	@Override
	public void onInitFinished(IMChattingBizService service) {
		mReplyBarWeakReference = new WeakReference<IYWChattingReplyBar>(service.getChattingReplyBar());
	}

	@Override
	public void onInitStarted(IMChattingBizService service) {
	}

	/**
	 * Ticket fetch state for afterSendMessage. ticketFetching blocks a new fetch while one runs,
	 * and ticketFetched blocks it after a successful one. Both are reset on errors so that a later
	 * send can try again.
	 */
	private boolean ticketFetched;
	private boolean ticketFetching;
	private TicketViewManager ticketViewManager;

	private void fetchTicketInfo(final String receiveId) {

		// The logged-in account is read without a null check; afterSendMessage calls this only
		// after its own account checks.
		final String senderId = WangXinApi.getInstance().getAccount().getLid();
		// When the shop's self-help menu has new items, no ticket card is built, and
		// ticketFetching stays true, so later sends in this object do not try again.
		if (WangXinApi.getInstance().getAccount().getYWIMCore().getSelfHelpMenuManager() != null
				&& WangXinApi.getInstance().getAccount().getYWIMCore().getSelfHelpMenuManager().getMenuForShop(receiveId) != null) {
			SelfHelpMenu menu = WangXinApi.getInstance().getAccount().getYWIMCore().getSelfHelpMenuManager().getMenuForShop(receiveId);
			if (menu.getNewMenuItems() != null && menu.getNewMenuItems().size() > 0) {
				return;
			}
		}
		final AsyncTicketDatabaseOperator operator = new AsyncTicketDatabaseOperator(mContext, senderId);
		operator.fetchTicketSync(receiveId, new IWxCallback() {
			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int errCode, String description) {
				ticketFetching = false;
				ticketFetched = false;
			}

			@Override
			public void onSuccess(Object... result) {
				long createDate = 0;
				long tempTime = System.currentTimeMillis();
				// With no stored record, a new one is created with the current time, and the bonus
				// info is fetched to insert the first ticket card.
				if ((result == null || result.length <= 0 || result[0] == null)) {
					TicketSyncDO newTicketSyncDO = new TicketSyncDO();
					newTicketSyncDO.createDate = tempTime;
					newTicketSyncDO.senderId = senderId;
					newTicketSyncDO.receiverId = receiveId;
					createTicketMessage(operator, newTicketSyncDO, receiveId, false);
				} else if (!(result[0] instanceof TicketSyncDO)) {
					ticketFetching = false;
				} else {
					TicketSyncDO ticketSyncDO = (TicketSyncDO) result[0];
					createDate = ticketSyncDO.createDate;
					Calendar curDate = Calendar.getInstance();
					curDate.setTime(new Date(tempTime));
					curDate.set(Calendar.HOUR_OF_DAY, 0);
					curDate.set(Calendar.MINUTE, 0);
					curDate.set(Calendar.SECOND, 0);
					curDate.set(Calendar.MILLISECOND, 0);
					// A record created at or after today's local midnight means today's card
					// already exists. For example, a record made at 09:00 today is skipped, while
					// one from 23:00 yesterday gets a fresh timestamp and an updated card.
					boolean isOverToday = curDate.getTime().getTime() <= createDate;
					if (isOverToday) {
						ticketFetched = true;
					} else {
						ticketSyncDO.createDate = tempTime;
						createTicketMessage(operator, ticketSyncDO, receiveId, true);
					}
				}
			}
		});
	}

	@Override
	public void beforeSendMessage(YWConversation conversation, YWMessage message) {
	}

	/**
	 * After the first send in a P2P or SHOP chat, this checks whether the receiver is a seller
	 * and, if so, fetches ticket info. A receiver identity of 0 means the seller flag is not known
	 * yet, so the contact is fetched first. Non-contacts and non-sellers end the attempt.
	 */
	@Override
	public void afterSendMessage(YWConversation conversation, YWMessage message) {
		if (YWConversationType.P2P == conversation.getConversationType() || YWConversationType.SHOP == conversation.getConversationType()) {
			if (ticketFetched || ticketFetching) return;
			final String receiveId = conversation.getConversationId();
			ticketFetching = true;
			if (mAccount == null || mAccount.getContactManager() == null) return;
			AbstractContact receiver = mAccount.getContactManager().getContact(receiveId);
			if (receiver == null) {
				ticketFetching = false;
				return;
			}
			if (!(receiver instanceof IWxContact)) {
				ticketFetching = false;
				return;
			}
			IWxContact receiver2 = (IWxContact) receiver;
			if (receiver2.getUserIdentity() == 0) {
				mAccount.getContactManager().getContact(receiveId, new IWxCallback() {
					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onError(int errCode, String description) {
						ticketFetching = false;
					}

					@Override
					public void onSuccess(Object... result) {
						Contact contact = (Contact) result[0];
						boolean seller = contact.isSeller();
						if (seller) {
							fetchTicketInfo(receiveId);
						} else {
							ticketFetching = false;
						}
					}
				});
			} else if (receiver2.isSeller()) {
				fetchTicketInfo(receiveId);
			} else {
				ticketFetching = false;
			}
		}
	}

	/**
	 * Fetches bonus counts for the receiver and, when there are drawn or drawable tickets, sends a
	 * subtype -4 ticket card whose JSON content holds drawed_num and has_drawable_ticket. An
	 * update reuses the stored message id with extra data 1; a new card gets a UUID with extra
	 * data 2. The record is then saved and both flags are set.
	 */
	private void createTicketMessage(final AsyncTicketDatabaseOperator operator, final TicketSyncDO ticketSyncDO, final String receiveId, final boolean isUpdate) {
		HttpChannel.getInstance().asyncGetBonusInfo(mAccount.getWXContext(), receiveId, new IWxCallback() {
			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int errCode, String description) {
				WxLog.i(TAG, "ayncGetBouns cause error:code:" + errCode + " info:" + description);
				ticketFetching = false;
				ticketFetched = false;
			}

			@Override
			public void onSuccess(Object... result) {
				if (result == null || result.length <= 0 || result[0] == null) {
					ticketFetching = false;
					ticketFetched = false;
				} else if (!(result[0] instanceof TicketInfo)) {
					ticketFetching = false;
					ticketFetched = false;
				} else {
					TicketInfo ticketInfo = (TicketInfo) result[0];
					int drawNum = ticketInfo.drawedNum;
					int ticketNum = ticketInfo.ticketNum;
					// Any positive count shows a card. When both counts are 0, only an existing
					// card is overwritten with zeros; no new card is made.
					if (drawNum > 0 || ticketNum > 0) {
						JSONObject data = new JSONObject();
						try {
							data.put("drawed_num", drawNum);
							data.put("has_drawable_ticket", ticketNum > 0);
						} catch (JSONException e) {
						}
						final Message message = new Message();
						long msgId = ticketSyncDO.msgId;
						String pageName = IMUtil.getActivityPageName(mActivity);
						TBS.Adv.ctrlClicked(pageName, CT.Button, "CouponShow");
						if (isUpdate && msgId > 0) {
							message.setMsgId(ticketSyncDO.msgId);
							message.setSubType(-4);
							message.setContent(data.toString());
							message.setAuthorId(mAccount.getLid());
							message.setConversationId(receiveId);
							// Server time in seconds plus one, so that the card sorts after the
							// message that triggered the fetch.
							message.setTime((mAccount.getWXContext().getServerTime() / 1000) + 1);
							message.getMessageBody().setExtraData(1);
							handler.post(new Runnable() {
								@Override
								public void run() {
									mConversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
										@Override
										public void onProgress(int progress) {
										}

										@Override
										public void onError(int errCode, String description) {
										}

										@Override
										public void onSuccess(Object... result) {
											((ChattingFragment) mFragment).refresh();
										}
									});
								}
							});
						} else {
							long uuid = WXUtil.getUUID();
							message.setMsgId(uuid);
							message.setContent(data.toString());
							message.setAuthorId(mAccount.getLid());
							message.setConversationId(receiveId);
							message.setSubType(-4);
							message.setTime((mAccount.getWXContext().getServerTime() / 1000) + 1);
							message.getMessageBody().setExtraData(2);
							handler.post(new Runnable() {
								@Override
								public void run() {
									mConversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
										@Override
										public void onProgress(int progress) {

										}

										@Override
										public void onError(int errCode, String description) {

										}

										@Override
										public void onSuccess(Object... result) {
											((ChattingFragment) mFragment).refresh();
										}
									});
								}
							});
							// The new message id is stored in the record before it is inserted
							// below, so the next day's update can replace the same card.
							ticketSyncDO.msgId = uuid;
						}

					} else {
						if (isUpdate && ticketSyncDO.msgId > 0) { //更新已有的卡券消息
							JSONObject data = new JSONObject();
							try {
								data.put("drawed_num", 0);
								data.put("has_drawable_ticket", false);
							} catch (JSONException e) {
							}
							final Message message = new Message();
							message.setMsgId(ticketSyncDO.msgId);
							message.setSubType(-4);
							message.setContent(data.toString());
							message.setAuthorId(mAccount.getLid());
							message.setConversationId(receiveId);
							message.setTime((mAccount.getWXContext().getServerTime() / 1000));
							message.getMessageBody().setExtraData(1);
							handler.post(new Runnable() {
								@Override
								public void run() {
									mConversation.getMessageSender().sendMessage(message, 120, null);
								}
							});
						}
					}
					if (!isUpdate) {
						operator.insertTicketSync(ticketSyncDO);
					} else {
						operator.updateTicketSync(ticketSyncDO);
					}
					// Both flags stay true after success, so later sends in this object skip the
					// fetch until the object is rebuilt.
					ticketFetching = true;
					ticketFetched = true;
				}
			}
		});
	}


	@Override
	public int getCustomBottomLayoutId(Fragment fragment, YWConversation conversation, Intent intent) {
		if (conversation instanceof HJTribeConversation) {
		}
		return 0;
	}

	/**
	 * Only HJTribe chats make the custom bottom layout clickable. A tap after the fragment has
	 * detached from its activity is ignored.
	 */
	@Override
	public void onCustomBottomLayoutInflated(final Fragment fragment, final YWConversation ywConversation, final View view) {
		if (ywConversation instanceof HJTribeConversation) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fragment.getActivity() == null) {
						return;
					}
					onEnterChattingRoomClick(fragment, view, ywConversation, fragment.getActivity().getIntent());
				}
			});
		}
	}

	//点击进入聊天室
	public void onEnterChattingRoomClick(final Fragment fragment, final View bottomLayout, final YWConversation ywConversation, Intent argus) {


	}

	/**
	 * Any dialog that is still showing is dismissed before a new one is created, so at most one
	 * loading dialog is tracked.
	 */
	private void showLoadingDialog(Context context) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getResources().getString(R.string.operate_loading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
		mProgressDialog.show();
	}

	private void hideLoadingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}


	/**
	 * Shared result for clickTemplateContent, written by the action callbacks. It is a field
	 * rather than a local so that the anonymous callbacks can set it.
	 */
	private boolean clickTemplateContentResult = false;

	/**
	 * 执行模板消息点击对应的action，最多等待5秒后返回执行结果
	 *
	 * @param fragment 当前fragment
	 * @param action   点击对应的action
	 * @param hasMore  是否还有更多模块内容
	 * @param view     正文模块的View
	 */
	@Override
	public boolean clickTemplateContent(final Fragment fragment, String action, boolean hasMore, final View view, final IWxCallback callback) {
		// Runs the action and blocks the calling thread for up to 5 s while it waits for a
		// callback. The returned value is the field as it stands when the wait ends; after a
		// timeout, that is whatever an earlier call left in it.
		if (view != null) {
			final TextView tips = (TextView) view.findViewById(R.id.tips);
			// A one-count latch: the first callback to count down releases the wait.
			final CountDownLatch latch = new CountDownLatch(1);
			ActionUtils.callSingleAction(fragment.getActivity(), action, WangXinApi.getInstance().getAccount().getWXContext(), new IActionCallback() {
				@Override
				public void onSuccess(Map<String, Object> objects) {
					clickTemplateContentResult = true;
					latch.countDown();
				}

				@Override
				public void onSuccessResultIntent(int requestCode, Intent result) {
					if (!TextUtils.isEmpty(result.getAction())) {
						//打开特定界面(通过intent中的action打开某个Activity)
						result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						IMChannel.getApplication().startActivity(result);
					} else if (result.getComponent() != null) {
						result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						IMChannel.getApplication().startActivity(result);
					} else {
						// A result intent with no action and no component is read for a "result"
						// JSON string. Its "module" value is shown in the template's tips view on
						// the main thread, the list is scrolled, and the value is passed to the
						// caller's callback.
						String r = result.getStringExtra("result");
						if (!TextUtils.isEmpty(r)) {
							try {
								JSONObject JSONObject = new JSONObject(r);
								if (JSONObject.has("module")) {
									final String tipsStr = JSONObject.getString("module");
									handler.post(new Runnable() {
										@Override
										public void run() {//对界面交互的操作
											if (tips != null) {
												tips.setVisibility(View.VISIBLE);
												tips.setText(tipsStr);
												tryScrollListView(fragment);
												if (callback != null) {
													callback.onSuccess(tipsStr);
												}
											}
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					clickTemplateContentResult = true;
					latch.countDown();
				}

				@Override
				public void onError(int errCode, String description) {
					IMNotificationUtils.getInstance().showToast(R.string.server_error, fragment.getActivity());
					clickTemplateContentResult = false;
					latch.countDown();
				}
			});
			try {
				latch.await(5000, TimeUnit.MILLISECONDS);//最多等待5秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return clickTemplateContentResult;
		} else {
			// Without a content view, the same action runs, but result intents are only started
			// and no tips text is shown.
			final CountDownLatch latch = new CountDownLatch(1);
			ActionUtils.callSingleAction(fragment.getActivity(), action, WangXinApi.getInstance().getAccount().getWXContext(), new IActionCallback() {
				@Override
				public void onSuccess(Map<String, Object> objects) {
					clickTemplateContentResult = true;
					latch.countDown();
				}

				@Override
				public void onSuccessResultIntent(int requestCode, Intent result) {
					if (!TextUtils.isEmpty(result.getAction())) {
						//打开特定界面(通过intent中的action打开某个Activity)
						result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						IMChannel.getApplication().startActivity(result);
					} else if (result.getComponent() != null) {
						result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						IMChannel.getApplication().startActivity(result);
					}
					clickTemplateContentResult = true;
					latch.countDown();

				}

				@Override
				public void onError(int errCode, String description) {
					IMNotificationUtils.getInstance().showToast(R.string.server_error, fragment.getActivity());
					clickTemplateContentResult = false;
					latch.countDown();
				}
			});
			try {
				latch.await(5000, TimeUnit.MILLISECONDS);//最多等待5秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return clickTemplateContentResult;
		}
	}

	/**
	 * Waits 200 ms, which gives the list time to lay out the newly shown tips, then scrolls by
	 * 45dp converted to pixels.
	 */
	private void tryScrollListView(final Fragment fragment) {
		if (fragment instanceof ChattingFragment) {
			(((ChattingFragment) fragment).getMessageListView()).postDelayed(new Runnable() {
				@Override
				public void run() {
					(((ChattingFragment) fragment).getMessageListView()).smoothScrollByOffset(CommonUtil.dip2px(fragment.getContext(), 45));
				}
			}, 200);
		}

	}


	/**
	 * The custom top view is used only for Tribe chats opened with a positive tribe id; the banner
	 * itself is built by getChattingFragmentCustomViewAdvice.
	 */
	@Override
	public boolean isUseChattingCustomViewAdvice(Fragment fragment, Intent intent) {
		if (intent != null && intent.hasExtra("extraTribeId") && intent.hasExtra("conversationType")) {
			long tribeId = intent.getLongExtra("extraTribeId", 0);
			int conversationType = intent.getIntExtra("conversationType", -1);
			if (tribeId > 0 && conversationType == YWConversationType.Tribe.getValue()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public View getChattingFragmentCustomViewAdvice(Fragment fragment, Intent intent) {
		View view = null;
		if (intent != null && intent.hasExtra("extraTribeId") && intent.hasExtra("conversationType")) {
			final long tribeId = intent.getLongExtra("extraTribeId", 0);
			int conversationType = intent.getIntExtra("conversationType", -1);
			if (tribeId > 0 && conversationType == YWConversationType.Tribe.getValue()) {
				if (WangXinApi.getInstance().getAccount() != null && WangXinApi.getInstance().getAccount().getTribeManager() != null) {
					final ITribe tribe = WangXinApi.getInstance().getAccount().getTribeManager().getSingleTribe(tribeId);
					// A banner is shown only for a tribe the user has blocked; tapping it opens
					// TransparentActivity with the tribe id. Otherwise null is returned and no
					// view is added.
					if (tribe != null && tribe.isBlocked()) {
						final Activity context = fragment.getActivity();
						view = new TextView(context);
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.hint_text_view_height));
						params.setMargins(0, 0, 0, 0);
						view.setLayoutParams(params);
						((TextView) view).setGravity(Gravity.CENTER);
						view.setBackgroundResource(R.color.third_text_color);
						((TextView) view).setText(R.string.hint_receive_tribe_msg);
						((TextView) view).setTextColor(context.getResources().getColor(R.color.aliwx_common_bg_white_color));
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, TransparentActivity.class);
								intent.putExtra("extraTribeId", tribeId);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						});
					}
				}
			}
		}
		return view;
	}

	private void showHJTribeTitlePopupWindow(final Context context, final View view, final Fragment fragment, final YWConversation conversation, final Intent usePragmentIntentfromconfig) {
		// The full-screen background popup is created once and reused; tapping it dismisses both
		// popups.
		if (menBg == null) {
			final View pop = View.inflate(context, R.layout.common_popup_bg, null);
			menBg = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			//点击背景时隐藏
			pop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideHJTribeTitlePopupWindow();
				}
			});
		}
		menBg.setAnimationStyle(R.style.common_popup_bg_animation);
		menu.setAnimationStyle(R.style.messageactivity_menu_animation);

		menBg.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		//获取屏幕位置
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The menu sits 8dp from the right edge, and its top is 85% of the way down the title bar.
		// For example, a bar whose top is at y=100 and whose height is 80 places the menu at
		// y=168.
		menu.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, Resources.getSystem().getDisplayMetrics()), location[1] + (int) (view.getHeight() * 0.85));

	}

	private void hideHJTribeTitlePopupWindow() {
		if (menu != null) {
			menu.dismiss();
		}
		if (menBg != null) {
			menBg.dismiss();
		}
	}

	/**
	 * Decorates system tips. For subtype -3 it adds an add-friend button under the stranger
	 * warning and formats diagnostic replies. For the audio-to-text-off tip it makes the last four
	 * characters a link to the settings screen.
	 */
	@Override
	public void configureChattingSystemTipsLayout(final Fragment fragment, final BaseAdapter adapter, final YWMessage msg, YWConversation conversation, View contentView) {
		if (fragment == null) return;
		final Activity context = fragment.getActivity();
		// The account is reloaded on every call, and the method returns without change when there
		// is no account or no conversation.
		if (msg != null && msg.getSubType() == -3) {
			mAccount = WangXinApi.getInstance().getAccount();
			if (mAccount == null) {
				return;
			}
			if (conversation == null) {
				return;
			}
			if (mAccount.getContactManager() != null) {
				IContactManager mContactManager = mAccount.getContactManager();
				final IWxContact user = mContactManager.getContact(conversation.getConversationId());
				if (msg.getMessageBody().getContent() != null && msg.getMessageBody().getContent().contains("您还不是对方的好友，对方设置不接收陌生人消息，无法收到您发的消息，请相互加为好友.")) {
					if (contentView instanceof LinearLayout) {
						final LinearLayout sysmsgLayout = (LinearLayout) contentView;
						final IContactManager mContactManager1 = mContactManager;
						// Contacts of type 1 get no button. Any other type gets the button only
						// when the tip view is a LinearLayout; otherwise an error is logged.
						if (user.getType() != 1) {
							// The cached button is reused while it still belongs to this layout. A
							// new one is built when the tip row was recycled into another layout
							// or no button exists yet.
							if (textView == null || textView.getParent() != sysmsgLayout) {
								textView = new TextView(context);
								textView.setText("加为好友");
								textView.setGravity(Gravity.CENTER);
								textView.setBackgroundResource(R.drawable.system_tip_add_friend_bg);
								textView.setTextColor(Color.parseColor("#1A92ED"));
								textView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AddFriendHelper helper = new AddFriendHelper(context, mContactManager1);
										helper.addContact(user, new IWxCallback() {
											@Override
											public void onSuccess(Object... result) {
												handler.post(new Runnable() {
													@Override
													public void run() {
														sysmsgLayout.removeView(textView);
														sysmsgLayout.invalidate();
														adapter.notifyDataSetChanged();
													}
												});

											}

											@Override
											public void onError(int code, String info) {
											}

											@Override
											public void onProgress(int progress) {
											}
										}, new AddFriendHelper.DialogEventNotify() {
											@Override
											public void onDialogClickCancel() {
											}
										});
									}
								});
							}

							// The add is posted to the next main-thread turn, and the parent check
							// prevents a second add when the row is bound again before then.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (textView.getParent() == null) {
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context, 33));
										params.gravity = Gravity.CENTER_HORIZONTAL;
										params.topMargin = CommonUtil.dip2px(context, 7);
										sysmsgLayout.addView(textView, params);
									}
								}
							});
						} else {
							WxLog.e(TAG, "configureChattingSystemTipsLayout: wrong layout type = " + contentView);
						}
					}
				} else if ("DiagnoseResponse".equals(msg.getAuthorId())) {
					// Replies that contain the UI-display marker show the formatted JSON, with the
					// text before the first '{' coloured and clickable to open the settings info
					// screen. The content must contain a '{' for the span range to be valid.
					if (msg.getContent().contains("UI展示")) {
						Spannable word = new SpannableString(IMUtil.formatJsonString(msg.getContent()));
						word.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.dark_blue)), 0, msg.getContent().indexOf('{'),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						ClickableSpan clickableSpan = new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								UserSettingInfoActivity.start(mActivity, msg.getContent());

							}

							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setUnderlineText(false);
							}
						};
						word.setSpan(clickableSpan, 0, msg.getContent().indexOf('{'), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						TextView textView = (TextView) contentView.findViewById(R.id.sysmsg_text);
						textView.setHighlightColor(mActivity.getResources().getColor(R.color.transparent_color));
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						textView.setText(word);
					} else {
						// Otherwise the content is parsed as JSON, and each record's logtime is
						// rewritten as a readable time relative to server time before the
						// pretty-printed JSON is shown. Content that fails to parse is logged and
						// left as it was.
						try {
							JSONObject diagStatusJson = new JSONObject(msg.getContent());
							if (diagStatusJson.has("records")) {
								JSONArray jsonArray = diagStatusJson.getJSONArray("records");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									if (jsonObject.has("logtime")) {
										jsonObject.put("logtime", IMUtil.getFormatTimeWithSecs((jsonObject.getLong("logtime")), mAccount.getServerTime()));
									}
								}
							}
							TextView textView = (TextView) contentView.findViewById(R.id.sysmsg_text);
							textView.setText(IMUtil.formatJsonString(diagStatusJson.toString()));
						} catch (JSONException e) {
							WxLog.e(TAG, "executeCommand: ", e);
						}
					}
				}
			}
		} else if (mFragment.getResources().getString(R.string.aliwx_audio2text_off_des).equalsIgnoreCase(msg.getContent())) {

			//设置语音转文字的提示语，末尾四个字可点击进入设置
			Spannable word = new SpannableString(msg.getContent());

			// The last four characters become the link, so the tip text must have at least four
			// characters. For example, a 20-character tip links characters 16 to 19.
			int size = msg.getContent().length();
			word.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.dark_blue)), size - 4, size,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(mActivity, SettingNewMsgRemindActivity.class);
					mActivity.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setUnderlineText(false);
				}
			};

			word.setSpan(clickableSpan, size - 4, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			TextView textView = (TextView) contentView.findViewById(R.id.sysmsg_text);
			textView.setHighlightColor(mActivity.getResources().getColor(R.color.transparent_color));
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(word);
		}
	}

	/**
	 * The bubble background getters in this group return 0. needCustomBubbleImageView returns
	 * true, and rounded chat images are switched off.
	 */
	@Override
	public int getLeftImageMsgBackgroundResId() {
		return 0;
	}

	@Override
	public int getLeftGeoMsgBackgroundResId(YWConversation conversation) {
		return 0;
	}

	@Override
	public int getLeftCustomMsgBackgroundResId(YWConversation conversation) {
		return 0;
	}


	@Override
	public int getLeftTextMsgBackgroundResId() {
		return 0;
	}

	@Override
	public int getRightImageMsgBackgroundResId() {
		return 0;
	}

	@Override
	public int getRightGeoMsgBackgroundResId(YWConversation conversation) {
		return 0;
	}

	@Override
	public int getRightCustomMsgBackgroundResId(YWConversation conversation) {
		return 0;
	}

	@Override
	public boolean needCustomBubbleImageView() {
		return true;
	}

	@Override
	public int getRightTextMsgBackgroundResId() {
		return 0;
	}

	@Override
	public float getRoundRadiusDps() {
		return 0;
	}

	@Override
	public boolean needRoundChattingImage() {
		return false;
	}

	/**
	 * Template messages with id 20013 use the comment bubble; every other message returns 0.
	 */
	@Override
	public int getMsgBackgroundResId(YWConversation conversation, YWMessage mMessage, boolean isHeadMsg) {
		if (mMessage instanceof TemplateMessage) {
			int tmpid = ((TemplateMessage) mMessage).getTmpid();
			if (tmpid == 20013) {
				return R.drawable.aliwx_comment_l;//气泡背景
			}
		}
		return 0;
	}

	@Override
	public int getTBGoodsItemMsgBackgroundResId(YWConversation conversation, YWMessage mMessage, boolean isHeadMsg) {
		return 0;
	}

	@Override
	@Deprecated
	public Bitmap processBitmapOfLeftImageMsg(Bitmap originBitmap) {
		return null;
	}

	@Override
	@Deprecated
	public Bitmap processBitmapOfRightImageMsg(Bitmap originBitmap) {
		return null;
	}

	@Override
	public void modifyRightItemParentViewAfterSetValue(YWMessage message, RelativeLayout relativeLayout, Fragment fragment, YWConversation conversation) {
	}

	@Override
	public void modifyLeftItemParentViewAfterSetValue(YWMessage message, RelativeLayout relativeLayout, Fragment fragment, YWConversation conversation) {
	}

	/**
	 * Default avatars: a personal head for contacts and the discussion-group icon for both tribes
	 * and rooms.
	 */
	@Override
	public int getDefaultHeadImageResId() {

		return R.drawable.head_default;
	}

	@Override
	public int getDefaultTribeHeadImageResId() {

		return R.drawable.lxr_icon_discussion_group;
	}

	@Override
	public int getDefaultRoomHeadImageResId() {
		return R.drawable.lxr_icon_discussion_group;
	}

	@Override
	public boolean isNeedRoundRectHead() {
		return true;
	}

	@Override
	public int getRoundRectRadius() {
		return 0;
	}

	@Override
	public int getChattingBackgroundResId() {
		return 0;
	}

	@Override
	public int getChattingBackgroundColorId() {
		return 0;
	}

	/**
	 * Shows a menu for a tapped phone number: send SMS (only when allowed), dial, save to
	 * contacts, and copy. The click is matched by label text, and the copy label includes the
	 * number. Returns true, so the kit does not handle the tap itself.
	 */
	@Override
	public boolean onNumberClick(final Activity activity, final String item, final View widget, boolean canSendSms) {
		final String number = item;

		List<String> itemMenus = new ArrayList<>();
		if (canSendSms) {
			itemMenus.add("发送短信");
		}
		itemMenus.add("直接拨打");
		itemMenus.add("保存到通讯录");
		itemMenus.add("复制 " + number);
		final String[] items = new String[itemMenus.size()];
		itemMenus.toArray(items);

		Dialog dlg = new WxAlertDialog.Builder(activity).setItems(
				items,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
					                    int which) {
						if (TextUtils.equals(items[which], "发送短信")) {
							Intent intent = new Intent(
									Intent.ACTION_SENDTO,
									Uri.parse("smsto:" + number));
							activity.startActivity(intent);
						} else if (TextUtils.equals(items[which], "直接拨打")) {
							Intent intent = new Intent(
									Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:"
									+ number));
							activity.startActivity(intent);
						} else if (TextUtils.equals(items[which],
								"保存到通讯录")) {
							try {
								Intent intent = new Intent(
										Intent.ACTION_INSERT_OR_EDIT);
								// Each setType call replaces the previous type, so the intent
								// carries only the raw contact item type.
								intent.setType("vnd.android.cursor.item/person");
								intent.setType("vnd.android.cursor.item/contact");
								intent.setType("vnd.android.cursor.item/raw_contact");
								intent.putExtra("phone", number);
								activity.startActivity(intent);
							} catch (Throwable e) {
								WxLog.e(TAG, e.getMessage(), e);
							}
						} else if (TextUtils.equals(items[which], "复制 "
								+ number)) {
							((ClipboardManager) activity
									.getSystemService(Context.CLIPBOARD_SERVICE))
									.setText(number);
						}
					}

				}).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((TextView) widget).invalidate();// 清除连接点击状态
			}
		});
		if (!dlg.isShowing()) {
			dlg.show();
		}
		return true;
	}

	/**
	 * The same pattern as onNumberClick, for email addresses. Sending opens a chooser for mail
	 * clients, and copy puts the bare address on the clipboard.
	 */
	@Override
	public boolean onEmailClick(final Activity activity, final String item, final View widget) {
		final String mail = item;

		List<String> itemMenus = new ArrayList<>();
		itemMenus.add("发送邮件");
		itemMenus.add("复制 " + mail);
		final String[] items = new String[itemMenus.size()];
		itemMenus.toArray(items);

		Dialog dlg = new WxAlertDialog.Builder(activity).setItems(
				items,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (TextUtils.equals(items[which], "发送邮件")) {
							Intent intent = new Intent(
									Intent.ACTION_SENDTO, Uri
									.parse("mailto:" + mail));
							activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.aliwx_email_client_chooser)));
						} else if (TextUtils.equals(items[which], "复制 "
								+ mail)) {
							((ClipboardManager) activity
									.getSystemService(Context.CLIPBOARD_SERVICE))
									.setText(mail);

						}
					}
				}).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((TextView) widget).invalidate();// 清除连接点击状态
			}
		});
		if (!dlg.isShowing()) {
			dlg.show();
		}
		return true;
	}

	@Override
	public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage conversation) {
		return false;
	}

	@Override
	public String getImageSavePath(Fragment fragment, YWMessage msg) {
		return Constants.SAVED_IMAGE_FOLDER;
	}

	@Override
	public List<String> getMenuList(IYWContact contact, YWMessage msg) {
		return null;
	}

	@Override
	public void onItemClick(IYWContact contact, YWMessage msg, Bitmap image, String menuName) {
	}

	/**
	 * Only the left link colour is customised; the other text colour getters return 0.
	 */
	@Override
	public int getCustomLeftLinkTextColorId() {
		return R.color.aliwx_left_link_text_color;
	}

	@Override
	public int getCustomTextColor(YWConversation conversation, boolean isLeft, int subType) {
		return 0;
	}

	@Override
	public int getCustomLeftTextColorId() {
		return 0;
	}

	@Override
	public int getCustomRightTextColorId() {
		return 0;
	}

	@Override
	public int getCustomRightLinkTextColorId() {
		return 0;
	}

	@Override
	public String getTipsForSendingMsgToBlackContact(Fragment fragment, YWConversation conversation) {
		return "";
	}

	@Override
	public String getCustomTimeString(Fragment fragment, YWConversation conversation, String timestamp) {
		return "";
	}

	@Override
	public String getSystemMessageContent(Fragment fragment, YWConversation conversation, String content) {
		return "";
	}

	@Override
	public boolean onSendMessageOffline(Fragment fragment, YWConversation conversation, YWMessage message) {
		return false;
	}

	/**
	 * Whether the return key sends the message is a user preference; it is off by default.
	 */
	@Override
	public boolean sendMsgOnReturnKeyPressed() {
		return PrefsTools.getBooleanPrefs(IMChannel.getApplication(), "settingReturnSendMsg", false);
	}

	/**
	 * Opens the URL in the hybrid web activity from the fragment's context, passing the caller's
	 * login requirement through.
	 */
	@Override
	public void openH5Page(Fragment fragment, String url, boolean needLogin) {
		Intent intent = new Intent(fragment.getContext(), CustomHybridActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("needLogin", needLogin);
		fragment.getContext().startActivity(intent);
	}

	@Override
	public boolean needLogin(Fragment fragment, WebView webView) {
		return false;
	}

	/**
	 * Names are shown in SHOP and Tribe chats only, and only when the sender does not have the
	 * default head.
	 */
	@Override
	public boolean needShowName(YWConversation conversation, boolean isDefaulHead) {
		boolean needShowName = false;
		if (!isDefaulHead) {
			YWConversationType conversationType = conversation.getConversationType();
			if (conversationType == YWConversationType.SHOP || conversationType == YWConversationType.Tribe) {
				needShowName = true;
			}
		}
		return needShowName;
	}

	@Override
	public boolean needHideChattingReplyBar() {
		return false;
	}

	@Override
	public boolean needHideChattingReplyBar(YWConversation conversation) {
		return false;
	}

	@Override
	public boolean needHideFaceView() {
		return false;
	}

	@Override
	public boolean needHideVoiceView() {
		return false;
	}

	@Override
	public int getCustomChattingReplyBarHeight() {
		return 0;
	}

	@Override
	public int getCustomChattingInputEditTextHeight() {
		return 0;
	}

	@Override
	public int getGoneViewWhenSendBtnVisible() {
		return -1;
	}

	@Override
	public int getFaceViewBgResId() {
		return 0;
	}

	@Override
	public int getExpandViewCheckedBgResId() {
		return 0;
	}

	@Override
	public int getExpandViewUnCheckedBgResId() {
		return 0;
	}

	@Override
	public int getSendButtonBgId() {
		return 0;
	}

	@Override
	public int getVoiceViewBgResId() {
		return 0;
	}

	@Override
	public int getKeyboardViewBgResId() {
		return 0;
	}

	@Override
	public boolean onlySupportAudio() {
		return false;
	}

	@Override
	public void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton) {
	}

	@Override
	public void onSetAudioContentImage(ImageView imgVoiceBg, int resIdNormal, int resIdPressed) {
	}

	/**
	 * 调整输入面板的插件：群聊按配置隐藏第一个插件，机器人会话隐藏部分插件
	 *
	 * @param fragment 会话的fragment
	 * @param mConversation
	 * @param mViewList
	 * @return
	 */
	@Override
	public List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment fragment, YWConversation mConversation, List<YWInputViewPlugin> mViewList) {
		// The list must not be empty, because the first plugin is always changed. In Tribe and
		// HJTribe chats the first plugin is hidden unless EnableTribeSendVoice is on; in every
		// other type it is shown.
		if (mViewList == null) {
			return null;
		}
		if (mConversation.getConversationType() == YWConversationType.Tribe ||
				mConversation.getConversationType() == YWConversationType.HJTribe) {
			boolean isTribeSendVoice = false;

			if (fragment != null) {
				isTribeSendVoice = IMPrefsTools.getBooleanPrefs(fragment.getContext(), "EnableTribeSendVoice", false);
			}

			if (!isTribeSendVoice) {
				mViewList.get(0).setNeedHide(true);
			} else {
				mViewList.get(0).setNeedHide(false);
			}
		} else {
			mViewList.get(0).setNeedHide(false);
		}
		// Robot chats (cnbotbot-prefixed ids) also hide the plugins with ids 0, 2 and 3, whatever
		// the tribe rule above decided.
		if (mConversation.getConversationId().startsWith("cnbotbot")) {
			for (YWInputViewPlugin plugin : mViewList) {
				if (plugin.getId() == 2) {
					plugin.setNeedHide(true);
				} else if (plugin.getId() == 3) {
					plugin.setNeedHide(true);
				} else if (plugin.getId() == 0) {
					plugin.setNeedHide(true);
				}
			}
		}
		return mViewList;
	}

	@Override
	public boolean needAlignReplyBar() {
		return true;
	}

	@Override
	public boolean needHideSelfHelpMenu(Fragment fragment, YWConversation conversation) {
		return false;
	}

	@Override
	public boolean needHideExpandView(Fragment fragment, YWConversation conversation) {
		return false;
	}

	@Override
	public boolean isEnableFavorGoods() {
		return false;
	}

	@Override
	public void onStop(Fragment fragment, YWConversation conversation) {
	}

}
