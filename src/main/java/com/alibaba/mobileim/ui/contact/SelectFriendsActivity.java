/*
 * Lets the user pick chat targets (contacts, recent conversations, tribes, rooms and collected
 * shops) and then return the choice, forward or share a message to one target, send a card to
 * several, invite people into a tribe, or start a new chat. onCreate reads the intent action and
 * extras to choose between a multi-select picker mode, with checkboxes and a bottom gallery of
 * chosen avatars, and a single-target mode, where tapping a row opens a confirm popup. Selections
 * live in shared maps: per-kind checked flags that the list adapters read, and per-kind
 * id-to-gallery-slot maps that must be renumbered whenever a gallery avatar is removed. A search
 * overlay filters the lists already loaded and can add a row that looks the typed word up on the
 * server. Sends go through the conversation managers and usually end by opening the target chat
 * and finishing this activity.
 */
package com.alibaba.mobileim.ui.contact;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;
import com.alibaba.mobileim.channel.message.card.CardMessagPacker;
import com.alibaba.mobileim.channel.message.profilecard.ProfileCardMessagePacker;
import com.alibaba.mobileim.channel.message.share.IShareMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.eventbus.SendProfileCardEvent;
import com.alibaba.mobileim.fundamental.widget.CircleImageView;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.contact.WxExtraInfo;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.CardMessage;
import com.alibaba.mobileim.gingko.model.message.ProfileCardMessage;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.model.order.ShopInfo;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ContactsSearchFilter;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoader;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.tribeinfo.ui.CreateRoomActivity;
import com.alibaba.mobileim.tribeinfo.ui.CreateTribeActivity;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.chat.task.TaobaoItemUrlMatch;
import com.alibaba.mobileim.ui.chat.task.TaobaoShopUrlMatch;
import com.alibaba.mobileim.ui.common.AsyncCreateImageMsgFromUri;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.GetLocalImageTask;
import com.alibaba.mobileim.ui.common.MultiHeadDisplay;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.ui.common.imagehandler.NormalImageHandler;
import com.alibaba.mobileim.ui.contact.adapter.ContactsSearchAdapter;
import com.alibaba.mobileim.ui.contact.adapter.RecentAdapter;
import com.alibaba.mobileim.ui.contact.adapter.SelectContactsAdapter;
import com.alibaba.mobileim.ui.contact.adapter.SelectShopAdapter;
import com.alibaba.mobileim.ui.contact.adapter.SelectTribeAdapter;
import com.alibaba.mobileim.ui.contact.task.AsyncGetTaobaoItemOrShopTask;
import com.alibaba.mobileim.ui.contact.task.GetTaobaoItemOrShopListener;
import com.alibaba.mobileim.ui.contact.view.AdvScaleAnimation;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.ui.greetingcard.GreetingCardsActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.QuickSort;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, scroll, item-click and group listener for every list, tab and button it owns.
 * The overridden handlers dispatch by the source view or by view id, so one handler serves several
 * widgets.
 */
public class SelectFriendsActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
	/**
	 * Set to this in onCreate. The callbacks and dialogs below use it for toasts, dialogs and
	 * starting activities.
	 */
	private Activity context;
	private static final String TAG = "SelectFriendsActivity";
	/**
	 * Intent actions accepted by onCreate. Any other action, or none, finishes the activity at
	 * once. The from-message, invite, greeting-card and create actions switch on picker mode.
	 */
	public static final String ACTION_SELECT_ONLYUSER = "selectOnlyUser";
	public static final String ACTION_SEND_GREETINGCARD = "SENDGREETINGCARD";
	public static final String ACTION_FROM_MSG = "FROMMSG";
	public static final String ACTION_FROM_MSG_TYPE = "FROMMSGTYPE";
	/**
	 * Values of the ACTION_FROM_MSG_TYPE extra. With several contacts chosen, startConversation
	 * opens CreateTribeActivity for 1, which is also the default when the extra is absent, and
	 * CreateRoomActivity for 2.
	 */
	public static final int ACTION_FROM_MSG_TYPE_TRIBE = 1;
	public static final int ACTION_FROM_MSG_TYPE_ROOM = 2;
	public static final String ACTION_FORWARD_MSG = "FORWARD_MSG";
	public static final String ACTION_SHARE_TAOBAOITEM_ORDER = "SHARETAOBAOITEM_order";
	public static final String ACTION_SELECT_FRIEND_OR_TRIBE = "ACTION_SELECT_FRIEND_OR_TRIBE";
	public static final String ACTION_INVITE_TO_JION_TRIBE = "invite_to_jion_tribe";// 邀请好友加入群的意图
	public static final String ACTION_CREATE_TRIBE = "create_tribe_invite";// 创建群组Tribe邀请
	public static final String ACTION_CREATE_ROOM = "create_room_invite";// 创建多人群组Room邀请
	public static final String EXTR_SELECTED_IDS = "select_ids";
	/**
	 * Ids to show as already chosen. In onCreate each one is checked, given gallery slot i in list
	 * order and drawn in the gallery.
	 */
	public static final String EXTRA_PRE_SELECTED_IDS = "pre_select_ids";
	/**
	 * Result extras set for ACTION_SELECT_FRIEND_OR_TRIBE: a contact lid as a String, or a tribe
	 * id as a long.
	 */
	public static final String RESULT_SELECT_FRIEND = "RESULT_SELECT_FRIEND";
	public static final String RESULT_SELECT_TRIBE = "RESULT_SELECT_TRIBE";
	public static final String EXTRA_MSG = "message";
	public static final String ACTION_WEBVIEW_MSG = "webview_message";
	public static final String ACTION_SEND_PROFILECARD = "send_profile_card";
	public static final String ACTION_SHARE_OPEN = "com.alibaba.mobileim.SHARE";
	public static final String CUSTOM_TITLE = "custom_title";
	/**
	 * Boolean extras. SHOW_TRIBE defaults to true and can only turn the tribe tab off. SHOW_SHOP
	 * defaults to false and turns the collected-shop tab on.
	 */
	public static final String SHOW_TRIBE = "show_tribe";
	public static final String SHOW_SHOP = "show_shop";
	/**
	 * Ids already in the target. They are hidden from the contact and recent lists. In picker mode
	 * their count is added to the total sent with the start-chat analytics event.
	 */
	public static final String EXTRA_USERIDS = "userIds";
	/**
	 * Upper bound on gallery avatars, read into the static MAX_CHOOSE_NUMBER. It falls back to
	 * Integer.MAX_VALUE when the extra is absent.
	 */
	public static final String MAX_CHOOSE_NUMBER_LIMIT = "maxChooseNumberLimit";
	private LayoutInflater inflater;
	/**
	 * Room (custom conversation) selection: identity to checked flag, read by RecentAdapter to
	 * draw checkboxes, and identity to gallery slot. Both maps are created in initRecentList.
	 */
	private Map<String, Boolean> mRoomCheckedMap;
	private Map<String, Integer> mRoomSelectIds;
	private LinearLayout gallery;
	private HorizontalScrollView scrollView;
	private static final int MAX_RECENT_CONTACTS = 20;
	/**
	 * Sorted contacts shown in the contacts tab. The background load in initAlphaContacts refills
	 * this list in place, so the adapter and the search filter keep the same list object.
	 */
	private List mContactList = new ArrayList();// 全部通讯录好友
	private SelectContactsAdapter mFriendsAdapter;
	private ListView mContactListView;
	/**
	 * Conversations shown in the recent tab after handlerRecent has filtered them by type and by
	 * mInitIds.
	 */
	private List<YWConversation> mRecentList = new ArrayList<YWConversation>();// 最近联系人
	/**
	 * Contacts behind the kept recent P2P and shop conversations. They are collected only so the
	 * search filter can find them.
	 */
	private List mRecentContactList = new ArrayList();
	private ListView mRecentListview;
	private RecentAdapter mRecentAdapter;
	private TextView mContactTab;
	private RelativeLayout mContactTabLayout;
	private TextView mRecentTab;
	private RelativeLayout mRecentTabLayout;
	/**
	 * Expanded group positions in the order they were opened, without duplicates. It is updated
	 * only while isSearch is false.
	 */
	private LinkedList<Integer> groupExpand = new LinkedList<Integer>();
	/**
	 * Largest visible row count seen in any of the lists. It only grows, and it is handed to
	 * whichever adapter is on screen.
	 */
	private int max_visible_item_count = 0;
	/**
	 * Ids to leave out of the lists, filled from EXTRA_USERIDS in picker or invite mode. Contacts
	 * and recent chats with these ids are removed after loading.
	 */
	private Set<String> mInitIds = new HashSet<String>();
	private Set<String> mPreSelectedIds = new HashSet<String>();// 需要默认勾选的已经选中的人
	/**
	 * Lid to checked flag, shared with the contact and recent adapters so rows draw their checkbox
	 * from it. A false entry stays after unchecking, so readers must test the value, not just the
	 * key.
	 */
	private Map<String, Boolean> mCheckedMap = new HashMap<String, Boolean>();
	/**
	 * Lid to the index of the contact's avatar in the gallery. Together with mTribeSelectIds and
	 * mRoomSelectIds it gives each gallery slot to one id. After a removal the handler*Position
	 * methods shift the higher slots down so the indices stay in step with gallery children.
	 */
	private HashMap<String, Integer> mSelectIds = new HashMap<String, Integer>();
	//多人会话，群组会话 start
	private IWangXinAccount mAccount;
	private IContactManager mContactManager;
	private IConversationManager mConversationManager;
	private ITribeManager mTribeManager;// tribe的操作接口
	private IPubContactManager mPubContactManager;
	/**
	 * Conversation made by the last createConversation call. mListener is attached to it there and
	 * removed in onDestroy. The forward send and ImageLoaderListner send through it.
	 */
	private IConversation mConversation;
	/**
	 * Guards showMultiSendProgressDlg so a second call while sending shows nothing new.
	 * hideMultiSendProgressDlg clears it in every case.
	 */
	private boolean multiSending = false;// 正在群发
	/**
	 * Created while the activity is built, so runnables posted from server callbacks run on the
	 * activity's main thread, where views may be touched.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Tribe selection maps, created only in initTribes. They stay null when tribes are hidden, so
	 * getSelectSize and multiSendSuccess check them for null first.
	 */
	private Map<Long, Boolean> mTribeCheckedMap;
	private Map<Long, Integer> mTribeSelectIds;
	/**
	 * Progress dialog for room creation. mCreateRoomConversionResult creates it lazily on the
	 * first progress value below 100.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Conversation listener with empty callbacks. createConversation registers it on each new
	 * mConversation, and onDestroy removes it.
	 */
	private IConversation.IConversationListener mListener = new IConversation.IConversationListener() {
		
		@Override
		public void onNoMoreMessage() {
			
		}
		
		@Override
		public void onItemUpdated() {

		}
		
		@Override
		public void onItemError(int code) {

		}
		
		@Override
		public void onItemComing() {

		}
		
		@Override
		public void onItemChanged() {

		}
		
		@Override
		public void onInputStatus(byte Typingstatus) {

		}
		
		@Override
		public void onNeedAuthCheck(long appId, String referrerId,
				String referrerName) {

		}
	};
	//多人会话，群组会话 end
	
	
	// 搜索相关 start
	private View mSearchLayout;
	private EditText mSearchText;
	private View mSearchContactsLayout;
	private Button mCancelBtn;
	private ListView mSearchListView;
	private ContactsSearchAdapter mSearchAdapter;
	/**
	 * Filters the contacts, recent contacts, tribes and collected shops into mSearchContactList,
	 * using the lists handed over in initSearch.
	 */
	private ContactsSearchFilter mFilter;
	/**
	 * Rows shown by the search adapter. The filter writes its matches here, and searchFriends may
	 * then append one row for a server lookup.
	 */
	private List<ISearchable> mSearchContactList = new ArrayList<ISearchable>();
	private ImageLoader mImageLoader;
	/**
	 * Set from the CanInviteStrangerToTribe preference at the end of onCreate. When it is true,
	 * each non-empty search adds a row that can look the typed word up on the server.
	 */
	private boolean canSearchOnNetwork = true;
	private BitmapCache mBitmapCache;
	/**
	 * Popups for confirming a single target and for reporting success. Both are built lazily and
	 * reused, and both are dismissed in onDestroy.
	 */
	private PopupWindow mConfirmPopupWindow;
	private PopupWindow mSuccessPopupWindow;
	private Button mSelectConfirm;
	private Button mSelectCancel;
	private ImageView mForwardHead;
	private TextView mForwardName;
	private TextView mForwardTag;
	private EditText mMessageView;
	private TextView mSelectWeitaoTitle;
	private ImageView mSelectWeitaoImage;
	private TextView mSelectWeitaoText;
	/**
	 * Kind of shared content, used only for analytics on confirm: URL, TAOBAO, SHOP or WEITAO. It
	 * is set only under ACTION_SHARE_OPEN, by initTaobaoView and initWeitaoView.
	 */
	private int forwardType;
	private static final int TAOBAO = 1;
	private static final int SHOP = 2;
	private static final int WEITAO = 3;
	private static final int URL = 4;
	/**
	 * Static matchers shared by all instances. TBSInternalForword calls init() on both before each
	 * match, so no state from an earlier match leaks in.
	 */
	public static final TaobaoItemUrlMatch mMatcher = new TaobaoItemUrlMatch();
	public static final TaobaoShopUrlMatch mShopMatcher = new TaobaoShopUrlMatch();
	// 搜索相关 end

	private IWxContact lastContact;

	private boolean isSearch;
	/**
	 * Intent action read once in onCreate. Almost every later branch compares against it, so it is
	 * never null once onCreate has got past the action check.
	 */
	private String action;
	private View switchLayout;
	private Button mStartBtn;
	/**
	 * Size of the EXTRA_USERIDS list. It is added to the selection count in the start-chat
	 * analytics event.
	 */
	private int mInitSelectCount;
	private ListView mTribeListview;
	private List mTribeList;
	private SelectTribeAdapter mTribeAdapter;
	private IYWTribeChangeListener mTribeChangeListener;

	private ViewGroup mTabLayout;
	private TextView mTribeTab;
	private RelativeLayout mTribeTabLayout;
	private View mTribeTabLine;
	/**
	 * Tribe being invited into, read from the tribe_id extra with a default of 0. The tribe
	 * listener reacts only to events for this id.
	 */
	private long mTribeId;
	/**
	 * Currently shown tab, one of the TAB_ constants. Tab clicks check it so a tap on the tab
	 * already shown does no work.
	 */
	private int mCurrentTab;

	private View mContactTabLine;
	private View mRecentTabLine;
	/**
	 * Content to forward or share, as an IMessage. It is null when the action carries none, or
	 * when an ACTION_FORWARD_MSG extra arrived as a YWMessage and went to mYWMessage instead.
	 */
	private IMessage mForwardMessage;
	private YWMessage mYWMessage;
	private List<ColShop> mColShoplist;
	/**
	 * Page size for every collected-shop query, on the first page and on later pages.
	 */
	public final static int QUERY_SHOP_PAGE_SIZE = 10;
	private CoAlertDialog alertDialog;
	public final static int TAB_RECENT = 0;
	public final static int TAB_CONTACTS = 1;
	public final static int TAB_TRIBE = 2;
	public final static int TAB_SHOP = 3;
	private LsCustomListView mShopListview;
	private SelectShopAdapter mSelectShopAdapter;

	/**
	 * Next shop page to request. It is reset to 1 for a fresh query, and mQueryColShopResult
	 * advances it only when the server reports more pages.
	 */
	private int currentShopPage = 1;
	private TextView mShopTab;
	private ImageView mShopFailIv;
	private TextView mShopFailTv;
	private View mShopFailLayout;
	private View mShopfailBtn;
	private View mShopButtonLine;
	private ProgressDialog multiSendProgressDlg;
	/**
	 * Whether tribe rows and the tribe tab are offered. Picker actions and SHOW_TRIBE=false clear
	 * it, and initTribes runs only while it is true.
	 */
	private boolean isShowTribe = true;
	private boolean isShowShop = false;
	/**
	 * Source label taken from a shared ShareMessage. The return button of the success popup shows
	 * it after a fixed label.
	 */
	private String mFrom = null;
	/**
	 * Picker mode. Rows carry checkboxes and choices collect in the gallery until the start button
	 * is pressed. Otherwise a tap opens the confirm popup for that single target.
	 */
	private boolean isChecked = false;
	private boolean isAllDomain = true;

	/**
	 * Result of a tribe sync. A single List result replaces mTribeList in place and is re-sorted,
	 * and the adapter is refreshed. The manager is marked loaded in every onSuccess, even when the
	 * result has another shape.
	 */
	private IWxCallback mGetTribesResult = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			// A result other than exactly one element leaves the shown tribes untouched.
			if (result != null && result.length == 1) {
				mTribeList.clear();
				mTribeList.addAll((List) result[0]);
				if (mTribeList.size() > 0) {
					Collections.sort(mTribeList, ComparatorUtils.tribeComparator);
				}
				mTribeAdapter.notifyDataSetChangedWithAsyncLoad();
			}
			mTribeManager.setTribeLoaded(true);
		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(int code, String info) {

		}
	};

	/**
	 * Opens the P2P chat for the conversation id returned when startConversation creates a
	 * conversation for a single chosen contact.
	 */
	private IWxCallback mCreateConversionResult = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			String conversationId = (String) result[0];
			startConversion(conversationId, ConversationType.WxConversationType.P2P.getValue());
		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(int code, String info) {

		}
	};

	/**
	 * Room-creation result. It works out which chosen ids the new room does not contain, names
	 * them in a toast, then opens the room chat above a cleared stack and finishes this screen.
	 */
	private IWxCallback mCreateRoomConversionResult = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			String conversationId = (String) result[0];
			IConversation conversation = mConversationManager.getConversation(conversationId);
			// Works on a copy so that removing room members leaves mSelectIds unchanged. Example:
			// chosen {a, b, c} and room lids {a, c} give refused = {b}.
			Set<String> refused = new HashSet<String>(mSelectIds.keySet());
			String[] contactLids = conversation.getContactLids();
			for (String lid : contactLids) {
				refused.remove(lid);
			}
			if (refused.size() > 0) {
				StringBuilder builder = new StringBuilder();
				for (String lid : refused) {
					IWxContact contact = mContactManager.getContact(lid);
					// Uses the cached display name when there is one, and falls back to the short
					// user id for lids with no contact.
					if (contact != null) {
						builder.append(contact.getShowName()).append("、");
						continue;
					}
					builder.append(AccountUtils.getShortUserID(lid)).append("、");
				}
				// Drops the trailing separator so the names read as a list: "A、B、" becomes "A、B".
				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
				}
				NotificationUtils.showToast(builder.toString() + "拒绝加入多人聊天", context);
			}
			Intent intent = ChattingUtil.getIntent(SelectFriendsActivity.this);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("conversationId", conversationId);
			intent.putExtra("conversationType", ConversationType.WxConversationType.Room.getValue());
			context.startActivity(intent);
			finish();
		}

		@Override
		public void onProgress(int progress) {
			// Progress 100 closes the dialog. Any other value creates the dialog once and shows
			// it. Both happen only while the activity is not finishing.
			if (progress == 100) {
				if (dialog != null && context != null && !context.isFinishing()) {
					dialog.cancel();
				}
			} else {
				if (dialog == null) {
					dialog = new ProgressDialog(context);
					dialog.setMessage(context.getResources().getString(R.string.launch_multi_talk));
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
				}
				if (context != null && !context.isFinishing()) {
					dialog.show();
				}
			}
		}

		@Override
		public void onError(int code, final String info) {
			// Error code 2 with an all-digit info formats that number into the member-limit
			// message. Code 6, code 1 and all other codes each get their own message or dialog.
			// Every branch re-enables the start button so the user can try again.
			if (code == 2 && TextUtils.isDigitsOnly(info)) {
				// Posted through mHandler so the toast and the button change run on the main
				// thread, whatever thread the callback arrived on.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context,
								String.format(context.getResources().getString(R.string.member_full2),
										Integer.valueOf(info)), Toast.LENGTH_SHORT).show();
						mStartBtn.setEnabled(true);
					}
				});
			} else if (code == 6) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mStartBtn.setEnabled(true);
						Toast.makeText(context, R.string.multi_talk_count_full, Toast.LENGTH_SHORT).show();
					}
				});
			} else if (code == 1) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mStartBtn.setEnabled(true);
						showMyDialog(R.string.not_login);
					}
				});
			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mStartBtn.setEnabled(true);
						Toast.makeText(context, R.string.create_room_fail, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};
	
	/**
	 * Draws the avatar of userId into slot pos of a multi-head image. A cached contact with an
	 * avatar path is loaded through the image loader with a MultiHeadDisplay for that slot. The
	 * default head is used when the id, the contact or the path is missing.
	 */
	public void setMultiHeadView(CircleImageView headView, String userId, int pos) {
		Bitmap defualtBitMap = BitmapCache.getDefaultHead(true);
		if (!TextUtils.isEmpty(userId)) {
			IWxContact wxContact = mContactManager.getContact(userId);
			if(wxContact != null){
				String path = wxContact.getAvatarPath();
				if (!TextUtils.isEmpty(path)) {
					mImageLoader.bind(
							headView,
							path,
							new ImageLoaderOption.Builder()
									.setDefaultBitmap(defualtBitMap)
									.setImageHandler(
											new AvatarImageHandler(mBitmapCache,
													0, 0))
									.setImage(
											new MultiHeadDisplay(path,
													pos)).build());
				}else{
					headView.setImageBitmap(defualtBitMap);
				}
			}else{
				headView.setImageBitmap(defualtBitMap, pos);
			}
		} else {
			headView.setImageBitmap(defualtBitMap, pos);
		}
	}
	
	/**
	 * Bulk-send result. Success closes the progress dialog and runs multiSendSuccess. An error
	 * shows the server's message, or a generic failure text when that is empty. Both paths are
	 * posted to mHandler.
	 */
	IWxCallback mResult = new IWxCallback() {
		
		@Override
		public void onSuccess(Object... arg0) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					hideMultiSendProgressDlg();
					multiSendSuccess();
				}
			});
			
		}
		
		@Override
		public void onProgress(int progress) {
			
		}
		
		@Override
		public void onError(int code, final String info) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					hideMultiSendProgressDlg();
					if (!TextUtils.isEmpty(info)) {
						NotificationUtils.showToast(info,
								SelectFriendsActivity.this);
					} else {
						NotificationUtils.showToast(getString(
								R.string.multisend_fail), SelectFriendsActivity.this);
					}
				}
			});
			
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Sets up the screen from the intent. The order matters: the action decides picker mode and
	 * which tabs exist. initTribes and initShop run before initRecentList and initSearch, so the
	 * recent adapter gets the tribe checked map and the search filter can include tribes and
	 * shops. The forward message is read before initConfirmPopupview chooses its layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_friend);
		context = this;
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mAccount = WangXinApi.getInstance().getAccount();
		// Without a logged-in account nothing can be loaded, so the screen closes before any view
		// is touched.
		if (this.mAccount == null) {
			this.finish();
			return;
		}
		// MAX_CHOOSE_NUMBER is static, so it is set on every onCreate; otherwise a limit from an
		// earlier instance would carry over.
		if(getIntent().hasExtra(SelectFriendsActivity.MAX_CHOOSE_NUMBER_LIMIT)){
			MAX_CHOOSE_NUMBER = getIntent().getIntExtra(SelectFriendsActivity.MAX_CHOOSE_NUMBER_LIMIT, Integer.MAX_VALUE);
		} else {
			MAX_CHOOSE_NUMBER = Integer.MAX_VALUE;
		}
		// Any action outside this list, or an empty one, closes the screen before anything else is
		// set up.
		action = getMyAction();
		if (TextUtils.isEmpty(action)
				|| (!action.equals(ACTION_SELECT_FRIEND_OR_TRIBE)
						&& !action.equals(ACTION_FROM_MSG)
						&& !action.equals(ACTION_INVITE_TO_JION_TRIBE)
						&& !action.equals(ACTION_SHARE_TAOBAOITEM_ORDER)
						&& !action.equals(ACTION_FORWARD_MSG)
						&& !action.equals(ACTION_SEND_GREETINGCARD)
						&& !action.equals(Intent.ACTION_SEND)
						&& !action.equals(ACTION_SELECT_ONLYUSER)
						&& !action.equals(ACTION_SEND_PROFILECARD)
						&& !action.equals(ACTION_SHARE_OPEN)
						&& !action.equals(ACTION_WEBVIEW_MSG)
						&& !action.equals(ACTION_CREATE_TRIBE) && !action
						.equals(ACTION_CREATE_ROOM))) {
			finish();
			return;
		}
		// These actions choose several people at once. They turn on checkboxes and the gallery and
		// turn off the tribe tab.
		if (action.equals(ACTION_FROM_MSG)
				|| action.equals(ACTION_INVITE_TO_JION_TRIBE)
				|| action.equals(ACTION_SEND_GREETINGCARD)
				|| action.equals(ACTION_CREATE_TRIBE)
				|| action.equals(ACTION_CREATE_ROOM)) {
			isShowTribe = false;
			isChecked = true;
		}
		if (!getIntent()
				.getBooleanExtra(SelectFriendsActivity.SHOW_TRIBE, true)) {
			isShowTribe = false;
		}

		isShowShop = getIntent().getBooleanExtra(
				SelectFriendsActivity.SHOW_SHOP, false);
		if (action.equals(ACTION_FROM_MSG)) {
			isAllDomain = false;
		}
		// A forwarded message is held as a YWMessage; the other actions read it as an IMessage.
		// At most one of mYWMessage and mForwardMessage is set; the other stays null.
		if (action.equals(ACTION_FORWARD_MSG)
				|| action.equals(ACTION_WEBVIEW_MSG)
				|| action.equals(ACTION_SEND_PROFILECARD)
				|| action.equals(ACTION_SHARE_OPEN)
				|| action.equals(ACTION_SHARE_TAOBAOITEM_ORDER)) {
			if (action.equals(ACTION_FORWARD_MSG) && getIntent().getSerializableExtra(EXTRA_MSG) instanceof YWMessage) {
				mYWMessage = (YWMessage) getIntent().getSerializableExtra(
						EXTRA_MSG);
			} else {
				mForwardMessage = (IMessage)getIntent().getSerializableExtra(EXTRA_MSG);
			}
		}
		// Analytics page setup is skipped in debug builds. The page name depends on whether there
		// is an IMessage to forward.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			if (mForwardMessage == null) {
				createPage("WangXin_NewChat");
			} else {
				createPage("WangXin_Forward");
			}
		}
		mConversationManager = mAccount.getConversationManager();
		mContactManager = mAccount.getContactManager();
		mPubContactManager = mAccount.getPubAccountManager();

		mImageLoader = new ImageLoader(mAccount.getWXContext());
		// Every send and create path needs the conversation manager, so the screen cannot work
		// without it.
		if (mConversationManager == null) {
			finish();
			return;
		}
		initViews();
		// The gallery, the bottom bar and the start button exist only in picker mode.
		if (isChecked) {
			initSelectionGallery();
		}
		if (isShowTribe) {
			initTribes();
		}
		if (isShowShop) {
			initShop();
		}
		// Each pre-selected id takes gallery slot i in list order, which matches the order its
		// avatar is added. Example: [x, y] puts x at slot 0 and y at slot 1, and the start button
		// then shows (2).
		if (getIntent().hasExtra(EXTRA_PRE_SELECTED_IDS)) {
			ArrayList<String> preselectids = getIntent().getStringArrayListExtra(
					EXTRA_PRE_SELECTED_IDS);
			mPreSelectedIds.clear();
			for (int i = 0; i < preselectids.size(); i++) {
				mPreSelectedIds.add(preselectids.get(i));
				mCheckedMap.put(preselectids.get(i), true);
				mSelectIds.put(preselectids.get(i), i);
				IWxContact contact = mContactManager.getContact(preselectids.get(i));
				addContactViewToGallery(contact);
			}
			setGallerySelection();
		}
		// Invite mode watches tribe events for the target tribe and hides its current members,
		// given in EXTRA_USERIDS, from the contact and recent lists.
		if (action.equals(ACTION_INVITE_TO_JION_TRIBE)) {
			initTribeChangeListener();
			mTribeId = getIntent().getLongExtra("tribe_id", 0);
			ArrayList<String> inits = getIntent().getStringArrayListExtra(
					EXTRA_USERIDS);
			mInitIds.clear();
			if (inits != null) {
				for (String initId : inits) {
					if (initId != null) {
						mInitIds.add(initId);
					}
				}
			}
		}
		// The recent list comes first because handlerRecent fills mRecentContactList, which
		// initSearch then hands to the filter. initAlphaContacts also runs before initSearch so
		// mContactList exists when the filter is built.
		initRecentList();
		initAlphaContacts();
		initSearch();
		initConfirmPopupview();
		// The screen always opens on the recent tab, whatever the action.
		setRecentTabSelected(true);
		setTribeTabSelected(false);
		setContactTabSelected(false);
		mRecentListview.setVisibility(View.VISIBLE);
		mCurrentTab = TAB_RECENT;
		// Network lookup rows are offered only when the CanInviteStrangerToTribe preference is
		// set.
		if(PrefsTools.getBooleanPrefs(this, "CanInviteStrangerToTribe")){
			canSearchOnNetwork = true;
		}else{
			canSearchOnNetwork = false;
		}
	
	}

	/**
	 * Sets the title, custom or default, wires the back arrow, binds the recent, contact and tribe
	 * tabs to onClick and takes bitmap cache 1. The tribe tab is hidden when tribes are not shown.
	 */
	private void initViews() {
		String customTitle = getIntent().getStringExtra(CUSTOM_TITLE);
		if (!TextUtils.isEmpty(customTitle)) {
			setTitle(customTitle);
		} else {
			setTitle(R.string.select_friends);
		}
		View backView = findViewById(R.id.title_back);
		if(backView != null){
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					hideKeyBoard();
					// The title-bar back arrow always reports RESULT_OK without extras. The system
					// back key goes through onBackPressed instead.
					setResult(RESULT_OK);
					finish();
				}
			});
			
		}
		mTabLayout = (ViewGroup) findViewById(R.id.select_tab_layout);
		mTribeTab = (TextView) findViewById(R.id.tribe_button);
		mTribeTabLayout = (RelativeLayout) findViewById(R.id.tribe_button_layout);
		mTribeTabLine = findViewById(R.id.tribe_button_line);
		mTribeTabLayout.setOnClickListener(this);
		mContactTab = (TextView) findViewById(R.id.wx_friends_button);
		mContactTabLayout = (RelativeLayout) findViewById(R.id.wx_friends_button_layout);
		mContactTabLine = findViewById(R.id.wx_friends_button_line);
		mContactTabLayout.setOnClickListener(this);
		mRecentTab = (TextView) findViewById(R.id.recent_button);
		mRecentTabLayout = (RelativeLayout) findViewById(R.id.recent_button_layout);
		mRecentTabLine = findViewById(R.id.recent_button_line);
		mRecentTabLayout.setOnClickListener(this);
		mBitmapCache = BitmapCache.getInstance(1);
		if (!isShowTribe) {
			mTribeTabLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds the contacts list, then loads, cleans and sorts the contacts off the main thread and
	 * swaps them into mContactList when done.
	 */
	private void initAlphaContacts() {
		mFriendsAdapter = new SelectContactsAdapter(context, mContactList, mCheckedMap, isChecked);
		mContactListView = (ListView) findViewById(R.id.select_contacts_listview);
		mContactListView.setAdapter(mFriendsAdapter);
		mContactListView.setOnItemClickListener(this);
		mContactListView.setOnScrollListener(this);
		new AsyncTask<Void, Void, Void>() {
			private List<AbstractContact> contactList;

			@Override
			protected Void doInBackground(Void... params) {
				// Loading and sorting run in doInBackground. Only onPostExecute, on the main
				// thread, touches mContactList and the adapter.
				contactList = mContactManager
						.getContacts(4096);
				if (contactList != null && contactList.size() > 0) {
					removeChatRobotContact();
					AbstractContact[] contacts = new AbstractContact[contactList
							.size()];
					contacts = contactList.toArray(contacts);
					QuickSort.quicksort((AbstractContact[]) contacts);
					contactList = Arrays.asList(contacts);
				}
				return null;
			}

			// Removes the first contact whose lid starts with the fixed prefix. At most one such
			// contact is removed per load.
			private void removeChatRobotContact() {
				AbstractContact chatRobot = null;
				for (AbstractContact contact : contactList) {
					if (!TextUtils.isEmpty(contact.getLid()) && contact.getLid().startsWith("cnbotbot")) {
						chatRobot = contact;
						break;
					}
				}
				if (chatRobot != null)
					contactList.remove(chatRobot);
			}

			@Override
			protected void onPostExecute(Void result) {
				// mContactList is refilled in place rather than replaced, because the adapter and
				// the search filter were given this list object.
				if (contactList != null) {
					mContactList.clear();
					mContactList.addAll(contactList);
				}
				if(mContactList.size() > 0){
					List<AbstractContact> remove = new ArrayList<AbstractContact>();
					for (int i = 0; i < mContactList.size(); i++) {
						AbstractContact contact = (AbstractContact) mContactList.get(i);
						// Drops ids already in the target and one fixed account after loading.
						// They are collected first and removed afterwards so the index loop over
						// the list is not disturbed.
						if ((mInitIds != null && mInitIds.contains(contact.getLid()))||contact.getLid().equals("cnpublic旺信团队")) {
							remove.add(contact);
						}
					}
					if(remove.size() > 0){
						for(AbstractContact contact:remove){
							mContactList.remove(contact);
						}
					}
				}
				// The alphabet indexer is rebuilt before the refresh so section positions match
				// the new list.
				mFriendsAdapter.updateIndexer();
				mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Binds the search box, the cancel button and the result list, and builds the filter over
	 * every list loaded so far. Tribes join only when their list exists, and shops only when the
	 * shop tab is on.
	 */
	private void initSearch() {
		mSearchLayout = findViewById(R.id.search_layout);
		mSearchLayout.setOnClickListener(this);
		mSearchText = (EditText) findViewById(R.id.search_key);
		mSearchText.addTextChangedListener(new MyTextWatcher());
		mCancelBtn = (Button) findViewById(R.id.cancel_search);
		mCancelBtn.setVisibility(View.VISIBLE);
		mCancelBtn.setOnClickListener(this);
		mSearchContactsLayout = findViewById(R.id.search_contacts_layout);
		mSearchContactsLayout.setOnClickListener(this);
		mSearchListView = (ListView) findViewById(R.id.search_contacts_listview);
		if (mAccount != null) {
			mSearchAdapter = new ContactsSearchAdapter(this, mSearchContactList);
			mSearchListView.setAdapter(mSearchAdapter);
			mSearchListView.setOnScrollListener(this);
			mSearchListView.setOnItemClickListener(this);
			// Touching the result list hides the keyboard. With an empty query it also closes the
			// overlay and consumes the touch, so the tap does not reach a row.
			mSearchListView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyBoard();
					boolean isHandle = false;
					if(TextUtils.isEmpty(mSearchText.getText().toString())){
						hideSearch();
						isHandle = true;
					}
					return isHandle;
				}
			});
			mFilter = new ContactsSearchFilter(mSearchContactList);
			mFilter.addSearchList(mContactList);
			mFilter.addSearchList(mRecentContactList);
			if (mTribeList != null) {
				mFilter.addSearchList(mTribeList);
			}
			if(isShowShop){
				mFilter.addSearchList(mColShoplist);
			}
			mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
		}
	}

	/**
	 * Closes the result overlay and brings back the search bar. The query text is left as it is.
	 */
	private void hideSearch() {
		mSearchContactsLayout.setVisibility(View.GONE);
		mSearchLayout.setVisibility(View.VISIBLE);
		hideKeyBoard();
	}
	/**
	 * Creates the room selection maps and the recent adapter, then fills the list. The adapter
	 * reads the tribe, contact and room checked maps to draw checkboxes.
	 */
	private void initRecentList() {
		mRoomCheckedMap = new HashMap<String, Boolean>();
		mRoomSelectIds = new HashMap<String, Integer>();
		mRecentListview = (ListView) findViewById(R.id.recent_listview);
		mRecentListview.setOnItemClickListener(this);
		mRecentListview.setOnScrollListener(this);
		mRecentAdapter = new RecentAdapter(this, mRecentList, mTribeCheckedMap, mCheckedMap, mRoomCheckedMap,isChecked);
		mRecentListview.setAdapter(mRecentAdapter);
		handlerRecent();
	}
	/**
	 * Rebuilds mRecentList from the IM kit's conversation list. It keeps P2P and shop chats except
	 * one fixed id and ids with a fixed prefix, keeps tribe chats only while tribes are shown, and
	 * drops other kinds.
	 */
	private void handlerRecent(){
		mRecentList.clear();
		List<YWConversation> conversationList = WangXinApi.getInstance().getIMKit().getConversationService().getConversationList();
		if (conversationList != null && conversationList.size() > 0) {
			for (YWConversation conversation : conversationList) {
				if(TextUtils.equals(conversation.getConversationId(), "cnbotbot小旺机器人")){
					continue;
				}
				if (conversation.getConversationType() == YWConversationType.P2P || conversation.getConversationType() == YWConversationType.SHOP) {
					if (!conversation.getConversationId().startsWith("cnnotify")) {
						mRecentList.add(conversation);
					}

				} else if (conversation.getConversationType() == YWConversationType.Tribe) {
					if (isShowTribe) {
						mRecentList.add(conversation);
					}
				}
			}
			// Second pass over P2P and shop conversations. Those with people in mInitIds are
			// marked for removal, and contacts of the rest whose type is not 1 go to
			// mRecentContactList for search.
			List<YWConversation> removeList = null;
			for (YWConversation conversation : mRecentList) {
				String convsationId = null;
				if (conversation.getConversationType() == YWConversationType.P2P || conversation.getConversationType() == YWConversationType.SHOP) {
					convsationId = conversation.getConversationId();
					if(TextUtils.equals(convsationId, "cnbotbot小旺机器人")){
						continue;
					}
					AbstractContact abstractContact = mContactManager.getContact(convsationId);
					if (mInitIds.contains(convsationId)) {
						if (removeList == null) {
							removeList = new ArrayList<YWConversation>();
						}
						removeList.add(conversation);
					}
					if (abstractContact.getType() != 1 && !mInitIds.contains(convsationId)) {
						mRecentContactList.add(abstractContact);
					}
				}
			}
			// Removed after the loop so mRecentList is not changed while it is being iterated.
			if (removeList != null) {
				for (YWConversation conversation : removeList) {
					mRecentList.remove(conversation);
				}
			}
		}
		mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
	}


	/**
	 * Takes the cached tribes, sorts them, creates the tribe selection maps and the adapter, and
	 * binds the list. A server sync is requested when the manager has not loaded tribes yet or the
	 * cache is empty; mGetTribesResult then refreshes the list.
	 */
	private void initTribes() {
		if(mAccount != null){
			if(mAccount.getTribeManager() != null){
				mTribeManager = mAccount.getTribeManager();
				mTribeList = mTribeManager.getTribes();
			}
		}
		if(mTribeList.size() > 0){
			Collections.sort(mTribeList, ComparatorUtils.tribeComparator);
		}
		// Created here and nowhere else, which is why the tribe maps stay null when tribes are
		// hidden.
		mTribeCheckedMap = new HashMap<Long, Boolean>();
		mTribeSelectIds = new HashMap<Long, Integer>();
		mTribeListview = (ListView) findViewById(R.id.select_tribes_list);
		mTribeAdapter = new SelectTribeAdapter(this, mTribeList, mTribeCheckedMap, isChecked);
		mTribeListview.setAdapter(mTribeAdapter);
		mTribeListview.setOnItemClickListener(this);
		mTribeListview.setOnScrollListener(this);
		if(!mTribeManager.isTribeLoaded() || (mTribeList == null || mTribeList.size() == 0)){
			mTribeManager.syncTribes(mGetTribesResult);
		}
	}

	/**
	 * Uses the cached collected-shop list and queries page 1 when the list is empty or the stored
	 * query time is older than a day (24*3600*1000 = 86,400,000 ms). The ShopListVIPHidden setting
	 * picks which of the two queries runs. It then shows the shop tab and wires the list, the
	 * retry button and paging.
	 */
	private void initShop() {
		if(mContactManager != null){
			mColShoplist = mContactManager.getColStoreList();
			long localTime = PrefsTools.getLongPrefs(IMChannel.getApplication(),"QueryColShopListTime", 0);
			long currentTime = System.currentTimeMillis();	
			if(mColShoplist==null||mColShoplist.size()==0||(currentTime-localTime)>24*3600*1000){
				if(!mAccount.getInternalConfig().getCommonBooleanPrefs(getApplicationContext(),"ShopListVIPHidden")){
					 currentShopPage = 1;
					 mContactManager.queryColWithRelationShopList(currentShopPage,
							QUERY_SHOP_PAGE_SIZE,mQueryColShopResult);
				}else{
					 currentShopPage = 1;
					 mContactManager.queryColShopList(currentShopPage,
							QUERY_SHOP_PAGE_SIZE,mQueryColShopResult);
				}
			}
	
			mSelectShopAdapter = new SelectShopAdapter(this);
			mShopTab = (TextView) findViewById(R.id.shop_button);
			View shopButton = findViewById(R.id.shop_button_layout);
			shopButton.setOnClickListener(this);
			shopButton.setVisibility(View.VISIBLE);
			mShopButtonLine = findViewById(R.id.shop_button_line);
			mShopListview = (LsCustomListView) findViewById(R.id.shop_listview);
			mShopListview.setAdapter(mSelectShopAdapter);
			mShopListview.setOnItemClickListener(this);
			mShopListview.setEnableAnim(false);
			mShopFailLayout = findViewById(R.id.fail_layout);
			mShopfailBtn = findViewById(R.id.fail_bt);
			mShopFailTv = (TextView) findViewById(R.id.fail_tv);
			mShopFailIv = (ImageView) findViewById(R.id.fail_iv);
			mShopfailBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getShopData();
				}
			});
			// Paging requests currentShopPage, which mQueryColShopResult advances only when the
			// server says more pages exist. The same setting picks the query as on the first load.
			mShopListview.setPagingableListener(new LsCustomListView.Pagingable() {

				@Override
				public void onLoadMoreItems() {
					if (!mAccount.getInternalConfig()
							.getCommonBooleanPrefs(getApplicationContext(), "ShopListVIPHidden")) {
						mContactManager.queryColWithRelationShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE,
								mQueryColShopResult);
					} else {
						mContactManager.queryColShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE,
								mQueryColShopResult);
					}
				}
			});
		}
		
		

	}

	/**
	 * Acts only when the fail layout was found. It hides the retry button and shows the
	 * empty-state image and text.
	 */
	protected void showShopEmptyView() {
		if (mShopFailLayout != null) {
			mShopfailBtn.setVisibility(View.GONE);
			mShopFailTv.setText("还没有收藏店铺哦");
			mShopFailIv.setImageResource(R.drawable.emptystate_empty_image);
			mShopFailLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The error state keeps the current text and shows the fail image together with the retry
	 * button.
	 */
	protected void showShopErrorView() {
		if (mShopFailLayout != null) {
			mShopFailLayout.setVisibility(View.VISIBLE);
			mShopFailIv.setImageResource(R.drawable.emptystate_fail_image);
			mShopfailBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Retry restarts from page 1 with the same query choice as initShop.
	 */
	private void getShopData() {
		if (!mAccount.getInternalConfig().getCommonBooleanPrefs(getApplicationContext(), "ShopListVIPHidden")) {
			currentShopPage = 1;
			mContactManager.queryColWithRelationShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
		} else {
			currentShopPage = 1;
			mContactManager.queryColShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
		}
	}

	protected void hideShopErrorView() {

		if (mShopFailLayout != null) {
			mShopFailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the keyboard from the note box first, then dismisses the confirm popup, so the
	 * keyboard does not stay up after the popup is gone.
	 */
	private void hidePopUpWindow(){
		if(mMessageView != null){
			InputMethodManager imm = (InputMethodManager)  
            getSystemService(INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(mMessageView.getWindowToken(), 0);
		}
		if(mConfirmPopupWindow != null){
			mConfirmPopupWindow.dismiss();
		}
	}
	/**
	 * Fills and shows the confirm popup for one target: a contact, a tribe or a collected shop.
	 * The popup appears only for the select, share-intent and only-user actions, or when a message
	 * is being forwarded.
	 */
	private void showConfirmPopUpWindow(Object showName){
		IWxContact wx = null;
		ITribe tribe = null;
		ColShop shop = null;
		if(showName instanceof IWxContact){
			wx = (IWxContact)showName;
		}else if(showName instanceof ITribe){
			tribe = (ITribe)showName;
		}else if(showName instanceof ColShop){
			shop =(ColShop) showName;
		}
		
		if(action.equals(ACTION_SELECT_FRIEND_OR_TRIBE) || action.equals(Intent.ACTION_SEND) || action.equals(ACTION_SELECT_ONLYUSER) || mYWMessage != null  || mForwardMessage != null){
			if(mForwardHead != null && mForwardName != null ){
				if(wx != null){
					mForwardName.setText(wx.getShowName());
					String path = wx.getAvatarPath();
					if(TextUtils.isEmpty(path)){
						mForwardHead.setImageBitmap(BitmapCache.getDefaultHead(true));
					}else{
						ImageLoaderOption option = new ImageLoaderOption.Builder().setImageHandler(new AvatarImageHandler(mBitmapCache,
								0, 0)).setDefaultBitmap(BitmapCache.getDefaultHead(true)).build();
						mImageLoader.bind(mForwardHead, path, option);
					}
				}else if(tribe != null){
					mForwardName.setText(tribe.getShowName());
					String path = tribe.getTribeIcon();
					if(TextUtils.isEmpty(path)){
						mForwardHead.setImageBitmap(ImageUtils.getCircleBitmap(context, R.drawable.aliww_logo));
					}else{
						ImageLoaderOption option = new ImageLoaderOption.Builder().setImageHandler(new AvatarImageHandler(mBitmapCache,
								0, 0)).setDefaultBitmap(ImageUtils.getCircleBitmap(context, R.drawable.aliww_logo)).build();
						mImageLoader.bindTribeIcon(mForwardHead, path, tribe, option);
					}
				}else if(shop!=null){
					mForwardName.setText(shop.getTitle());
					String path =shop.getImg();
					if(TextUtils.isEmpty(path)){
						mForwardHead.setImageBitmap(BitmapCache.getDefaultHead(true));
					}else{
						ImageLoaderOption option = new ImageLoaderOption.Builder().setImageHandler(new AvatarImageHandler(mBitmapCache,
								0, 0)).setDefaultBitmap(BitmapCache.getDefaultHead(true)).build();
						mImageLoader.bind(mForwardHead, path, option);
					}
				}
			}
			
			// The confirm button carries the target. Its plain tag is the lid (a String) for a
			// contact or the tribe id (a Long) for a tribe, and onClick uses that class to choose
			// P2P or tribe. The keyed tag holds the object itself. A shop sets only the keyed tag.
			if(mSelectConfirm != null){
				if(wx != null){
					mSelectConfirm.setTag(wx.getLid());
					mSelectConfirm.setTag(R.id.select_friends_confirm, wx);
				}else if(tribe != null){
					mSelectConfirm.setTag(Long.valueOf(tribe.getTribeId()));
					mSelectConfirm.setTag(R.id.select_friends_confirm, tribe);
				}else if(shop != null){
					mSelectConfirm.setTag(R.id.select_friends_confirm, shop);
				}
			}

			
			// Skipped once the activity is finishing, so no popup is attached to a closing window.
			if(!isFinishing()){
				mConfirmPopupWindow.showAtLocation((View) findViewById(R.id.select_friend_main), Gravity.CENTER, 0, 0);
			}
		}
	}
	/**
	 * Builds the confirm popup once. Shared content (except shared subtype 1) and web-view
	 * messages get a preview layout with a note box: a share layout for ShareMessage and a link
	 * layout for a plain Message. Everything else gets the plain forward layout.
	 */
	private void initConfirmPopupview() {
		if(mConfirmPopupWindow == null){
			View contentView = null;
			if((action.equals(ACTION_SHARE_OPEN) && mForwardMessage != null && mForwardMessage.getSubType() != 1)  || (action.equals(ACTION_WEBVIEW_MSG) && mForwardMessage != null)){
				if(mForwardMessage instanceof ShareMessage){
					contentView = View.inflate(this, R.layout.select_weitao_popupview, null);
					initWeitaoView(contentView);
				}else if(mForwardMessage instanceof Message){
					contentView = View.inflate(this, R.layout.select_taobao_popupview, null);
					initTaobaoView(contentView, mForwardMessage.getContent());
				}
				initMessageView(contentView);
				contentView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						 InputMethodManager imm = (InputMethodManager)  
				         getSystemService(INPUT_METHOD_SERVICE);  
				         imm.hideSoftInputFromWindow(mMessageView.getWindowToken(), 0);
					}
				});
			}else{
				contentView = View.inflate(this, R.layout.select_normal_popupview, null);
				initForwardView(contentView);
			}
			if(contentView != null){
				// The popup is full screen and focusable. The empty BitmapDrawable background lets
				// it take outside touches and back presses, and ADJUST_RESIZE keeps the note box
				// above the keyboard.
				mConfirmPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
				mConfirmPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mConfirmPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				initConfirmView(contentView);
			}
		}
	}
	
	/**
	 * Creates the success popup on first use and shows it. With showReturn, its button reads a
	 * fixed label plus mFrom when known, and returns RESULT_OK and finishes. Later calls reuse the
	 * popup built first, whichever layout that was.
	 */
	private void showSuccessPopUpWindow(boolean showReturn){
		if(mSuccessPopupWindow == null){
			View contentView  = null;
			if(showReturn){
				contentView = View.inflate(this, R.layout.select_success_popupview, null);
				Button button = ((Button) contentView.findViewById(R.id.select_success_btn));
				if(!TextUtils.isEmpty(mFrom)){
					button.setText("返回"+mFrom);
				}
				if(!showReturn){
					button.setVisibility(View.GONE);
				}else{
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							setResult(RESULT_OK);
							finish();
						}
					});
				}
			}else{
				contentView = View.inflate(this, R.layout.select_success_normal_popupview_, null);
			}
			mSuccessPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			
		}
		if(!isFinishing()){
			mSuccessPopupWindow.showAtLocation((View) findViewById(R.id.select_friend_main), Gravity.CENTER, 0, 0);
		}
	}
	/**
	 * Keeps the note box whose text is sent as an extra message after the shared content. It takes
	 * focus at once.
	 */
	private void initMessageView(View contentView) {
		mMessageView = (EditText) contentView.findViewById(R.id.select_friends_message);
		mMessageView.requestFocus();
	}
	/**
	 * Shows the shared text. If the text parses as a URL, a lookup starts in the background, and a
	 * result with a picture URL replaces the text with an item or shop card.
	 */
	private void initTaobaoView(final View contentView, final String name) {
		final TextView selectTaobaoText = (TextView) contentView.findViewById(R.id.select_taobao_view);
		URL url = null;
		try {
			url = new URL(name);
		} catch (Exception e) {

		}
		selectTaobaoText.setText(name);
		// Under ACTION_SHARE_OPEN a plain link counts as URL until the lookup reports an item
		// (TAOBAO) or a shop (SHOP).
		if (url != null) {
			if(action.equals(ACTION_SHARE_OPEN)){
				forwardType = URL;
			}
			AsyncGetTaobaoItemOrShopTask task = new AsyncGetTaobaoItemOrShopTask(new GetTaobaoItemOrShopListener() {
				
				@Override
				public void onGetTaobaoItemResult(String picUrl, String title, String price, String promoPrice, String transFee) {
					if(action.equals(ACTION_SHARE_OPEN)){
						forwardType = TAOBAO;
					}
					if (!TextUtils.isEmpty(picUrl)) {
						selectTaobaoText.setVisibility(View.GONE);
						contentView.findViewById(R.id.taobao_item_layout).setVisibility(View.VISIBLE);

						((TextView) contentView.findViewById(R.id.taobao_item_name)).setText("宝贝: " + title);
						TextView taobaoItemPriceView = (TextView) contentView.findViewById(R.id.taobao_item_price);
						// When promoPrice is "0.00" the regular price is shown, otherwise the
						// promo price.
						if ("0.00".equals(promoPrice)) {
							taobaoItemPriceView.setText("现售价: ¥" + price);
						} else {
							taobaoItemPriceView.setText("现售价: ¥" + promoPrice);
						}

						TextView taobaoItemTransView = (TextView) contentView.findViewById(R.id.taobao_item_trans);
						if (TextUtils.isEmpty(transFee)) {
							taobaoItemTransView.setVisibility(View.GONE);
						} else {
							taobaoItemTransView.setText("运费: ¥" + transFee);
						}
						ImageView transImageView = (ImageView) contentView.findViewById(R.id.taobao_item_image);
						mImageLoader.bind(
								transImageView,
								picUrl,
								new ImageLoaderOption.Builder().setImageHandler(
										new NormalImageHandler(null)).build());
					}

				}

				@Override
				public void onGetTaobaoShopResult(ShopInfo shopInfo) {
					if(action.equals(ACTION_SHARE_OPEN)){
						forwardType = SHOP;
					}
					if (!TextUtils.isEmpty(shopInfo.getPicUrl())) {
						selectTaobaoText.setVisibility(View.GONE);
						contentView.findViewById(R.id.taobao_item_layout).setVisibility(View.VISIBLE);

						contentView.findViewById(R.id.tmall_layout).setVisibility(View.VISIBLE);
						String isMall = shopInfo.getIsMall();
						// Mall shops get the mall logo. Other shops get one rank icon per rank
						// level: rank types 2, 3 and 4 pick their own drawable, and any other
						// value keeps the default.
						if ("true".equals(isMall)) {
							contentView.findViewById(R.id.tmall_logo).setVisibility(View.VISIBLE);
						} else {
							int ranktypeResId = R.drawable.ranktype_xj;
							switch (Integer.valueOf(shopInfo.getRankType())) {
							case 2:
								ranktypeResId = R.drawable.ranktype_zj;
								break;
							case 3:
								ranktypeResId = R.drawable.ranktype_hg;
								break;
							case 4:
								ranktypeResId = R.drawable.ranktype_jg;
								break;
							}
							int ranknum = Integer.valueOf(shopInfo.getRankNum());
							setTaobaoRank(ranktypeResId, ranknum, contentView);
						}
						TextView shopNameView = (TextView) contentView.findViewById(R.id.taobao_item_name);
						shopNameView.setText("店铺: " + shopInfo.getTitle());
						shopNameView.setSingleLine(true);
						String productCount = shopInfo.getProductCount();

						TextView taobaoItemPriceView = (TextView) contentView.findViewById(R.id.taobao_item_price);
						if (TextUtils.isEmpty(productCount)) {
							taobaoItemPriceView.setVisibility(View.GONE);
						} else {
							taobaoItemPriceView.setText("宝贝: " + productCount);
						}

						TextView taobaoItemTransView = (TextView) contentView.findViewById(R.id.taobao_item_trans);
						// Mall shops show the city line, with the label alone when the city is
						// empty. Other shops show the good-review rate, and the line is hidden
						// when the rate is empty.
						if ("true".equals(isMall)) {
							String city = shopInfo.getCity();
							if (TextUtils.isEmpty(city)) {
								taobaoItemTransView.setText("所在地:");
							} else {
								taobaoItemTransView.setText("所在地: " + city);
							}
						} else {
							String shopDSRScore_sellerGoodPercent = shopInfo.getShopDSRScore_sellerGoodPercent();
							if (TextUtils.isEmpty(shopDSRScore_sellerGoodPercent)) {
								taobaoItemTransView.setVisibility(View.GONE);
							} else {
								taobaoItemTransView.setText("好评率: " + shopDSRScore_sellerGoodPercent);
							}
						}
						ImageView transImageView = (ImageView) contentView.findViewById(R.id.taobao_item_image);
						mImageLoader.bind(
								transImageView,
								shopInfo.getPicUrl(),
								new ImageLoaderOption.Builder().setImageHandler(
										new NormalImageHandler(null)).build());
					}

				}
			});

			task.execute(name);
		}
	}

	/**
	 * Shows the first ranknum of the five rank icons, all with the same drawable. Example: ranknum
	 * 3 shows icons 1 to 3, 0 shows none, and any value above 5 shows all five.
	 */
	private void setTaobaoRank(int ranktypeResId, int ranknum, View view) {
		if (ranknum >= 1) {
			setTaobaoView((ImageView) view.findViewById(R.id.taobao_rank_1), ranktypeResId);
		}
		if (ranknum >= 2) {
			setTaobaoView((ImageView) view.findViewById(R.id.taobao_rank_2), ranktypeResId);
		}
		if (ranknum >= 3) {
			setTaobaoView((ImageView) view.findViewById(R.id.taobao_rank_3), ranktypeResId);
		}
		if (ranknum >= 4) {
			setTaobaoView((ImageView) view.findViewById(R.id.taobao_rank_4), ranktypeResId);
		}
		if (ranknum >= 5) {
			setTaobaoView((ImageView) view.findViewById(R.id.taobao_rank_5), ranktypeResId);
		}
	}

	private void setTaobaoView(ImageView imageView, int resourceId) {
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(resourceId);
	}

	/**
	 * Fills the share preview with image, title and text, hiding each part that is empty.
	 */
	private void initWeitaoView(View contentView) {
		mSelectWeitaoTitle = (TextView) contentView.findViewById(R.id.select_weitao_title);
		mSelectWeitaoImage = (ImageView) contentView.findViewById(R.id.select_weitao_image);
		mSelectWeitaoText = (TextView) contentView.findViewById(R.id.select_weitao_text);
		
		if (mForwardMessage instanceof ShareMessage) {
			ShareMessage mShareMessage = (ShareMessage) mForwardMessage;
			String imageUrl = mShareMessage.getImage();
			if (TextUtils.isEmpty(imageUrl)) {
				mSelectWeitaoImage.setVisibility(View.GONE);
			} else {
				// Paths under the app's image root are decoded from disk by GetLocalImageTask.
				// Other URLs become a 72x72 thumbnail URL, which is taken from bitmap cache 2 when
				// present and loaded otherwise, with a default background.
				if (imageUrl.startsWith(Constants.imageRootPath)) {
					GetLocalImageTask task = new GetLocalImageTask(
							new GetLocalImageTask.GetLocalImageCallback() {

								@Override
								public void setBitmap(Bitmap bitmap) {
									if (bitmap != null) {
										mSelectWeitaoImage
												.setImageBitmap(bitmap);
									}

								}
							});
					task.execute(imageUrl);
				} else {
					String thumbnailUrl = ThumbnailUtils.getTFSThumbnailUrl(imageUrl, 72, 72, "xz");
					Bitmap bitmap = BitmapCache.getInstance(2).get(thumbnailUrl);
					if (bitmap != null) {
						mSelectWeitaoImage.setImageBitmap(bitmap);
					} else {
						mImageLoader.bind(mSelectWeitaoImage, thumbnailUrl,
								new ImageLoaderOption.Builder().setImageHandler(new NormalImageHandler(null))
										.setDefaultResource(R.drawable.weitao_default_bg).build());
					}
				}
			}

			// Share subtype 10 marks the forward as WEITAO for the analytics sent on confirm.
			if (action.equals(ACTION_SHARE_OPEN)) {
				if (mShareMessage.getShareMsgSubtype() == 10) {
					forwardType = WEITAO;
				}
			}
			String title = mShareMessage.getTitle();
			if ((!TextUtils.isEmpty(title))) {
				mSelectWeitaoTitle.setText(title);
			} else {
				mSelectWeitaoTitle.setVisibility(View.GONE);
			}

			String text = mShareMessage.getText();
			if (!TextUtils.isEmpty(text)) {
				// When the image is shown beside the text, the text gets the common safe margin on
				// its left.
				if (mSelectWeitaoImage.getVisibility() == View.VISIBLE) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSelectWeitaoText.getLayoutParams();
					int dimension = getResources().getDimensionPixelSize(R.dimen.common_safe_margin);
					params.leftMargin = dimension;
				}
				mSelectWeitaoText.setText(text);
			} else {
				mSelectWeitaoText.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Binds the head, name and label of the plain forward popup. The only-user action uses a fixed
	 * label, and every other action uses the forward_to string.
	 */
	private void initForwardView(View contentView) {
		mForwardTag = (TextView) contentView.findViewById(R.id.select_forward_tag);
		mForwardHead = (ImageView) contentView.findViewById(R.id.select_forward_head);
		mForwardName = (TextView) contentView.findViewById(R.id.select_forward_name);
		if(action.equals(ACTION_SELECT_ONLYUSER)){
			mForwardTag.setText("转发:");
		}else{
			mForwardTag.setText(R.string.forward_to);
		}
	}

	/**
	 * Both popup buttons are routed to onClick and told apart by id.
	 */
	private void initConfirmView(View contentView) {
		mSelectConfirm = (Button) contentView.findViewById(R.id.select_friends_confirm);
		mSelectConfirm.setOnClickListener(this);
		mSelectCancel = (Button) contentView.findViewById(R.id.select_friends_cancle);
		mSelectCancel.setOnClickListener(this);
	}
	
	/**
	 * Runs the filter for the current query. When it completes, and network search is allowed and
	 * the query is not empty, a WxExtraInfo row holding the query is appended, so the user can
	 * look the word up on the server.
	 */
	private void searchFriends() {
		TBS.Adv.ctrlClicked(mPageName, CT.Button, "Search");
		if (mSearchText != null) {
			TBS.Adv.ctrlClicked("WangXin_Forward", CT.Button, "Search");
			final String searchWord = mSearchText.getText().toString();
			mFilter.filter(searchWord, new Filter.FilterListener() {

				@Override
				public void onFilterComplete(int count) {
					if (canSearchOnNetwork && !TextUtils.isEmpty(searchWord)) {
						WxExtraInfo e = new WxExtraInfo();
						e.setInfo(searchWord);
						mSearchContactList.add(e);
					}
					mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
				}

			});
		}

	}

	/**
	 * Sets up picker mode. It records EXTRA_USERIDS as ids already included, shows the bottom bar
	 * at alpha 230 of 255, and binds the start button, the gallery and the scroll view once each.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initSelectionGallery() {
		ArrayList<String> inits = getIntent().getStringArrayListExtra(
				EXTRA_USERIDS);
		if (inits != null) {
			for (String initId : inits) {
				if (initId != null) {
					mInitIds.add(initId);
				}
			}
			mInitSelectCount = inits.size();
		}
		if (switchLayout == null) {
			switchLayout = findViewById(R.id.switcherLayout);
		}
		switchLayout.setVisibility(View.VISIBLE);
		switchLayout.getBackground().setAlpha(230);
		if (mStartBtn == null) {
			mStartBtn = (Button) findViewById(R.id.start);
			mStartBtn.setOnClickListener(this);
		}
		if (gallery == null) {
			gallery = (LinearLayout) findViewById(R.id.gallery);
		}
		if (scrollView == null) {
			scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
			scrollView.setSmoothScrollingEnabled(true);
			// setOverScrollMode exists from API 9 on, hence the SDK check.
			if (android.os.Build.VERSION.SDK_INT > 8) {
				scrollView
						.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
			}
		}
		setGallerySelection();
	}

	/**
	 * Updates the start button from getSelectSize. With anything chosen it is enabled and the
	 * count is added to its label; otherwise it is disabled with an empty suffix. Example: two
	 * contacts and one tribe give "(3)". The bar stays visible in both cases.
	 */
	private void setGallerySelection() {
		int size = getSelectSize();
		if (size != 0) {
			mStartBtn.setEnabled(true);
			mStartBtn.setText(String.format(
					getResources().getString(R.string.start),
					"(" + size + ")"));
			switchLayout.setVisibility(View.VISIBLE);
		} else {
			mStartBtn.setEnabled(false);
			mStartBtn.setText(String.format(
					getResources().getString(R.string.start), ""));
			switchLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each visible list raises the shared maximum visible count and passes it to its adapter, so
	 * adapters know how many rows to prepare.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mContactListView != null
				&& mContactListView.getVisibility() == View.VISIBLE) {
			max_visible_item_count = (visibleItemCount > max_visible_item_count ? visibleItemCount
					: max_visible_item_count);
			if (mFriendsAdapter != null) {
				mFriendsAdapter.setMaxVisibleCount(max_visible_item_count);
			}
		}

		if (mRecentListview != null && mRecentListview.getVisibility() == View.VISIBLE) {
			max_visible_item_count = (visibleItemCount > max_visible_item_count ? visibleItemCount
					: max_visible_item_count);
			if (mRecentAdapter != null) {
				mRecentAdapter.setMaxCount(max_visible_item_count);
			}
		}

		if (mSearchContactsLayout != null && mSearchContactsLayout.getVisibility() == View.VISIBLE) {
			max_visible_item_count = (visibleItemCount > max_visible_item_count ? visibleItemCount
					: max_visible_item_count);
			if (mSearchAdapter != null) {
				mSearchAdapter.setMaxVisibleCount(max_visible_item_count);
			}
		}
	}

	/**
	 * When scrolling stops, the visible recent, tribe and search adapters start their deferred
	 * image loads.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mContactListView != null
				&& mContactListView.getVisibility() == View.VISIBLE) {
		}
		if (mRecentListview != null && mRecentListview.getVisibility() == View.VISIBLE && scrollState == SCROLL_STATE_IDLE) {
			if(mRecentAdapter != null){
				mRecentAdapter.loadAsyncTask();
			}
		}
		if (mTribeListview != null && mTribeListview.getVisibility() == View.VISIBLE && scrollState == SCROLL_STATE_IDLE) {
			if(mTribeAdapter != null){
				mTribeAdapter.loadAsyncTask();
			}
		}
		if (mSearchContactsLayout != null
				&& mSearchContactsLayout.getVisibility() == View.VISIBLE && scrollState == SCROLL_STATE_IDLE) {
			if(mSearchAdapter != null){
				mSearchAdapter.loadAsyncTask();
			}
		}

	}

	/**
	 * Dismisses any dialog or popup still showing, releases adapter resources, and removes the
	 * conversation and tribe listeners added during the screen's life.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(alertDialog != null && alertDialog.isShowing()){
			alertDialog.dismiss();
		}
		if(mConfirmPopupWindow != null && mConfirmPopupWindow.isShowing()){
			mConfirmPopupWindow.dismiss();
		}
		if(mSuccessPopupWindow != null && mSuccessPopupWindow.isShowing()){
			mSuccessPopupWindow.dismiss();
		}
		if(multiSendProgressDlg != null && multiSendProgressDlg.isShowing()){
			multiSendProgressDlg.dismiss();
		}
		if(mRecentAdapter != null){
			mRecentAdapter.recycle();
		}
		if(mTribeAdapter != null){
			mTribeAdapter.recycle();
		}
		if(mConversation != null){
			mConversation.removeListener(mListener);
		}
		if (mTribeManager != null) {
			mTribeManager.removeTribeListener(mTribeChangeListener);
		}
	}

	/**
	 * Hides the keyboard and returns false, so the list's default child handling still runs.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		hideKeyBoard();
		return false;
	}

	/**
	 * Static, so it is shared by every instance, and onCreate sets it each time. Picker clicks
	 * compare it with the number of gallery children.
	 */
	private static int MAX_CHOOSE_NUMBER = Integer.MAX_VALUE;

	/**
	 * Counts chosen tribes, rooms and contacts. The tribe and room maps may be null, so each is
	 * checked before it is counted.
	 */
	private int getSelectSize() {
		int size = 0;
		if (mTribeSelectIds != null) {
			size += mTribeSelectIds.size();
		}
		if(mRoomSelectIds != null){
			size += mRoomSelectIds.size();
		}
		size += mSelectIds.size();
		return size;
	}


	
	/**
	 * Extra per-action cap checked by contact-list clicks. The forward, order-share and
	 * greeting-card actions compare the count with the BroadcastReceiverMaxLimite setting, and the
	 * share intent allows one target; other actions have no cap here. Example: with the setting at
	 * 50 and 50 chosen, checking one more is refused.
	 */
	private boolean isReachedLimitInPickMode(){
		int selectionSize = getSelectSize();
		boolean reached = false;
		if(action.equals(ACTION_SHARE_TAOBAOITEM_ORDER) || action.equals(ACTION_FORWARD_MSG)){
			reached = selectionSize == mAccount.getInternalConfig().getCommonIntPrefs(this, "BroadcastReceiverMaxLimite");
		}else if(action.equals(ACTION_SEND_GREETINGCARD)){
			reached = selectionSize == mAccount.getInternalConfig().getCommonIntPrefs(this, "BroadcastReceiverMaxLimite");
		}else if(action.equals(Intent.ACTION_SEND)){
			reached = selectionSize == 1;
		}
		return reached;
	}
	
	@Override
	public void onGroupCollapse(int groupPosition) {
		if (!isSearch) {
			hideKeyBoard();
			groupExpand.remove(Integer.valueOf(groupPosition));
		}

	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if (!isSearch) {
			hideKeyBoard();
			// Removing and then re-adding moves the position to the end, so the list keeps the
			// order in which groups were opened without duplicates.
			if (groupExpand.contains(groupPosition)) {
				groupExpand.remove(Integer.valueOf(groupPosition));
			}
			groupExpand.add(Integer.valueOf(groupPosition));
		}
	}

	/**
	 * Registers a listener that reacts only to events for mTribeId. Being removed or the tribe
	 * being dissolved shows the kick dialog. A role change of the own account to role 4 shows a
	 * toast and closes the screen. onDestroy unregisters it.
	 */
	private void initTribeChangeListener() {
		mTribeChangeListener = new IYWTribeChangeListener() {			
			@Override
			public void onInvite(YWTribe tribe, YWTribeMember invitter) {			
			}			
			@Override
			public void onUserJoin(YWTribe tribe, YWTribeMember member) {				
			}			
			@Override
			public void onUserQuit(YWTribe tribe, YWTribeMember member) {				
			}			
			@Override
			public void onUserRemoved(YWTribe tribe, YWTribeMember member) {
				if (tribe.getTribeId() == mTribeId) {
					String tips = "您已被请出“" + tribe.getTribeName() + "”群";
					TribeErrorToast.showKickDialog(SelectFriendsActivity.this, tips);
				}
			}		
			@Override
			public void onTribeDestroyed(YWTribe tribe) {
				if (tribe.getTribeId() == mTribeId) {
					String tips = tribe.getTribeName() + "”群已被解散";
					TribeErrorToast.showKickDialog(SelectFriendsActivity.this, tips);
				}
			}
			@Override
			public void onTribeInfoUpdated(YWTribe tribe) {
			}
			@Override
			public void onTribeManagerChanged(YWTribe tribe, YWTribeMember member) {
			}
			@Override
			public void onTribeRoleChanged(YWTribe tribe, YWTribeMember member) {
				if (tribe.getTribeId() == mTribeId) {
					String manger = WangXinApi.getInstance().getAccount().getLid();
					// The own lid is compared with the changed member's long id: its appKey's
					// prefix plus its userId.
					if(manger.equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())){
						// 被取消管理员后退出邀请页面
						if(member.getTribeRole() == 4){
						
							NotificationUtils.showToast("您已被取消管理员", SelectFriendsActivity.this);
							finish();
						}
					}
				}
			}
		};
		// mTribeManager is still null when tribes are hidden, so it is fetched here before the
		// listener is added.
		if (mTribeManager == null) {
			mTribeManager = mAccount.getTribeManager();
		}
		mTribeManager.addTribeListener(mTribeChangeListener);
	}

	/**
	 * Back first closes the confirm popup. Under ACTION_SHARE_OPEN it returns RESULT_OK and
	 * finishes. Otherwise the default handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (mConfirmPopupWindow != null && mConfirmPopupWindow.isShowing()) {
			hidePopUpWindow();
		} else if (!TextUtils.isEmpty(action)
				&& action.equals(ACTION_SHARE_OPEN)) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Dispatches by list. In picker mode a tap toggles the row and keeps the checked map, the
	 * id-to-slot map and the gallery in step. Otherwise it opens the confirm popup for that single
	 * target.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == mRecentListview){
			// Positions outside the current data are ignored.
			if(position >= mRecentList.size()){
				return;
			}
			TBS.Adv.ctrlClicked("WangXin_Forward", CT.Button, "Recentcontact");
			YWConversation recentContactMsg = mRecentList.get(position);
			if(recentContactMsg == null){
				return ;
			}
			YWConversationType type = recentContactMsg.getConversationType();
			if(isChecked){
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.recent_select_box);
				// Checking a new row is refused once the gallery holds MAX_CHOOSE_NUMBER avatars.
				// Unchecking is always allowed.
				if (gallery.getChildCount() >= MAX_CHOOSE_NUMBER
						&& !checkBox.isChecked()) {
					NotificationUtils.showToast(getResources().getString(
							R.string.max_choose_number, MAX_CHOOSE_NUMBER),this);
				} else {
					checkBox.toggle();
					if(type == YWConversationType.Tribe){
						// Recent tribe rows are copied into a WxTribe, so the gallery can draw
						// them and later read them back the same way as tribe-list entries.
						YWTribe tribeBody = (YWTribe)((YWTribeConversationBody)recentContactMsg.getConversationBody()).getTribe();
						long tribeId = tribeBody.getTribeId();
						
						if(tribeBody != null){
							mTribeCheckedMap.put(tribeId, checkBox.isChecked());
							if (checkBox.isChecked()) {
								// The new avatar is appended, so its slot is the current child
								// count. Example: with 2 avatars shown, the new tribe gets slot 2.
								mTribeSelectIds.put(tribeId, gallery.getChildCount());
								WxTribe e = new WxTribe();
								IXTribeItem t = (IXTribeItem)tribeBody;
								e.setTribeId(t.getTribeId());
								e.setCacheType(1);
								e.setTribeIcon(t.getTribeIcon());
								e.setMasterId(t.getMasterId());
								e.setTribeBulletin(t.getTribeBulletin());
								e.setTribeName(t.getTribeName());
								e.setTribeDesc(t.getTribeDesc());
								addTribeViewtoGallery(e);
							} else if (mTribeSelectIds.get(tribeBody.getTribeId()) != null) {
								int pos = mTribeSelectIds.get(tribeBody.getTribeId());
								mTribeSelectIds.remove(tribeBody.getTribeId());
								handlerPosition(pos);
							}
						}
					}else if(type == YWConversationType.Custom){
						// Custom conversations are rooms, keyed by their identity. Their member
						// lids drive the multi-head avatar.
						String identity = ((YWCustomConversationBody)recentContactMsg.getConversationBody()).getIdentity();
						String[] contactIds = mConversationManager.getConversation(identity).getContactLids();
						if(!TextUtils.isEmpty(identity) && contactIds != null){
							mRoomCheckedMap.put(identity, checkBox.isChecked());
							if (checkBox.isChecked()) {
								mRoomSelectIds.put(identity, gallery.getChildCount());
								addRoomViewToGallery(identity,contactIds);
							} else if (mRoomSelectIds.get(identity) != null) {
								int pos = mRoomSelectIds.get(identity);
								mRoomSelectIds.remove(identity);
								handlerPosition(pos);
							}
						}
					}else{
					
						String userId = recentContactMsg.getConversationId();
						
						if(userId != null){
							mCheckedMap.put(userId, checkBox.isChecked());
							AbstractContact friend = mContactManager.getContact(userId);
							if(friend != null){
								if (checkBox.isChecked()) {
									mSelectIds.put(userId, gallery.getChildCount());
									addContactViewToGallery(friend);
								} else if (mSelectIds.get(userId) != null) {
									int pos = mSelectIds.get(userId);
									mSelectIds.remove(userId);
									handlerPosition(pos);
								}
							}
						}	
					}
					mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
					setGallerySelection();
				}
			}else{
				// Single-target mode. Tribe rows are resolved to a cached ITribe, and P2P or shop
				// rows to a contact, before confirming. Other conversation kinds, or targets not
				// found, do nothing.
				if(type == YWConversationType.Tribe){
					long tribeId = ((YWTribeConversationBody)recentContactMsg.getConversationBody()).getTribe().getTribeId();
					ITribe tribe = mTribeManager.getSingleTribe(tribeId);
					if(tribe != null){
						showConfirmPopUpWindow(tribe);
					}
				}else if(type == YWConversationType.P2P || type == YWConversationType.SHOP){
					String userId = recentContactMsg.getConversationId();
					if(userId != null){
						AbstractContact friend = mContactManager.getContact(userId);
						if(friend != null){
							showConfirmPopUpWindow(friend);
						}
					}
				}
			}
			
		}else if(parent == mTribeListview){
			if(position >= mTribeList.size()){
				return;
			}
			TBS.Adv.ctrlClicked("WangXin_Forward", CT.Button, "ChooseGroup");
			ITribe tribe = (ITribe) mTribeList.get(position);
			if(tribe != null){
				if(isChecked){
					// Toggles the tribe and records it. Unchecking frees its slot, shifts the
					// later tribe and contact slots down, and then removes the view.
					CheckBox mTribeCheckBox = (CheckBox) view.findViewById(R.id.tribe_select_box);
					mTribeCheckBox.toggle();
					mTribeCheckedMap.put(tribe.getTribeId(), mTribeCheckBox.isChecked());
					mTribeAdapter.notifyDataSetChangedWithAsyncLoad();
					if (mTribeCheckBox.isChecked()) {
						mTribeSelectIds.put(tribe.getTribeId(), gallery.getChildCount());
						addTribeViewtoGallery(tribe);
					} else if (mTribeSelectIds.get(tribe.getTribeId()) != null) {
						int pos = mTribeSelectIds.get(tribe.getTribeId());

						mTribeSelectIds.remove(tribe.getTribeId());
						handlerTribePosition(pos);
						handlerContactPosition(pos);
						removeFromGallery(pos);
					}
					setGallerySelection();
				}else{
					showConfirmPopUpWindow(tribe);
				}
			}
		}else if(parent == mContactListView){
			AbstractContact contact = (AbstractContact) mContactList.get(position);
			if(contact != null){
				if(isChecked){
					CheckBox contactCheckBox = (CheckBox) view.findViewById(R.id.select_box);
					// The per-action cap is checked before the general gallery limit. Both apply
					// only when a new row is being checked.
					if (!contactCheckBox.isChecked() && isReachedLimitInPickMode()) {
						Toast.makeText(this,
								getString(R.string.multisend_limit),
								Toast.LENGTH_SHORT).show();
					} else if (gallery.getChildCount() >= MAX_CHOOSE_NUMBER
							&& !contactCheckBox.isChecked()) {
						NotificationUtils.showToast(getResources().getString(
								R.string.max_choose_number, MAX_CHOOSE_NUMBER),
								this);
					} else {
						contactCheckBox.toggle();
						mCheckedMap.put(contact.getLid(), contactCheckBox.isChecked());
						refreshAdapter();
						if (contactCheckBox.isChecked()) {
							mSelectIds.put(contact.getLid(), gallery.getChildCount());
							addContactViewToGallery(contact);
						} else if (mSelectIds.get(contact.getLid()) != null) {
							int pos = mSelectIds.get(contact.getLid());

							mSelectIds.remove(contact.getLid());
							handlerTribePosition(pos);
							handlerContactPosition(pos);
							removeFromGallery(pos);
						}
						setGallerySelection();
					}

				}else{
					showConfirmPopUpWindow(contact);
				}
			}
		}else if(parent == mSearchListView){
			// Search positions outside the current result list are ignored.
			if (position < 0 || position >= mSearchContactList.size()) {
				return;
			}
			ISearchable iSearchable = mSearchContactList.get(position);
			if(isChecked){
				if(iSearchable instanceof AbstractContact){
					if (gallery.getChildCount() >= MAX_CHOOSE_NUMBER) {
						NotificationUtils.showToast(getResources().getString(
								R.string.max_choose_number, MAX_CHOOSE_NUMBER),
								this);
					} else {
						AbstractContact contact = (AbstractContact)iSearchable;
						String contactId = contact.getLid();
						Boolean contains = mCheckedMap.get(contactId);
						// The contact is already chosen, so the search is just closed.
						if (contains != null && contains == true) {
							hideSearch();
						} else {
							mCheckedMap.put(contactId, true);
							refreshAdapter();
							mSelectIds
									.put(contactId, gallery
											.getChildCount());
							addContactViewToGallery(contact);
							setGallerySelection();
							hideSearch();
						}
					}
				}else if(iSearchable instanceof WxExtraInfo){
					// The server-lookup row. Without a long id the lookup still has to run; once
					// it has one, the found contact can be added.
					WxExtraInfo e = (WxExtraInfo) iSearchable;
					if (e.getLongUserId() == null) {
						handleSearchAgain(iSearchable);
					}else{
						handleSearchAfterAgain(e);
					}
				}
				
			}else{
				if(iSearchable instanceof AbstractContact){
					AbstractContact contact = (AbstractContact) iSearchable;
					showConfirmPopUpWindow(contact);
				}else if(iSearchable instanceof ITribe){
					ITribe tribe = (ITribe)iSearchable;
					showConfirmPopUpWindow(tribe);
				}else if(iSearchable instanceof ColShop){
					ColShop shop = (ColShop)iSearchable;
					showConfirmPopUpWindow(shop);
				}else{
					WxExtraInfo e = (WxExtraInfo) iSearchable;
					if (e.getLongUserId() == null) {
						handleSearchAgain(iSearchable);
					}else{
						// In single-target mode the contact found by the last lookup is confirmed.
						if(lastContact != null){
							showConfirmPopUpWindow(lastContact);
						}
					}
				}
			}                         
		}else if(parent == mShopListview){
			// Shop rows react only in single-target mode, where they open the confirm popup.
			if(mColShoplist != null && position >= 0 && position < mColShoplist.size()){
				ColShop shop = mColShoplist.get(position);
				if(!isChecked){
					showConfirmPopUpWindow(shop);
				}
			}
		}
	}

	/**
	 * Adds the contact found by a server lookup to the selection, the same way as a search hit.
	 * Picking it again only closes the search.
	 */
	private void handleSearchAfterAgain(WxExtraInfo e) {
		if (gallery.getChildCount() >= MAX_CHOOSE_NUMBER) {
			NotificationUtils.showToast(getResources().getString(
					R.string.max_choose_number, MAX_CHOOSE_NUMBER), this);
		} else {
			String userId = e.getLongUserId();
			Boolean contains = mCheckedMap.get(userId);
			if (contains != null && contains == true) {
				hideSearch();
			} else {
				mCheckedMap.put(userId, true);
				refreshAdapter();
				mSelectIds.put(userId, gallery.getChildCount());
				AbstractContact friend = mContactManager
						.getContact(userId);
				addContactViewToGallery(friend);
				setGallerySelection();
				hideSearch();
			}
		}
	
		
	}

	/**
	 * Looks the typed word up on the server behind a progress dialog. A hit fills the WxExtraInfo
	 * row with name, avatar and long id and refreshes the list, so a second tap can add or confirm
	 * it. No hit or an error shows the not-found toast.
	 */
	private void handleSearchAgain(final ISearchable iSearchable) {
		String info = ((WxExtraInfo) iSearchable).getInfo();
		baseShowProgressDialog();
		// When offline, the dialog is closed at once and a no-network toast is shown instead.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			baseDismissProgressDialog();
			NotificationUtils.showNetworkNullToast();
		} else {
			mContactManager.searchContact(info, new IWxCallback() {

				@Override
				public void onSuccess(final Object... arg0) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							baseDismissProgressDialog();
							if (arg0 != null && arg0[0] instanceof IWxContact) {
								lastContact = (IWxContact) arg0[0];
								((WxExtraInfo) iSearchable)
										.setShowName(lastContact.getShowName());
								((WxExtraInfo) iSearchable)
										.setIcon(lastContact.getAvatarPath());
								((WxExtraInfo) iSearchable)
										.setLongUserId(lastContact.getLid());
		
								mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
							} else {
								showFriendNotFoundDialog(iSearchable);
							}
						}
					});
				}

				@Override
				public void onProgress(int arg0) {

				}

				@Override
				public void onError(int arg0, String arg1) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							baseDismissProgressDialog();

							showFriendNotFoundDialog(iSearchable);

						}
					});

				}
			});

		}
	}

	/**
	 * A toast is shown; no dialog is built.
	 */
	private void showFriendNotFoundDialog(final ISearchable iSearchable) {
		NotificationUtils.showToast(R.string.search_friend_not_found_message,this);
		
	}

	/**
	 * Refreshes only the lists now visible. Hidden lists refresh when their tab is opened.
	 */
	private void refreshAdapter() {
		if (mRecentListview != null
				&& mRecentListview.getVisibility() == View.VISIBLE) {
			mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
		}
		if (mContactListView != null
				&& mContactListView.getVisibility() == View.VISIBLE) {
			mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
		}
		if (mTribeListview != null
				&& mTribeListview.getVisibility() == View.VISIBLE) {
			mTribeAdapter.notifyDataSetChangedWithAsyncLoad();
		}
	}
	
	/**
	 * Removes the avatar at pos after 150 ms. If it is not the last one, it is hidden at once and
	 * the scroll view slides by its width so the gap closes smoothly. Callers must have shifted
	 * the stored slots already.
	 */
	private void removeFromGallery(final int pos) {
		if (gallery != null && pos >= 0) {
			if (gallery.getChildCount() > pos + 1) {
				gallery.getChildAt(pos).setVisibility(View.INVISIBLE);
				if (scrollView != null) {
					int size = getResources().getDimensionPixelSize(R.dimen.common_half_safe_margin);			
					scrollView.smoothScrollTo(gallery.getWidth()
							- scrollView.getWidth()
							- gallery.getChildAt(pos).getWidth() - size, 0);
				}

			}
			scrollView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (gallery != null) {
						gallery.removeViewAt(pos);
					}
				}
			}, 150);

		}
	}

	/**
	 * Full removal of slot pos. Every stored slot above pos moves down by one in all three maps,
	 * then the view is removed. Example: slots a=0, b=1, c=2; removing 1 leaves a=0 and c=1.
	 */
	private void handlerPosition(int pos) {
		handlerTribePosition(pos);
		handlerContactPosition(pos);
		handlerRoomPosition(pos);
		removeFromGallery(pos);
	}
	
	/**
	 * Decrements tribe slots greater than pos. Keys are collected first and updated afterwards, so
	 * the map is not written while its entry set is being iterated.
	 */
	private void handlerTribePosition(int pos) {
		if (mTribeSelectIds != null) {
			List<Long> tribeList = new ArrayList<Long>();
			Iterator<Map.Entry<Long, Integer>> itTribe = mTribeSelectIds.entrySet().iterator();
			while (itTribe.hasNext()) {
				Map.Entry<Long, Integer> entry = itTribe.next();
				int tpos = ((Integer) entry.getValue()).intValue();
				if (tpos > pos) {
					tribeList.add(entry.getKey());
				}
			}
			Iterator<Long> itTribeList = tribeList.iterator();
			while (itTribeList.hasNext()) {
				Long key = (Long) itTribeList.next();
				int tpos = ((Integer) mTribeSelectIds.get(key)).intValue();
				mTribeSelectIds.put(key, Integer.valueOf(tpos - 1));
			}
		}
	}

	/**
	 * Same shift for contact slots: every lid whose slot is above pos moves down by one.
	 */
	private void handlerContactPosition(int pos) {
		List<String> contactList = new ArrayList<String>();
		Iterator<Map.Entry<String, Integer>> itContact = mSelectIds.entrySet()
				.iterator();
		while (itContact.hasNext()) {
			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) itContact
					.next();
			int cpos = (entry.getValue()).intValue();
			if (cpos > pos) {
				contactList.add((String) entry.getKey());
			}
		}
		Iterator<String> itContactList = contactList.iterator();
		while (itContactList.hasNext()) {
			String key = (String) itContactList.next();
			int cpos = ((Integer) mSelectIds.get(key)).intValue();
			mSelectIds.put(key, Integer.valueOf(cpos - 1));
		}
	}
	/**
	 * Same shift for room slots, keyed by room identity.
	 */
	private void handlerRoomPosition(int pos){
		List<String> contactList = new ArrayList<String>();
		Iterator<Map.Entry<String, Integer>> itContact = mRoomSelectIds.entrySet()
				.iterator();
		while (itContact.hasNext()) {
			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) itContact
					.next();
			int cpos = (entry.getValue()).intValue();
			if (cpos > pos) {
				contactList.add((String) entry.getKey());
			}
		}
		Iterator<String> itContactList = contactList.iterator();
		while (itContactList.hasNext()) {
			String key = (String) itContactList.next();
			int cpos = ((Integer) mRoomSelectIds.get(key)).intValue();
			mRoomSelectIds.put(key, Integer.valueOf(cpos - 1));
		}
	}
	/**
	 * Adds a round avatar sized to the common head size with a right margin, loads the tribe icon,
	 * plays a scale animation and scrolls to the end. Tapping the avatar unselects the tribe: it
	 * clears the checked flag, frees the slot, shifts the others, and refreshes the lists and the
	 * start button.
	 */
	private void addTribeViewtoGallery(ITribe tribe) {
		int head_size = getResources().getDimensionPixelSize(R.dimen.common_head_size);
		int left_sapce = getResources().getDimensionPixelSize(R.dimen.column_up_unit_margin); 
	    LinearLayout.LayoutParams scallparams = new LinearLayout.LayoutParams(head_size,head_size);
		scallparams.setMargins(0,0,left_sapce,0);
		if (gallery != null) {
			View v = inflater.inflate(R.layout.imageview, null);
			CircleImageView imageView = (CircleImageView) v.findViewById(R.id.circle_image);
			// A last child without a tag stays last because the new view is inserted before it;
			// otherwise the view is appended.
			if(gallery.getChildAt(gallery.getChildCount() - 1).getTag() == null){
				gallery.addView(v, gallery.getChildCount() - 1, scallparams);
			}else{
				gallery.addView(v, scallparams);
			}
			String path = tribe.getTribeIcon();
			if(TextUtils.isEmpty(path)){
				imageView.setImageBitmap(BitmapCache.getDefaultHead(true));
			}else{
				mImageLoader.bindTribeIcon(imageView, path, tribe, new ImageLoaderOption.Builder().setDefaultBitmap(ImageUtils.getCircleBitmap(context, R.drawable.aliww_logo)).setImageHandler(new AvatarImageHandler(mBitmapCache,
						1, 0)).build());
			}
			AdvScaleAnimation anim = new AdvScaleAnimation();
			anim.setDuration(1000);
			v.startAnimation(anim);
			// R.string.contact serves as the tag key; the click handler reads the tribe back from
			// it.
			v.setTag(R.string.contact, tribe);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The view is removed directly rather than through removeFromGallery, so there
					// is no delay, and the slots are shifted right after.
					gallery.removeView(v);
					ITribe tribe = (ITribe) v.getTag(R.string.contact);
					mTribeCheckedMap.put(tribe.getTribeId(), false);
					Integer pos = mTribeSelectIds.remove(tribe.getTribeId());
					if (pos != null) {
						handlerTribePosition(pos);
						handlerContactPosition(pos);
						handlerRoomPosition(pos);
					}
					refreshAdapter();
					setGallerySelection();
					scrollView.post(new Runnable() {

						@Override
						public void run() {
							if (scrollView != null) {
								scrollView.smoothScrollTo(gallery.getWidth(), 0);
							}

						}
					});
				}
			});
			if (scrollView != null) {
				// Posted so the scroll happens after layout has measured the new gallery width.
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.smoothScrollTo(gallery.getWidth(), 0);
					}
				});
			}
		}
	}


	/**
	 * Adds a contact avatar to the gallery the same way as a tribe, loading the contact's avatar
	 * or the default head. Tapping it unselects the contact and frees its slot.
	 */
	private void addContactViewToGallery(IWxContact friend) {
		int head_size = getResources().getDimensionPixelSize(R.dimen.common_head_size);
		int left_sapce = getResources().getDimensionPixelSize(R.dimen.column_up_unit_margin); 
	    LinearLayout.LayoutParams scallparams = new LinearLayout.LayoutParams(head_size,head_size);
		scallparams.setMargins(0,0,left_sapce,0);
		if (gallery != null) {
			View v = inflater.inflate(R.layout.imageview, null);
			CircleImageView imageView = (CircleImageView) v.findViewById(R.id.circle_image);
            // Index getChildCount() is one past the last child, where getChildAt returns null, so
            // the view is appended at the end.
            if(gallery.getChildAt(gallery.getChildCount()) != null && gallery.getChildAt(gallery.getChildCount()).getTag() == null){
            	gallery.addView(v, gallery.getChildCount() , scallparams);
			}else{
				gallery.addView(v, scallparams);
			}

			String path = friend.getAvatarPath();
			if(TextUtils.isEmpty(path)){
				imageView.setImageBitmap(BitmapCache.getDefaultHead(true));
			}else{
				mImageLoader.bind(imageView, path, new ImageLoaderOption.Builder().setDefaultBitmap(BitmapCache.getDefaultHead(true)).setImageHandler(new AvatarImageHandler(mBitmapCache,
						0, 0)).build());
			}
			AdvScaleAnimation anim = new AdvScaleAnimation();
			anim.setDuration(1000);
			v.startAnimation(anim);
			// The contact object is stored under R.string.contact so the click handler can read
			// its lid back.
			v.setTag(R.string.contact, friend);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gallery.removeView(v);
					IWxContact friend = (IWxContact) v.getTag(R.string.contact);
					mCheckedMap.put(friend.getLid(), false);
					Integer pos = mSelectIds.remove(friend.getLid());
					if (pos != null) {
						handlerTribePosition(pos);
						handlerContactPosition(pos);
						handlerRoomPosition(pos);
					}
					refreshAdapter();
					setGallerySelection();
					scrollView.post(new Runnable() {

						@Override
						public void run() {
							if (scrollView != null) {
								scrollView.smoothScrollTo(gallery.getWidth(), 0);
							}

						}
					});
				}
			});
			if (scrollView != null) {
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.smoothScrollTo(gallery.getWidth(), 0);
					}
				});
			}
		}
	}
	
	/**
	 * Adds a room avatar built from up to 8 member heads, skipping the own account unless it is
	 * the only member. The head count is members minus 1, or 1 for a single member. Example: 5
	 * lids including self give a count of 4, filled by the four others in order. Tapping the
	 * avatar unselects the room like the other gallery views.
	 */
	private void addRoomViewToGallery(String roomKey, String[] contactIds) {
		int pos = 0;
		int head_size = getResources().getDimensionPixelSize(R.dimen.common_head_size);
		int left_sapce = getResources().getDimensionPixelSize(R.dimen.column_up_unit_margin); 
	    LinearLayout.LayoutParams scallparams = new LinearLayout.LayoutParams(head_size,head_size);
		scallparams.setMargins(0,0,left_sapce,0);
		if (gallery != null) {
			View v = inflater.inflate(R.layout.imageview, null);
			CircleImageView imageView = (CircleImageView) v.findViewById(R.id.circle_image);
			if(gallery.getChildAt(gallery.getChildCount()).getTag() == null){
				gallery.addView(v, gallery.getChildCount(), scallparams);
			}else{
				gallery.addView(v, scallparams);
			}
			if(contactIds != null && contactIds.length > 0){
				int size = contactIds.length;
				if(size > 8){
					size = 8;
				}
				if(size > 1){
					imageView.setCount(size-1);
				}else{
					imageView.setCount(1);
				}
				String cnAccount = mAccount.getLid();
				// Stops once pos reaches count, so at most size minus 1 heads are drawn, or one
				// head for a single member.
				for (int i = 0; i < size && (size == 1 || pos < size - 1); i++) {
					if(cnAccount == null || !cnAccount.equals(contactIds[i]) || size == 1){
						setMultiHeadView(imageView, contactIds[i], pos);
						pos++;
					}
				}
			}
			AdvScaleAnimation anim = new AdvScaleAnimation();
			anim.setDuration(1000);
			v.startAnimation(anim);
			v.setTag(R.string.contact, roomKey);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gallery.removeView(v);
					String roomKey = (String) v.getTag(R.string.contact);
					mRoomCheckedMap.put(roomKey, false);
					Integer pos = mRoomSelectIds.remove(roomKey);
					if (pos != null) {
						handlerTribePosition(pos);
						handlerContactPosition(pos);
						handlerRoomPosition(pos);
					}
					refreshAdapter();
					setGallerySelection();
					scrollView.post(new Runnable() {

						@Override
						public void run() {
							if (scrollView != null) {
								scrollView.smoothScrollTo(gallery.getWidth(), 0);
							}

						}
					});
				}
			});
			if (scrollView != null) {
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.smoothScrollTo(gallery.getWidth(), 0);
					}
				});
			}
		}
	}
	/**
	 * Every edit reruns the search. An empty query gets a half-transparent backdrop over the
	 * lists, and a non-empty query the opaque page colour.
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(s.toString())){
				mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.halftransparent));
			}else{
				mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.common_bg_color));
			}
			searchFriends();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {


		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}

	}
	
	/**
	 * Handles the tabs, the start button, the search bar and the confirm popup buttons, telling
	 * them apart by view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Switching tabs shows one list, hides the others and the shop error view, restyles the
		// tabs and refreshes the adapter now shown. Tapping the current tab does nothing.
		if (id == R.id.tribe_button_layout) {
			if (mCurrentTab != TAB_TRIBE) {
				TBS.Adv.ctrlClicked("WangXin_Forward", CT.Button, "GroupTab");
				if (isShowShop) {
					mShopListview.setVisibility(View.GONE);
					hideShopErrorView();
				}
				mTribeListview.setVisibility(View.VISIBLE);
				mContactListView.setVisibility(View.GONE);
				mRecentListview.setVisibility(View.GONE);
				setRecentTabSelected(false);
				setContactTabSelected(false);
				setTribeTabSelected(true);
				setShopTabSelected(false);
				mCurrentTab = TAB_TRIBE;
				mTribeAdapter.notifyDataSetChangedWithAsyncLoad();
				
			}
			return;
		} else if (id == R.id.wx_friends_button || id == R.id.wx_friends_button_layout) {
			if (mCurrentTab != TAB_CONTACTS) {// 如果不是当前的tab，就更新，避免重复刷新
				TBS.Adv.ctrlClicked(mPageName, CT.Button, "Friend");
				TBS.Adv.ctrlClicked("WangXin_Forward", CT.Button, "FriendTab");
				if (isShowTribe) {
					setTribeTabSelected(false);
					mTribeListview.setVisibility(View.GONE);
				}
				if (isShowShop) {
					mShopListview.setVisibility(View.GONE);
					hideShopErrorView();
				}
				mContactListView.setVisibility(View.VISIBLE);
				mRecentListview.setVisibility(View.GONE);
				setRecentTabSelected(false);
				setContactTabSelected(true);
				setShopTabSelected(false);
				mCurrentTab = TAB_CONTACTS;
				mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
			}

			return;
		} else if (id == R.id.recent_button || id == R.id.recent_button_layout) {
			if (mCurrentTab != TAB_RECENT) {
				TBS.Adv.ctrlClicked(mPageName, CT.Button, "RecentContact");
				TBS.Adv.ctrlClicked("WangXin_Forward", CT.Button, "RecentTab");
				if (isShowTribe) {
					mTribeListview.setVisibility(View.GONE);
					setTribeTabSelected(false);
				}
				if (isShowShop) {
					mShopListview.setVisibility(View.GONE);
					hideShopErrorView();
				}
				mRecentListview.setVisibility(View.VISIBLE);
				mContactListView.setVisibility(View.GONE);
				setRecentTabSelected(true);
				setContactTabSelected(false);
				setShopTabSelected(false);
				mCurrentTab = TAB_RECENT;
				mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
			}
			return;
		} else if (id == R.id.shop_button || id == R.id.shop_button_layout) {
			if (mCurrentTab != SelectFriendsActivity.TAB_SHOP) {
				setShopTabSelected(true);
				setRecentTabSelected(false);
				setContactTabSelected(false);
				setTribeTabSelected(false);
				mRecentListview.setVisibility(View.GONE);
				mContactListView.setVisibility(View.GONE);
				mShopListview.setVisibility(View.VISIBLE);
				mCurrentTab = SelectFriendsActivity.TAB_SHOP;
				// When the shop adapter is empty, the fail layout is shown as a placeholder.
				if(mSelectShopAdapter.getCount()==0&&mShopFailLayout!=null){
					mShopFailLayout.setVisibility(View.VISIBLE);
				}
			}
			return;
		} else if (id == R.id.start) {
			// Start button: the action decides what the selection is used for.
			TBS.Adv.ctrlClicked(mPageName, CT.Button, "StartChat");

			if (action.equals(ACTION_SEND_GREETINGCARD)) {
				sendGreetingCard();
			} else if(action.equals(ACTION_SELECT_ONLYUSER)){
				// Only-user picker: posts the chosen lids on the EventBus and closes the screen.
				Set<String> ids = mSelectIds.keySet();
				EventBus.getDefault().post(new SendProfileCardEvent(ids));
				finish();
			}else if (action.equals(ACTION_INVITE_TO_JION_TRIBE)) {
				// Invite needs at least one lid and a network connection. Success shows a toast
				// and closes the screen; errors go through TribeErrorToast.
				List ids = new ArrayList();
				if (mSelectIds != null && mSelectIds.size() > 0) {
					Iterator<Map.Entry<String, Integer>> it = mSelectIds.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) it.next();
						ids.add(entry.getKey());
					}
				}
				if (ids.size() <= 0) {
					showMyDialog(R.string.member_null);
				} else {
					long tribeId = getIntent().getLongExtra("tribe_id", 0);
					mTribeManager = mAccount.getTribeManager();
					if (WangXinApi.getInstance().getNetWorkState()
							.isNetWorkNull()) {
						NotificationUtils.showToast(R.string.net_null,
								SelectFriendsActivity.this);
					} else {
						mTribeManager.inviteMembers(
								new IWxCallback() {
									@Override
									public void onSuccess(Object... arg0) {
										NotificationUtils.showToast(
												R.string.tribe_invite_send_success,
												SelectFriendsActivity.this);
										finish();
									}

									@Override
									public void onError(int errorCode,
											String description) {
										TribeErrorToast.show(SelectFriendsActivity.this,
												SelectFriendsActivity.this
														.getResources()
														.getString(
																R.string.tribe_invite_send),
												errorCode);
									}

									@Override
									public void onProgress(int arg0) {
									}
								}, tribeId, ids);
					}
				}
			} else if (action.equals(ACTION_CREATE_TRIBE)) {
				// 弹出创建tribe页面
				Intent intent = new Intent(this, CreateTribeActivity.class);
				// CreateTribeActivity and CreateRoomActivity get the login user context and the
				// lid-to-slot map of chosen contacts. This screen stays open behind them.
				UserContext userInfo = new UserContext(WangXinApi
						.getInstance().getAccount().getYWIMCore()
						.getLoginUserId(), WangXinApi.getInstance()
						.getAccount().getYWIMCore().getAppKey());
				intent.putExtra("user_context", userInfo);
				intent.putExtra("pre_selected_ids",
						mSelectIds);
				startActivity(intent);
			} else if (action.equals(ACTION_CREATE_ROOM)) {
				Intent intent = new Intent(this, CreateRoomActivity.class);
				UserContext userInfo = new UserContext(WangXinApi
						.getInstance().getAccount().getYWIMCore()
						.getLoginUserId(), WangXinApi.getInstance()
						.getAccount().getYWIMCore().getAppKey());
				intent.putExtra("user_context", userInfo);
				intent.putExtra("pre_selected_ids",
						mSelectIds);
				startActivity(intent);
			} else if (mSelectIds != null) {
				if (mSelectIds.size() == 0) {
					showMyDialog(R.string.member_null);
				} else {
					// The button stays disabled while the chat is created. The total counts the
					// ids already included as well. Example: 3 in EXTRA_USERIDS plus 2 chosen
					// gives 5.
					mStartBtn.setEnabled(false);
					int total = mInitSelectCount+mSelectIds.size();
					TBS.Ext.commitEvent(24203, Integer.valueOf(0), Integer.valueOf(total));
					startConversation();
				}
			}
			return;
		} else if (id == R.id.search_layout) {
			// Opens the search overlay with an empty query, hides the search bar and shows the
			// keyboard.
			mSearchContactsLayout.setVisibility(View.VISIBLE);
			mSearchText.setText("");
			mSearchText.requestFocus();
			mSearchContactsLayout.invalidate();
			mSearchAdapter.notifyDataSetChanged();
			mSearchLayout.setVisibility(View.GONE);
			showKeyBoard();
			return;
		} else if (id == R.id.cancel_search) {
			// Clearing the text reruns the filter with an empty query before the overlay closes.
			mSearchText.setText("");
			hideSearch();
			return;
		} else if (id == R.id.select_friends_confirm) {
			// The plain tag was set by showConfirmPopUpWindow: a String for a contact and a Long
			// for a tribe. Analytics records the content kind and whether one person or one tribe
			// was chosen.
			final Object tag = v.getTag();
			if(forwardType == TAOBAO){
				TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "成功外部转发淘宝宝贝");
			}else if(forwardType == SHOP){
				TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "成功外部转发淘宝店铺");
			}else if(forwardType == WEITAO){
				TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "成功外部转发微淘广播");
			}
			if(tag instanceof String){
				if(action.equals(ACTION_SHARE_OPEN)){
					TBS.Adv.ctrlClicked("选择好友", CT.Button, "外部转发选择单个人");		
				}else{
					TBS.Adv.ctrlClicked("选择好友", CT.Button, "内部转发选择单个人");
				}
			}else if(tag instanceof Long){
				if(action.equals(ACTION_SHARE_OPEN)){
					TBS.Adv.ctrlClicked("选择好友", CT.Button, "外部转发选择单个群");		
				}else{
					TBS.Adv.ctrlClicked("选择好友", CT.Button, "内部转发选择单个群");
				}
			}
			// Select mode returns the target as a result extra instead of sending anything.
			if(action.equals(ACTION_SELECT_FRIEND_OR_TRIBE)){
				hidePopUpWindow();
				if(tag instanceof String){
					Intent intent = new Intent();
					intent.putExtra(RESULT_SELECT_FRIEND, (String)tag);
					setResult(RESULT_OK, intent);
				}else if(tag instanceof Long){
					Intent intent = new Intent();
					intent.putExtra(RESULT_SELECT_TRIBE, Long.parseLong(tag.toString()));
					setResult( RESULT_OK, intent);
				}
				finish();
			}else{
				if(action.equals(ACTION_SEND_PROFILECARD)){
					TBS.Adv.ctrlClicked("Businesscard", CT.Button, "Sharecard");
					// Profile card: the chat is opened first, and the send event is posted 300 ms
					// later on the main looper. Tribe targets carry the tribe flag.
					if (mForwardMessage instanceof ProfileCardMessage) {
						final ProfileCardMessage profileCardSendMessage = ((ProfileCardMessage)mForwardMessage);
						hidePopUpWindow();
						if(tag instanceof String){
							startConversion(tag.toString(), YWConversationType.P2P.getValue());
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								
								@Override
								public void run() {
									EventBus.getDefault().post(new SendProfileCardEvent(profileCardSendMessage,tag.toString()));
								}
							}, 300);
							
						}else if(tag instanceof Long){
							startTribeConversation(tag.toString());
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								
								@Override
								public void run() {
									EventBus.getDefault().post(new SendProfileCardEvent(profileCardSendMessage,tag.toString(), true));
								}
							}, 300);
						}
						return;
					}
				}
				if(ACTION_SELECT_ONLYUSER.equals(action)){
					// Only-user single pick builds a profile card from the contact, or for a shop
					// from the owner nick with a fixed prefix, profile type 1 and the shop's
					// number id. It then posts the card and closes the screen.
					Object tagObject = mSelectConfirm.getTag(R.id.select_friends_confirm);
					if(tagObject instanceof IWxContact){
						IWxContact wxContact = (IWxContact) tagObject;
						ProfileCardMessage profileCardSendMessage = new ProfileCardMessage();
						profileCardSendMessage.setProfileCardUserId(wxContact.getLid());
						profileCardSendMessage.setProfileCardAvatarUrl(wxContact.getAvatarPath());
						profileCardSendMessage.setProfileCardShowName(wxContact.getShowName());
						profileCardSendMessage.setProfileCardSignature(wxContact.getSignatures());
						EventBus.getDefault().post(new SendProfileCardEvent(profileCardSendMessage,null));
						hidePopUpWindow();
						finish();
					}else if(tagObject instanceof ColShop){
						ColShop colShop = (ColShop) tagObject;
						ProfileCardMessage profileCardSendMessage = new ProfileCardMessage();
						profileCardSendMessage.setProfileCardUserId("cnhhupan"+colShop.getOwnernick());
						profileCardSendMessage.setProfileCardAvatarUrl(colShop.getImg());
						profileCardSendMessage.setProfileCardShowName(colShop.getShowName());
						profileCardSendMessage.setProfileCardSignature(colShop.getDesc());
						profileCardSendMessage.setProfileType(1);
						profileCardSendMessage.setShopId(String.valueOf(colShop.getNumId()));
						EventBus.getDefault().post(new SendProfileCardEvent(profileCardSendMessage,null));
						hidePopUpWindow();
						finish();
					}
					return;
				}else{
					// The conversation type follows the tag's class: String means P2P and Long
					// means tribe.
					int type = 0;
					if(tag instanceof String){
						type = YWConversationType.P2P.getValue();
					}else if(tag instanceof Long){
						type = YWConversationType.Tribe.getValue();
					}
					// A forwarded YWMessage is sent again through sendMsg, and then its chat
					// opens.
					if (mYWMessage != null && action.equals(ACTION_FORWARD_MSG)) {
						sendMsg((com.alibaba.mobileim.gingko.model.message.Message)mYWMessage, tag.toString(), type);
						hidePopUpWindow();
						startYWChattingActivity(tag, type);
						return;
					}else if(action.equals(ACTION_SHARE_TAOBAOITEM_ORDER)){
					
						// Order share: the content is sent as a new text message.
						sendMsg((com.alibaba.mobileim.gingko.model.message.Message) YWMessageChannel.createTextMessage(mForwardMessage.getContent()), tag.toString(), type);
						hidePopUpWindow();
						startYWChattingActivity(tag, type);
						return;
					}else if(action.equals(ACTION_SHARE_OPEN)){
						// External share sends the shared item as a share or text message, then
						// the optional note as a second text message.
						YWMessage sendMessage = null;
						if (mForwardMessage instanceof ShareMessage) {
							sendMessage = YWMessageChannel
									.createShareMessage((IShareMsg) mForwardMessage);
						} else {
							sendMessage = YWMessageChannel
									.createTextMessage(mForwardMessage.getContent());
						}
						sendMsg((com.alibaba.mobileim.gingko.model.message.Message)sendMessage, tag.toString(), type);
						if (mMessageView != null) {
							String content = mMessageView.getText().toString().trim();
							if (!TextUtils.isEmpty(content)) {
								sendMsg((com.alibaba.mobileim.gingko.model.message.Message)YWMessageChannel
										.createTextMessage(content), tag.toString(), type);
							}
						}
						hidePopUpWindow();
						startYWChattingActivity(tag, type);
						return;
					}else{
						// Other actions go through sendForwardMessage, which creates the
						// conversation and sends asynchronously.
						sendForwardMessage(tag);
						hidePopUpWindow();
					}
				}
			}
		} else if (id == R.id.select_friends_cancle) {
			// Cancel only records analytics for external shares and closes the popup.
			Object tag = v.getTag();
			if (tag instanceof String) {
				if(action.equals(ACTION_SHARE_OPEN)){
					TBS.Adv.ctrlClicked("转发提示对话框", CT.Button, "外部转发到单人取消发送");
				}
			} else if (tag instanceof Long) {
				if(action.equals(ACTION_SHARE_OPEN)){
					TBS.Adv.ctrlClicked("转发提示对话框", CT.Button, "外部转发到群取消发送");
				}
			}
			hidePopUpWindow();
			return;
		}
	}

	/**
	 * Finds or creates the target conversation and sends message again as a new YWMessage built
	 * from its parts by subtype: 0 text, 1 image, 3 short video, 4 gif, 8 location, 52 profile
	 * card. Other subtypes send the original object. Tribe targets may carry a "tribe" prefix,
	 * which is stripped: "tribe123" becomes 123.
	 */
	private void sendMsg(com.alibaba.mobileim.gingko.model.message.Message message , String targetId,int type) {
		// 未特殊处理的消息类型直接发送原消息
		YWMessage msg = message;
		YWConversation conversation = null;
		if (type == YWConversationType.P2P.getValue()) {
			conversation = WangXinApi.getInstance().getAccount().getYWIMCore()
					.getConversationManager().getConversationByConversationId(targetId);
			if (conversation == null) {
				// The P2P fallback creates the conversation from the short user id.
				conversation = WangXinApi.getInstance().getAccount().getYWIMCore()
						.getConversationManager().getConversationCreater().createConversationIfNotExist(AccountUtils.getShortUserID(targetId));
			}
		} else if (type == YWConversationType.Tribe.getValue()) {
			conversation = WangXinApi.getInstance().getAccount().getYWIMCore()
					.getConversationManager().getConversation(Long.valueOf(targetId.replace("tribe", "")).longValue());
			if (conversation == null) {
				conversation = WangXinApi.getInstance().getAccount().getYWIMCore()
					.getConversationManager().getConversationCreater().createTribeConversation(Long.valueOf(targetId.replace("tribe", "")));
			}
		}
		if (conversation != null && message != null) {
			switch (message.getSubType()) {
			case 0:
				msg = YWMessageChannel.createTextMessage(message
						.getMessageBody().getContent());
				break;
			case 1:
				msg = YWMessageChannel.createImageMessag(message
						.getContent(), message.getImagePreUrl(), message.getWidth(), message.getHeight(), message.getFileSize(), message.getMimeType());
				break;
			case 3:
				msg = YWMessageChannel.createShortVideoMessage(message.getResource(), message.getPic(),
						message.getDuration(), message.getSize(), message.getPicW(), message.getHeight(), false);
				break;
			case 4:
				msg = YWMessageChannel.createTBGifMessage(message
						.getContent());
				break;
			case 8:
				msg = YWMessageChannel.createGeoMessage(message.getLongitude(), message.getLatitude(),
						message.getContent());
				break;
			case 52:
				IProfileCardPackerMessage profileCardMessageImpl = null;
				// A subtype-52 message that is not a ProfileCardMessage has its card fields
				// unpacked from its JSON content first.
				if (message instanceof com.alibaba.mobileim.gingko.model.message.ProfileCardMessage) {
					profileCardMessageImpl = (IProfileCardPackerMessage) message;
				} else {
					profileCardMessageImpl = initProfileCardMessage(message);
					unpackProfileCardMessage(profileCardMessageImpl);
				}
				msg = YWMessageChannel.createProfileCardMessage(
						profileCardMessageImpl.getProfileCardUserId(), 
						profileCardMessageImpl.getProfileCardAvatarUrl(),
						profileCardMessageImpl.getProfileCardSignature(), 
						profileCardMessageImpl.getProfileCardShowName(), 
						profileCardMessageImpl.getProfileCardUserId(), 
						profileCardMessageImpl.getProfileType());
				break;
			default:
				break;

			}
			// Nothing is sent when no conversation was found or created.
			if (msg != null)
				conversation.getMessageSender().sendMessage(msg, 120L, null);
		}
	}
	/**
	 * Copies author, subtype, time, content and message id into a new ProfileCardMessage, so the
	 * packer can read the card fields out of the content.
	 */
	private IProfileCardPackerMessage  initProfileCardMessage(YWMessage message) {
		com.alibaba.mobileim.gingko.model.message.ProfileCardMessage profileCardMessageImpl;
		profileCardMessageImpl = new com.alibaba.mobileim.gingko.model.message.ProfileCardMessage();
		 profileCardMessageImpl.setAuthorId(message.getAuthorUserId());
		 profileCardMessageImpl.setAuthorName(message.getAuthorUserName());
		 profileCardMessageImpl.setSubType(message.getSubType());
		 profileCardMessageImpl.setTime(message.getTime());
		 if (message instanceof com.alibaba.mobileim.gingko.model.message.ProfileCardMessage) {
			 profileCardMessageImpl.setProfileCardUserId(((com.alibaba.mobileim.gingko.model.message.ProfileCardMessage) message).getProfileCardUserId());
		 }
		 profileCardMessageImpl.setContent(message.getMessageBody().getContent());
		 profileCardMessageImpl.setMsgId(message.getMsgId());
		return profileCardMessageImpl;
	}
	/**
	 * Fills the card fields from the JSON content. Empty content leaves them unset.
	 */
	private void unpackProfileCardMessage(IProfileCardPackerMessage profileCardMessageImpl) {
		JsonPacker profileCardPacker = new ProfileCardMessagePacker(profileCardMessageImpl);
		if (!TextUtils.isEmpty(profileCardMessageImpl.getContent())) {
			profileCardPacker.unpackData(profileCardMessageImpl.getContent());
		}
	}

	/**
	 * Waits 500 ms on the calling thread, then opens the P2P chat for type P2P, or the tribe chat
	 * for any other type. Both paths finish this screen.
	 */
	private void startYWChattingActivity(Object tag,int type) {
		try {
			Thread.sleep(500L);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		if(type == YWConversationType.P2P.getValue()){
			startConversion(tag.toString(), YWConversationType.P2P.getValue());
		}else{
			startTribeConversation(tag.toString());
		}
	}

	/**
	 * When the resource text is empty, nothing is shown.
	 */
	private void showMyDialog(int resId) {
		String msg = getResources().getString(resId);
		if (!TextUtils.isEmpty(msg)) {
			showMyDialog(msg);
		}

	}

	/**
	 * One alert dialog is reused. Its message is replaced and, if it is showing, it is dismissed
	 * and shown again. The OK button only closes it.
	 */
	private void showMyDialog(String msg) {
		if (!isFinishing()) {
			if (alertDialog == null) {
				alertDialog = new WxAlertDialog.Builder(context)
						.setMessage(msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
			}
			alertDialog.setMessage(msg);
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog.show();
		}
	}
		
	/**
	 * Prepares a forward to one target. Template messages get their layout set to side.
	 * Share-intent text is sent at once, and share-intent images are built from the URI after the
	 * conversation exists. Everything else comes from MessageFactory.copyMessage. The message then
	 * gets a new id, send state and server time, an optional note becomes a second text message,
	 * and both are sent once createConversation succeeds.
	 */
	private void sendForwardMessage(Object tag){
		EgoAccount account = mAccount.getWXContext();
		IMessage message = mForwardMessage;
		if (mForwardMessage instanceof ShareMessage) {
			mFrom = ((ShareMessage) mForwardMessage).getFrom();
		}
		TBSInternalForword();
		// The layout is set both on the object and in content.template.data.layout, so the JSON
		// that is sent matches the object.
		if (mForwardMessage instanceof TemplateMessage) {
			TemplateMessage templateMsg = (TemplateMessage) mForwardMessage;
			message = templateMsg;
			templateMsg.setLayout("side");
			String content = templateMsg.getContent();
			try {
				JSONObject contentjo = new JSONObject(content);
				JSONObject tempjo = contentjo.optJSONObject("template");
				JSONObject datajo = tempjo.optJSONObject("data");
				datajo.put("layout", "side");
				tempjo.put("data", datajo);
				contentjo.put("template", tempjo);
				templateMsg.setContent(contentjo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else {
			if (action.equals(Intent.ACTION_SEND)) {
				Intent intent = getIntent();
				String type = intent.getType();
				if (type != null) {
					// text/ shares send EXTRA_TEXT directly through an existing or newly created
					// tribe or P2P conversation, and then open that chat.
					if (type.startsWith("text/")) {
						String text = intent
								.getStringExtra(Intent.EXTRA_TEXT);
						if (tag instanceof Long) {
							int ExtraType = YWConversationType.Tribe
									.getValue();
							YWConversation conversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getTribeConversation((Long)tag);
							if (conversation == null) {
								conversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getConversationCreater().createTribeConversation(((Long)tag).longValue());
							}
							
							YWMessage msg = YWMessageChannel.createTextMessage(text);
							conversation.getMessageSender().sendMessage(msg, 120L, null);
							hidePopUpWindow();
							startYWChattingActivity(tag, ExtraType);
							return;
						} else if (tag instanceof String) {
							int ExtraType = YWConversationType.P2P
									.getValue();
							YWConversation conversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getConversationByUserId(AccountUtils.getShortUserID((String)tag));
							if (conversation == null) {
								conversation = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getConversationCreater().createConversationIfNotExist((String)tag);
							}
							YWMessage msg = YWMessageChannel.createTextMessage(text);
							conversation.getMessageSender().sendMessage(msg, 120L, null);
							hidePopUpWindow();
							startYWChattingActivity(tag, ExtraType);
							return;
						}
					} else if (type.startsWith("image/")) {
						// image/ shares show the success popup and schedule a finish after 1000
						// ms. ImageLoaderListner cancels that and finishes itself once the image
						// message has been sent.
						final Uri imageUri = (Uri) intent
								.getParcelableExtra(Intent.EXTRA_STREAM);
						if (imageUri != null) {
							showSuccessPopUpWindow(false);
							mHandler.removeCallbacks(mFinishRun);
							mHandler.postDelayed(mFinishRun, 1000);
							createConversation(tag, new IWxCallback() {

								@Override
								public void onSuccess(Object... arg0) {
									new AsyncCreateImageMsgFromUri(SelectFriendsActivity.this, new ImageLoaderListner())
											.execute(imageUri);

								}

								@Override
								public void onProgress(int arg0) {

								}

								@Override
								public void onError(int arg0, String arg1) {

								}
							});
							return;
						}
					}
				}
			}else {
				// The message to send comes from MessageFactory.copyMessage, and its download
				// state is reset to init.
				message = MessageFactory
						.copyMessage(mForwardMessage);
				((Message)message).setHasDownload(MessageType.DownloadState.init);
			}
			if (message == null) {
				NotificationUtils.showToast(R.string.msg_empty,
						context);
				return;
			}
			((Message) message).setAuthorId(account.getID());

			// Images without a size get the packer's default width and height and a preview URL
			// regenerated at that size. A missing MIME type becomes jpg.
			if (message.getSubType() == 1) {
				Message imageMessage = (Message) message;
				if (imageMessage.getWidth() <= 0 || imageMessage.getHeight() <= 0) {
					ImageMsgPacker mImagePackHelper = new ImageMsgPacker(IMChannel.getApplication());
					imageMessage.setWidth(mImagePackHelper.getDefaultWidth());
					imageMessage.setHeight(mImagePackHelper.getDefaultHeight());
					imageMessage.setPreviewUrl(OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(
							WXUtil.checkHttpUrl(imageMessage.getImagePreUrl()),
							mImagePackHelper.getDefaultWidth(),
							mImagePackHelper.getDefaultHeight()));
					
				}
				if (TextUtils.isEmpty(imageMessage.getMimeType())) {
					imageMessage.setMimeType("jpg");
				}
			}
		}

		// Server time is divided by 1000 to give seconds, and each send gets a new UUID message
		// id.
		if(message instanceof Message){	
			((Message) message).setHasSend(MessageType.SendState.init);
			((Message) message).setDownloadProgress(0);
			((Message) message)
					.setTime(account
							.getServerTime() / 1000);
			((Message) message).setMsgId(WXUtil.getUUID());
		}
		String mMessageContent;
		Message extraMessage = null;
		if (mMessageView != null
				&& !TextUtils.isEmpty(mMessageContent = mMessageView
						.getText().toString().trim())) {
			extraMessage = new Message();
			extraMessage.setAuthorId(account.getID());
			extraMessage.setSubType(0);
			// The note's time is one second after the main message, so its timestamp follows it.
			extraMessage.setTime(account
					.getServerTime() / 1000 + 1);
			extraMessage.setContent(mMessageContent);
			extraMessage.setMsgId(WXUtil.getUUID());
		}
		hidePopUpWindow();
		final IMessage fMessage = message;
		final Message fExtraMessage = extraMessage;
		createConversation(tag, new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				if (mConversation != null) {
					// The note is sent only after the main message succeeds. If the main message
					// fails, the note is only added to the conversation locally.
					mConversation.sendMessage(fMessage, new IWxCallback() {

						@Override
						public void onSuccess(Object... arg0) {
							if (fExtraMessage != null) {
								mConversation.sendMessage(
										fExtraMessage, null);
							}
						}

						@Override
						public void onProgress(int arg0) {

						}

						@Override
						public void onError(int arg0, String arg1) {
							if (fExtraMessage != null) {
								mConversation.addMessage(fExtraMessage);
							}
						}
					});
					// forwardFinish runs right after the send is started, without waiting for its
					// result.
					forwardFinish();
				}
			}

			@Override
			public void onProgress(int arg0) {

			}

			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}
	
	/**
	 * Analytics only, for internal forwards. A text link is classed as item, shop or general link
	 * by the two matchers, and share messages by subtype 10 or 9.
	 */
	private void TBSInternalForword() {
		if (ACTION_FORWARD_MSG.equals(getMyAction())
				|| ACTION_WEBVIEW_MSG.equals(getMyAction())) {
			if (mForwardMessage.getSubType() == 0) {
				URL url = null;
				try {
					url = new URL(mForwardMessage.getContent());
				} catch (Exception e) {
				}
				if (url != null) {
					mMatcher.init();
					mShopMatcher.init();
					String item_id = mMatcher
							.matchItemUrl(mForwardMessage.getContent());
					if (item_id != null) {
						TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "内部转发宝贝");
					} else {
						String shop_id = mShopMatcher
								.getShopSellerIDFromUrl(mForwardMessage.getContent());
						if (shop_id != null) {
							TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "内部转发店铺");
						} else {
							TBSInternalLink();
						}
					}
				}
			} else if (mForwardMessage instanceof ShareMessage) {
				if (((ShareMessage) mForwardMessage).getShareMsgSubtype() == 10) {
					TBSInternalWeiTao();
				} else if (((ShareMessage) mForwardMessage).getShareMsgSubtype() == 9) {
					TBSInternalLink();
				}
			}
		}
	}

	/**
	 * Reports a general-link forward, telling the long-press source from the web-view source by
	 * action.
	 */
	private void TBSInternalLink() {
		if (ACTION_FORWARD_MSG.equals(getMyAction()))
			TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "内部转发一般链接_长按");
		else if (ACTION_WEBVIEW_MSG.equals(getMyAction()))
			TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "内部转发一般链接_浏览器");
	}

	/**
	 * Reports a share forward of subtype 10, telling the long-press source from the web-view
	 * source by action.
	 */
	private void TBSInternalWeiTao() {
		if (ACTION_FORWARD_MSG.equals(getMyAction()))
			TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "内部转发微淘广播_长按");
		else if (ACTION_WEBVIEW_MSG.equals(getMyAction()))
			TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "内部转发微淘广播_浏览器");
	}
	
	
	
	/**
	 * Creates or opens the P2P conversation for a String tag or the tribe conversation for a Long
	 * tag. It stores the result in mConversation with mListener attached, then calls
	 * callback.onSuccess with no arguments. A result without exactly one id, or an id with no
	 * conversation, is reported as error 6 with an empty message. Other tag types never call back.
	 */
	private void createConversation(final Object tag, final IWxCallback callback) {
		IWxCallback result = new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
				if (arg0 != null && arg0.length == 1) {
					mConversation = mConversationManager
							.getConversation((String) arg0[0]);
					if (mConversation != null) {
						mConversation
								.addListener(mListener);
						callback.onSuccess();
						return;
					}
				}
				this.onError(6, "");
			}

			@Override
			public void onProgress(int arg0) {
				callback.onProgress(arg0);
			}

			@Override
			public void onError(int arg0, String arg1) {
				callback.onError(arg0, arg1);
			}
		};
		if (tag instanceof String) {
			mConversationManager.createP2PConversation((String) tag, result);
		} else if (tag instanceof Long) {
			mConversationManager.createTribeConversation((Long) tag, result);
		}
	}
	
	/**
	 * Kept in a field so it can be cancelled with removeCallbacks before it runs.
	 */
	private Runnable mFinishRun = new Runnable() {

		@Override
		public void run() {
			finish();

		}
	};
	/**
	 * Ends a forward. Web-view forwards show the success popup and finish after 2000 ms. External
	 * shares show the popup with a return button and stay open. Other forwards open the P2P or
	 * tribe chat of mConversation and finish.
	 */
	private void forwardFinish() {
		if(action.equals(ACTION_WEBVIEW_MSG)){
			showSuccessPopUpWindow(false);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();					
				}
			}, 2000);
		}else if(action.equals(ACTION_SHARE_OPEN)){
			showSuccessPopUpWindow(true);
		}else{
			if (mConversation != null) {
				if (mConversation.isP2PConversation()) {
					startConversion(mConversation.getConversationId(), ConversationType.WxConversationType.P2P.getValue());
				} else if(mConversation.getConversationType() == ConversationType.WxConversationType.Tribe){
					startTribeConversation(mConversation.getConversationId());
				}
			}
			finish();
		}
	}
	
	/**
	 * Sends the greeting card from the intent to each chosen contact as subtype 20 with packed
	 * content, then runs multiSendSuccess. Nothing happens without a card or a selection.
	 */
	private void sendGreetingCard() {
		CardMessage card = (CardMessage) getIntent().getSerializableExtra(GreetingCardsActivity.EXTR_CARDMSG);
		if (card == null || mSelectIds.isEmpty()) {
			return;
		}
		card.setSubType(20);
		card.setContent(new CardMessagPacker(card).packData());
		for (String id : mSelectIds.keySet()) {
			sendMsg(card, id, YWConversationType.P2P.getValue());
		}
		multiSendSuccess();
	}

	/**
	 * Records analytics for the action, then opens the one chosen contact's chat when exactly one
	 * contact and no tribe was chosen. Otherwise it returns to the main tab with the
	 * selectmessageTab action, clearing activities above it.
	 */
	private void multiSendSuccess() {
		if (action.equals(ACTION_SHARE_TAOBAOITEM_ORDER)) {
			TBS.Adv.ctrlClicked("选择好友", CT.Button, "成功转发订单宝贝");
		} else if (action.equals(ACTION_FORWARD_MSG)) {
			TBS.Adv.ctrlClicked("选择好友", CT.Button, "成功转发消息");
		} else if (action.equals(ACTION_SEND_GREETINGCARD)) {
			TBS.Adv.ctrlClicked("WangXin_SendGreedCard", CT.Button, "Send");
		}
		if (mSelectIds.size() == 1 && (mTribeSelectIds == null || mTribeSelectIds != null && mTribeSelectIds.size() == 0)) {
			Iterator<String> it = mSelectIds.keySet().iterator();
			while (it.hasNext()) {
				startConversion(it.next(), YWConversationType.P2P.getValue());
				break;
			}
		} else {
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction("selectmessageTab");
			startActivity(intent);
		}
		
	}

	/**
	 * Builds a new cancelable progress dialog on each call. Touches outside it do not close it.
	 */
	private ProgressDialog getMultiSendProgressDlg() {
		ProgressDialog dlg = new ProgressDialog(SelectFriendsActivity.this);
		dlg.setMessage(getResources().getString(R.string.multisending));
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}

	/**
	 * Shows a fresh progress dialog only when the activity is alive and no bulk send is already
	 * marked, replacing any old dialog that is still showing.
	 */
	private void showMultiSendProgressDlg() {
		if (!isFinishing() && !multiSending) {

			if (multiSendProgressDlg != null && multiSendProgressDlg.isShowing()) {
				multiSendProgressDlg.dismiss();
			}
			multiSendProgressDlg = getMultiSendProgressDlg();
			multiSendProgressDlg.show();
			multiSending = true;
		}
	}

	/**
	 * Dismisses the dialog when possible, and clears multiSending even while finishing, so a later
	 * send can show it again.
	 */
	private void hideMultiSendProgressDlg() {
		if (!isFinishing()) {

			if (multiSendProgressDlg != null && multiSendProgressDlg.isShowing()) {
				multiSendProgressDlg.dismiss();
			}
		}
		multiSending = false;
	}

	
	/**
	 * Builds the P2P chat intent for identify, clears activities above it, starts it and finishes
	 * this screen.
	 */
	private void startConversion(String identify, int type) {
		Intent intent = ChattingUtil.getP2PIntent(this, identify);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		finish();
	}
	
	/**
	 * Same as startConversion, but for a tribe conversation id.
	 */
	private void startTribeConversation(String conversationId) {
		Intent intent = ChattingUtil.getTribeIntent(this, conversationId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		finish();
	}
	/**
	 * With one chosen contact, creates the P2P conversation, and mCreateConversionResult opens it.
	 * With several, opens the tribe or room creation screen according to ACTION_FROM_MSG_TYPE, and
	 * logs an error for any other value.
	 */
	private void startConversation() {
		ChattingUtil.getIntent(this);
		getMyAction();
		String target;
		if (mSelectIds != null && mSelectIds.size() > 0) {
			if(mSelectIds.size() == 1) {
				target = mSelectIds.keySet().iterator().next();
				mConversationManager.createP2PConversation(target, mCreateConversionResult);
			} else  if (getIntent().getIntExtra(ACTION_FROM_MSG_TYPE, ACTION_FROM_MSG_TYPE_TRIBE) == ACTION_FROM_MSG_TYPE_TRIBE) { // mSelectIds.size() > 1 创建Tribe
				Intent creatTribe = new Intent(this, CreateTribeActivity.class);
				UserContext userInfo = new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(), WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey());
				creatTribe.putExtra("user_context", userInfo);
				creatTribe.putExtra("pre_selected_ids", mSelectIds);
				startActivity(creatTribe);		
			} else if (getIntent().getIntExtra(ACTION_FROM_MSG_TYPE, ACTION_FROM_MSG_TYPE_TRIBE) == ACTION_FROM_MSG_TYPE_ROOM) { // 创建多人会话群
				Intent creatRoom = new Intent(this, CreateRoomActivity.class);
				UserContext userInfo = new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(), WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey());
				creatRoom.putExtra("user_context", userInfo);
				creatRoom.putExtra("pre_selected_ids", mSelectIds);
				startActivity(creatRoom);
				overridePendingTransition(0,0);
			} else {
				WxLog.e(TAG, "startConversation: unknown ACTION_FROM_MSG_TYPE");
			}
		}
	}
	
	/**
	 * Runs when the shared image message is ready. It sends the message on mConversation, cancels
	 * the pending delayed finish and finishes at once.
	 */
	class ImageLoaderListner implements AsyncCreateImageMsgFromUri.ImageLoadFinishListener {
		
		@Override
		public void onReadyToSend(IMessage msg) {
			if (msg != null)
				mConversation.sendMessage(msg,
						null);
			mHandler.removeCallbacks(mFinishRun);
			finish();
		}
	}

	/**
	 * Collected-shop query result. On success the list is re-read from the contact manager and
	 * shown, with the empty view on the shop tab when it is empty. On error the cached list stays
	 * in place, or the error view is shown if it is empty, and the loading indicator is stopped.
	 */
	private IWxCallback mQueryColShopResult = new IWxCallback() {

		@Override
		public void onSuccess(final Object... object) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if(object!=null&&object.length==1){
						// A single true result means more pages exist, so the next paging call
						// asks for the following page.
						if((Boolean) object[0]){
							currentShopPage ++;
						}
					}
					mColShoplist = mContactManager.getColStoreList();
					mShopListview.onFinishAllLoading(true, mColShoplist);
					if (mColShoplist != null && mColShoplist.size() == 0) {
						if (mCurrentTab == SelectFriendsActivity.TAB_SHOP) {
							showShopEmptyView();
						}
					} else {
						hideShopErrorView();
					}
				}
			});

		}

		@Override
		public void onProgress(int i) {

		}

		@Override
		public void onError(int i, String s) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mColShoplist != null && mColShoplist.size() == 0) {
						if (mCurrentTab == SelectFriendsActivity.TAB_SHOP) {
							showShopErrorView();
						}
					} else {
						hideShopErrorView();
						if(mColShoplist!=null&&mColShoplist.size()>0){
							mShopListview.onFinishAllLoading(true, mColShoplist);
						}
					}
					if(mShopListview != null){
						mShopListview.setIsLoading(false);
					}
				}
			});
		}

	};
	
	/**
	 * The selected tab uses the blue text colour and shows its underline; the others get the third
	 * text colour and no underline.
	 */
	public void setTribeTabSelected(boolean isSelected){
		if(isSelected){
			mTribeTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
			mTribeTabLine.setVisibility(View.VISIBLE);
		}else{
			mTribeTab.setTextColor(getResources().getColor(R.color.third_text_color));
			mTribeTabLine.setVisibility(View.GONE);
		}
	}
	
	public void setContactTabSelected(boolean isSelected){
		if(isSelected){
			mContactTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
			mContactTabLine.setVisibility(View.VISIBLE);
		}else{
			mContactTab.setTextColor(getResources().getColor(R.color.third_text_color));
			mContactTabLine.setVisibility(View.GONE);
		}
	}
	
	public void setRecentTabSelected(boolean isSelected){
		if(isSelected){
			mRecentTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
			mRecentTabLine.setVisibility(View.VISIBLE);
		}else{
			mRecentTab.setTextColor(getResources().getColor(R.color.third_text_color));
			mRecentTabLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing unless the shop tab was set up, since its views exist only after initShop.
	 */
	public void setShopTabSelected(boolean isSelected){
		if(isShowShop){
			if(isSelected){
				mShopTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
				mShopButtonLine.setVisibility(View.VISIBLE);
			}else{
				mShopTab.setTextColor(getResources().getColor(R.color.third_text_color));
				mShopButtonLine.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows the keyboard for whichever view has focus, usually the search box just focused by
	 * onClick.
	 */
	private void showKeyBoard(){
		View currentView = getCurrentFocus();
		if(currentView != null){
			InputMethodManager imm = (InputMethodManager)  
            getSystemService(INPUT_METHOD_SERVICE);  
			imm.showSoftInput(currentView, 0);
		}
	}
}
