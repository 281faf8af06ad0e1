/*
 * Shows one chat conversation. Creation builds the title and reply bar. The message list is
 * inflated later, in onShow, which onResume calls the first time. Message loading, sending and
 * menu data go to NormalChattingDetailPresenter, which reports back through
 * INormalChattingDetailView and an IListView callback. A sliding side menu is built on its first
 * open. Its content depends on conversation type and on whether the contact is a seller, and it
 * can be rebuilt once when the contact's identity arrives asynchronously. The host activity, when
 * it implements IChattingActivityCallback, holds that menu and receives fling gestures.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import android.util.Base64;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.fundamental.widget.slidingmenu.SlidingMenu;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType.WxConversationType;
import com.alibaba.mobileim.gingko.model.message.IAudioMessage;
import com.alibaba.mobileim.gingko.model.message.IFileMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.trade.ITradeClothingSize;
import com.alibaba.mobileim.gingko.presenter.account.IConfig;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.trade.ITradePresenter;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.CheckCodeActivity;
import com.alibaba.mobileim.ui.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.ui.chat.rightSlider.IGetContactListener;
import com.alibaba.mobileim.ui.chat.rightSlider.present.SellerMenuPresenter;
import com.alibaba.mobileim.ui.chat.view.IListView;
import com.alibaba.mobileim.ui.chat.view.INormalChattingDetailView;
import com.alibaba.mobileim.ui.chat.view.INormalMenuView;
import com.alibaba.mobileim.ui.chat.viewmanager.ClothingSizeView;
import com.alibaba.mobileim.ui.chat.viewmanager.PhraseManager;
import com.alibaba.mobileim.ui.chat.viewmanager.ShopFocusChangeListener;
import com.alibaba.mobileim.ui.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.ui.chat.widget.IWxChattingReply;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.ChattingPlayer;
import com.alibaba.mobileim.ui.common.HeadViewOnClickListener;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class ChattingFragment extends BaseFragment implements OnClickListener, OnFocusChangeListener, OnTouchListener,
		OnScrollListener, INormalChattingDetailView, IWxChattingReply {

	/**
	 * Inner list of mPullRefreshListView. It stays null until onShow inflates the stub, so
	 * scrollToBottom and setListToPosition check it first.
	 */
	private ListView listView;
	private ChattingDetailAdapter adapter;
	/**
	 * Room members from presenter.getRoomMembers(), reshaped by initMultiList. The own account is
	 * removed and usually a null placeholder is appended. Entry 0 is treated as the chat partner
	 * when deciding whether to show the shop button.
	 */
	private List<IContact> multiTalkersList;
	private NormalChattingDetailPresenter presenter;
	/**
	 * Message list returned by presenter.loadInfo and shared with the adapter and
	 * ShopFocusChangeListener. The click listeners below check row positions against its size.
	 */
	private List<IMessage> list;
	/**
	 * Loading dialogs, each created only while its field is null and dismissed in finishLoadMsg.
	 */
	private ProgressDialog progress;
	private ProgressDialog syncContactProgress;
	private String conversationId;
	private ChattingReplayBar chattingRelpyBar;
	private View quitRoomButton;
	private ListView multiTalkersListView;
	private View titleButton;
	private TextView titleTextView;
	private View earpieceView;
	private View earpieceBackground;
	private Button clearPublicAccountMsgBtn;
	private TextView title;
	private View mMenuView;
	/**
	 * Set in onAttach only when the activity implements IChattingActivityCallback. While it is
	 * null, flings, the side menu and the menu gesture hooks are all skipped.
	 */
	private IChattingActivityCallback mActivityCallback;
	private Button mConversationTopButton;
	/**
	 * Created with the fragment, so its runnables run on the thread that built the fragment.
	 * Contact callbacks use it to touch views and the member list from that thread.
	 */
	private Handler handler = new Handler();
	private TextView mAddButton;
	private PullToRefreshListView mPullRefreshListView;
	private Context mContext;
	/**
	 * Filled in onShow, first by a cached lookup and then replaced when the async lookup returns.
	 * While null, the "more" button does nothing and initSlidingMenu falls back to the default
	 * menus.
	 */
	private IWxContact mContact;
	private IContactManager contactManager;
	private ClothingSizeView mClothingSizeView;
	private SellerMenuPresenter sellerMenuPresenter;
	private TextView mBackButton;
	private FlingGestureDetector rightFlingReturnGestureDetector;
	private IWangXinAccount mAccount;
	private ChattingDetailTouchGesture mHandleGestrue;
	private View mTitleBar, viewShop;
	private View mTitleBarShadowView;
	/**
	 * Largest visibleItemCount seen by onScroll. It only grows and is passed on to the adapter.
	 */
	private int maxVisibleItemCount = 0;
	private ShopFocusChangeListener mFocusChangeListner;
	private int mCvsType; // 会话类型
	private boolean mEnableChatHead; // 是否为chathead进入的，若为true则无需进行退入程序的相关处理
	private SlidingMenu.OnTouchAllowedListener mOnTouchAllowedListener;
	private SlidingMenu.OnOpenedListener mOnOpenedListener;
	private SlidingMenu.OnClosedListener mOnClosedListener;
	private Dialog mSettingDialog;
	private Dialog mPwdDialog;
	private INormalMenuView mNormalMenuView;
	private ImageView mOnlineImage;
	private TextView publicAccountName;
	private TextView publicAccountDesc;
	private ImageView publicAccountIcon;
	private TextView publicAccountDescTitle;
	/**
	 * Cleared when initSlidingMenu meets a contact whose identity is 0. onOpened then checks the
	 * seller presenter's fetch state before rebuilding the menu.
	 */
	private boolean hasUserIdentity = true;// 联系人身份是否已知
	/**
	 * Makes the identity-based menu rebuild happen at most once, whether onGetContact or onOpened
	 * gets there first.
	 */
	private boolean hasInitSlidingMenu = false;// 侧边菜单是否已按联系人身份初始化
	/**
	 * Last title state requested by show/hideTitleWithAnim. Their posted runnables re-read it, so
	 * only the newest request changes the title bar.
	 */
	private boolean isAtBottom;
	private static final String TAG = "ChattingFragment";

	public static final String EXTRA_LAUNCH_CLASS_NAME = "launch_class_name";
	public static final String EXTRA_REAL_BACK = "realBack";
	/**
	 * 分享到聊面时，标记分享的内容对应的url
	 */
	public static final String EXTRA_SHARE_ITEMURL = "share_itemurl";
	/**
	 * 像素每秒.本例支持时为最小速率.
	 */
	public static final int minVelocityX = 800;
	/**
	 * Milliseconds between a pull-to-refresh and the load of older messages.
	 */
	private static final int POST_DELAYED_TIME = 200;

	/**
	 * Milliseconds scrollToBottom waits before selecting the last row a second time.
	 */
	public static final int RECORD_IMAGE_FAKE_REFRESH_INTERVAL = 150;

	/**
	 * Inner Activity Result Request Code
	 */
	public static final int PICK_DATA = 5;
	/**
	 * Request code for CheckCodeActivity. On OK the check-code messages are resent; on cancel the
	 * presenter's flag is reset.
	 */
	public static final int AUTH_CHECK_CODE = 6;

	/**
	 * Each message view carries its IMessage as a tag. Views with any other tag are ignored.
	 */
	private OnClickListener msgResendClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof IMessage) {
				presenter.resendMsg((IMessage) v.getTag());
			}
		}
	};

	private OnClickListener msgRegetClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof IFileMessage) {
				presenter.regetMsg((IFileMessage) v.getTag());
			}
		}
	};

	/**
	 * One touch listener shared by all message content views. The long-click listener sets its
	 * long-click flag after handing the event to the presenter.
	 */
	private MsgContentOntouchListener contentTouchListener = new MsgContentOntouchListener();

	/**
	 * The tag holds the row position as an Integer. An out-of-range position returns false, so the
	 * long press is not consumed.
	 */
	private View.OnLongClickListener contentLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = (Integer) v.getTag();
			if (position >= 0 && position < list.size()) {
				presenter.onItemLongClick(position, v);
				contentTouchListener.setIsLongClick(true);
				return true;
			}
			return false;
		}
	};

	/**
	 * Same position check as the long-click listener. Taps outside the list's range are dropped
	 * silently.
	 */
	private OnClickListener contentClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (position >= 0 && position < list.size()) {
				presenter.onItemClick(position, v);
			}
		}
	};
		
	/**
	 * Keeps the activity only when it implements the callback interface. Every later use checks
	 * for null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof IChattingActivityCallback){
			mActivityCallback = (IChattingActivityCallback) activity;
		}
	}

	/**
	 * Without an account, or with its data not yet loaded, the activity is finished but the
	 * uninitialised root is still returned. onPause and onDestroy null-check the presenter,
	 * adapter and reply bar for this case.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.chatting_detail, container, false);
		mAccount = WangXinApi.getInstance().getAccount();
		if(mAccount == null || !mAccount.IsDataLoaded()){
			getActivity().finish();
		}else{
			init(root);
		}
		return root;
	}

	/**
	 * 聊天页面初始化
	 */
	protected void init(View root) {
		// Conversation type defaults to P2P. Each of the three known types opens its own
		// statistics page through createPage, and any other value opens none.
		mCvsType = getArguments().getInt("conversationType", WxConversationType.P2P.getValue());
		if (mCvsType == WxConversationType.P2P.getValue()) {
			createPage("WangXin_Chat");
		} else if (mCvsType == WxConversationType.Room.getValue()) {
			createPage("WangXin_MultiChat");
		} else if (mCvsType == WxConversationType.Public.getValue()) {
			createPage("WangXin_AllspartChat");
		}

		// When enableChatHead is true, no back button is wired, resetTitleBar does nothing, and
		// the title-bar hide/show logic becomes active.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			mEnableChatHead = intent.getBooleanExtra("enableChatHead", false);

		}

		// The detector only forwards left and right flings to the activity callback. It is also
		// handed to the adapter in onShow so message rows can report flings.
		rightFlingReturnGestureDetector = new FlingGestureDetector(getActivity(),
				new FlingGestureDetector.FlingCallback() {

					@Override
					public void onRightFling() {
						WxLog.d(TAG, "onRightFiling");
						if (mActivityCallback != null)
							mActivityCallback.onRightFling();

					}

					@Override
					public void onLeftFling() {
						WxLog.d(TAG, "onLeftFiling");
						if (mActivityCallback != null)
							mActivityCallback.onLeftFling();
					}
				}, getDisplayMetrics());
		conversationId = getArguments().getString("conversationId");

		// The presenter gets the arguments, the root view and this fragment as its view interface.
		// It must exist before the reply bar and initView below use it.
		presenter = new NormalChattingDetailPresenter(getActivity(), getArguments(), root, this, mCvsType);
		title = (TextView) root.findViewById(R.id.chat_title);
		mOnlineImage = (ImageView) root.findViewById(R.id.chat_detail_online_image);

		mAddButton = (TextView) root.findViewById(R.id.chat_add);
		mAddButton.setBackgroundResource(R.drawable.icon_more_blue);
		mAddButton.setOnClickListener(this);
		if (!mEnableChatHead) {
			mBackButton = (TextView) root.findViewById(R.id.chat_back);
			mBackButton.setOnClickListener(this);
			mBackButton.setVisibility(View.VISIBLE);
		}
		mTitleBar = root.findViewById(R.id.title);
		mTitleBarShadowView = root.findViewById(R.id.title_bar_shadow_view);
		chattingRelpyBar = new ChattingReplayBar(getActivity(), mAccount, this, root, this, conversationId, mCvsType);
		// Ids accepted by isCnPublicUserId get no profile card and no voip, and audio and location
		// follow two common config flags. Otherwise, when needShowVoipBar is false, voip is turned
		// off unless isCnhHupanUserId matches; in that case trade phrases are turned on instead,
		// and audio is on either way.
		if (AccountUtils.isCnPublicUserId(conversationId)) {
			TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "互动帐号聊天窗口打开(总)");
			chattingRelpyBar.setProfileCardEndable(false);
			chattingRelpyBar.setVoipEnable(false);
			if (!mAccount.getInternalConfig().getCommonBooleanPrefs(getActivity(), "PublicAudioMsgEnable")) {
				chattingRelpyBar.setAudioEnable(false);
			} else
				chattingRelpyBar.setAudioEnable(true);
			if (!mAccount.getInternalConfig().getCommonBooleanPrefs(getActivity(), "PublicLocationMsgEnable")) {
				chattingRelpyBar.setGeoEnable(false);
			} else
				chattingRelpyBar.setGeoEnable(true);
		} else if (!needShowVoipBar(conversationId)) {
			if (!AccountUtils.isCnhHupanUserId(conversationId))
				chattingRelpyBar.setVoipEnable(false);
			else
				chattingRelpyBar.setTradePhraseEnable(true);
			chattingRelpyBar.setAudioEnable(true);
		}
		// Fast replies are offered only when the logged-in account is a seller.
		chattingRelpyBar.setFastReplyEnable(mAccount.isSeller());
		// Runs after all the enable flags above, so the bar is built with them in place.
		chattingRelpyBar.initReplyBar();
		earpieceView = root.findViewById(R.id.earpiece_mode);
		earpieceBackground = root.findViewById(R.id.earpiece_background);
		// Any call to setOnClickListener, even with null, makes the view clickable. Taps on the
		// earpiece background are therefore consumed instead of reaching the views beneath.
		earpieceBackground.setOnClickListener(null);

		// Only when initView succeeds is earpiece mode restored from preferences, the bottom state
		// set, and the side-menu open listener registered so the menu can be built on first open.
		if (presenter.initView()) {
			showEarmode(IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), "earpiece_mode"));
			isAtBottom = true;
			if(mActivityCallback != null){
				mActivityCallback.setMenuOnOpenListener(mOnOpenListener);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request code 71 matters only when the result carries action_roaming_password. The
			// password dialog is closed, the pending load is cancelled without its callback, and
			// older messages are loaded again.
			if (requestCode == 71) {
				if(data != null && data.getBooleanExtra("action_roaming_password", false)){
					dismissPwdDialog();
					presenter.cancelLoadMessage("CALCEL_LOAD_MESSAGE_WITHOUT_CALLBACK", null);
					presenter.loadMoreMsg();
				}
			} else if (requestCode == ChattingFragment.PICK_DATA) {
				// Any OK result with a code not handled above, such as 8 from onProfileCardClick,
				// goes to the reply bar.
				presenter.onInviteToRoom(data);
			} else if (requestCode == ChattingFragment.AUTH_CHECK_CODE) {
				presenter.resendCheckcodeMsgs();
			} else
				chattingRelpyBar.onActivityResult(requestCode, data);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled result with code 234 closes the chat only when it reports isInBlacklist.
			// Without data it is ignored.
			if (requestCode == 234 && data != null) {
				boolean isInBlacklist = data.getBooleanExtra("isInBlacklist", false);
				if (isInBlacklist)
					getActivity().finish();
			}else if(requestCode == ChattingFragment.AUTH_CHECK_CODE){
				presenter.resetCheckcodeFlag();
			}
		}
	}

	/**
	 * Stops any playing voice message so audio does not keep running while the chat is hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (chattingRelpyBar != null)
			chattingRelpyBar.onPause();
		if (adapter != null)
			adapter.stopAudio();
		if (presenter != null) {
			presenter.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the trade listener that onShow registers. mAccount is null when onCreateView
		// bailed out, hence the check.
		if(mAccount != null && mAccount.getTradeManager() != null){
			mAccount.getTradeManager().removeListener(orderChangedListener);
		}
		if (presenter != null)
			presenter.onDestroy();
		if (adapter != null)
			adapter.recycle();
		if (chattingRelpyBar != null)
			chattingRelpyBar.recycle();
	}

	/**
	 * 判断是否显示语音命令
	 */
	private boolean needShowVoipBar(String userId) {
		// Phone ids always get the voip bar. Other ids accepted by isCnhHupanUserId get it only
		// when the cached contact has identity 3. For example, an id with no cached contact gives
		// null and so false.
		if (AccountUtils.isCnhPhoneUserId(userId))
			return true;
		if (AccountUtils.isCnhHupanUserId(userId) && mAccount != null) {
			IWxContact contact = mAccount.getContactManager().getContact(userId);
			if (contact != null && contact.getUserIdentity() == 3)
				return true;
		}
		return false;
	}

	/**
	 * Runs only outside chat-head mode, the only mode where mBackButton is assigned. When
	 * UITransGate allows a return button, its text comes from the "backtip" argument, or a fixed
	 * string for caller "tbclient". An empty result keeps the default text.
	 */
	private void resetTitleBar() {
		if (!mEnableChatHead) {
			String caller = this.getArguments().getString("caller");
			if (UITransGate.needShowBackToThirtyPartyBtn(getActivity(), caller)) {
				String backTip = this.getArguments().getString("backtip");
				// 当caller为tbclient时使用固定文案
				if ("tbclient".equals(caller)) {
					backTip = getResources().getString(R.string.back_to_taobao);
				}
				if (!TextUtils.isEmpty(backTip))
					mBackButton.setText(backTip);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The order is title, adapter refresh with async loading, reply bar, then presenter. The
		// adapter, reply bar and presenter are each skipped when null.
		resetTitleBar();
		if (adapter != null)
			adapter.notifyDataSetChangedWithAsyncLoad();
		if (chattingRelpyBar != null)
			chattingRelpyBar.onResume();
		if (presenter != null) {
			presenter.onResume();
		}
		// viewShop exists only after initMenuViewInfo, which also filled multiTalkersList. The
		// seller check is repeated because the partner's contact may have changed since. For
		// example, members [me, peer] become [peer, null], size 2, so entry 0 is the peer.
		if (viewShop != null && multiTalkersList.size() <= 2) {
			IContact contact = multiTalkersList.get(0);
			if (contact instanceof IWxContact) {
				if (((IWxContact) contact).isSeller()) {
					viewShop.setVisibility(View.VISIBLE);
					viewShop.setOnClickListener(this);
				}
			}
		}

		// The flag lives in the argument bundle, so onShow runs from onResume only the first time.
		// Later resumes skip it unless something else resets the flag.
		if (!getArguments().getBoolean("async_render_fragment", false)){
			onShow();
			getArguments().putBoolean("async_render_fragment", true);
		}
		// Only when IMChannel.getAppId() is 2 is the reply bar's grid content refreshed on resume.
		if (IMChannel.getAppId() == 2) {
			if (chattingRelpyBar != null) {
				chattingRelpyBar.notifyGridViewContentChanged();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter's deferred async loading runs only when scrolling settles, not on every
		// scroll frame.
		if (scrollState == SCROLL_STATE_IDLE && adapter != null)
			adapter.loadAsyncTask();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		maxVisibleItemCount = (visibleItemCount > maxVisibleItemCount) ? visibleItemCount : maxVisibleItemCount;
		if (adapter != null)
			adapter.setMaxVisibleItemCount(maxVisibleItemCount);
		// "Last visible" means the last visible index reaches at least the second-to-last row. For
		// example, first 10 and visible 8 give 18: that is true for total 19 (18 ≥ 18) and false
		// for total 20 (18 ≥ 19 fails).
		if (presenter != null)
			presenter.setLastVisible(firstVisibleItem + visibleItemCount >= totalItemCount - 1);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.chat_back) {
			// Skipped while the activity is already finishing, so turnBack is not run twice.
			if (getActivity() != null && !getActivity().isFinishing()) {
				presenter.turnBack();
				getActivity().finish();
			}
		} else if (viewId == R.id.chat_add) {
			// Ignored until onShow has set mContact. The statistics tag is Wx_Type 0 for a seller
			// and 1 otherwise.
			if(mContact != null){
				int type = mContact.isSeller() ? 0 : 1;
				TBS.Adv.ctrlClicked(mPageName, CT.Button, "More", "Wx_Type=" + type);
				hideKeyBoard();
				showMenu();
			}
		} else if (viewId == R.id.conversation_top) {
			presenter.onSetConversationTop();
		} else if (viewId == R.id.btn_shop) {
			TBS.Adv.ctrlClicked("聊天信息", CT.Button, "点店铺");
			
			// First tries the external shop gate with the short form of the partner's main-account
			// id. On failure it falls back to viewShop with the short form of the partner's own
			// id, not the main account.
			String caller = getArguments().getString("caller");
			boolean success = UITransGate.ToShop(getActivity(), caller, AccountUtils.getShortUserID(AccountUtils.getMainAccouintId(multiTalkersList
					.get(0).getLid())));
			if (success){
				TBS.Adv.ctrlClicked("跳转淘宝主客户端", CT.Button, "打开淘宝成功");
				TBS.Adv.ctrlClicked("聊天信息", CT.Button, "点店铺跳转淘宝");
			}else{
				TBS.Adv.ctrlClicked("跳转淘宝主客户端", CT.Button, "打开淘宝失败");
				viewShop(AccountUtils.getShortUserID(multiTalkersList.get(0).getLid()));
			}
		} else if (viewId == R.id.title_back) {
			mActivityCallback.showContent();
		}
	}

	/**
	 * 打开店铺
	 * 
	 * @param sellerId
	 */
	private void viewShop(String sellerId) {
		// An empty seller id opens nothing.
		if (TextUtils.isEmpty(sellerId)) {
			return;
		}
		String encodedId = "";
		try {
			// Flag 0 is Base64.DEFAULT, which adds line breaks. Those are stripped before URL
			// encoding, so the id fits in one URL path segment.
			encodedId = new String(Base64.encode(sellerId.getBytes("GBK"), 0));
			encodedId = encodedId.replace("\n", "");
			encodedId = URLEncoder.encode(encodedId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			WxLog.w(ChattingFragment.TAG, e);
		} catch (Exception e) {
			WxLog.w(ChattingFragment.TAG, e);
			return;
		}

		String url = HttpChannel.getShopUrl() + encodedId;
		url = FileTools.createCalcURL(url);

		// The link is opened only when some activity can handle ACTION_VIEW for it. Otherwise a
		// no-browser toast is shown.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (MediaTools.hasIntentHandler(getActivity(), intent)) {
			startActivity(intent);
		} else {
			String warnMessage = getResources().getString(R.string.no_browser);
			Toast.makeText(getActivity(), warnMessage, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onBackPressed() {
		// Each layer that can close itself is tried in turn: size picker, gesture intro mask, side
		// menu, reply-bar panel, gesture layout, ticket. The first one to handle back ends the
		// chain with true.
		if (mClothingSizeView != null && mClothingSizeView.hideMenu())
			return true;

		if (mHandleGestrue != null && mHandleGestrue.clearIntroduceMask())
			return true;

		if (mActivityCallback != null && mActivityCallback.isMenuShowing()) {
			// if the menu is showing, back to show content
			mActivityCallback.showContent();
			return true;
		}

		if (chattingRelpyBar.hideReplyBar())
			return true;

		if (null != mHandleGestrue && mHandleGestrue.clearLayout(false)) {
			return true;
		}

		if (presenter.hideTicket())
			return true;

		// When nothing consumed back, the presenter is notified and false lets the host activity
		// perform the normal back action.
		presenter.turnBack();
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Assumes onShow has created the adapter, since this listener is attached to the list only
		// there. Returning false leaves the list free to scroll.
		adapter.setIsScrolled(true);

		chattingRelpyBar.hideKeyBoard();
		chattingRelpyBar.hideWindow();

		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// String resource ids double as menu item ids. The presenter matches them in
		// onOptionsItemSelected. Public accounts get no quit-room item.
		menu.add(0, R.string.clear_chatting_msg, 0, R.string.clear_chatting_msg).setIcon(R.drawable.aliwx_menu_del_msg);
		if (mCvsType != WxConversationType.Public.getValue()) {
			menu.add(0, R.string.quit_room, 0, R.string.quit_room).setIcon(R.drawable.menu_quit_chat);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, the framework never calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The presenter always gets the item, and the super call's result is returned whether or
		// not the presenter handled it.
		presenter.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		presenter.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus closes any reply-bar popup. Losing focus does nothing.
		if (hasFocus)
			chattingRelpyBar.hideWindow();
	}

	/**
	 * 初始化侧面板中好友列表信息
	 */
	private void initMenuViewInfo() {
		// Without member data the chat cannot continue, so the activity is finished and no menu
		// views are bound.
		multiTalkersList = presenter.getRoomMembers();
		if (multiTalkersList == null) {
			// 群信息获取不到后退出
			getActivity().finish();
			return;
		}
		initMultiList();
		multiTalkersListView = (ListView) mMenuView.findViewById(R.id.multitalkers_list);

		titleButton = mMenuView.findViewById(R.id.btn_title);
		// P2P chats have no room title, so the title button is hidden.
		if (presenter.getConvertionType() == WxConversationType.P2P) {
			titleButton.setVisibility(View.GONE);
		}
		titleTextView = (TextView) mMenuView.findViewById(R.id.titleText);
		Button clearMsgButton = (Button) mMenuView.findViewById(R.id.btn_clear_msg);
		quitRoomButton = mMenuView.findViewById(R.id.btn_quit_room);
		viewShop = mMenuView.findViewById(R.id.btn_shop);
		
		// For a chat with one partner: a seller shows the shop button at once. A non-seller whose
		// identity is not 1 triggers a remote lookup. Its posted runnable re-reads entry 0 of the
		// list rather than the fetched result before showing the button.
		if (multiTalkersList.size() <= 2) {
			IContact contact = multiTalkersList.get(0);
			if (contact instanceof IWxContact) {
				if (((IWxContact) contact).isSeller()) {
					viewShop.setVisibility(View.VISIBLE);
					viewShop.setOnClickListener(this);
				} else {
					if (((IWxContact) contact).getUserIdentity() != 1) {
						mAccount.getContactManager().getContact(
								((IWxContact) contact).getLid(), new IWxCallback() {

									@Override
									public void onSuccess(Object... result) {
										if (result != null) {
											if (result[0] instanceof IWxContact) {
												handler.post(new Runnable() {
													@Override
													public void run() {
														if (viewShop != null && multiTalkersList.size() <= 2) {
															IContact contact = multiTalkersList.get(0);
															if (contact instanceof IWxContact) {
																if (((IWxContact) contact).isSeller()) {
																	viewShop.setVisibility(View.VISIBLE);
																	viewShop.setOnClickListener(ChattingFragment.this);
																}
															}
														}
													}
												});
											}
										}
									}

									@Override
									public void onError(int code, String info) {
									}

									@Override
									public void onProgress(int progress) {
									}
								});
					}
				}
			}

		}
		// Conversation pinning goes through onClick. Clearing messages and quitting the room go
		// straight to the presenter.
		mConversationTopButton = (Button) mMenuView.findViewById(R.id.conversation_top);
		mConversationTopButton.setOnClickListener(this);

		clearMsgButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				presenter.clearMessage();
			}
		});
		quitRoomButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				presenter.quiteRoom();
			}
		});
	}

	@Override
	public void sendMessage(IMessage messageInfo) {
		// The adapter is refreshed right after sending so the new message appears before the list
		// scrolls to it.
		presenter.sendMsg(messageInfo);
		if(adapter != null)
			adapter.notifyDataSetChanged();
		scrollToBottom();
		WxLog.d(TAG, "replyMessage" + messageInfo.getContent());
	}

	@Override
	public void onReplyBarClick() {
		scrollToBottom();
	}

	/**
	 * Both selections are posted so they run after the list has laid out its rows. The second,
	 * after RECORD_IMAGE_FAKE_REFRESH_INTERVAL ms, lands on the last row again even if the count
	 * or row heights changed in between.
	 */
	private void scrollToBottom() {
		if (listView != null && listView.getAdapter() != null) {
			listView.post(new Runnable() {

				@Override
				public void run() {
					listView.setSelection(listView.getCount() - 1);
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(listView.getCount() - 1);
						}
					}, RECORD_IMAGE_FAKE_REFRESH_INTERVAL);
				}
			});
		}
	}

	@Override
	public void onPrepareMsg(int position) {
		presenter.onPrepareMsg(position);
	}

	@Override
	public void stopPrepareMsg(int position) {
		presenter.stopPrepareMsg(position);
	}

	@Override
	public void showEarmode(boolean show) {
		// Shows or hides the earpiece-mode indicator. init calls this with the saved preference.
		if (show) {
			earpieceView.setVisibility(View.VISIBLE);
		} else {
			earpieceView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setConversationName(String name) {
		// The adapter is null before onShow, so onShow copies the title into it once it exists.
		title.setText(name);
		if (adapter != null) {
			adapter.setTitle(name);
		}
	}

	@Override
	public void setOnline(boolean isCnhPhoneUserId, boolean contactIsOnline) {
		// The online dot is shown only for ids the presenter reports as phone users. For everyone
		// else it is hidden whatever the online state.
		if (isCnhPhoneUserId) {
			mOnlineImage.setVisibility(View.VISIBLE);
			if (contactIsOnline) {
				mOnlineImage.setImageResource(R.drawable.status_online);
			} else {
				mOnlineImage.setImageResource(R.drawable.status_offline);
			}
		} else {
			mOnlineImage.setVisibility(View.GONE);
		}

	}

	@Override
	public void cancelAnimation() {
		// Zero means no window animation resource, so the activity closes or switches without
		// animating.
		getActivity().getWindow().setWindowAnimations(0);
	}

	/**
	 * 初始化侧边菜单，在菜单首次打开时执行
	 */
	private void initSlidingMenu() {
		// Only the first call builds the menu. A seller contact gets the seller presenter's view.
		// A non-seller accepted by isCnhHupanUserId with identity 0 gets a placeholder view while
		// the contact is force-fetched. Everything else gets the public-account panel or the
		// member list. Every call then asks the presenter to refill the menu data.
		if (mActivityCallback != null) {

			if (mMenuView == null) {
				if (mContact != null) {
					final String orderid = getArguments().getString("orderid");
					final String goodid = getArguments().getString("itemid");
					// 对服务管理界面配置
					if (mContact.isSeller()) {
						sellerMenuPresenter = new SellerMenuPresenter(getActivity(), adapter, conversationId, goodid,
								orderid, WangXinApi.getInstance().getAccount(), getArguments().getString("caller"));
						sellerMenuPresenter.asyncGetContact();
						mMenuView = sellerMenuPresenter.initView();
						WxLog.d(TAG, "IDENTITY_Seller"); //$NON-NLS-1$
					} else {
						if (AccountUtils.isCnhHupanUserId(conversationId)){ 
							if(mContact.getUserIdentity() == 0){ // 联系人身份未知时，强制重新获取联系人
								hasUserIdentity = false;
								sellerMenuPresenter = new SellerMenuPresenter(getActivity(), adapter, conversationId, goodid,
										orderid, WangXinApi.getInstance().getAccount(), getArguments().getString("caller"));
								// When the forced fetch succeeds while the activity is alive, the
								// placeholder is replaced once. A seller gets the full seller
								// view; anyone else gets the member list filled through the normal
								// menu callbacks.
								sellerMenuPresenter.setIGetContactListener(new IGetContactListener(){ 
									@Override
									public void onGetContact(boolean result) {									
										if(getActivity()!=null && !getActivity().isFinishing()){
											IWxContact waitingcontact = sellerMenuPresenter.getContact();
											if (!hasInitSlidingMenu && waitingcontact != null && result) {
												hasInitSlidingMenu = true;
												if (waitingcontact.isSeller()) {
													mMenuView = sellerMenuPresenter.initView(true);
													mActivityCallback.setMenu(mMenuView);
												}else {
													mMenuView = View.inflate(getActivity(), R.layout.chatting_current_talkers,null); 
													initMenuViewInfo();
													mActivityCallback.setMenu(mMenuView);
													presenter.showMenuInfo(mNormalMenuView);
												}
											}
										}									
									}								
								});
								
								mMenuView = sellerMenuPresenter.initSlidingView();
								sellerMenuPresenter.asyncForceGetContact();
								WxLog.d(TAG, "IDENTITY_unknown"); //$NON-NLS-1$
							}
						}
					}
				}
				// Also reached when mContact is still null, so a menu always exists before the
				// listeners are registered.
				if (mMenuView == null) {
					if (mCvsType == WxConversationType.Public.getValue()) {
						mMenuView = View.inflate(getActivity(), R.layout.chatting_detail_public_account_info,
								null);
						initPublicAccountMenuInfo(conversationId);
						// The public-account statistics event is sent only when an account is
						// available.
						if(mAccount != null)
							TBS.Ext.commitEvent("Public", 24216, mAccount.getLid(), conversationId);
					} else {
						mMenuView = View.inflate(getActivity(), R.layout.chatting_current_talkers, null);
						initMenuViewInfo();
					}

				}
				
				// The menu may not be dragged while a reply-bar popup is open or when the touch
				// falls inside the reply bar's rectangle. This keeps typing and panel gestures
				// from pulling out the menu.
				mOnTouchAllowedListener = new SlidingMenu.OnTouchAllowedListener() { 

					@Override
					public boolean onThisTouchAllowed(MotionEvent event) {
						if (chattingRelpyBar != null) {
							if(chattingRelpyBar.isPopupWindowShow()){
								return false;
							}
							
							if (chattingRelpyBar.getReplyBarPostion().contains((int)event.getX(), (int)event.getY())) {
								return false;
							}
						}
						return true;
					}
				};
				mOnOpenedListener = new SlidingMenu.OnOpenedListener() { // 打开菜单后执行更新逻辑
					@Override
					public void onOpened() {
						hideKeyBoard();
						// With the identity pending, fetch state 2 (logged as success) rebuilds
						// the menu once and notifies the seller presenter. States 3 and 1 start
						// another forced fetch. With a known identity the presenter is simply
						// notified.
						if (sellerMenuPresenter != null) { // 菜单打开时判断是否需要根据新的contact重新初始化MenuView
							if (!hasUserIdentity) {
								if (sellerMenuPresenter.getContactFetchState() == 2) {
									WxLog.d(TAG, "ContactFetchState_Suc");//$NON-NLS-1$
									IWxContact waitingcontact = sellerMenuPresenter.getContact();
									if (!hasInitSlidingMenu && waitingcontact != null) {
										hasInitSlidingMenu = true;
										if (waitingcontact.isSeller()) {
											// Calls initView() and then initView(true) on the
											// seller presenter, keeping the view returned by the
											// second call.
											sellerMenuPresenter.initView();
											mMenuView = sellerMenuPresenter.initView(true);
											mActivityCallback.setMenu(mMenuView);
										}else{
											mMenuView = View.inflate(getActivity(),
													R.layout.chatting_current_talkers, null);
											initMenuViewInfo();
											mActivityCallback.setMenu(mMenuView);
											presenter.showMenuInfo(mNormalMenuView);
										}
									}
									sellerMenuPresenter.OnOpened();
								}else if (sellerMenuPresenter.getContactFetchState() == 3) {
									WxLog.d(TAG, "ContactFetchState_Failed"); //$NON-NLS-1$
									sellerMenuPresenter.asyncForceGetContact();
								}else if (sellerMenuPresenter.getContactFetchState() == 1) {
									WxLog.d(TAG, "ContactFetchState_Fetching"); //$NON-NLS-1$
									sellerMenuPresenter.asyncForceGetContact();
								}
							}else{
								WxLog.d(TAG, "hasUserIdentity"); //$NON-NLS-1$
								sellerMenuPresenter.OnOpened();
							}
						}
					}

					
				};
				mOnClosedListener = new SlidingMenu.OnClosedListener() { // 关闭后执行清理操作
					@Override
					public void onClosed() {
						// Only the seller presenter needs close handling. The other menus have
						// nothing to release.
						if (sellerMenuPresenter != null)
							sellerMenuPresenter.OnClosed();
					}
				};

				// Routes the presenter's menu updates to whichever layout was inflated. Public
				// accounts use the icon, name and description views; other chats use the title and
				// member list. Each view is null-checked because only one layout is bound. setName
				// is ignored.
				mNormalMenuView = new INormalMenuView() {

					@Override
					public void setName(String name) {
					}

					@Override
					public void setContent(String content) {
						if (mCvsType == WxConversationType.Public.getValue()) {
							if (publicAccountDesc != null)
								publicAccountDesc.setText(content);
						}
					}

					@Override
					public void setImage(Bitmap bitmap) {
						if (mCvsType == WxConversationType.Public.getValue()) {
							if (publicAccountIcon != null)
								publicAccountIcon.setImageBitmap(bitmap);
						}
					}

					@Override
					public void setMenuTitleText(String content) {
						if (mCvsType == WxConversationType.Public.getValue()) {
							if (publicAccountName != null)
								publicAccountName.setText(content);
						} else {
							if (titleTextView != null)
								titleTextView.setText(content);
						}
					}

					@Override
					public void setMenuTitleButtonVisible(int visibility) {
						if (mCvsType == WxConversationType.Public.getValue()) {
							if (publicAccountDescTitle != null)
								publicAccountDescTitle.setVisibility(visibility);
						} else {
							if (titleButton != null)
								titleButton.setVisibility(visibility);
						}
					}

					@Override
					public void setConversationTopState(boolean isTop) {
						// Public accounts show pinning as a switch background. Other chats swap
						// the button text between "top" and "untop".
						if (mConversationTopButton != null) {
							if (mCvsType == WxConversationType.Public.getValue()) {
								if (isTop)
									mConversationTopButton.setBackgroundResource(R.drawable.on_switch);
								else
									mConversationTopButton.setBackgroundResource(R.drawable.off_switch);
							} else {
								if (isTop) {
									mConversationTopButton.setText(R.string.conversation_untop);
								} else {
									mConversationTopButton.setText(R.string.conversation_top);
								}
							}
						}
					}

					@Override
					public void onRoomMemberChange() {
						// Re-runs initMultiList on the current list after a membership change.
						if (multiTalkersList != null)
							initMultiList();
					}

					@Override
					public void setMenuQuitButtonVisible(int visibility) {
						if (quitRoomButton != null)
							quitRoomButton.setVisibility(visibility);
					}
				};
				// The menu listeners are registered only once the menu is built. onShow registers
				// them again on later calls.
				mActivityCallback.setMenu(mMenuView);
				mActivityCallback.setMenuOnTouchAllowedListener(mOnTouchAllowedListener);
				mActivityCallback.setMenuOnOpenedListener(mOnOpenedListener);
				mActivityCallback.setMenuOnClosedListener(mOnClosedListener);
				mActivityCallback.setMenuOnOpenListener(mOnOpenListener);
			}

			presenter.showMenuInfo(mNormalMenuView);
		}
	}

	private SlidingMenu.OnOpenListener mOnOpenListener = new SlidingMenu.OnOpenListener(){
		// Triggers the lazy menu build before the statistics event. Wx_Type is -1 when the contact
		// is still unknown.
		@Override
		public void onOpen() {
			initSlidingMenu();
			int type = (mContact != null) ? (mContact.isSeller() ? 0 : 1) : -1;
			TBS.Adv.ctrlClicked(mPageName, CT.Button, "SlideLefttoMessage", "Wx_Type=" + type);
			if(sellerMenuPresenter != null){ 
				sellerMenuPresenter.OnOpen();
			}
		}
	};

	@Override
	public void setIsMultiple(boolean isMultiple) {
		// Group chats never show the online indicator. A false value leaves it as it is.
		if (isMultiple) {
			mOnlineImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void showEarpieceBackground(boolean isVisibile) {
		// The background is shown only while audio is actually playing. If the player throws
		// IllegalStateException, it is logged and the background keeps its state. Hiding needs no
		// player check.
		if (isVisibile) {
			try {
				if (adapter != null && adapter.isPlaying()) {
					earpieceBackground.setVisibility(View.VISIBLE);
				}
			} catch (IllegalStateException e) {
				WxLog.w(TAG, e);
			}

		} else {
			earpieceBackground.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化群成员列表：移除自己，末尾加入占位项
	 */
	private void initMultiList() {
		// Removes the first member whose lid equals the account's. If only one other member
		// remains and isCnhHupanUserId rejects them, the list stays as it is. Otherwise a null
		// placeholder is appended, for example [me, a, b] → [a, b, null]. For a lone member
		// accepted by isCnhHupanUserId whose getIsAliEmployee() is null, the fetched contact
		// replaces entry 0 on the handler thread. This path uses contactManager, which onShow
		// assigns.
		if (multiTalkersList != null) {
			int size = multiTalkersList.size();
			for (int i = 0; i < size; i++) {
				final IContact myContact = multiTalkersList.get(i);
				if (myContact != null && mAccount != null && myContact.getLid().equals(mAccount.getLid())) {
					multiTalkersList.remove(i);
					break;
				}
			}

			if (multiTalkersList.size() == 1 && !AccountUtils.isCnhHupanUserId(multiTalkersList.get(0).getLid()))
				return;

			if (multiTalkersList.size() == 1 && AccountUtils.isCnhHupanUserId(multiTalkersList.get(0).getLid())) {
				IContact contact = multiTalkersList.get(0);
				if (contact instanceof IWxContact) {
					if (((IWxContact) contact).getIsAliEmployee() == null)
						contactManager.getContact(((IWxContact) contact).getLid(), new IWxCallback() {
							@Override
							public void onSuccess(Object... result) {
								if (result != null && result[0] instanceof IWxContact) {
									final IWxContact fetched = (IWxContact) result[0];
									handler.post(new Runnable() {
										@Override
										public void run() {
											multiTalkersList.remove(0);
											multiTalkersList.add(0, fetched);
										}
									});
								}
							}

							@Override
							public void onProgress(int progress) {
							}

							@Override
							public void onError(int code, String info) {
							}
						});
				}
			}
			multiTalkersList.add(null);
		}
	}

	@Override
	public void playAudio(IAudioMessage messageInfo, View imageView, int position) {
		// Voice messages need mounted external storage; without it a toast asks for a card. Only
		// fully downloaded messages are handed to the adapter's player.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(mContext, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
		} else if (messageInfo.getDownloadState() == MessageType.DownloadState.success && adapter != null) {
			adapter.playAudio(messageInfo, imageView, position);
		}
	}

	/**
	 * 初始化公众号信息
	 * 
	 * @param conversationId
	 */

	private void initPublicAccountMenuInfo(String conversationId) {

		// The icon is tagged under R.id.head with the conversation id so HeadViewOnClickListener
		// knows which account to open. Pinning and the title back button go through onClick.
		publicAccountIcon = (ImageView) mMenuView.findViewById(R.id.public_account_icon);
		publicAccountIcon.setTag(R.id.head, conversationId);
		publicAccountIcon.setOnClickListener(new HeadViewOnClickListener(getActivity(), mAccount, mCvsType));

		publicAccountName = (TextView) mMenuView.findViewById(R.id.public_account_name);
		publicAccountDesc = (TextView) mMenuView.findViewById(R.id.public_account_info);
		publicAccountDescTitle = (TextView) mMenuView.findViewById(R.id.public_account_info_title);
		clearPublicAccountMsgBtn = (Button) mMenuView.findViewById(R.id.btn_clear_msg);
		clearPublicAccountMsgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.clearMessage();
			}
		});
		mConversationTopButton = (Button) mMenuView.findViewById(R.id.conversation_top);
		mConversationTopButton.setOnClickListener(this);
		View titleBackView = mMenuView.findViewById(R.id.title_back);
		titleBackView.setOnClickListener(this);
	}

	@Override
	public void onProfileCardClick(boolean isVideo) {
		// isVideo does not affect the request. Request code 8 is not one of the codes
		// onActivityResult handles itself, so the result goes to the reply bar.
		Intent intent = new Intent();
		intent.setClass(getActivity(), SelectFriendsActivity.class);
		BaseActivity.setMyAction(intent, "selectOnlyUser");
		intent.putExtra("show_shop", true);
		startActivityForResult(intent, 8);
	}

	private void dismissPwdDialog() {
		// Dismisses only a dialog that exists and is showing.
		if (mPwdDialog != null && mPwdDialog.isShowing()) {
			mPwdDialog.dismiss();
		}
	}

	@Override
	public void showSettingDialog() {
		// Built once and reused. Cancelling cancels the pending message load. Confirm turns cloud
		// sync on. The negative button shows a reminder toast and turns sync off. Each choice
		// passes false as the second argument of setSyncCloudState.
		if (mSettingDialog == null) {
			mSettingDialog = new WxAlertDialog.Builder(getActivity())
					.setTitle(R.string.setting_hint).setOnCancelListener(new OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							presenter.cancelLoadMessage(null, null);
						}
					}).setMessage(R.string.cloud_chat_setting_hint)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							presenter.setSyncCloudState(true, false);
						}
					})
					.setNegativeButton(R.string.do_not_prompt_any_more, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							NotificationUtils.showToast(R.string.cloud_msg_mention, getActivity(), Toast.LENGTH_LONG);
							presenter.setSyncCloudState(false, false);
						}
					}).create();
		}

		if (mSettingDialog != null) {
			mSettingDialog.show();
		}
	}

	/**
	 * Height of the first row after the headers, saved by onloadMoreMsg before older messages are
	 * prepended. setListToPosition uses it to keep that row in place.
	 */
	private int previousItemHeight = 0;

	/**
	 * 获取listview中对应位置某项的高度
	 */
	private int getListItemHeight(int position) {
		// Builds a fresh row view through the adapter (no recycled view) and measures it off
		// screen. The width spec comes from an UNSPECIFIED parent spec, so width is not
		// constrained. Height is exact when the params give a positive height; otherwise it is
		// unspecified so the row reports its natural height.
		int childHeight = 0;
		// Valid positions include the header views, which the list's adapter count already
		// holds. Out of range, or with no adapter, the height is 0.
		if (listView.getAdapter() != null && 
				(position >= 0 && position < listView.getAdapter().getCount())) {
			View child = listView.getAdapter().getView(position, null, null);

			// Maybe it did not apply the params
			AbsListView.LayoutParams childParams = (AbsListView.LayoutParams) child.getLayoutParams();
			if (childParams == null) {
				childParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
				child.setLayoutParams(childParams);
			}
			int childWidthSpec = ViewGroup.getChildMeasureSpec(0, childParams.width, LayoutParams.WRAP_CONTENT);

			int lpHeight = childParams.height;
			int childHeightSpec;
			if(lpHeight > 0)
				childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
			else
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			childHeight = child.getMeasuredHeight();
		}
		return childHeight;
	}

	@Override
	public void hidKeyBoard() {
		// Hides the soft keyboard through the reply bar.
		chattingRelpyBar.hideKeyBoard();
	}

	@Override
	public void onSelectPeople() {
		
	}

	@Override
	public void setUserIdentity(int identity) {
		// Passes the contact identity to the reply bar.
		chattingRelpyBar.setUserIdentity(identity);
	}

	@Override
	public void showClothingSizeEditView(String tradeNo, boolean isOrderPage) {
		// The first-show preference defaults to true and is cleared right after, so only the first
		// call in an install passes true to the size view. mClothingSizeView must already exist
		// from onShow.
		IConfig config = mAccount.getInternalConfig();
		mClothingSizeView.showClothingSizeView(tradeNo,
				config.getBooleanPrefs(mContext, "clothingSizeFirstShow", true),
				isOrderPage);
		config.setBooleanPrefs(mContext, "clothingSizeFirstShow", false);
	}

	@Override
	public void showTitleWithAnim() {

		// Active only in chat-head mode. The flag is set before posting, so if hideTitleWithAnim
		// runs before this runnable, isAtBottom is true again and the title stays hidden.
		isAtBottom = false;
		if (mTitleBar.getVisibility() == View.GONE && mEnableChatHead) {

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAtBottom) {
						mTitleBar.setVisibility(View.VISIBLE);
						mTitleBarShadowView.setVisibility(View.VISIBLE);
					}
				}
			}, 0);
		}
	}

	@Override
	public void hideTitleWithAnim() {
		// Mirror of showTitleWithAnim. A later show request flips isAtBottom and cancels this
		// hide.
		isAtBottom = true;
		if (mTitleBar.getVisibility() == View.VISIBLE && mEnableChatHead) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAtBottom) {
						mTitleBar.setVisibility(View.GONE);
						mTitleBarShadowView.setVisibility(View.GONE);
					}
				}
			}, 0);
		}

	}

	/**
	 * Fragment可见之后再初始化消息列表、相关请求及监听
	 */
	@Override
	public void onShow() {
		// The first block runs only while the list is not yet inflated. It builds the size picker,
		// inflates the list stub, loads messages, creates the adapter and looks up the contact.
		// The trade listener and gesture handler are created once. The menu listeners are
		// registered with the host on every call.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (mPullRefreshListView == null) {
			final String orderid = getArguments().getString("orderid");
			final String goodid = getArguments().getString("itemid");
			mClothingSizeView = new ClothingSizeView(getActivity(), getView(), mAccount.getTradeManager()
					.getTradeSize(), new ClothingSizeView.IClothingSizeSetListener() {

				@Override
				public void onClothingSizeSet(ITradeClothingSize clothingSize) {
					mAccount.getTradeManager().updateClothingSize(clothingSize);
					chattingRelpyBar.updatePhraseView();
					IConfig config = mAccount.getInternalConfig();
					config.setLongPrefs(mContext, "clothingEditDate", new Date().getTime());
				}

				@Override
				public void onCancel() {
					chattingRelpyBar.updatePhraseView();
				}
			});

			mPullRefreshListView = (PullToRefreshListView) ((ViewStub) getView().findViewById(R.id.chat_list_stub))
					.inflate();
			// Automatic selection starts off. The presenter turns it on and off through
			// setListAutoScroll.
			mPullRefreshListView.setNeedAutoSetSelection(false);
			listView = mPullRefreshListView.getRefreshableView();
			
			mPullRefreshListView.setShowIndicator(false);
			mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
			listView.setOnTouchListener(this);
			mPullRefreshListView.setDisableLoadingImage(true);
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Loading is delayed by POST_DELAYED_TIME ms and stops any playing audio
					// first, since older rows are prepended and the list shifts.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (adapter != null) {
								adapter.stopAudio();
							}
							presenter.loadMoreMsg();
							TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "单人下拉手动漫游");
						}
					}, ChattingFragment.POST_DELAYED_TIME);
				}
			});

			IListView listViewCallback = new IListView() {

				@Override
				public void onLoadMsg() {
					// The dialog is created only while the field is null and the fragment is still
					// attached to a live activity.
					if (progress == null && getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
						progress = ProgressDialog
								.show(getActivity(), null, getResources().getString(R.string.loading), false, true);
					}
				}

				@Override
				public void finishLoadMsg() {

					if (progress != null && progress.isShowing() && getActivity() != null
							&& !getActivity().isFinishing()) {
						// dismiss can throw IllegalArgumentException once the dialog's window is
						// detached. The exception is only logged so the refresh still completes
						// below.
						try {
							progress.dismiss();
						} catch (IllegalArgumentException e) {
							WxLog.w(ChattingFragment.TAG, e);
						}
					}

					if(syncContactProgress != null && syncContactProgress.isShowing() && getActivity() != null && ! getActivity().isFinishing()){
						try {
							syncContactProgress.dismiss();
						} catch (IllegalArgumentException e) {
							WxLog.w(ChattingFragment.TAG, e);
						}						
					}
					
					// Ends the pull-to-refresh state whether or not any dialog was shown.
					mPullRefreshListView.onRefreshComplete(false, true);
				}

				@Override
				public void scollListToPosition(int position) {
					// The position is ignored; the list always goes to its last row.
					scrollToBottom();
				}

				@Override
				public void hideCloudView() {
					mPullRefreshListView.setStartRefreshingOver();
					mPullRefreshListView.onRefreshComplete(false, true);
					// Starting or ending cloud loading also closes an open side menu, so the
					// refresh indicator is visible.
					if (mActivityCallback != null && mActivityCallback.isMenuShowing()) {
						mActivityCallback.showContent();
					}
				}

				@Override
				public void showCloudView() {
					mPullRefreshListView.setStartRefreshing();
					if (mActivityCallback != null && mActivityCallback.isMenuShowing()) {
						mActivityCallback.showContent();
					}
				}

				@Override
				public void setListToPosition(int position) {							
					if (listView != null && listView.getAdapter() != null) { 
						
						// 根据位置，获得该位置下子元素的高度
						int displacement = previousItemHeight - getListItemHeight(position);
						int initialY;
						
						initialY = displacement + mPullRefreshListView.getHeaderHeight();
						listView.setSelectionFromTop(position, initialY);
					}
					
				}				

				@Override
				public void onloadMoreMsg() {
					// Called before loading older messages. Index getHeaderViewsCount() is the
					// first message row, since the adapter count includes the headers.
					previousItemHeight = getListItemHeight(listView.getHeaderViewsCount());					
				}

				@Override
				public void setListAutoScroll(boolean isAuto) {
					mPullRefreshListView.setNeedAutoSetSelection(isAuto);
				}

				@Override
				public void onNoMoreMsg() {
					if (mPullRefreshListView != null) {
						// Once the presenter has no older messages, pulling down no longer
						// triggers a refresh.
						mPullRefreshListView.setDisableRefresh(true);
					}
				}

				@Override
				public void onSyncContactMsg() {
					if(getArguments() != null){
						boolean isFromOfflineMessage = getArguments().getBoolean("is_from_offline_message", false);
						boolean isFromContactSyncNotifiy = getArguments().getBoolean("start_from_contact_sync_notifiy", false);
						// Runs only when both launch flags are set. A separate loading dialog is
						// created once, and the presenter loads the synced contact messages.
						if(isFromContactSyncNotifiy && isFromOfflineMessage){

							if(syncContactProgress == null && getActivity() != null && ! getActivity().isFinishing()){
								syncContactProgress = ProgressDialog
										.show(getActivity(), null, getResources().getString(R.string.loading), false, true);
							}							
							
							presenter.loadMoreSyncContactMsg();
						}
					}
				}
			};

			// loadInfo returns the list the adapter and focus listener share, so it must come
			// before both.
			list = presenter.loadInfo(listViewCallback);
			mFocusChangeListner = new ShopFocusChangeListener(list, chattingRelpyBar);
			HeadViewOnClickListener headlistener = new HeadViewOnClickListener(getActivity(), mAccount, mCvsType);
			adapter = new ChattingDetailAdapter(getActivity(), list, listView, headlistener,
					contentTouchListener, msgResendClickListener, msgRegetClickListener, contentClickListener,
					contentLongClickListener, mFocusChangeListner, mAccount, presenter, rightFlingReturnGestureDetector, 
					presenter.getConversation(), chatShowGuide, getArguments().getString("caller"));

			// 小米机型在听筒模式下切换音频流类型
			if (IMPrefsTools.getBooleanPrefs(getActivity(), "earpiece_mode") && Util.isXiaoMiMobile()){ 
				ChattingPlayer chattingPlayer = adapter.getChattingPlayer();
				if (chattingPlayer != null){
					chattingPlayer.setAudioStreamType(ChattingPlayer.EAR_MODE_AUDIO_STREAM_TYPE);
				}
			}
			
			
			// The adapter is refreshed now and again in a posted runnable, after the list has laid
			// out.
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			adapter.notifyDataSetChangedWithAsyncLoad();
			handler.post(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChangedWithAsyncLoad();
					// An order id takes priority over an item id for the trade focus message and
					// phrase. Each passes its own fixed type code. With neither, the phrase
					// manager shows the stored focus history.
					if (!TextUtils.isEmpty(orderid)) {
						chattingRelpyBar.setPhraseHasFocus(true);
						presenter.setTradeFocusMsg(orderid, 56);
						PhraseManager phraseManager = new PhraseManager(mAccount.getLid(), conversationId, mContext,
								mAccount.getTradeManager(), mFocusChangeListner);
						phraseManager.showOrderPhrase(orderid, getArguments().getString("extraParams"));
					} else if (!TextUtils.isEmpty(goodid)) {
						chattingRelpyBar.setPhraseHasFocus(true);
						presenter.setTradeFocusMsg(goodid, 9);
						PhraseManager phraseManager = new PhraseManager(mAccount.getLid(), conversationId, mContext,
								mAccount.getTradeManager(), mFocusChangeListner);
						phraseManager.showGoodPhrase(goodid, getArguments().getString("extraParams"));
					} else {
						PhraseManager phraseManager = new PhraseManager(mAccount.getLid(), conversationId, mContext,
								mAccount.getTradeManager(), mFocusChangeListner);
						phraseManager.showHistroyFocus();
					}
				}
			});

			presenter.setAdapter(adapter);
			// Copies the title in case setConversationName ran before the adapter existed.
			adapter.setTitle(title.getText().toString());
			setBackToListTop(listView, R.id.title);

			contactManager = mAccount.getContactManager();
			// The cached contact is used at once. The async lookup replaces it only when exactly
			// one result comes back.
			mContact = contactManager.getContact(conversationId);

			contactManager.getContact(conversationId, new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					if (result != null && result.length == 1) {
						mContact = (Contact) result[0];
					}
				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onError(int code, String info) {
				}
			});

		}

		// Registered once per fragment and removed in onDestroy. Each order change is shown
		// through the presenter with the adapter's order map.
		if (orderChangedListener == null) {
			orderChangedListener = new ITradePresenter.ITradeListener() {

				@Override
				public void onOrderChange(long orderId, String msg, WXType.WxOrderStatus status) {
					presenter.showTradeChangedMsg(orderId, msg, status, conversationId, adapter.getOrderMap());
				}
			};
			mAccount.getTradeManager().addListener(orderChangedListener);

		}

		if (mHandleGestrue == null) {
			mHandleGestrue = new ChattingDetailTouchGesture(mActivityCallback, getActivity(), handler, presenter);
		}

		// The swipe gesture handler is used only for P2P and SHOP chats. For other types it is
		// disabled and not attached to the menu.
		if (mActivityCallback != null) {
			if (presenter.getConvertionType() != WxConversationType.P2P
					&& presenter.getConvertionType() != WxConversationType.SHOP) {
				mHandleGestrue.setDisable(true);
			} else {
				mHandleGestrue.setDisable(false);
				mActivityCallback.setMenuTouchEventListener(mHandleGestrue);
			}
			// Re-attaches an already built menu and listeners, which can be null before the first
			// menu open.
			if(mMenuView != null)
				mActivityCallback.setMenu(mMenuView);
			
			mActivityCallback.setMenuOnTouchAllowedListener(mOnTouchAllowedListener);
			mActivityCallback.setMenuOnOpenedListener(mOnOpenedListener);
			mActivityCallback.setMenuOnClosedListener(mOnClosedListener);
			mActivityCallback.setMenuOnOpenListener(mOnOpenListener);
		}
	}

	/**
	 * Created lazily in onShow. Its null state is what keeps it from being added twice.
	 */
	private ITradePresenter.ITradeListener orderChangedListener;

	/**
	 * Given to the adapter so a message row can ask the fragment to reveal the chat guide.
	 */
	public static interface ShowGuideCallback {
		public void unfoldChatGuide();
	}

	@Override
	public void clearGestureLayout() {
		// Clears the gesture overlay if the gesture handler exists.
		if (mHandleGestrue != null) {
			mHandleGestrue.clearLayout(false);
		}
	}

	/**
	 * Inflates the guide stub at most once per fragment, which matters since a ViewStub can
	 * inflate only once. It does so only for SHOP and P2P chats whose guide preference is unset. A
	 * tap hides the guide and stores the preference, so later chats skip it.
	 */
	public ShowGuideCallback chatShowGuide = new ShowGuideCallback() {
		private boolean hasUnFold = false;

		@Override
		public void unfoldChatGuide() {
			if (!hasUnFold
					&& (presenter.getConvertionType() == WxConversationType.SHOP || presenter.getConvertionType() == WxConversationType.P2P)
					&& !PrefsTools.getChatGuide(mContext)) {
				View root = getView();
				final ViewGroup unflodView = (ViewGroup) ((ViewStub) root.findViewById(R.id.chat_guide_unflod_stub))
						.inflate();
				unflodView.setVisibility(View.VISIBLE);
				unflodView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						unflodView.setVisibility(View.GONE);
						PrefsTools.setChatGuide(mContext, true);
					}
				});
				hasUnFold = true;
			}
		}
	};

	/**
	 * 推送到菜单界面
	 */
	@Override
	public void showMenu() {
		// Opens the side menu through the host. That fires mOnOpenListener, which builds the menu
		// on first use.
		if (mActivityCallback != null)
			mActivityCallback.showMenu();
	}

	@Override
	public void onNeedAuthCheck(long curUid, String url, String authnecode) {
		// Only authnecode is passed on, as sessionId. The result comes back through the
		// AUTH_CHECK_CODE branches of onActivityResult.
		Intent intent = new Intent(mContext, CheckCodeActivity.class);
		intent.putExtra("sessionId", authnecode);
		startActivityForResult(intent, AUTH_CHECK_CODE);
	}
	

}
