/*
 * Lets the user pick friends or groups from up to three tabs (recent conversations, friends,
 * groups) and a search overlay, then acts on the choice according to the action resolved by
 * getMyAction. onCreate checks that action and chooses between single-pick and multi-pick. In
 * single-pick mode a tap opens a confirm popup. In multi-pick mode checkboxes feed a horizontal
 * gallery of selected heads. The maps mCheckedMap, mSelectIds, mTribeCheckedMap, mTribeSelectIds
 * and mRoomSelectIds are shared by the adapters, the gallery and the Start button, and each
 * selected id maps to its gallery slot index. The handler*Position methods shift those indices
 * whenever a head is removed, and the Start button then invites members, opens a creation screen
 * or returns id lists.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.Filter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWOnlineContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.ui.comparator.ComparatorUtils;
import com.alibaba.mobileim.ui.contact.AdvScaleAnimation;
import com.alibaba.mobileim.ui.selectfriend.adapter.ContactsSearchAdapter;
import com.alibaba.mobileim.ui.selectfriend.adapter.RecentAdapter;
import com.alibaba.mobileim.ui.selectfriend.adapter.SelectContactsAdapter;
import com.alibaba.mobileim.ui.selectfriend.adapter.SelectTribeAdapter;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.tribeinfo.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.QuickSort;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择好友列表页面
 *
 */
public class SelectFriendsActivity extends TribeBaseActivity implements
		OnClickListener, OnScrollListener, OnItemClickListener,
		OnChildClickListener, OnGroupCollapseListener, OnGroupExpandListener {

	/**
	 * Intent extra keys: ids to pre-check, ids already chosen but not shown in the lists, the
	 * existing member ids to exclude, and a message key.
	 */
	public static final String EXTRA_PRE_SELECTED_IDS = "pre_select_ids";
	public static final String EXTRA_PRE_SELECTED_IDS_NOT_SHOWN = "pre_select_ids_not_shown";
	public static final String EXTRA_USERIDS = "userIds";
	public static final String EXTRA_MSG = "message";

	/**
	 * NEED_MULTI_CHOOSE turns on checkbox mode for the generic actions; MAX_CHOOSE_NUMBER_LIMIT
	 * caps how many heads the gallery may hold.
	 */
	public static final String NEED_MULTI_CHOOSE = "needMultiChoose";
	public static final String MAX_CHOOSE_NUMBER_LIMIT = "maxChooseNumberLimit";
	/**
	 * Static, so a limit read in onCreate stays in effect for later instances in the same process
	 * until another intent carrying the extra overwrites it.
	 */
	private static int MAX_CHOOSE_NUMBER = Integer.MAX_VALUE;

	/**
	 * Local broadcast action; FinishBroadcastReceiver closes this screen when it arrives.
	 */
	public static final String BROADCAST_ACTION_FINISH_ACTIVITY = "broadcastActionFinishActivity";

	private static final String TAG = "SelectFriendsActivity";

	/**
	 * Tab ids kept in mCurrentTab so onClick can skip a tab switch when that tab is already
	 * showing.
	 */
	public static final int TAB_RECENT = 0;
	public static final int TAB_CONTACTS = 1;
	public static final int TAB_TRIBE = 2;
	
	/**
	 * Result extra keys written by the confirm button: a friend id as a String, or a group id as a
	 * long.
	 */
	public static final String RESULT_SELECT_TRIBE = "RESULT_SELECT_TRIBE";
	public static final String RESULT_SELECT_FRIEND = "RESULT_SELECT_FRIEND";
	
	/** 选择好友或群action */
	public static final String ACTION_SELECT_FRIEND_OR_TRIBE = "ACTION_SELECT_FRIEND_OR_TRIBE";
	/** 邀请加入群action */
	public static final String ACTION_INVITE_TO_JION_TRIBE = "invite_to_jion_tribe";
	/** 创建群聊action */
	public static final String ACTION_CREATE_TRIBE = "create_tribe_invite";
	/** 创建讨论组action */
	public static final String ACTION_CREATE_ROOM = "create_room_invite";

	/**
	 * Action that returns the chosen ids in "contactList" and "tribeList" string-list extras
	 * instead of acting on them.
	 */
	public static final String ACTION_GET_SELECTED_FRIENDS = "actionGetSelectedFriends";
	
	/**
	 * Bundle key that getMyAction falls back to when the intent carries no action.
	 */
	public static final String ACTION_PARAM_FLAG = "action_param_flag";
	
	/**
	 * Action and type keys for launches from a message screen; the "FROMMSG" action forces
	 * multi-pick in onCreate.
	 */
	public static final String ACTION_FROM_MSG = "FROMMSG";
	
	public static final String ACTION_FROM_MSG_TYPE = "FROMMSGTYPE";
	public static final int ACTION_FROM_MSG_TYPE_TRIBE = 1;
	public static final int ACTION_FROM_MSG_TYPE_ROOM = 2;
	
	
	/** 是否显示群聊 */
	public static final String SHOW_TRIBE = "show_tribe";

	// tab的逻辑控制
	private int mCurrentTab = TAB_RECENT;

	/**
	 * Activity reference used to build dialogs and adapters; it is set to this in onCreate.
	 */
	private LayoutInflater inflater;
	private Activity context;

	private IMBitmapCache mBitmapCache;
	private ImageLoader mImageLoader;

	private IYWContactService mContactManager;
	/**
	 * Raw list of AbstractContact. The same instance is handed to mFriendsAdapter and mFilter, so
	 * it is refilled in place and never replaced.
	 */
	private List mContactList = new ArrayList();
	// 好友在线状态
	private HashMap<String, Integer> mContactOnlineStatus = new HashMap<String, Integer>();
	/**
	 * List view for the friends tab; its visibility is what onScroll and refreshAdapter use to
	 * tell whether that tab is active.
	 */
	private ListView mContactListView;

	private RecentAdapter mRecentAdapter;
	private ListView mRecentListview;
	/**
	 * mRecentList holds the conversations shown on the recent tab. mRecentContactList holds their
	 * contacts and is searched by mFilter.
	 */
	private List<YWConversation> mRecentList = new ArrayList<YWConversation>();
	private List mRecentContactList = new ArrayList();

	private LinkedList<Integer> groupExpand = new LinkedList<Integer>();

	/**
	 * Largest visibleItemCount seen by onScroll on any list, passed to the adapters; it only ever
	 * grows.
	 */
	private int max_visible_item_count = 0;

	/**
	 * Ids that must not be offered: existing members plus the not-shown ids. Contacts and
	 * conversations whose id is here are filtered out of both lists.
	 */
	private Set<String> mInitIds = new HashSet<String>();
	private Set<String> mPreSelectedIds = new HashSet<String>();

	/**
	 * mCheckedMap records checkbox state per contact id for the adapters. mSelectIds maps each
	 * selected contact id to its slot index in the gallery.
	 */
	private Map<String, Boolean> mCheckedMap = new HashMap<String, Boolean>();
	private HashMap<String, Integer> mSelectIds = new HashMap<String, Integer>();

	/**
	 * Created during field initialisation on the UI thread, so runnables posted from network
	 * callbacks run on that thread.
	 */
	private Handler mHandler = new Handler();

	private Button mCancelBtn;
	private View mSearchLayout;
	private View mSearchContactsLayout;
	private EditText mSearchText;
	/**
	 * Rows for the search overlay, filled by mFilter and by the extra lookup row that
	 * searchFriends appends.
	 */
	private List<ISearchable> mSearchContactList = new ArrayList<ISearchable>();
	private ContactsSearchAdapter mSearchAdapter;
	private ListView mSearchListView;
	private ContactsSearchFilter mFilter;
	/**
	 * When true, a non-empty search adds a WxExtraInfo row that lets the user look the typed id up
	 * on the server.
	 */
	private boolean canSearchOnNetwork = true;

	private AlertDialog alertDialog;

	/**
	 * Bottom bar with the Start button and the scrollable gallery of selected heads; only
	 * initialised in multi-pick mode, so gallery stays null otherwise.
	 */
	private View switchLayout;
	private Button mStartBtn;
	private LinearLayout gallery;
	private HorizontalScrollView scrollView;

	private ViewGroup mTabLayout;
	private TextView mTribeTab;
	private RelativeLayout mTribeTabLayout;
	private View mTribeTabLine;
	private TextView mContactTab;
	private RelativeLayout mContactTabLayout;
	private View mContactTabLine;
	private TextView mRecentTab;
	private RelativeLayout mRecentTabLayout;
	private View mRecentTabLine;

	/**
	 * mTribeList is shared with mTribeAdapter and mFilter, and mGetTribesResult refills it in
	 * place.
	 */
	private ListView mTribeListview;
	private List mTribeList;
	private SelectTribeAdapter mTribeAdapter;

	private IYWConversationService mConversationManager;
	private IYWTribeService mTribeManager;

	private SelectContactsAdapter mFriendsAdapter;

	/**
	 * Selection maps for rooms and groups. The room maps are created in initRecentList. The group
	 * maps exist only when initTribes ran, which is why getSelectSize and handlerTribePosition
	 * check them for null.
	 */
	private Map<String, Boolean> mRoomCheckedMap;
	private Map<String, Integer> mRoomSelectIds;
	private Map<Long, Boolean> mTribeCheckedMap;
	private Map<Long, Integer> mTribeSelectIds;

	private YWIMKit ywimKit;

	private boolean isShowTribe = true;

	/**
	 * True in multi-pick (checkbox) mode; false means a tap opens the confirm popup.
	 */
	private boolean isChecked = false;

	/**
	 * Source screen name shown on the success popup's return button; nothing in this class assigns
	 * it, so the button keeps its layout text unless it is set.
	 */
	private String mFrom = null;

	private IYWTribeChangeListener mTribeChangeListener;

	/**
	 * Group whose member changes are watched by mTribeChangeListener in invite mode.
	 */
	private long mTribeId;
	
	private WXNetworkImageView mForwardHead;
	private TextView mForwardName;
	
	/**
	 * Messages to forward; showConfirmPopUpWindow only opens the popup for other actions when one
	 * of mForwardMessage or mYWMessage is set.
	 */
	private YWMessage mForwardMessage;

	private Button mSelectConfirm;
	private Button mSelectCancel;

	private PopupWindow mConfirmPopupWindow;
	private PopupWindow mSuccessPopupWindow;

	/**
	 * Progress dialog built once by baseShowProgressDialog and reused.
	 */
	private ProgressDialog dialog;

	/**
	 * Resolved launch action; every branch in onClick, onItemClick and showConfirmPopUpWindow keys
	 * off it.
	 */
	private String action;

	// 转发的message
	private YWMessage mYWMessage;
	private EditText mMessageView;

	/**
	 * Sets up in a fixed order. The content view must exist before initViews calls findViewById.
	 * initTribes must run before initRecentList, because RecentAdapter receives mTribeCheckedMap,
	 * which initTribes creates and which stays null when groups are hidden. initSearch must come
	 * after both, so the filter gets the group and recent lists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aliwx_select_friend);
		setTitleTheme();
		context = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ywimKit = getIMKit();

		//从intent中解析出最大选择数
		if (this.getIntent().hasExtra(MAX_CHOOSE_NUMBER_LIMIT)) {
			// Only overwrite the static limit when the extra is present; otherwise the previous
			// value is kept.
			MAX_CHOOSE_NUMBER = this.getIntent().getIntExtra(MAX_CHOOSE_NUMBER_LIMIT, Integer.MAX_VALUE);
		}

		//获取进入本界面的action
		action = getMyAction(getIntent());
		// An empty action comes from a null intent, or from one with neither an action nor
		// ACTION_PARAM_FLAG, and cannot be handled, so the screen closes at once.
		if (TextUtils.isEmpty(action)) {
			finish();
			return;
		}

		// Allowed actions pick single or multi mode from NEED_MULTI_CHOOSE (default single); any
		// other action closes the screen.
		if (action != null) {
			if (action.equals(ACTION_SELECT_FRIEND_OR_TRIBE)
					|| action.equals("FROMMSG")
					|| action.equals("invite_to_jion_tribe")
					|| action.equals(Intent.ACTION_SEND)
					|| action.equals(ACTION_CREATE_TRIBE)
					|| action.equals(ACTION_CREATE_ROOM)
					|| action.equals(ACTION_GET_SELECTED_FRIENDS)) {
				if (!this.getIntent().getBooleanExtra(NEED_MULTI_CHOOSE, false))
					isChecked = false;
				 else
					isChecked = true;
			} else {
				finish();
				return;
			}

			//群管理调用时，按照必须多选处理
			if (action.equals("FROMMSG")
					|| action.equals("invite_to_jion_tribe")
					|| action.equals(ACTION_CREATE_TRIBE)
					|| action.equals(ACTION_CREATE_ROOM)) {
			  
				// Group management launches always use multi-pick and hide the group tab and group
				// rows.
				isShowTribe = false;
				isChecked = true;
			}
			
			if(!this.getIntent().getBooleanExtra(SHOW_TRIBE, true)){
			  // SHOW_TRIBE can only switch groups off; it never re-enables them after the line
			  // above.
			  isShowTribe = false;
			}
			// The image loader combines a Volley request queue with an on-disk cache under the
			// app's storage path, and serves avatars for the popup and the gallery.
			mConversationManager = (IYWConversationService) ywimKit.getIMCore()
					.getConversationService();
			mContactManager = (IYWContactService) ywimKit.getIMCore()
					.getContactService();
			
			  IMImageCache localCache = IMImageCache.findOrCreateCache(
						 this, StorageConstant.getFilePath());
			 mImageLoader = new ImageLoader(Volley.newRequestQueue(this), localCache);

			// Without the conversation service neither list can be built, so the screen closes
			// before any view is initialised.
			if (mConversationManager == null) {
				finish();
				return;
			}
			initViews();
			if (isChecked) {
				initSelectionGallery();
			}
			// 是否支持群体转发
			if (isShowTribe) {
				initTribes();
			}

			// 判断转发的Extra数据是否带pre_select_ids
			if (getIntent().hasExtra(EXTRA_PRE_SELECTED_IDS)) {
				// Each pre-selected id gets slot index i in order, is marked checked and gets a
				// head in the gallery. With ids [a,b,c]: a=0, b=1, c=2, matching the gallery child
				// order. In single mode gallery is null, so no head is added.
				ArrayList<String> preSelectedIds = getIntent()
						.getStringArrayListExtra(EXTRA_PRE_SELECTED_IDS);
				mPreSelectedIds.clear();
				for (int i = 0; i < preSelectedIds.size(); i++) {
					mPreSelectedIds.add(preSelectedIds.get(i));
					mCheckedMap.put(preSelectedIds.get(i), true);
					mSelectIds.put(preSelectedIds.get(i), i);
					addContactViewToGallery(mContactManager
							.getWXIMContact(AccountUtils
									.getShortUserID(preSelectedIds.get(i))));
				}
				if (isChecked) {
					setGallerySelection();
				}
			}

			// Invite mode listens for removal or dissolution of the target group. It also rebuilds
			// mInitIds, which initSelectionGallery has already filled; the set drops duplicates,
			// but here the not-shown ids are only added when userIds is present.
			if (action.equals("invite_to_jion_tribe")) {
				initTribeChangeListener();
				mTribeId = getIntent().getLongExtra("tribe_id", 0);
				List<String> userIds = getIntent().getStringArrayListExtra(
						EXTRA_USERIDS);
				List<String> not_shown = getIntent().getStringArrayListExtra(
						EXTRA_PRE_SELECTED_IDS_NOT_SHOWN);
				mInitIds.clear();
				if (userIds != null) {
					for (String userId : userIds) {
						if (userId == null) {
							continue;
						}
						mInitIds.add(userId);
					}
					if (not_shown != null) {
						for (String userId : not_shown) {
							if (userId == null) {
								continue;
							}
							mInitIds.add(userId);
						}
					}
				}
			}

			// Recent tab is the initial view. The finish receiver is registered last and is
			// unregistered in onDestroy.
			initRecentList();
			initAlphaContacts();
			initSearch();
			initConfirmPopupview();
			setRecentTabSelected(true);
			setTribeTabSelected(false);
			setContactTabSelected(false);

			mRecentListview.setVisibility(View.VISIBLE);
			mCurrentTab = TAB_RECENT;
			IntentFilter f = new IntentFilter();
			f.addAction(BROADCAST_ACTION_FINISH_ACTIVITY);
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
			manager.registerReceiver(FinishBroadcastReceiver, f);
		}
		
		
		
	}

	/**
	 * Hides the soft keyboard using the window token of whichever view has focus; does nothing
	 * when nothing is focused.
	 */
	@Override
	protected void hideKeyBoard() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Wires the title and the three tab headers. Each header's string tag is how onClick tells
	 * them apart. The group header is hidden when groups are off.
	 */
	private void initViews() {
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("选择联系人");

		TextView rlBack = (TextView) findViewById(R.id.title_back);
		if (rlBack != null) {
			rlBack.setVisibility(View.VISIBLE);
			rlBack.setText("");
			rlBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					hideKeyBoard();
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		mTabLayout = (ViewGroup) findViewById(R.id.select_tab_layout);

		mTribeTab = (TextView) findViewById(R.id.tribe_button);
		mTribeTabLayout = (RelativeLayout) findViewById(R.id.tribe_button_layout);
		mTribeTabLine = findViewById(R.id.tribe_button_line);
		mTribeTabLayout.setTag("tribe_button_layout");
		mTribeTabLayout.setOnClickListener(this);

		mContactTab = (TextView) findViewById(R.id.wx_friends_button);
		mContactTabLayout = (RelativeLayout) findViewById(R.id.wx_friends_button_layout);
		mContactTabLine = findViewById(R.id.wx_friends_button_line);
		mContactTabLayout.setTag("wx_friends_button_layout");
		mContactTabLayout.setOnClickListener(this);

		mRecentTab = (TextView) findViewById(R.id.recent_button);
		mRecentTabLayout = (RelativeLayout) findViewById(R.id.recent_button_layout);
		mRecentTabLine = findViewById(R.id.recent_button_line);
		mRecentTabLayout.setTag("recent_button_layout");
		mRecentTabLayout.setOnClickListener(this);

		mBitmapCache = IMBitmapCache.getInstance(1);
		if (!isShowTribe) {
			mTribeTabLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 异步加载并排序好友列表
	 */
	private void initAlphaContacts() {
		// The adapter is attached to the shared mContactList right away; the background task later
		// fills that list in place, so the adapter and mFilter see the data without being rebuilt.
		mFriendsAdapter = new SelectContactsAdapter(context, mContactList,
				mCheckedMap, isChecked, ywimKit, mContactOnlineStatus);
		mContactListView = (ListView) findViewById(R.id.select_contacts_listview);
		mContactListView.setAdapter(mFriendsAdapter);
		mContactListView.setOnItemClickListener(this);
		mContactListView.setOnScrollListener(this);
		new AsyncTask<Void, Void, Void>() {
			private List<AbstractContact> contactList;

			@Override
			protected Void doInBackground(Void... params) {
				if (IMChannel.DEBUG) {
					WxLog.d(TAG, "doInBackground: " + System.currentTimeMillis());
				}
				// Runs off the UI thread. It takes every cached friend except the logged-in user
				// and generates pinyin spellings where missing. It then sorts with QuickSort,
				// whose order depends on AbstractContact's comparison.
				contactList = new ArrayList<AbstractContact>();
				for (Contact contact : ywimKit.getIMCore().getContactManager()
						.getContactsCache().getFriendsMaps().values()) {
				    if (!contact.getLid().equals(ywimKit.getIMCore().getLongLoginUserId())) {
					if (contact.getShortPinyins() == null) {
						contact.generateSpell();
					}
					contactList.add(contact);
				    }
				}
				if (contactList != null && contactList.size() > 0) {
					AbstractContact[] arrayContact = contactList
							.toArray(new AbstractContact[contactList.size()]);
					QuickSort.quicksort(arrayContact);
					contactList = Arrays.asList(arrayContact);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread. The list is copied into mContactList rather than
				// assigned, because other objects hold that instance.
				if (contactList != null) {
					mContactList.clear();
					mContactList.addAll(contactList);
				}
				if (mContactList.size() > 0) {
					// 将已经在群中的好友筛选出来
					List<AbstractContact> lockedContacts = new ArrayList<AbstractContact>();
					for (int i = 0; i < mContactList.size(); i++) {
						AbstractContact contact = (AbstractContact) mContactList
								.get(i);

						// Contacts already in the group (mInitIds) and one hard-coded account id
						// are removed so they cannot be picked. They are collected first and
						// removed afterwards, which avoids changing the list while indexing
						// through it.
						if ((mInitIds != null && mInitIds.contains(contact
								.getLid()))
								|| contact.getLid().equals("cnpublic旺信团队")) {
							lockedContacts.add(contact);
						}
					}
					if (lockedContacts.size() > 0) {
						for (AbstractContact contact : lockedContacts) {
							mContactList.remove(contact);
						}
					}
				}
				// Ids of the remaining friends are sent to loadContactInfo to refresh profile
				// data; success and error both rebuild the index and redraw.
				List<String> uids = new ArrayList<String>();
				for (int i = 0; i < mContactList.size(); i++) {
					uids.add(((AbstractContact) mContactList.get(i))
							.getUserId());
				}
				if (IMChannel.DEBUG) {
					WxLog.d(TAG, "onPostExecute: " + System.currentTimeMillis());
				}
				mFriendsAdapter.updateIndexer();
				mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
				ywimKit.getIMCore().getContactManager()
						.loadContactInfo(uids, new IWxCallback() {
							@Override
							public void onSuccess(Object... result) {
								mFriendsAdapter.updateIndexer();
								mFriendsAdapter
										.notifyDataSetChangedWithAsyncLoad();
								WxLog.d(TAG, "loadContactInfo:onSuccess "
										+ System.currentTimeMillis());
							}

							@Override
							public void onError(int code, String info) {
								mFriendsAdapter.updateIndexer();
								mFriendsAdapter
										.notifyDataSetChangedWithAsyncLoad();
							}

							@Override
							public void onProgress(int progress) {

							}
						});
				// 获取好友在线状态
				ywimKit.getContactService().syncCrossContactsOnlineStatus(
						mContactList, new IWxCallback() {
							@Override
							public void onError(int arg0, String arg1) {
								WxLog.i(TAG, "onError: 获取在线状态失败" + arg0 + arg1);
							}

							@Override
							public void onProgress(int arg0) {
							}

							@Override
							public void onSuccess(Object... result) {
								// The result map goes from contact to online state. Each entry is
								// stored under the app-key prefix plus the user id, which is the
								// key the adapter receives through mContactOnlineStatus. Keys are
								// only cast to YWAppContactImpl.
								Map<IYWContact, IYWOnlineContact> map = (Map<IYWContact, IYWOnlineContact>) result[0];
								if (map != null) {
									for (Map.Entry<IYWContact, IYWOnlineContact> entry : map
											.entrySet()) {
										IYWOnlineContact online = entry
												.getValue();
										YWAppContactImpl contact = (YWAppContactImpl) entry.getKey();
										mContactOnlineStatus
												.put(AccountInfoTools
														.getPrefix(contact.getAppKey())
														+ contact.getUserId(),
														online.getOnlineStatus());
									}
									mFriendsAdapter
											.notifyDataSetChanged();
									WxLog.d(TAG,
											"syncCrossContactsOnlineStatus:onSuccess "
													+ System.currentTimeMillis());
								}
							}

						});
				super.onPostExecute(result);
			};
		}.execute();
	}

	/**
	 * Builds the search overlay. Touching the result list while the query is empty closes the
	 * overlay and consumes the touch. The filter receives the contact, recent-contact and (if
	 * loaded) group lists by reference, so later fills are searched too.
	 */
	private void initSearch() {
		mSearchLayout = findViewById(R.id.search_layout);
		mSearchLayout.setOnClickListener(this);
		mSearchLayout.setTag("search_layout");
		mSearchText = (EditText) findViewById(R.id.aliwx_search_key);
		mSearchText.addTextChangedListener(new MyTextWatcher());

		mCancelBtn = (Button) findViewById(R.id.aliwx_cancel_search);
		mCancelBtn.setVisibility(View.VISIBLE);
		mCancelBtn.setTag("aliwx_cancel_search");
		mCancelBtn.setOnClickListener(this);
		mSearchContactsLayout = findViewById(R.id.search_contacts_layout);
		mSearchContactsLayout.setOnClickListener(this);
		mSearchContactsLayout.setTag("search_contacts_layout");

		mSearchListView = (ListView) findViewById(R.id.search_contacts_listview);
		mSearchAdapter = new ContactsSearchAdapter(this, mSearchContactList,
				ywimKit);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchListView.setOnScrollListener(this);
		mSearchListView.setOnItemClickListener(this);
		mSearchListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyBoard();
				boolean ret = false;
				if (TextUtils.isEmpty(mSearchText.getText().toString())) {
					hideSearch();
					ret = true;
				}
				return ret;
			}
		});
		mFilter = new ContactsSearchFilter(mSearchContactList);
		mFilter.addSearchList(mContactList);
		mFilter.addSearchList(mRecentContactList);
		if (mTribeList != null) {
			mFilter.addSearchList(mTribeList);
		}
		mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
	}

	/**
	 * Closes the overlay, shows the search entry bar again and hides the keyboard.
	 */
	private void hideSearch() {
		mSearchContactsLayout.setVisibility(View.GONE);
		mSearchLayout.setVisibility(View.VISIBLE);
		hideKeyBoard();
	}

	/**
	 * Room maps are created here, before the RecentAdapter that reads mRoomCheckedMap.
	 * mTribeCheckedMap is passed as it is, and is null when groups are hidden.
	 */
	private void initRecentList() {
		mRoomCheckedMap = new HashMap<String, Boolean>();
		mRoomSelectIds = new HashMap<String, Integer>();
		mRecentListview = (ListView) findViewById(R.id.recent_listview);
		mRecentListview.setOnItemClickListener(this);
		mRecentListview.setOnScrollListener(this);

		mRecentAdapter = new RecentAdapter(this, mRecentList, mTribeCheckedMap,
				mCheckedMap, mRoomCheckedMap, isChecked, ywimKit);
		mRecentListview.setAdapter(mRecentAdapter);
		handlerRecent();
	}

	/**
	 * Rebuilds the recent tab from the local conversation list. When that list is empty, up to 20
	 * recent conversations are requested from the server; PresenterResult then posts this method
	 * again to refill the tab.
	 */
	private void handlerRecent() {
		mRecentList.clear();
		List<YWConversation> conversations = ywimKit
				.getConversationService().getConversationList();
		if (conversations != null && conversations.size() > 0) {
			for (YWConversation conversation : conversations) {
				// Only one-to-one and shop conversations are kept, plus group conversations when
				// groups are shown; other types never appear.
				if (conversation.getConversationType() == YWConversationType.P2P
						|| conversation.getConversationType() == YWConversationType.SHOP) {
					mRecentList.add(conversation);
				} else if (conversation.getConversationType() == YWConversationType.Tribe) {
					// 是否显示群，选人界面可配置
					if (isShowTribe)
						mRecentList.add(conversation);
				}
			}
			List<YWConversation> removeList = null;
			for (YWConversation conversation : mRecentList) {
				YWConversationType conversationType = conversation
						.getConversationType();
				if (conversationType == YWConversationType.P2P
						|| conversationType == YWConversationType.SHOP) {
					// Conversations with existing members or two fixed account ids are removed in
					// a second pass over a separate list, so mRecentList is not changed while it
					// is iterated.
					String conversationId = conversation.getConversationId();
					AbstractContact contact = (AbstractContact) mContactManager
							.getWXIMContact(AccountUtils
									.getShortUserID(conversationId));
					if (mInitIds.contains(conversationId)
							|| conversationId.equals("cnpublic旺信团队")
							|| conversationId.equals("cnnotify红包消息")) {
						if (removeList == null) {
							removeList = new ArrayList<YWConversation>();
						}
						removeList.add(conversation);
					}
					// Contacts whose type is not 1 and who are not existing members also go into
					// mRecentContactList, which the search filter reads.
					if (contact.getType() != 1
							&& !mInitIds.contains(conversationId)) {
						mRecentContactList.add(contact);
					}
				}
			}
			if (removeList != null) {
				for (YWConversation conversation : removeList) {
					mRecentList.remove(conversation);
				}
			}

		} else {
			mConversationManager.getRecentConversations(20, true, false,
					new PresenterResult());
		}
		mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
	}

	/**
	 * Loads local groups sorted by ComparatorUtils.tribeComparator and builds the group tab and
	 * its selection maps. With no local groups, mGetTribesResult fills the list from the server.
	 */
	private void initTribes() {
		mTribeManager = ywimKit.getTribeService();
		mTribeList = mTribeManager.getAllTribes();
		if (mTribeList.size() > 0) {
			Collections.sort(mTribeList, ComparatorUtils.tribeComparator);
		}
		mTribeCheckedMap = new HashMap<Long, Boolean>();
		mTribeSelectIds = new HashMap<Long, Integer>();
		mTribeListview = (ListView) findViewById(R.id.select_tribes_list);
		mTribeAdapter = new SelectTribeAdapter(this, mTribeList,
				mTribeCheckedMap, isChecked);
		mTribeListview.setAdapter(mTribeAdapter);
		mTribeListview.setOnItemClickListener(this);
		mTribeListview.setOnScrollListener(this);
		if (mTribeList == null || mTribeList.size() == 0) {
			mTribeManager.getAllTribesFromServer(mGetTribesResult);
		}
	}

	/**
	 * Closes the keyboard opened for the popup's message field, if that field exists, then
	 * dismisses the confirm popup.
	 */
	private void hidePopUpWindow() {
		if (mMessageView != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					mMessageView.getWindowToken(), 0);
		}
		if (mConfirmPopupWindow != null) {
			mConfirmPopupWindow.dismiss();
		}
	}
	

	/**
	 * Handles a single-pick tap. For ACTION_GET_SELECTED_FRIENDS it returns at once with a
	 * one-element "contactList" or "tribeList" extra and finishes. Otherwise it fills the popup
	 * with the target's name and avatar and stores the target on the confirm button, then shows
	 * it.
	 */
	private void showConfirmPopUpWindow(Object object) {
		
		IWxContact contact = null;
		if(action.equals(ACTION_GET_SELECTED_FRIENDS)){
			if(object instanceof IWxContact){
				contact = (IWxContact) object;
				Intent intent = new Intent();
				ArrayList<String> list = new ArrayList<String>();
				list.add(String.valueOf(contact.getLid()));
				intent.putStringArrayListExtra("contactList", list);
				setResult(RESULT_OK, intent);
			}else if(object instanceof YWTribe){
				YWTribe tribe = (YWTribe) object;
				Intent intent = new Intent();
				ArrayList<String> list = new ArrayList<String>();
				list.add(String.valueOf(tribe.getTribeId()));
				intent.putStringArrayListExtra("tribeList", list);
				setResult(RESULT_OK, intent);
			}
			finish();
			return;
		}
		
		YWTribe tribe = null;

		if (object instanceof IWxContact) {
			contact = (IWxContact) object;
		} else if (object instanceof YWTribe) {
			tribe = (YWTribe) object;
		}

		// For actions other than select/send, the popup is only shown when there is a message to
		// forward.
		if (!action.equals(ACTION_SELECT_FRIEND_OR_TRIBE)
				&& !action.equals(Intent.ACTION_SEND)
				&& mYWMessage == null
				&& mForwardMessage == null) {
			return;
		}

		if (mForwardHead != null && mForwardName != null) {
			if (contact != null) {
				mForwardName.setText(contact.getShowName());
				String icon = contact.getAvatarPath();
				if (TextUtils.isEmpty(icon)) {
					mForwardHead.setImageBitmap(IMBitmapCache
							.getInstance(1).getDefaultHead(true));
				} else {
					mForwardHead.setEnable(true);
					mForwardHead.setImageUrl(icon, mImageLoader);
				}
			} else if (tribe != null) {
				mForwardName.setText(tribe.getTribeName());
				String icon = tribe.getTribeIcon();
				if (TextUtils.isEmpty(icon)) {
					mForwardHead.setImageResource(R.drawable.aliww_logo);
				} else {
					mForwardHead.setEnable(true);
					mForwardHead.setImageUrl(icon, mImageLoader);
				}
			}
		}

		// The plain tag is the contact id String or the group id Long; onClick later tells a
		// friend result from a group result by that type. The keyed tag keeps the whole object.
		if (mSelectConfirm != null) {
			if (contact != null) {
				mSelectConfirm.setTag(contact.getLid());
				mSelectConfirm.setTag(R.id.select_friends_confirm, contact);
			} else if (tribe != null) {
				mSelectConfirm.setTag(tribe.getTribeId());
				mSelectConfirm.setTag(R.id.select_friends_confirm, tribe);
			}

		}

		// Showing a popup on a finishing activity would attach a window to a dead token, so the
		// call is skipped then.
		if (!isFinishing()) {
			mConfirmPopupWindow.showAtLocation(
					findViewById(R.id.select_friend_main), Gravity.CENTER, 0,
					0);
		}
	}

	/**
	 * Builds the confirm popup once. It is full screen and focusable, with a background drawable
	 * set. ADJUST_RESIZE lets the popup resize when the keyboard opens.
	 */
	private void initConfirmPopupview() {
		View popupView = null;
		if (mConfirmPopupWindow == null) {
			popupView = View
					.inflate(this, R.layout.aliwx_select_normal_popupview, null);
			initForwardView(popupView);
			if (popupView != null) {
				mConfirmPopupWindow = new PopupWindow(popupView,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
				mConfirmPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mConfirmPopupWindow
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				initConfirmView(popupView);
			}
		}
	}

	/**
	 * Builds the success popup once; the layout depends on isTribe at the first call only. In the
	 * group layout the button returns RESULT_OK and finishes.
	 */
	private void showSuccessPopUpWindow(boolean isTribe) {
		View popupView;
		if (mSuccessPopupWindow == null) {
			if (isTribe) {
				popupView = View.inflate(this,
						R.layout.aliwx_select_success_popupview, null);
				Button btn = (Button) popupView
						.findViewById(R.id.select_success_btn);

				// 设置按钮title,从哪里进入则显示相应title
				if (!TextUtils.isEmpty(mFrom)) {
					btn.setText("返回" + mFrom);
				}

				if (!isTribe) {
					btn.setVisibility(View.GONE);
				} else {
					btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setResult(RESULT_OK);
							finish();
						}
					});
				}
			} else {
				popupView = View
						.inflate(this,
								R.layout.aliwx_select_success_normal_popupview_,
								null);
			}
			mSuccessPopupWindow = new PopupWindow(popupView,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
		if (!isFinishing()) {
			mSuccessPopupWindow.showAtLocation(
					findViewById(R.id.select_friend_main), Gravity.CENTER, 0,
					0);
		}
	}

	/**
	 * 用于显示转发对象显示框,当前为选中对象单选只有唯一的一个
	 * 
	 * @param view
	 */
	private void initForwardView(View view) {
		mForwardHead = (WXNetworkImageView) view
				.findViewById(R.id.select_forward_head);
		mForwardName = (TextView) view.findViewById(R.id.select_forward_name);
	}

	/**
	 * Both popup buttons route to onClick, which matches them by view identity because they carry
	 * no string tag.
	 */
	private void initConfirmView(View view) {
		mSelectConfirm = (Button) view.findViewById(R.id.select_friends_confirm);
		mSelectConfirm.setOnClickListener(this);
		mSelectCancel = (Button) view.findViewById(R.id.select_friends_cancle);
		mSelectCancel.setOnClickListener(this);
	}

	/**
	 * Runs the filter asynchronously. When it completes, a non-empty query also gets a WxExtraInfo
	 * row holding the raw text, appended after the matches. Tapping that row in onItemClick looks
	 * the text up on the server.
	 */
	private void searchFriends() {
		if (mSearchText == null)
			return;
		final String searchWord = mSearchText.getText().toString();
	
		
		mFilter.filter(searchWord, new Filter.FilterListener() { 
			@Override
			public void onFilterComplete(int count) {
				if (canSearchOnNetwork && !TextUtils.isEmpty(searchWord)) {
					WxExtraInfo searchInfo = new WxExtraInfo();
					searchInfo.setInfo(searchWord);
					mSearchContactList.add(searchInfo);
				}
				mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
			}
		});
	}

	/**
	 * Sets up multi-pick. It adds userIds and the not-shown ids to mInitIds so they are excluded,
	 * shows the bottom bar at alpha 230 out of 255 and wires the Start button. Views are looked up
	 * only once. Over-scroll is turned off on API levels above 8.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initSelectionGallery() {
		List<String> userIds = getIntent().getStringArrayListExtra(EXTRA_USERIDS);
		List<String> not_shown = getIntent().getStringArrayListExtra(
				EXTRA_PRE_SELECTED_IDS_NOT_SHOWN);
		if (userIds != null) {
			for (String userId : userIds) {
				if (userId == null) {
					continue;
				}
				mInitIds.add(userId);
			}
		}
		if (not_shown != null) {
			for (String userId : not_shown) {
				if (userId == null) {
					continue;
				}
				mInitIds.add(userId);
			}
		}

		if (switchLayout == null) {
			switchLayout = findViewById(R.id.switcherLayout);
		}
		switchLayout.setVisibility(View.VISIBLE);
		switchLayout.getBackground().setAlpha(230);

		if (mStartBtn == null) {
			mStartBtn = (Button) findViewById(R.id.start);
			mStartBtn.setOnClickListener(this);
			mStartBtn.setTag("start");
		}
		if (gallery == null) {
			gallery = (LinearLayout) findViewById(R.id.gallery);
		}
		if (scrollView == null) {
			scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
			scrollView.setSmoothScrollingEnabled(true);
			if (Build.VERSION.SDK_INT > 8) {
				scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}

		setGallerySelection();
	}

	/**
	 * Refreshes the Start button from getSelectSize. With 3 selections it shows the aliwx_start
	 * format filled with "(3)" and is enabled. With 0 it shows the format with an empty string and
	 * is disabled. The bar stays visible in both cases.
	 */
	private void setGallerySelection() {

		int size = getSelectSize();
		if (size != 0) {
			mStartBtn.setEnabled(true);
			mStartBtn.setText(String.format(
					getResources().getString(R.string.aliwx_start), "("
							+ (size) + ")"));
			switchLayout.setVisibility(View.VISIBLE);
		} else {
			mStartBtn.setEnabled(false);
			mStartBtn.setText(String.format(
					getResources().getString(R.string.aliwx_start), ""));
			switchLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Keeps one running maximum of visible rows across all lists and gives it to the adapter of
	 * whichever list is visible; the adapters receive the maximum, never the current count.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (mContactListView != null
				&& mContactListView.getVisibility() == View.VISIBLE) {
			max_visible_item_count = visibleItemCount > max_visible_item_count ? visibleItemCount
					: max_visible_item_count;
			if (mFriendsAdapter != null) {
				mFriendsAdapter.setMaxVisibleCount(max_visible_item_count);
			}
		}
		if (mRecentListview != null
				&& mRecentListview.getVisibility() == View.VISIBLE) {
			max_visible_item_count = visibleItemCount > max_visible_item_count ? visibleItemCount
					: max_visible_item_count;
			if (mRecentAdapter != null) {
				mRecentAdapter.setMaxCount(max_visible_item_count);
			}
		}

		if (mSearchContactsLayout != null && mSearchContactsLayout.getVisibility() == View.VISIBLE) {
			max_visible_item_count = visibleItemCount <= max_visible_item_count ? max_visible_item_count
			        : visibleItemCount;
			if (mSearchAdapter != null) {
				mSearchAdapter.setMaxVisibleCount(max_visible_item_count);
			}
		}
	}

	/**
	 * When the recent list or search results stop scrolling, the adapter starts its deferred async
	 * loads.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (mContactListView != null
				&& mContactListView.getVisibility() == View.VISIBLE) {
		}
		if (mRecentListview != null
				&& mRecentListview.getVisibility() == View.VISIBLE) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (mRecentAdapter != null) {
					mRecentAdapter.loadAsyncTask();
				}
			}
		}
		if (mSearchContactsLayout != null
				&& mSearchContactsLayout.getVisibility() == View.VISIBLE) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (mSearchAdapter != null) {
					mSearchAdapter.loadAsyncTask();
				}
			}
		}
	}

	/**
	 * Dismisses dialogs and popups that are still showing, releases the recent adapter, detaches
	 * the group listener and unregisters the finish receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (mConfirmPopupWindow != null && mConfirmPopupWindow.isShowing()) {
			mConfirmPopupWindow.dismiss();
		}
		if (mSuccessPopupWindow != null && mSuccessPopupWindow.isShowing()) {
			mSuccessPopupWindow.dismiss();
		}
		if (mRecentAdapter != null) {
			mRecentAdapter.recycle();
		}
		if (mTribeManager != null) {
			mTribeManager.removeTribeListener(mTribeChangeListener);
		}
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(FinishBroadcastReceiver);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		hideKeyBoard();
		return false;
	}

	/**
	 * Total selections across groups, rooms and contacts; the group map is null when groups are
	 * hidden. For example, 2 contacts and 1 group give 3.
	 */
	private int getSelectSize() {
		int size = 0;
		if (mTribeSelectIds != null) {
			size += mTribeSelectIds.size();
		}
		if (mRoomSelectIds != null) {
			size += mRoomSelectIds.size();
		}
		size += mSelectIds.size();
		return size;
	}

	/**
	 * Only ACTION_SEND limits picking: once one item is selected, further checks on the friend
	 * list are refused.
	 */
	private boolean isReachedLimitInPickMode() {
		int selectSize = getSelectSize();
		if (action.equals(Intent.ACTION_SEND)) {
			return selectSize == 1 ? true : false;
		}
		return false;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		// Clicks are dispatched by the string tag set on each view; the popup buttons are matched
		// by the view itself.
		String tag = view.getTag() instanceof String ? (String) view.getTag() : null;
		// Tab switches only act when the tab changes. Each switch shows one list, updates the
		// header colours and redraws. It also points the title's tap-to-top handler at the newly
		// visible list.
		if ("tribe_button_layout".equals(tag)) {
			if (mCurrentTab != TAB_TRIBE) {
				mTribeListview.setVisibility(View.VISIBLE);
				mContactListView.setVisibility(View.GONE);
				mRecentListview.setVisibility(View.GONE);
				setRecentTabSelected(false);
				setContactTabSelected(false);
				setTribeTabSelected(true);
				mCurrentTab = TAB_TRIBE;
				mTribeAdapter.notifyDataSetChanged();
				setBackToListTop(mTribeListview, R.id.title);
			}

		} else if ("wx_friends_button".equals(tag)
				|| "wx_friends_button_layout".equals(tag)) {
			if (mCurrentTab != TAB_CONTACTS) {
				if (isShowTribe) {
					setTribeTabSelected(false);
					mTribeListview.setVisibility(View.GONE);
				}
				mContactListView.setVisibility(View.VISIBLE);
				mRecentListview.setVisibility(View.GONE);
				setRecentTabSelected(false);
				setContactTabSelected(true);
				mCurrentTab = TAB_CONTACTS;
				mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
				setBackToListTop(mContactListView, R.id.title);
			}
		} else if ("recent_button".equals(tag)
				|| "recent_button_layout".equals(tag)) {
			if (mCurrentTab != TAB_RECENT) {
				if (isShowTribe) {
					mTribeListview.setVisibility(View.GONE);
					setTribeTabSelected(false);
				}
				mRecentListview.setVisibility(View.VISIBLE);
				mContactListView.setVisibility(View.GONE);
				setRecentTabSelected(true);
				setContactTabSelected(false);
				mCurrentTab = TAB_RECENT;
				mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
				setBackToListTop(mRecentListview, R.id.title);
			}
		} else if ("start".equals(tag)) {
			// Start button. Selected contact ids and the not-shown ids are handled together.
			ArrayList<String> not_shown = this.getIntent().getStringArrayListExtra(
					 SelectFriendsActivity.EXTRA_PRE_SELECTED_IDS_NOT_SHOWN);
			// Invite mode. With nothing selected a dialog is shown; without network a toast is
			// shown.
			if (action.equals(ACTION_INVITE_TO_JION_TRIBE)) {
				List<String> map = new ArrayList<String>();
				if (mSelectIds != null && mSelectIds.size() > 0) {
					for (Map.Entry<String, Integer> entry : mSelectIds
							.entrySet()) {
						map.add(entry.getKey());
					}
				}
				if (not_shown != null) {
					for (String str : not_shown) {
						map.add(str);
					}
				}
				if (map.size() <= 0) {
					showMyDialog(R.string.member_null);
				} else {
					long tribeId = getIntent().getLongExtra("tribe_id", 0);
					mTribeManager = ywimKit.getTribeService();

					if (!NetworkUtil.isNetworkAvailable(this)) {
						IMNotificationUtils.getInstance().showToast(
								R.string.aliwx_net_null, this);
					} else {
						YWTribe tribe = mTribeManager.getTribe(tribeId);
						// Chatting groups use the invite overload that also takes the group type,
						// and report "members added"; other groups send an invitation instead.
						// Both finish on success and show an error toast on failure.
						if (tribe!=null && tribe.getTribeType()== YWTribeType.CHATTING_GROUP) {
							mTribeManager.inviteMembers(new IWxCallback() {

								@Override
								public void onSuccess(Object... result) {
									IMNotificationUtils.getInstance()
											.showToast("成员添加成功~",
													SelectFriendsActivity.this);
									finish();
								}

								@Override
								public void onError(int code, String info) {
									TribeErrorToast
											.show(SelectFriendsActivity.this,"成员添加", code);
								}

								@Override
								public void onProgress(int progress) {
								}
							}, tribeId, map,tribe.getTribeType());
						} else {
							mTribeManager.inviteMembers(new IWxCallback() {

								@Override
								public void onSuccess(Object... result) {
									IMNotificationUtils.getInstance()
											.showToast("群邀请发送成功~",
													SelectFriendsActivity.this);
									finish();
								}

								@Override
								public void onError(int code, String info) {
									TribeErrorToast
											.show(SelectFriendsActivity.this,"群邀请发送", code);
								}

								@Override
								public void onProgress(int progress) {
								}
							}, tribeId, map);
						}

					}
				}

			} else if(action.equals(ACTION_CREATE_TRIBE)) {
				Intent intent = new Intent(this,CreateTribeActivity.class);
				intent.putExtra("user_context", mUserContext);
				// Passes id→slot to the create screen. Not-shown ids get slots after the selected
				// ones: with 2 selected (0, 1) and not-shown [x, y], x gets 2 and y gets 3.
				HashMap<String,Integer> map = new HashMap<String,Integer>();
				if (mSelectIds != null && mSelectIds.size() > 0) {
					for (Map.Entry<String, Integer> entry : mSelectIds
							.entrySet()) {
						map.put(entry.getKey(), entry.getValue());
					}
				}
				if (not_shown != null) {
					for (int n=0;n<not_shown.size();n++){
						if(mSelectIds != null)
							map.put(not_shown.get(n), n+mSelectIds.size());
						else
							map.put(not_shown.get(n), n);
					}
				}
				
				intent.putExtra("pre_selected_ids", map);
				startActivity(intent);
			} else if(action.equals(ACTION_CREATE_ROOM)) {
				Intent intent = new Intent(this,CreateRoomActivity.class);
				intent.putExtra("user_context", mUserContext);
				HashMap<String,Integer> map = new HashMap<String,Integer>();
				if (mSelectIds != null && mSelectIds.size() > 0) {
					for (Map.Entry<String, Integer> entry : mSelectIds
							.entrySet()) {
						map.put(entry.getKey(), entry.getValue());
					}
				}
				if (not_shown != null) {
					for (int n=0;n<not_shown.size();n++){
						if(mSelectIds != null)
							map.put(not_shown.get(n), n+mSelectIds.size());
						else
							map.put(not_shown.get(n), n);
					}
				}
				
				intent.putExtra("pre_selected_ids", map);
				startActivity(intent);
			} else if(action.equals(ACTION_GET_SELECTED_FRIENDS)){
				// Returns the selected contact ids and, when groups are shown, the group ids; each
				// extra is added only when its list is non-empty.
				if(action.equals(ACTION_GET_SELECTED_FRIENDS)){
					Intent intent = new Intent();
					ArrayList<String> list = new ArrayList<String>();
					if(mSelectIds !=null && mSelectIds.size()>0){
						for (Map.Entry<String, Integer> entry : mSelectIds
								.entrySet()) {
							list.add(String.valueOf(entry.getKey()));
						}
						intent.putStringArrayListExtra("contactList", list);
					}
					if(isShowTribe && mTribeSelectIds != null && mTribeSelectIds.size()>0){
						ArrayList<String> list2 = new ArrayList<String>();
						for (Map.Entry<Long, Integer> entry : mTribeSelectIds
								.entrySet()) {
							list2.add(String.valueOf(entry.getKey()));
						}
						intent.putStringArrayListExtra("tribeList", list2);
					}
					
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		} else if ("search_layout".equals(tag)) {
			// Opens the search overlay with an empty query, focuses the field and raises the
			// keyboard.
			mSearchContactsLayout.setVisibility(View.VISIBLE);
			mSearchText.setText("");
			mSearchText.requestFocus();
			mSearchContactsLayout.invalidate();
			mSearchAdapter.notifyDataSetChanged();

			mSearchLayout.setVisibility(View.GONE);
			showKeyBoard();
		} else if ("aliwx_cancel_search".equals(tag)) {
			mSearchText.setText("");
			hideSearch();
		} else if (view == mSelectConfirm) {

			// Confirm in select mode returns the id stored by showConfirmPopUpWindow: a String
			// goes to RESULT_SELECT_FRIEND, a Long to RESULT_SELECT_TRIBE. Other actions only
			// close the popup.
			Object object = view.getTag();
			if (action.equals(ACTION_SELECT_FRIEND_OR_TRIBE)) {
				hidePopUpWindow();
				if (object instanceof String) {
					Intent intent = new Intent();
					intent.putExtra(RESULT_SELECT_FRIEND, (String) object);
					setResult(RESULT_OK, intent);
				} else if (object instanceof Long) {
					Intent intent = new Intent();
					intent.putExtra(RESULT_SELECT_TRIBE, Long.parseLong(object.toString()));
					setResult(RESULT_OK, intent);
				}
				finish();
			} else {
				hidePopUpWindow();
			}
		} else if (view == mSelectCancel) {
			hidePopUpWindow();
		}
	}

	/**
	 * Called after an item at gallery slot position is deselected. It shifts the higher slots in
	 * all three maps down by one and removes that gallery head, so slot values keep matching child
	 * indices.
	 */
	private void handlerPosition(int position) {
		handlerTribePosition(position);
		handlerContactPosition(position);
		handlerRoomPosition(position);
		removeFromGallery(position);
	}

	/**
	 * Every group slot above position drops by one. Keys are collected first so the map is not
	 * changed during iteration. Example: slots {a=0, b=1, c=2} with position 1 removed become
	 * {a=0, c=1}.
	 */
	private void handlerTribePosition(int position) {
		if (mTribeSelectIds != null) {
			List<Long> integerKey = new ArrayList<Long>();
			for (Map.Entry<Long, Integer> entry : mTribeSelectIds.entrySet()) {
				if (entry.getValue() > position) {
					integerKey.add(entry.getKey());
				}
			}
			for (long key : integerKey) {
				mTribeSelectIds.put(key, mTribeSelectIds.get(key) - 1);
			}
		}
	}

	/**
	 * Same shift for contact slots. Entries at or below position keep their values.
	 */
	private void handlerContactPosition(int position) {
		List<String> integerKey = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : mSelectIds.entrySet()) {
			if (entry.getValue() > position) {
				integerKey.add(entry.getKey());
			}
		}
		for (String key : integerKey) {
			mSelectIds.put(key, mSelectIds.get(key) - 1);
		}
	}

	/**
	 * Same shift for room slots.
	 */
	private void handlerRoomPosition(int position) {
		List<String> integerKey = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : mRoomSelectIds.entrySet()) {
			if (entry.getValue() > position) {
				integerKey.add(entry.getKey());
			}
		}
		for (String key : integerKey) {
			mRoomSelectIds.put(key, mRoomSelectIds.get(key) - 1);
		}
	}

	/**
	 * Redraws only the adapter of the list that is currently visible.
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
			mTribeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The head at pos is hidden and the gallery scrolled at once, but only when another child
	 * follows it. The actual removal is posted 150 ms later; pos is captured, so any other removal
	 * within that window changes which child that index points to.
	 */
	private void removeFromGallery(int pos) {
		if (gallery != null) {
			if (pos < 0) {
				return;
			}
			if (gallery.getChildCount() > pos + 1) {
				View view = gallery.getChildAt(pos);
				view.setVisibility(View.INVISIBLE);
				if (scrollView != null) {
					int marginRight = getResources().getDimensionPixelSize(
							R.dimen.aliwx_common_half_safe_margin);
					scrollView.smoothScrollTo(
							gallery.getWidth()
									- scrollView.getWidth()
									- gallery.getChildAt(pos).getWidth()
									- marginRight, 0);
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
	 * Adds a group head. The slot index was recorded by the caller as the child count before this
	 * insert. If the last child carries no tag the head goes before it, otherwise at the end.
	 * Tapping the head deselects the group and shifts the later slots. The gallery scrolls to its
	 * end after layout.
	 */
	private void addTribeViewtoGallery(YWTribe tribe) {
		int size = getResources().getDimensionPixelSize(
				R.dimen.aliwx_common_head_size);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.column_up_unit_margin);

		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(size,
				size);
		lay.setMargins(0, 0, padding, 0);
		if (gallery != null) {

			View view = inflater.inflate(R.layout.aliwx_imageview, null);
			WXNetworkImageView imageView = (WXNetworkImageView) view
					.findViewById(R.id.circle_image);

			if (gallery.getChildAt(gallery.getChildCount() - 1).getTag() == null) {
				gallery.addView(view, gallery.getChildCount() - 1, lay);
			} else {
				gallery.addView(view, lay);
			}
			if (TextUtils.isEmpty(tribe.getTribeIcon())) {
				imageView.setImageBitmap(IMBitmapCache.getInstance(1)
						.getDefaultHead(true));
			} else {
				imageView.setEnable(true);
				imageView.setDefaultImageResId(R.drawable.aliwx_head_default);
				imageView.setImageUrl(tribe.getTribeIcon(), mImageLoader);
			}

			AdvScaleAnimation animation = new AdvScaleAnimation();
			animation.setDuration(1000);
			view.startAnimation(animation);
			view.setTag(R.string.contact, tribe);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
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
	 * Adds a contact head. getChildAt(getChildCount()) is past the last index and so returns null,
	 * which means the head is always appended. Tapping it clears the contact's check and shifts
	 * the later slots.
	 */
	private void addContactViewToGallery(final IYWContact contact) {
		int size = getResources().getDimensionPixelSize(
				R.dimen.aliwx_common_head_size);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.column_up_unit_margin);

		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(size,
				size);
		lay.setMargins(0, 0, padding, 0);
		if (gallery != null) {

			View view = inflater.inflate(R.layout.aliwx_imageview, null);
			WXNetworkImageView imageView = (WXNetworkImageView) view
					.findViewById(R.id.circle_image);

			if (gallery.getChildAt(gallery.getChildCount()) != null
					&& gallery.getChildAt(gallery.getChildCount()).getTag() == null) {
				gallery.addView(view, gallery.getChildCount(), lay);
			} else {
				gallery.addView(view, lay);
			}
			String icon = contact.getAvatarPath();
			if (TextUtils.isEmpty(icon)) {
				imageView.setImageBitmap(IMBitmapCache.getInstance(4)
						.getDefaultHead(true));
			} else {
				imageView.setEnable(true);
				imageView.setImageUrl(icon, mImageLoader);
			}

			AdvScaleAnimation animation = new AdvScaleAnimation();
			animation.setDuration(1000);
			view.startAnimation(animation);
			view.setTag(R.string.contact, contact);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gallery.removeView(v);
					IWxContact contact = (IWxContact) v
							.getTag(R.string.contact);

					mCheckedMap.put(contact.getLid(), false);
					Integer pos = mSelectIds.remove(contact.getLid());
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
	 * Callback for the server request in handlerRecent. Success posts handlerRecent to the UI
	 * thread so the recent tab is rebuilt from the refreshed conversation list; errors and
	 * progress are ignored.
	 */
	private class PresenterResult implements IWxCallback {

		@Override
		public void onError(int code, String info) {
		}

		@Override
		public void onProgress(int progress) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object... objs) {

			mHandler.post(new Runnable() {
				public void run() {
					handlerRecent();
				}
			});
			
			if (objs != null && objs.length > 0 && (List<IWxContact>) objs[0] != null) {
			}
		}

	}

	/**
	 * Looks up the string and shows it only when it is not empty.
	 */
	private void showMyDialog(int msgId) {
		String msg = getResources().getString(msgId);
		if (!TextUtils.isEmpty(msg)) {
			showMyDialog(msg);
		}
	}

	/**
	 * Reuses one alert dialog: it is built on first use, later calls replace its message and
	 * re-show it. Nothing is shown while finishing.
	 */
	private void showMyDialog(String msg) {
		if (isFinishing()) {
			return;
		}
		if (alertDialog == null) {

			alertDialog = new WxAlertDialog.Builder(context)
					.setMessage(msg)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();

		}
		alertDialog.setMessage(msg);
		if (alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog.show();
	}


	/**
	 * The first eight characters of the conversation id are the app-key prefix mapped back by
	 * AccountInfoTools.getAppKey; getShortUserID gives the user part. Ids shorter than eight
	 * characters make substring throw.
	 */
	public Intent getP2PIntent(Context context, String conversationId) {
		String appKeyPrefix = conversationId.substring(0, 8);
		return ywimKit.getChattingActivityIntent(
				AccountUtils.getShortUserID(conversationId),
				AccountInfoTools.getAppKey(appKeyPrefix));
	}

	/**
	 * Strips "tribe" and parses the rest as the group id, so "tribe123" gives 123; text that is
	 * not numeric makes Long.valueOf throw. CLEAR_TOP reuses an existing chat screen in the task.
	 */
	public Intent getTribeIntent(Context context, String conversationId) {
		long tribeId = Long.valueOf(conversationId.replace(
				"tribe", ""));
		Intent intent = ywimKit.getTribeChattingActivityIntent(tribeId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}


	/**
	 * Back closes the confirm popup first and only leaves the screen when no popup is showing.
	 */
	@Override
	public void onBackPressed() {
		if (mConfirmPopupWindow != null && mConfirmPopupWindow.isShowing()) {
			hidePopUpWindow();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Handles taps from all four lists, told apart by parent. In multi mode the tapped row's
	 * checkbox is toggled. A check records the item at slot = current gallery child count and adds
	 * its head. An uncheck removes the slot and shifts later ones. In single mode the item goes to
	 * showConfirmPopUpWindow.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View contactview, int position,
			long arg3) {
		if (parent == mRecentListview) {
			if (position < mRecentList.size()) {
				YWConversation conversation = mRecentList.get(position);
				if (conversation == null) {
					return;
				}

				YWConversationType conversationType = conversation
						.getConversationType();

				if (isChecked) {
					CheckBox checkBox = (CheckBox) contactview
							.findViewById(R.id.recent_select_box);

					// 选择人数的超出上限限制
					if (gallery.getChildCount() >= MAX_CHOOSE_NUMBER && !checkBox.isChecked()) {
						// 提示 超出上限
						IMNotificationUtils.getInstance().showToast(
								getResources().getString(
										R.string.aliwx_max_choose_number,
										MAX_CHOOSE_NUMBER),
								SelectFriendsActivity.this);
						// The cap is checked against the gallery child count and only when a new
						// item would be checked, so unchecking still works at the limit.
						return;
					}

					checkBox.toggle();
					// Group conversations are keyed by group id in the group maps; all other
					// conversations are keyed by conversation id in mCheckedMap and by the
					// contact's id in mSelectIds.
					if (conversationType == YWConversationType.Tribe) {
						YWTribeConversationBody body = (YWTribeConversationBody) conversation
								.getConversationBody();
						YWTribe tribe = body.getTribe();
						if (tribe != null) {
							long code = tribe.getTribeId();
							mTribeCheckedMap.put(code, checkBox.isChecked());
							if (checkBox.isChecked()) {
								mTribeSelectIds.put(code, gallery.getChildCount());
								addTribeViewtoGallery(tribe);
							} else if (mTribeSelectIds.get(tribe.getTribeId()) != null) {
								int pos = mTribeSelectIds.get(tribe.getTribeId());
								mTribeSelectIds.remove(tribe.getTribeId());
								handlerPosition(pos);
							}
						}
					} else {

						String myUserId = conversation
								.getConversationId();
						if (myUserId != null) {

							mCheckedMap
									.put(myUserId, checkBox.isChecked());
							IWxContact contact = (IWxContact) mContactManager
									.getWXIMContact(AccountUtils
											.getShortUserID(myUserId));

							if (contact != null) {
								if (checkBox.isChecked()) {
									mSelectIds.put(contact.getLid(), gallery.getChildCount());
									addContactViewToGallery(contact);
								} else {
									if (mSelectIds.get(contact.getLid()) != null) {
										int pos = mSelectIds.get(contact.getLid());
										mSelectIds.remove(contact.getLid());
										handlerPosition(pos);
									}
								}
							}
						}
					}
					mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
					setGallerySelection();
				} else {
					if (conversationType == YWConversationType.Tribe) {
						YWTribeConversationBody body = (YWTribeConversationBody) conversation
								.getConversationBody();
						YWTribe tribe = body.getTribe();
						if (tribe != null) {
							showConfirmPopUpWindow(tribe);
						}
					} else if (conversationType == YWConversationType.P2P
							|| conversationType == YWConversationType.SHOP) {

						String myUserId = conversation
								.getConversationId();
						if (myUserId != null) {
							IYWContact contact = (IYWContact) mContactManager
									.getWXIMContact(AccountUtils
											.getShortUserID(myUserId));
							if (contact != null) {
								showConfirmPopUpWindow(contact);
							}
						}
					}
				}
			}

		} else if (parent == mTribeListview) {
			// Group tab: same toggle and slot rules, keyed by group id.
			if (position < mTribeList.size()) {
				ITribe tribe = (ITribe) mTribeList.get(position);
				if (tribe != null) {
					if (isChecked) {
						CheckBox checkBox = (CheckBox) contactview
								.findViewById(R.id.tribe_select_box);
						checkBox.toggle();
						mTribeCheckedMap.put(tribe.getTribeId(),
								checkBox.isChecked());
						mTribeAdapter.notifyDataSetChanged();
						if (checkBox.isChecked()) {
							mTribeSelectIds.put(tribe.getTribeId(), gallery.getChildCount());
							addTribeViewtoGallery((YWTribe) tribe);
						} else if (mTribeSelectIds.get(tribe.getTribeId()) != null) {
							int pos = mTribeSelectIds.get(tribe.getTribeId());
							mTribeSelectIds.remove(tribe.getTribeId());
							handlerTribePosition(pos);
							handlerContactPosition(pos);
							removeFromGallery(pos);
						}
						setGallerySelection();
					} else
						showConfirmPopUpWindow(tribe);
				}
			}
		
		} else if (parent == mContactListView) {
			    // Friend tab: in ACTION_SEND only one item may be picked, then the
			    // MAX_CHOOSE_NUMBER cap applies. The check state is stored before refreshAdapter
			    // so the redraw shows it.
			    AbstractContact contact = (AbstractContact) mContactList.get(position);
				if (contact != null) {
				if (isChecked) {
				    CheckBox checkBox = (CheckBox) contactview.findViewById(R.id.select_box);

				    if (!checkBox.isChecked() && isReachedLimitInPickMode()) {
					Toast.makeText(this, getString(R.string.aliwx_multisend_limit),
						Toast.LENGTH_SHORT).show();
				    } else if (gallery.getChildCount() >= MAX_CHOOSE_NUMBER && !checkBox.isChecked()) {
					// 提示 超出上限
					IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), SelectFriendsActivity.this);
					} else {
					    checkBox.toggle();
					    mCheckedMap.put(contact.getLid(), checkBox.isChecked());
					    refreshAdapter();
					    if (checkBox.isChecked()) {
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
				    } else
					showConfirmPopUpWindow(contact);
				}
		} else if (parent == mSearchListView) {
			// Search results: a contact already checked only closes the overlay, so it is never
			// added to the gallery twice.
			if (position >= 0 && position < mSearchContactList.size()) {
				final ISearchable srcObject = mSearchContactList.get(position);
				if (isChecked) {
					if (srcObject instanceof AbstractContact) {
						if (gallery.getChildCount() >= MAX_CHOOSE_NUMBER) {
							// 提示 超出上限
							IMNotificationUtils.getInstance().showToast(
									getResources().getString(
											R.string.aliwx_max_choose_number,
											MAX_CHOOSE_NUMBER),
									SelectFriendsActivity.this);
						} else {
							AbstractContact contact = (AbstractContact) srcObject;
							final String key = contact.getLid();



							Boolean isRedundant = mCheckedMap.get(key);
							if (isRedundant != null && isRedundant == true) {
								hideSearch();
								return;
							}
							mCheckedMap.put(key, true);
							refreshAdapter();

							mSelectIds.put(key, gallery.getChildCount());
							addContactViewToGallery(contact);

							setGallerySelection();
							hideSearch();
						}
					} else if (srcObject instanceof WxExtraInfo) {

						// A lookup row without a resolved id triggers a server search for the
						// typed text behind a progress dialog. Results are posted to the UI
						// thread. On success the row gains the name, avatar and id, so the next
						// tap on it goes to the branch that selects it.
						if (((WxExtraInfo) srcObject).getLongUserId() == null) {
							final String searchText = ((WxExtraInfo) srcObject)
									.getInfo();
							baseShowProgressDialog(0);
							if (!NetworkUtil.isNetworkAvailable(context)) {
								baseDismissProgressDialog();
								IMNotificationUtils.getInstance().showToast(
										R.string.aliwx_net_null, context);
							} else {
								ywimKit.getIMCore().getWxAccount().getContactManager()
										.getContact(searchText, new IWxCallback() {

											@Override
											public void onSuccess(final Object... result) {
												mHandler.post(new Runnable() {

													@Override
													public void run() {
														baseDismissProgressDialog();
														if (result == null
																|| !(result[0] instanceof IWxContact)) {
															showFriendNotFoundDialog();
															return;
														}
														IWxContact wxContact = (IWxContact) result[0];
														((WxExtraInfo) srcObject)
																.setShowName(wxContact.getShowName());
														((WxExtraInfo) srcObject)
																.setIcon(wxContact.getAvatarPath());
														((WxExtraInfo) srcObject)
																.setLongUserId(wxContact.getLid());
														mSearchAdapter
																.notifyDataSetChangedWithAsyncLoad();
													}
												});
											}

											@Override
											public void onProgress(int progress) {
											}

											@Override
											public void onError(int code, String info) {
												mHandler.post(new Runnable() {

													@Override
													public void run() {
														baseDismissProgressDialog();
														showFriendNotFoundDialog();
													}
												});
											}
										});
							}

						} else {
							if (gallery.getChildCount() >= MAX_CHOOSE_NUMBER) {
								// 提示 超出上限
								IMNotificationUtils.getInstance().showToast(
										getResources().getString(
												R.string.aliwx_max_choose_number,
												MAX_CHOOSE_NUMBER),
										SelectFriendsActivity.this);
							} else {
								// A resolved lookup row is selected by its id like a contact and
								// gets a gallery head from the contact service.
								String key = ((WxExtraInfo) srcObject)
										.getLongUserId();
								Boolean isRedundant = mCheckedMap.get(key);
								if (isRedundant != null && isRedundant == true) {
									hideSearch();
									return;
								}
								mCheckedMap.put(key, true);
								refreshAdapter();

								mSelectIds.put(key, gallery.getChildCount());
								addContactViewToGallery((IYWContact) mContactManager
										.getWXIMContact(AccountUtils
												.getShortUserID(key)));
								setGallerySelection();

								hideSearch();
							}
						}
					}
				} else {
					// Single mode: contacts and groups from search open the confirm popup; the
					// lookup row does nothing here.
					if (srcObject instanceof AbstractContact) {
						showConfirmPopUpWindow((AbstractContact) srcObject);
					} else if (srcObject instanceof ITribe) {
						showConfirmPopUpWindow((ITribe) srcObject);
					}
				}
			}
		}
	}

	/**
	 * Shows a toast when a server lookup returns no contact or fails.
	 */
	private void showFriendNotFoundDialog() {
		IMNotificationUtils.getInstance().showToast(
				R.string.aliwx_search_friend_not_found_message, this);
	}

	/**
	 * Every change re-runs the search. The overlay is half transparent while the query is empty
	 * and opaque once text is typed.
	 */
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				mSearchContactsLayout.setBackgroundColor(getResources()
						.getColor(R.color.aliwx_halftransparent));
			} else {
				mSearchContactsLayout.setBackgroundColor(getResources()
						.getColor(R.color.aliwx_common_bg_color));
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
     * Opens the keyboard for the focused view; does nothing without focus.
     */
    private void showKeyBoard() {
    	View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(v, 0);
		} 
    }

	/**
	 * Watches group events for mTribeId only. Removal or dissolution shows the kick dialog. A role
	 * change of the logged-in user, matched as app-key prefix plus user id, to role value 4 shows
	 * a toast and finishes. The listener is removed in onDestroy.
	 */
	private void initTribeChangeListener() {
		mTribeChangeListener = new IYWTribeChangeListener() {

			@Override
			public void onInvite(YWTribe tribe, YWTribeMember member) {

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
					String msg = "您已被请出“" + tribe.getTribeName() + "”群";
					TribeErrorToast.showKickDialog(
							SelectFriendsActivity.this, msg);
				}
			}

			@Override
			public void onTribeDestroyed(YWTribe tribe) {
				if (tribe.getTribeId() == mTribeId) {
					String msg = tribe.getTribeName() + "群已被解散";
					TribeErrorToast.showKickDialog(
							SelectFriendsActivity.this, msg);
				}
			}

			@Override
			public void onTribeInfoUpdated(YWTribe tribe) {

			}

			@Override
			public void onTribeManagerChanged(YWTribe tribe,
					YWTribeMember newMemeber) {

			}

			@Override
			public void onTribeRoleChanged(YWTribe tribe, YWTribeMember member) {
				if (tribe.getTribeId() == mTribeId
						&& ((YWIMKit) ywimKit).getIMCore().getLoginUserId()
								.equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())){
					if (member.getTribeRole() == 4) {
						IMNotificationUtils.getInstance().showToast("您已被取消管理员",
								SelectFriendsActivity.this);
						finish();
					}
				}

			}

		};
		if (mTribeManager == null)
			mTribeManager = (IYWTribeService) ywimKit.getIMCore()
					.getTribeService();
		mTribeManager.addTribeListener(mTribeChangeListener);
	}
	
	/**
	 * Tab headers: the selected tab uses the blue text colour and shows its underline; the others
	 * use the third text colour with no underline.
	 */
	public void setTribeTabSelected(boolean isSelected) {
		if (isSelected) {
			mTribeTab.setTextColor(getResources().getColor(
					R.color.aliwx_ls_common_blue));
			mTribeTabLine.setVisibility(View.VISIBLE);
		} else {
			mTribeTab.setTextColor(getResources().getColor(
					R.color.aliwx_third_text_color));
			mTribeTabLine.setVisibility(View.GONE);
		}
	}

	public void setContactTabSelected(boolean isSelected) {
		if (isSelected) {
			mContactTab.setTextColor(getResources().getColor(
					R.color.aliwx_ls_common_blue));
			mContactTabLine.setVisibility(View.VISIBLE);
		} else {
			mContactTab.setTextColor(getResources().getColor(
					R.color.aliwx_third_text_color));
			mContactTabLine.setVisibility(View.GONE);
		}
	}

	public void setRecentTabSelected(boolean isSelected) {
		if (isSelected) {
			mRecentTab.setTextColor(getResources().getColor(
					R.color.aliwx_ls_common_blue));
			mRecentTabLine.setVisibility(View.VISIBLE);
		} else {
			mRecentTab.setTextColor(getResources().getColor(
					R.color.aliwx_third_text_color));
			mRecentTabLine.setVisibility(View.GONE);
		}
	}
	
    /**
     * Resolves the action: the intent's own action if non-empty, else the ACTION_PARAM_FLAG string
     * extra, else "". A null intent or missing extra gives "", which makes onCreate finish.
     */
    public static String getMyAction(Intent intent) {
        String action = "";
        
        if(intent == null){
            action = "";
        }else if(! TextUtils.isEmpty(intent.getAction())){
            action =intent.getAction();
        }else if(intent.getExtras() != null){
            String param= intent.getExtras().getString(
                    ACTION_PARAM_FLAG);
            if(param!=null){
                action = param;
            }else{
                action = "";
            }
        }
        
        return action;
          
    }
    
    /**
     * 收到广播后关闭页面
     */
	BroadcastReceiver FinishBroadcastReceiver = new BroadcastReceiver() {
		// Finishes on any broadcast it receives; it is registered only for
		// BROADCAST_ACTION_FINISH_ACTIVITY.
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	
	

	/**
	 * 获取群列表回调
	 */
	private IWxCallback mGetTribesResult = new IWxCallback() {

		// Expects exactly one result, a list of groups. It refills the shared mTribeList in place,
		// re-sorts it and redraws; any other shape and errors leave the list unchanged.
		@Override
		public void onSuccess(Object... result) {
			if (result != null && result.length == 1) {
				mTribeList.clear();
				mTribeList.addAll((List)result[0]);
				if (mTribeList.size() > 0) {
					Collections.sort(mTribeList, ComparatorUtils.tribeComparator);
				}
				mTribeAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(int e, String arg0) {
		}

		@Override
		public void onProgress(int arg0) {

		}
	};
	
	/**
	 * Dismissal may be requested from a network callback thread, so off-main calls are posted to
	 * the main looper before the dialog is touched.
	 */
	@Override
	public void baseDismissProgressDialog() {

		if (!Thread.currentThread()
				.equals(Looper.getMainLooper().getThread())) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					baseDismissProgressDialogImpl();
				}
			});
		} else {
			baseDismissProgressDialogImpl();
		}
	}

	/**
	 * Dismisses only when the activity is alive and the dialog is showing.
	 */
	private void baseDismissProgressDialogImpl() {
		// 必须在UI线程操作
		SysUtil.checkIsMainThread();
			if (!isFinishing() && dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
	}

	/**
	 * A resId of 0 means the default loading text. The dialog is built once, so its message comes
	 * from the first call. show is skipped when it is already showing or the activity is
	 * finishing.
	 */
	@Override
	protected void baseShowProgressDialog(int resId) {
		if (resId == 0) {
			resId = R.string.aliwx_loading;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(resId));
			dialog.setIndeterminate(true);
		}
		if (dialog != null && !isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Makes a tap on the view resId scroll the given list back to its first row; each call
	 * replaces the previous listener, so only the latest list is affected.
	 */
	protected void setBackToListTop(final AbsListView listView, int resId) {
        View v = findViewById(resId);
        if (v != null) {
            v.setOnClickListener(new OnClickListener() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onClick(View v) {
                    if (listView != null && listView.getAdapter() != null
                            && listView != null && listView.getAdapter() != null) {
                        listView.setSelection(0);
                    }
                }
            });
        }
    }
	
}
