/*
 * Presents a chooser with tabs for recent conversations, friends and tribes, or only one tribe's
 * member list when the tribe-member extra is set, plus a search overlay, and hands the chosen
 * contacts or tribes back to the caller through setResult. onCreate reads intent extras into
 * flags, then builds views, the selection bar, the tribe list, pre-selections, the lists and the
 * search filter in that order, because later steps read state that earlier ones set. In
 * multi-select mode a tap toggles a checkbox and keeps mCheckedMap, mSelectIds and mTribeSelectIds
 * in step, and the start button returns them for the selected-friends action. In single mode a tap
 * opens a confirmation dialog or popup instead. While the screen is open it listens for pushed
 * messages, and if the message being forwarded is withdrawn it shows a blocking dialog that
 * cancels the activity.
 */
package com.alibaba.mobileim.ui.selectfriend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWOnlineContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMProfileUtil;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.WXTribeMember;
import com.alibaba.mobileim.ui.comparator.ComparatorUtils;
import com.alibaba.mobileim.ui.selectfriend.adapter.ContactsSearchAdapter;
import com.alibaba.mobileim.ui.selectfriend.adapter.RecentAdapter;
import com.alibaba.mobileim.ui.selectfriend.adapter.SelectContactsAdapter;
import com.alibaba.mobileim.ui.selectfriend.adapter.SelectTribeAdapter;
import com.alibaba.mobileim.ui.selectfriend.adapter.SelectTribeMemberAdapter;
import com.alibaba.mobileim.ui.uicommon.OutsideUnclickableDialogManager;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.sdk.android.support.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.QuickSort;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.qui.component.listitem.CoDoubleLineItemView;
import com.taobao.qui.component.listitem.CoSingleLineItemView;
import com.taobao.qui.component.tab.CoFlatTab;
import com.taobao.qui.component.titlebar.CoTitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含联系人,最近联系人,群列表三列的UI<br>
 * 可用于在群组,最近联系人，好友中进行多种选择<br>
 */
public class SelectFriendsActivity extends IMBaseActivity implements OnClickListener, OnScrollListener,
		OnItemClickListener, OnChildClickListener, OnGroupCollapseListener, OnGroupExpandListener {
	private static final String TAG = "SelectFriendsActivity";

	/** 最大可选择用户数 */
	private static int MAX_CHOOSE_NUMBER = Integer.MAX_VALUE;
	/**
	 * Intent extra keys. SHOW_TRIBE_MEMBER and RESULT_TRIBE_MEMBER_LIST share the same string, so
	 * one key serves as both the input flag and the result name.
	 */
	public static final String SHOW_TRIBE_MEMBER = "tribeMemberList";
	public static final String TRIBE_ID = "tribeId";
	public static final String EXTRA_USERIDS = "userIds";
	public static final String RESULT_TRIBE_MEMBER_LIST = "tribeMemberList";

	public static final String EXTRA_CUSTOM_TITLE = "customTitle";
	/**
	 * Ids under this key start out checked and are counted by the selection bar.
	 */
	public static final String EXTRA_PRE_SELECTED_IDS = "pre_select_ids";
	/**
	 * Ids under this key are hidden from the lists, because they go into mInitIds, and are
	 * appended to the returned contact list by the start button.
	 */
	public static final String EXTRA_PRE_SELECTED_IDS_NOT_SHOWN = "pre_select_ids_not_shown";

	/**
	 * Sending this action through LocalBroadcastManager closes every open instance; the receiver
	 * is registered in onCreate and unregistered in onDestroy.
	 */
	public static final String BROADCAST_ACTION_FINISH_ACTIVITY = "broadcastActionFinishActivity";
	/**
	 * Extra used as the action when the intent carries no action of its own; see getMyAction.
	 */
	public static final String ACTION_PARAM_FLAG = "action_param_flag";

	/**
	 * Chooses the behaviour: "actionGetSelectedFriends" returns ids, "actionSendProfileCard"
	 * returns a Contact, and any other value uses the confirmation popup.
	 */
	private String action;

	private Activity context;

	private LayoutInflater inflater;

	/** 最近联系人Listview */
	private ListView mRecentListview;
	/** 联系人Listview */
	private ListView mContactListView;

	private RecentAdapter mRecentAdapter;

	/**
	 * The same list instance is handed to SelectContactsAdapter and to the search filter, so
	 * initAlphaContacts refills it in place instead of replacing it.
	 */
	private List mContactList = new ArrayList();
	/**
	 * Filled by the online-status sync in initAlphaContacts and read by the friends adapter, which
	 * is notified after each update.
	 */
	private HashMap<String, Integer> mContactOnlineStatus = new HashMap<String, Integer>();

	// 取最近联系人列表
	private List<YWConversation> mRecentList = new ArrayList<YWConversation>();
		
	/**
	 * Contacts behind recent P2P and SHOP conversations, collected by handlerRecent so that search
	 * can find them.
	 */
	private List mRecentContactList = new ArrayList();
	private IYWConversationService mConversationManager;
	private IYWContactService mContactManager;
	private SelectContactsAdapter mFriendsAdapter;

	// 群列表
	private List mTribeList;
	/**
	 * Tribe id to checked flag, shared with both the tribe adapter and the recent adapter. It
	 * stays null when tribes are hidden, because only initTribes creates it.
	 */
	private Map<Long, Boolean> mTribeCheckedMap;
	/** 选择的群id */
	private List<Long> mTribeSelectIds;
	/** 群列表Listview */
	private ListView mTribeListview;
	private IYWTribeService mTribeManager;
	private SelectTribeAdapter mTribeAdapter;

	/**
	 * Shows the withdraw dialog; onDestroy dismisses it together with its popup.
	 */
	private OutsideUnclickableDialogManager mOutsideUnclickableDialogManager;
	
	/** 群成员列表Listview */
	private ListView mTribeMemberListview;
	/**
	 * Filled from the server by initTribeMemberList and shared with SelectTribeMemberAdapter.
	 */
	private List<YWTribeMember> mTribeMemberList = new ArrayList<YWTribeMember>();
	private SelectTribeMemberAdapter mTribeMemberAdapter;
	/** 需要从列表中排除的人 */
	private Set<String> mInitIds = new HashSet<String>();
	/**
	 * Records the ids from EXTRA_PRE_SELECTED_IDS; they are also written into mCheckedMap and
	 * mSelectIds.
	 */
	private Set<String> mPreSelectedIds = new HashSet<String>();
	/**
	 * User id to checked flag, shared with every contact adapter so a choice made in one tab or in
	 * search shows as checked in the others.
	 */
	private Map<String, Boolean> mCheckedMap = new HashMap<String, Boolean>();
	/**
	 * Ordered user ids that are currently selected; its size feeds getSelectSize and the order is
	 * kept in the returned list.
	 */
	private List<String> mSelectIds = new ArrayList<String>();
	private Map<String, Boolean> mRoomCheckedMap;
	/** 选择的房间id */
	private List<String> mRoomSelectIds;
	/**
	 * Created while the activity is being built on the main thread, so posted runnables reach the
	 * UI from SDK callbacks.
	 */
	private Handler mHandler = new Handler();

	

	private ProgressDialog dialog;
    private CoTitleBar coTitleBar;
    private CoFlatTab mTabLayout;
	public static final int TAB_RECENT = 0;
	public static final int TAB_CONTACTS = 1;
	public static final int TAB_TRIBE = 2;
	/**
	 * Tab listeners compare against this value so that tapping the current tab does nothing.
	 */
	private int mCurrentTab = TAB_RECENT;

	// 搜索联系人相关对象
	/** 负责显示搜索联系人结果的view */
	private View mSearchContactsLayout;
	/** 显示联系人搜索结果列表 */
	private ListView mSearchListView;
	private ContactsSearchAdapter mSearchAdapter;
	private ContactsSearchFilter mFilter;
	/**
	 * Rows shown by the search list: the filter writes matches here, and searchFriends may append
	 * one network-lookup row at the end.
	 */
	private List<ISearchable> mSearchContactList = new ArrayList<ISearchable>();
	private EditText mSearchText;
	private View mSearchLayout;

	private WXNetworkImageView mForwardHead;
	private TextView mForwardName;
	
	/** 是否允许从后台查询联系人 */
	private boolean canSearchOnNetwork = false;

	/** 是否在初始化时显示群列表 */
	private boolean isShowTribe = true;
	/** 列表项左侧是否需要带checkbox */
	private boolean isChecked = false;
	/** 标识该activity只显示群成员列表 */
	private boolean isShowTribeMember = false;
	private Button mCancelBtn;
	private PopupWindow mConfirmPopupWindow;
	private PopupWindow mSuccessPopupWindow;
	private Button mSelectConfirm;
	private Button mSelectCancel;

	private String mFrom = null;
	private TextView mStartBtn;
	private TextView mSelectedView;
	private View switchLayout;

    /**
     * Replaces the tribe list contents in place, because the adapter holds that same list, then
     * sorts the tribes and notifies the adapter. Results that are not exactly one argument are
     * ignored.
     */
    private IWxCallback mGetTribesResult = new IWxCallback() {

		@Override
		public void onError(int code, String info) {

		}

		@Override
		public void onSuccess(Object... arg0) {
			if (arg0 != null && arg0.length == 1) {
				mTribeList.clear();
				mTribeList.addAll((List) arg0[0]);
				if (mTribeList.size() > 0) {
					Collections.sort(mTribeList, ComparatorUtils.tribeComparator);
				}
				mTribeAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onProgress(int arg0) {

		}
	};
	private YWIMKit ywimKit;
	private AlertDialog alertDialog;

	/**
	 * Sets up the screen from intent extras. It ends early when the action is empty or when no
	 * conversation service exists; otherwise it builds everything and registers the finish
	 * receiver and push listeners.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aliwx_select_friend);
		context = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ywimKit = getIMKit();

		// The limit is static, so all instances share it; resetting it on every create stops a
		// limit left by an earlier launch from carrying over.
		if (getIntent().hasExtra("maxChooseNumberLimit")) {
			MAX_CHOOSE_NUMBER = getIntent().getIntExtra("maxChooseNumberLimit", Integer.MAX_VALUE);
		} else {
			MAX_CHOOSE_NUMBER = Integer.MAX_VALUE;
		}

		action = getMyAction(getIntent());

		// getMyAction never returns null, so the activity finishes only when the action is empty;
		// an empty string equals neither constant, so the other two tests always pass in that
		// case.
		if (TextUtils.isEmpty(action) && !action.equals(Intent.ACTION_SEND)
				&& !action.equals("actionGetSelectedFriends")) {
			finish();
			return;
		}

		if (getIntent().getBooleanExtra("needMultiChoose", false)) {
			isChecked = true;
		} else {
			isChecked = false;
		}

		if (getIntent().getBooleanExtra("show_tribe", true)) {
			isShowTribe = true;
		} else {
			isShowTribe = false;
		}

		isShowTribeMember = getIntent().getBooleanExtra(SHOW_TRIBE_MEMBER, false);

		mConversationManager = ywimKit.getIMCore().getConversationService();
		mContactManager = ywimKit.getIMCore().getContactService();

		// Decides whether search may query the server. A cached contact with an empty flag is
		// fetched again, and only the value "1" turns network search on.
		Contact contact = (Contact) ywimKit.getIMCore().getWxAccount().getContactManager()
				.getContact(ywimKit.getIMCore().getLongLoginUserId());
		if (contact != null && TextUtils.isEmpty(contact.getIsAliEmployee())) {
			ywimKit.getIMCore().getWxAccount().getContactManager()
					.getContact(ywimKit.getIMCore().getLongLoginUserId(), new IWxCallback() {

						@Override
						public void onSuccess(Object... arg0) {
							if (arg0 != null && arg0[0] != null && arg0[0] instanceof Contact) {
								if (((Contact) arg0[0]).getIsAliEmployee().equals("1"))
									canSearchOnNetwork = true;
							}
						}

						@Override
						public void onProgress(int arg0) {

						}

						@Override
						public void onError(int arg0, String arg1) {

						}
					});
		} else if (contact != null && contact.getIsAliEmployee().equals("1")) {
			canSearchOnNetwork = true;
		}

		IMImageCache.findOrCreateCache(this, StorageConstant.getFilePath());

		if (mConversationManager == null) {

			finish();

		} else {
			// 1.Initiate views
			initViews();

			// 2.Initiate needed list
			if (isChecked) {
				// initSelectionGallery must run before the recent and friend lists are built,
				// because it fills mInitIds, which those lists use to drop excluded users.
				initSelectionGallery();
			}
			if (isShowTribe) {
				// Runs before initRecentList, which passes mTribeCheckedMap to RecentAdapter, and
				// before initSearch, which adds mTribeList to the filter.
				initTribes();
			}

			// Pre-selected ids are written into the map and the list together, so the adapters
			// show them checked and the count includes them. Example: two ids here make the bar
			// read 2 before any tap.
			if (getIntent().hasExtra(EXTRA_PRE_SELECTED_IDS)) {
				ArrayList<String> list = getIntent().getStringArrayListExtra(EXTRA_PRE_SELECTED_IDS);
				mPreSelectedIds.clear();
				for (int i = 0; i < list.size(); i++) {
					mPreSelectedIds.add(list.get(i));
					mCheckedMap.put(list.get(i), true);
					mSelectIds.add(list.get(i));
				}

				// The start button and the count view exist only after initSelectionGallery, which
				// runs only in multi-select mode.
				if (isChecked) {
					setGallerySelection();
				}
			}
			// Tribe-member mode shows only that list; the recent, friends and confirmation views
			// are never built, so their fields stay null.
			if (!isShowTribeMember) {
				initRecentList();
				initAlphaContacts();
				initConfirmPopupview();
				mRecentListview.setVisibility(View.VISIBLE);
				mCurrentTab = TAB_RECENT;
			} else {
				initTribeMemberList();
			}

			// 3.Initiate Searchable contacts list;
			initSearch();

			// Registered only on this branch; the early-finish paths above return before any
			// registration happens.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BROADCAST_ACTION_FINISH_ACTIVITY);
			LocalBroadcastManager.getInstance(this).registerReceiver(FinishBroadcastReceiver, intentFilter);
			mOutsideUnclickableDialogManager = new OutsideUnclickableDialogManager(this);
			mOutsideUnclickableDialogManager.init();
			// The message being forwarded and its conversation; handleWithDrawMsg compares pushed
			// withdraw notices against these values.
			extraMsg = (YWMessage) getIntent().getSerializableExtra("message");
			extraConversationType = getIntent().getIntExtra("conversation_type", 0);
			extraConversationId = getIntent().getStringExtra("conversation_id");
			addListeners();
		}
	}

	/**
	 * Hides the soft keyboard through the focused view's window token; with no focused view it
	 * does nothing.
	 */
	@Override
	protected void hideKeyBoard() {
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	/**
	 * Sets the title from EXTRA_CUSTOM_TITLE, or a default, and wires the back action to return
	 * RESULT_CANCELED. It then adds the recent and friends tabs, plus the tribe tab when tribes
	 * are shown.
	 */
	private void initViews() {
        coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);

		String customTitle = getIntent().getStringExtra(EXTRA_CUSTOM_TITLE);
		if (!TextUtils.isEmpty(customTitle)) {
            coTitleBar.setTitle(customTitle);
		} else {
			coTitleBar.setTitle("选择联系人");
		}
        coTitleBar.setBackActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

		mTabLayout = (CoFlatTab)findViewById(R.id.select_tab_layout);
		mTabLayout.setTabType(CoFlatTab.TabType.SMALL);
		// Each tab hides the other lists, shows its own, refreshes its adapter and points the
		// title tap at its own list, so tapping the title scrolls the visible list to the top.
		mTabLayout.addTab(getResources().getString(R.string.aliwx_recent_friends), new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurrentTab != TAB_RECENT){
					UTWrapper.controlClick(IMUtil.getActivityPageName(SelectFriendsActivity.this), "SelectRecentContactsTransfer");
					if(isShowTribe){
						mTribeListview.setVisibility(View.GONE );
					}
					mRecentListview.setVisibility(View.VISIBLE );
					mContactListView.setVisibility(View.GONE);
					mCurrentTab = TAB_RECENT;
					mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
					setBackToListTop(mRecentListview, R.id.title);
				}
			}
		});

		mTabLayout.addTab(getResources().getString(R.string.aliwx_wangwang_friends), new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurrentTab != TAB_CONTACTS){
					UTWrapper.controlClick(IMUtil.getActivityPageName(SelectFriendsActivity.this), "SelectContactsTransfer");
					if(isShowTribe){
						mTribeListview.setVisibility(View.GONE );
					}
					mContactListView.setVisibility(View.VISIBLE );
					mRecentListview.setVisibility(View.GONE);
					mCurrentTab = TAB_CONTACTS;
					mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
					setBackToListTop(mContactListView, R.id.title);
				}
			}
		});

		if(isShowTribe){
			// Added only when tribes are shown, so the tribe list view is never touched when
			// mTribeListview is null.
			mTabLayout.addTab(getResources().getString(R.string.tribe), new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mCurrentTab != TAB_TRIBE){
						UTWrapper.controlClick(IMUtil.getActivityPageName(SelectFriendsActivity.this), "SelectTribesTransfer");
						if(isShowTribe){
							mTribeListview.setVisibility(View.VISIBLE);
						}
						mContactListView.setVisibility(View.GONE);
						mRecentListview.setVisibility(View.GONE);
						mCurrentTab = TAB_TRIBE;
						mTribeAdapter.notifyDataSetChanged();
						setBackToListTop(mTribeListview, R.id.title);
					}
				}
			});
		}

		// The recent tab is the default, which matches onCreate making the recent list visible.
		mTabLayout.setDefaultSelectedTab(0);

		// Tribe-member mode has one list, so the tab bar is hidden.
		if (isShowTribeMember) {
			mTabLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the friends list to mContactList. A background task then collects and sorts the cached
	 * friends, and the result step publishes them on the main thread, drops excluded ids, and asks
	 * for profile details and online status.
	 */
	private void initAlphaContacts() {
		mFriendsAdapter = new SelectContactsAdapter(context, mContactList, mCheckedMap, isChecked, ywimKit, mContactOnlineStatus);
		mContactListView = (ListView) findViewById(R.id.select_contacts_listview);
		mContactListView.setAdapter(mFriendsAdapter);
		mContactListView.setOnItemClickListener(this);
		mContactListView.setOnScrollListener(this);

		// Reading the contact cache and sorting happen off the main thread; only onPostExecute
		// touches mContactList and the adapter.
		new AsyncTask<Void, Void, Void>() {

			private List<AbstractContact> contactList;

			@Override
			protected Void doInBackground(Void... params) {
				if (IMChannel.DEBUG)
					WxLog.d(TAG, "doInBackground: " + System.currentTimeMillis());
				contactList = new ArrayList<AbstractContact>();
				for (Contact contact : ywimKit.getIMCore().getContactManager().getContactsCache().getFriendsMaps()
						.values()) {
					// Skips the logged-in user so nobody can choose themselves.
					if (contact.getLid().equals(ywimKit.getIMCore().getLongLoginUserId()))
						continue;
					// Contacts whose id starts with "cnbotbot" are left out, the same rule
					// handlerRecent applies to conversations.
					if (!TextUtils.isEmpty(contact.getLid()) && contact.getLid().startsWith("cnbotbot")) {
						continue;
					}
					// Builds the pinyin fields that sorting and searching rely on, but only for
					// contacts that lack them.
					if (contact.getShortPinyins() == null) {
						contact.generateSpell();
					}
					contactList.add(contact);
				}
				if (contactList != null && contactList.size() > 0) {
					AbstractContact[] arrayContact = contactList
							.toArray(new AbstractContact[contactList.size()]);
					// Sorts a copy in array form; Arrays.asList then wraps that array as a
					// fixed-size list, which is fine because it is only copied into mContactList.
					QuickSort.quicksort(arrayContact);
					contactList = Arrays.asList(arrayContact);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {

				// Copies into the existing list instead of assigning, so the adapter and filter
				// keep seeing the same object.
				if (contactList != null) {
					mContactList.clear();
					mContactList.addAll(contactList);
				}

				// Excluded contacts are gathered first and removed afterwards, so the list is
				// never changed while it is being walked by index.
				if (mContactList.size() > 0) {
					List<AbstractContact> aindex = new ArrayList<AbstractContact>();
					for (int i = 0; i < mContactList.size(); i++) {
						AbstractContact contact = (AbstractContact) mContactList.get(i);
						if (mInitIds != null && mInitIds.contains(contact.getLid())) {
							aindex.add(contact);
						}
					}
					if (aindex.size() > 0) {
						for (AbstractContact contact : aindex) {
							mContactList.remove(contact);
						}
					}
				}
				// User ids of the remaining friends, used to load their profile details.
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < mContactList.size(); i++) {
					list.add(((AbstractContact) mContactList.get(i)).getUserId());
				}
				if (IMChannel.DEBUG)
					WxLog.d(TAG, "onPostExecute: " + System.currentTimeMillis());
				// The indexer is rebuilt after every change to the list, here and again in both
				// profile callbacks, so section headers match the current order.
				mFriendsAdapter.updateIndexer();
				mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
				// Success and failure both refresh the adapter, so the list shows whatever details
				// were loaded.
				ywimKit.getIMCore().getContactManager().loadContactInfo(list, new IWxCallback() {

					@Override
					public void onSuccess(Object... arg0) {
						mFriendsAdapter.updateIndexer();
						mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
						WxLog.d(TAG, "loadContactInfo:onSuccess " + System.currentTimeMillis());
					}

					@Override
					public void onProgress(int arg0) {
					}

					@Override
					public void onError(int arg0, String arg1) {
						mFriendsAdapter.updateIndexer();
						mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
					}
				});
				
				//key:前缀+userId，value:在线状态
				ywimKit.getContactService().syncCrossContactsOnlineStatus(mContactList, new IWxCallback() {
					
					@Override
					public void onSuccess(Object... arg0) {
						// Each result entry is stored under the key described above and then the
						// adapter redraws; a null map leaves the statuses as they were.
						Map<YWAppContactImpl, IYWOnlineContact> map = (Map<YWAppContactImpl, IYWOnlineContact>) arg0[0];
						if(map != null){
							for(Map.Entry<YWAppContactImpl, IYWOnlineContact> entry : map.entrySet()){
								IYWOnlineContact onlineContact = entry.getValue();
								YWAppContactImpl contact = entry.getKey();
								mContactOnlineStatus.put(AccountInfoTools.getPrefix(contact.getAppKey())+contact.getUserId(), onlineContact.getOnlineStatus());
							}
							mFriendsAdapter.notifyDataSetChanged();
							WxLog.d(TAG, "syncCrossContactsOnlineStatus:onSuccess " + System.currentTimeMillis());
						}
					}
					
					@Override
					public void onError(int arg0, String arg1) {
						WxLog.i(TAG, "onError: 获取在线状态失败" + arg0 + arg1);
					}
					
					@Override
					public void onProgress(int arg0) {
						
					}
				});
				super.onPostExecute(aVoid);
			}
		}.execute();

	}

	/**
	 * Shows one tribe's members: it builds the adapter on mTribeMemberList and fetches the members
	 * from the server, adding them to both the list and the search filter.
	 */
	private void initTribeMemberList() {
		{
			mTribeManager = ywimKit.getTribeService();
			mTribeMemberAdapter = new SelectTribeMemberAdapter(context, mTribeMemberList, mCheckedMap, isChecked, ywimKit);
			mTribeMemberListview = (ListView) findViewById(R.id.tribe_member_listview);
			mTribeMemberListview.setAdapter(mTribeMemberAdapter);
			mTribeMemberListview.setOnItemClickListener(this);
			mTribeMemberListview.setOnScrollListener(this);
			mTribeMemberListview.setVisibility(View.VISIBLE);
			// A missing TRIBE_ID extra gives 0, which is passed to the server request unchanged.
			long tribeId = getIntent().getLongExtra(TRIBE_ID, 0);
			IWxCallback callback = new IWxCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object... arg0) {
					// Accepts only a single ArrayList argument; an empty member list returns
					// without changing anything.
					if (null != arg0 && arg0.length == 1 && arg0[0] instanceof ArrayList) {
						ArrayList<WXTribeMember> members = (ArrayList<WXTribeMember>) arg0[0];
						if (null == members || members.size() <= 0) {
							return;
						}
						mTribeMemberList.addAll(members);
						// Members also become searchable; mFilter exists by then because
						// initSearch runs in onCreate before any callback can arrive.
						mFilter.addSearchList(members);
						// The list is filled on the callback thread, but the adapter is notified
						// through mHandler on the UI thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mTribeMemberAdapter.notifyDataSetChangedWithAsyncLoad();
							}
						});
					}
				}

				@Override
				public void onProgress(int arg0) {
				}

				@Override
				public void onError(int arg0, String arg1) {
				}
			};
			mTribeManager.getMembersFromServer(callback, tribeId);
		}
	}

	/**
	 * Wires the search bar, the cancel button and the overlay, then builds the filter over the
	 * lists that exist in the current mode. The string tags set here are what onClick dispatches
	 * on.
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

		mSearchAdapter = new ContactsSearchAdapter();
		mSearchAdapter.init(this, mSearchContactList, ywimKit);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchListView.setOnScrollListener(this);
		mSearchListView.setOnItemClickListener(this);
		// Touching the results hides the keyboard; with an empty search box the overlay closes and
		// the touch is consumed.
		mSearchListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideKeyBoard();
				if (TextUtils.isEmpty(mSearchText.getText().toString())) {
					hideSearch();
					return true;
				}
				return false;
			}
		});

		// In tribe-member mode only members (added later) and tribes are searchable; otherwise
		// friends and recent contacts are added as well.
		mFilter = new ContactsSearchFilter(mSearchContactList);
		if (!isShowTribeMember) {
			mFilter.addSearchList(mContactList);
			mFilter.addSearchList(mRecentContactList);
		}
		if (mTribeList != null)
			mFilter.addSearchList(mTribeList);
		mSearchAdapter.notifyDataSetChangedWithAsyncLoad();

	}

	/**
	 * Swaps the overlay back for the search bar and hides the keyboard.
	 */
	private void hideSearch() {
		mSearchContactsLayout.setVisibility(View.GONE);
		mSearchLayout.setVisibility(View.VISIBLE);
		hideKeyBoard();
	}

	/** 初始化显示列表 */
	private void initRecentList() {
		// Creates the room selection state before RecentAdapter needs it, then loads the
		// conversations.
		mRoomCheckedMap = new HashMap<String, Boolean>();
		mRoomSelectIds = new ArrayList<String>();
		mRecentListview = (ListView) findViewById(R.id.recent_listview);
		mRecentListview.setOnItemClickListener(this);
		mRecentListview.setOnScrollListener(this);

		// The adapter shares the three checked maps, so ticks made from other tabs or from search
		// show here too.
		mRecentAdapter = new RecentAdapter(this, mRecentList, mTribeCheckedMap, mCheckedMap, mRoomCheckedMap, isChecked,
				ywimKit);
		mRecentListview.setAdapter(mRecentAdapter);
		
		handlerRecent();
	}

	/**
	 * Rebuilds mRecentList from the local conversation list. When there are none, it asks for 20
	 * recent conversations and runs again once PresenterResult gets them.
	 */
	private void handlerRecent() {
		mRecentList.clear();
		List<YWConversation> conversationList = ywimKit
				.getConversationService().getConversationList();
		if (conversationList != null && conversationList.size() > 0) {
			for (YWConversation conversation : conversationList) {
				// Conversations with an empty id, or with an id that does not start with
				// "cnbotbot", are kept. Only P2P and SHOP conversations are kept, plus tribes when
				// tribes are shown.
				if (TextUtils.isEmpty(conversation
						.getConversationId())
						|| !conversation.getConversationId()
								.startsWith("cnbotbot")) {
					if (conversation.getConversationType() == YWConversationType.P2P
							|| conversation.getConversationType() == YWConversationType.SHOP) {
						mRecentList.add(conversation);
					} else if (conversation.getConversationType() == YWConversationType.Tribe && isShowTribe) {
						mRecentList.add(conversation);
					}
				}
			}
			// Conversations to drop are collected while iterating and removed afterwards, so
			// mRecentList is never changed during its own loop.
			List<YWConversation> aindex = null;
			for (YWConversation c : mRecentList) {
				YWConversationType type = c.getConversationType();
				if (type == YWConversationType.P2P
						|| type == YWConversationType.SHOP)
				{
					String userId = c.getConversationId();
					AbstractContact contact = (AbstractContact) mContactManager.getWXIMContact(AccountUtils
							.getShortUserID(userId));
					// Drops excluded users and two fixed service accounts from the recent list.
					if (mInitIds.contains(userId)
							|| userId.equals("cnpublic旺信团队") || userId
									.equals("cnnotify红包消息")) {
						if (aindex == null) {
							aindex = new ArrayList<YWConversation>();
						}
						aindex.add(c);
					}
					// Contacts of type 1 and excluded users are kept out of the searchable recent
					// contacts.
					if (!(contact.getType() == 1)
							&& !mInitIds.contains(userId)) {
						mRecentContactList.add(contact);
					}
				}
			}
			if (aindex != null) {
				for (YWConversation conversation : aindex) {
					mRecentList.remove(conversation);
				}
			}
		}else{
			// Twenty conversations are requested; the three flags and callback are passed through
			// to the conversation service.
			mConversationManager.getRecentConversations(20,true,false , new PresenterResult());
		}
		mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
	}
	
	/**
	 * Callback for the recent-conversation request; on success it reruns handlerRecent on the UI
	 * thread, which rereads the conversation list from the service.
	 */
	private class PresenterResult implements IWxCallback {
		public PresenterResult(){}
		@Override
		public void onSuccess(Object... result) {
			// The rerun is posted before the result is checked, so it happens even when the result
			// is empty or null.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					handlerRecent();
				}
			});
			if(result == null || result.length <= 0){
				return;
			}
			List<YWConversation> list = (List<YWConversation>) result[0];
			if(list == null){
				return;
			}
		}

		@Override
		public void onError(int code, String info) {
		}

		@Override
		public void onProgress(int progress) {
		}
		
	}

	/**
	 * 取群列表
	 */
	private void initTribes() {
		// Loads the locally known tribes, sorts them, and binds them to the tribe list with fresh
		// checked state.
		mTribeManager = ywimKit.getTribeService();
		mTribeList = mTribeManager.getAllTribes();

		if (mTribeList.size() > 0) {
			Collections.sort(mTribeList, ComparatorUtils.tribeComparator);
		}
		mTribeCheckedMap = new HashMap<Long, Boolean>();
		mTribeSelectIds = new ArrayList<Long>();
		mTribeListview = (ListView) findViewById(R.id.select_tribes_list);
		mTribeAdapter = new SelectTribeAdapter(this, mTribeList, mTribeCheckedMap, isChecked);
		mTribeListview.setAdapter(mTribeAdapter);
		mTribeListview.setOnItemClickListener(this);
		mTribeListview.setOnScrollListener(this);
		// With no local tribes, they are fetched from the server and mGetTribesResult fills the
		// same list object.
		if (mTribeList == null || mTribeList.size() == 0) {
			mTribeManager.getAllTribesFromServer(mGetTribesResult);
		}
	}
	

	/**
	 * 弹出类型确认对话框
	 */
	private void showConfirmPopUpWindow(final Object o) {
		// The action picks the flow: a dialog that returns a contact id or tribe id, a dialog that
		// returns the whole Contact, or, for any other action, the confirmation popup filled with
		// the item's name and avatar.
		IWxContact contact = null;
		// Objects that are neither IWxContact nor YWTribe show nothing in this mode.
		if (action.equals("actionGetSelectedFriends")) {
			if (o instanceof IWxContact) {
				final IWxContact tempContact = (IWxContact) o;
				WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
				if(!TextUtils.isEmpty(tempContact.getShowName())){
					builder.setMessage("转发给:" + tempContact.getShowName());
				}else{
					builder.setMessage("确定转发？");
				}
				builder.setPositiveButton(R.string.aliwx_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						ArrayList<String> alid = new ArrayList<String>();
						// The single chosen id goes back as a one-element list under
						// "contactList", the same key the start button uses.
						alid.add(String.valueOf(tempContact.getLid()));
						intent.putStringArrayListExtra("contactList",
								alid);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				builder.setNegativeButton(R.string.aliwx_cancel, null);
				builder.create().show();
			}else if(o instanceof YWTribe){
				final YWTribe tempTribe = (YWTribe) o;
				WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
				if(!TextUtils.isEmpty(tempTribe.getTribeName())){
					builder.setMessage("转发到群: " + tempTribe.getTribeName());
				}else{
					builder.setMessage("确定转发？");
				}
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						ArrayList<String> alid = new ArrayList<String>();
						alid.add(String.valueOf(tempTribe.getTribeId()));
						intent.putStringArrayListExtra("tribeList", alid);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		} else if (action.equals("actionSendProfileCard")) {
			// This branch casts o straight to IWxContact and Contact, so it assumes callers pass a
			// Contact.
			IWxContact tempContact = (IWxContact) o;
			final Contact c = (Contact) tempContact;
			
			WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
			if(!TextUtils.isEmpty(c.getShowName())){
				builder.setMessage("发送此名片:" + tempContact.getShowName());
			}
			builder.setPositiveButton(R.string.aliwx_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("contact", c);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			builder.setNegativeButton(R.string.aliwx_cancel, null);
			builder.create().show();
		} else {
			// 群对象
			YWTribe tribe = null;
			if (o instanceof IWxContact) {
				contact = (IWxContact) o;
			} else if (o instanceof YWTribe) {
				tribe = (YWTribe) o;
			}

			// The popup views exist only after initConfirmPopupview; without them only the confirm
			// button's tags are set.
			if (mForwardHead != null && mForwardName != null) {

				if (contact != null) {
					mForwardName.setText(contact.getShowName());
					String suri = contact.getAvatarPath();
					if (TextUtils.isEmpty(suri)) {
						mForwardHead.setImageBitmap(IMBitmapCache.getInstance(1).getDefaultHead(true));
					} else {
						mForwardHead.setEnable(true);
						mForwardHead.setIMImageUrl(contact.getAvatarPath());
					}
				} else if (tribe != null) {
					mForwardName.setText(tribe.getTribeName());
					String suri = tribe.getTribeIcon();
					if (TextUtils.isEmpty(suri)) {
						mForwardHead.setImageResource(R.drawable.aliww_logo);
					} else {
						mForwardHead.setEnable(true);
						mForwardHead.setIMImageUrl(tribe.getTribeIcon());
					}
				}
			}

			// The confirm button stores the id as its plain tag and the object under the
			// select_friends_confirm key.
			if (mSelectConfirm != null) {
				if (contact != null) {
					mSelectConfirm.setTag(contact.getLid());
					mSelectConfirm.setTag(R.id.select_friends_confirm, contact);
				} else if (tribe != null) {
					mSelectConfirm.setTag(tribe.getTribeId());
					mSelectConfirm.setTag(R.id.select_friends_confirm, tribe);
				}
			}
			// Showing a popup while the activity is finishing would fail to attach a window, so
			// that case is skipped.
			if(!this.isFinishing()){
				mConfirmPopupWindow.showAtLocation((View) findViewById(R.id.select_friend_main), Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * Builds the confirmation popup once; later calls reuse it.
	 */
	private void initConfirmPopupview() {
		if (mConfirmPopupWindow == null) {
			View view = null;

			view = View.inflate(this, R.layout.aliwx_select_normal_popupview, null);

			initForwardView(view);

			if (view != null) {
				mConfirmPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				// Giving the PopupWindow a background drawable is what lets outside touches and
				// the back key reach it on older Android versions.
				mConfirmPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mConfirmPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

				initConfirmView(view);
			}
		}
	}

	/**
	 * Builds the success popup on the first call only, so the isSend value of that first call
	 * decides the layout for every later call.
	 */
	private void showSuccessPopUpWindow(boolean isSend) {
		if (mSuccessPopupWindow == null) {
			View view = null;
			if (isSend) {
				view = View.inflate(this, R.layout.aliwx_select_success_popupview, null);

				Button btn = (Button) view.findViewById(R.id.select_success_btn);
				if (!TextUtils.isEmpty(mFrom))
					btn.setText("返回" + mFrom);
				if (!isSend) {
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
				view = View.inflate(this, R.layout.aliwx_select_success_normal_popupview_, null);
			}
			mSuccessPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		}
			// Skipped when finishing, for the same reason as the confirmation popup.
			if(!this.isFinishing())
		mSuccessPopupWindow.showAtLocation((View) findViewById(R.id.select_friend_main), Gravity.CENTER, 0, 0);
	}

	private void initForwardView(View view) {
		mForwardHead = (WXNetworkImageView) view.findViewById(R.id.select_forward_head);
		mForwardName = (TextView) view.findViewById(R.id.select_forward_name);
	}

	private void initConfirmView(View view) {
		mSelectConfirm = (Button) view.findViewById(R.id.select_friends_confirm);
		mSelectConfirm.setOnClickListener(SelectFriendsActivity.this);

		mSelectCancel = (Button) view.findViewById(R.id.select_friends_cancle);
		mSelectCancel.setOnClickListener(SelectFriendsActivity.this);

	}

	/**
	 * Runs the filter on the current text. When network search is on and the text is not empty, it
	 * appends a row holding that text, which lets the user look the id up on the server.
	 */
	private void searchFriends() {
		if (mSearchText != null) {
			final String s = mSearchText.getText().toString();
			mFilter.filter(s, new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int i) {
					// The extra row is appended after filtering completes, so it is always the
					// last row of the results.
					if (canSearchOnNetwork && !TextUtils.isEmpty(s)) {
						WxExtraInfo info = new WxExtraInfo();
						info.setInfo(s);
						mSearchContactList.add(info);
					}	
					mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
				}
			});
		}
	}

	/**
	 * Counts tribes, rooms and users together; the limit checks and the selection bar use this
	 * total. Example: two tribes and three users give 5.
	 */
	private int getSelectSize() {
		int result = 0;
		if (mTribeSelectIds != null) {
			result += mTribeSelectIds.size();
		}
		if (mRoomSelectIds != null) {
			result += mRoomSelectIds.size();
		}
		result += mSelectIds.size();
		
		return result;
	}
	
	/**
	 * True only for ACTION_SEND with exactly one item already chosen, which blocks a second pick
	 * in the friends tab.
	 */
	private boolean isReachedLimitInPickMode() {
		return getSelectSize() == 1
		        && Intent.ACTION_SEND.equals(action);
	}

	/**
	 * Collects the ids to hide from EXTRA_USERIDS and EXTRA_PRE_SELECTED_IDS_NOT_SHOWN, skipping
	 * nulls, then shows the bar with the start button and the selected count.
	 */
	@TargetApi(9)
	private void initSelectionGallery() {
		final ArrayList<String> initlist = getIntent().getStringArrayListExtra(
				EXTRA_USERIDS);
		final ArrayList<String> preSelect = getIntent().getStringArrayListExtra(
		        EXTRA_PRE_SELECTED_IDS_NOT_SHOWN);
		if (initlist != null) {
			for (String s : initlist) {
				if (s != null) {
					mInitIds.add(s);
				}
			}
		}
		
		if (preSelect != null) {
			for (String s : preSelect) {
				if (s != null) {
					mInitIds.add(s);
				}
			}
		}

		if (switchLayout == null) {
			switchLayout = findViewById(R.id.switcherLayout);
		}

		switchLayout.setVisibility(View.VISIBLE);

		if (mSelectedView == null) {
			mSelectedView = (TextView) findViewById(R.id.selected_count);
		}

		if (mStartBtn == null) {
			mStartBtn = (TextView) findViewById(R.id.start);
			mStartBtn.setOnClickListener(this);
			mStartBtn.setTag("start");
		}
		setGallerySelection();
	}

	/**
	 * Enables the start button and colours it blue when anything is chosen, greys it out at zero,
	 * and writes the count, for example "已选择: 3 人".
	 */
	private void setGallerySelection() {

		int count = getSelectSize();

		if (count != 0) {
			mStartBtn.setEnabled(true);
	        mStartBtn.setBackgroundColor(getResources().getColor(R.color.qui_brand_blue));
	        mSelectedView.setTextColor(getResources().getColor(R.color.qui_brand_blue));
		} else {
			mStartBtn.setEnabled(false);
	        mStartBtn.setBackgroundColor(getResources().getColor(R.color.qui_text_lighter));
	        mSelectedView.setTextColor(getResources().getColor(R.color.qui_text_lighter));
		}

		mSelectedView.setText(String.format("已选择: %d 人", count));
		switchLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
        UTWrapper.enterPage(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * When scrolling stops on a visible list, its adapter is told to load row data such as
	 * avatars.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if(this.mContactListView!=null &&this.mContactListView.getVisibility()==View.VISIBLE){
		}
		if (mRecentListview != null && mRecentListview.getVisibility() == View.VISIBLE) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mRecentAdapter != null) {
		        mRecentAdapter.loadAsyncTask();
			}
		}

		if (mSearchContactsLayout != null && mSearchContactsLayout.getVisibility() == View.VISIBLE) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mSearchAdapter != null) {
				mSearchAdapter.loadAsyncTask();
			}
		}

		if (mTribeMemberListview != null && mTribeMemberListview.getVisibility() == View.VISIBLE) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mTribeMemberAdapter != null) {
				mTribeMemberAdapter.loadAsyncTask();
			}
		}

	}

	@Override
	public void onGroupCollapse(int groupPosition) {

	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}
	
	/**
	 * Dismisses every dialog and popup still showing so no window outlives the activity, releases
	 * the recent adapter, and removes the broadcast receiver and push listeners added in onCreate.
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
		if (mOutsideUnclickableDialogManager != null) {
			mOutsideUnclickableDialogManager.dismissDialog(handleWithDrawDialog);
			mOutsideUnclickableDialogManager.dismissmPopupWindow();
		}
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this)
		        .unregisterReceiver(FinishBroadcastReceiver);
		removeListeners();
	}

    /**
     * Any FINISH broadcast closes this screen without setting a result.
     */
    BroadcastReceiver FinishBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		hideKeyBoard();
		return false;
	}

    /**
     * Dispatches on string tags: "start" returns the selection, "search_layout" opens the search
     * overlay, and "aliwx_cancel_search" closes it.
     */
    public void onClick(View v) {
		// A tag that is not a string becomes null and so matches none of the branches.
		final String tag = v.getTag() instanceof String ? (String) v.getTag() : null;
		if ("start".equals(tag)) {
			// Finish
			ArrayList<String> preSelect = getIntent().getStringArrayListExtra(
                    EXTRA_PRE_SELECTED_IDS_NOT_SHOWN);
			// Only the selected-friends action returns a result here; for other actions the start
			// tag does nothing.
			if (action.equals("actionGetSelectedFriends")) {
				Intent intent = new Intent();
				ArrayList<String> alid = new ArrayList<String>();
				if (mSelectIds != null && mSelectIds.size() > 0) {
					for (String s : mSelectIds) {
						alid.add(String.valueOf(s));
					}
					// Hidden pre-selected ids are appended only when at least one user is
					// selected. Example: selecting a and b with hidden c returns [a, b, c], while
					// selecting nothing returns no contact list at all.
					if (preSelect != null) {
						for (int i=0;i<preSelect.size();i++) {
							alid.add(preSelect.get(i));
						}
					}
					intent.putStringArrayListExtra("contactList", alid);
				}
				// Tribe ids are returned as strings under "tribeList", and only when tribes are
				// shown.
				if (isShowTribe && mTribeSelectIds != null && mTribeSelectIds.size() > 0) {
					ArrayList<String> alid1 = new ArrayList<String>();
					for (Long s : mTribeSelectIds) {
						alid1.add(String.valueOf(s));
					}
					intent.putStringArrayListExtra("tribeList", alid1);
				}
				setResult(RESULT_OK, intent);
				finish();
				// Under this condition the exit animation is turned off for the finish.
				if (IMChannel.isWxAppId())
				overridePendingTransition(0, 0);
				return;
			}

		} else if ("search_layout".equals(tag)) {
			// Show search contact dialog
			mSearchContactsLayout.setVisibility(View.VISIBLE);
			// The box is cleared before it is shown, so the text watcher runs with empty text and
			// sets the half-transparent background.
			mSearchText.setText("");
			mSearchText.requestFocus();
			mSearchContactsLayout.invalidate();
			mSearchAdapter.notifyDataSetChanged();
			mSearchLayout.setVisibility(View.GONE);
			showKeyBoard();
		} else if ("aliwx_cancel_search".equals(tag)) {
			// Clearing the text first resets the results, so the next open starts empty.
			mSearchText.setText("");
			hideSearch();
		}

		else if ("select_friends_confirm".equals(tag)) {
			v.getTag();
		} else if ("select_friends_cancle".equals(tag)) {

		}

	}

	/**
	 * 刷新当前可见的列表
	 */
	private void refreshAdapter() {
		// Only visible lists are refreshed; a hidden list picks up the shared checked maps when
		// its tab is shown.
		if (mRecentListview != null && mRecentListview.getVisibility() == View.VISIBLE) {
			mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
		}
		if (mContactListView != null && mContactListView.getVisibility() == View.VISIBLE) {
			mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
		}
		if (mTribeListview != null && mTribeListview.getVisibility() == View.VISIBLE) {
			mTribeAdapter.notifyDataSetChanged();
		}
		if (mTribeMemberListview != null && mTribeMemberListview.getVisibility() == View.VISIBLE) {
			mTribeMemberAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reuses one dialog and only swaps its message; a dialog already showing is dismissed and
	 * shown again with the new text.
	 */
	private void showMyDialog(String message) {
		if(this.isFinishing()){
			return ;
		}
		if (alertDialog == null) {
			alertDialog = new WxAlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
		}
		alertDialog.setMessage(message);
		if (alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog.show();

	}

	/**
	 * The first eight characters of the long id act as the prefix that yields the app key. A
	 * string shorter than eight characters makes substring throw StringIndexOutOfBoundsException.
	 */
	public Intent getP2PIntent(Context context, String s) {
		String prefix = s.substring(0, 8);
        return ywimKit.getChattingActivityIntent(AccountUtils.getShortUserID(s),
				AccountInfoTools.getAppKey(prefix));
	}

	/**
	 * Removes every "tribe" from the id and parses the rest: "tribe12345" gives 12345, and
	 * anything non-numeric throws NumberFormatException.
	 */
	public Intent getTribeIntent(Context context, String uid) {
		uid = uid.replace("tribe", "");
		long tribeId = Long.valueOf(uid);
		Intent intent = ywimKit.getTribeChattingActivityIntent(tribeId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Back is ignored while the confirmation popup is open; otherwise the result is
	 * RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		if (mConfirmPopupWindow != null && mConfirmPopupWindow.isShowing()) {
			return;
		}
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private YWMessage extraMsg;
	private String extraConversationId;
	private int extraConversationType;
	/**
	 * The withdraw dialog currently shown, if any; the profile listener changes its message.
	 */
	private CoAlertDialog handleWithDrawDialog = null;

	/**
	 * The withdraw notice behind that dialog; its author id decides which profile update rewrites
	 * the text.
	 */
	private YWMessage cachedWithdrawMsg;

	/**
	 * Handles taps for whichever list sent them. In multi-select mode each tap toggles a checkbox
	 * and updates the maps and id lists, subject to the limit; otherwise it passes the item to
	 * showConfirmPopUpWindow.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemID) {
		if (parent == mRecentListview) {
			// Positions past the end, such as footers, are ignored.
			if (position >= mRecentList.size()){
				return;
			}
			final YWConversation conversation = mRecentList.get(position);
			if (conversation == null){
				return;
			}
			YWConversationType type = conversation.getConversationType();
			if (isChecked) {
				CoSingleLineItemView itemView = (CoSingleLineItemView)view;
				CheckBox mChecked = itemView.mCheckBox;

				// The limit blocks only new ticks. Example: with MAX_CHOOSE_NUMBER 3 and three
				// chosen, tapping an unchecked row shows the toast, while tapping a checked row
				// still unchecks it.
				if (getSelectSize() >= MAX_CHOOSE_NUMBER && !mChecked.isChecked()){
					IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
					return;
				}

				// The checkbox is toggled first; its new state then decides whether the id is
				// added or removed.
				mChecked.toggle();
				if (type == YWConversationType.Tribe) {
					YWTribe tribe = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe();
					long tribeId = 0;
					if (tribe != null) {
						tribeId = tribe.getTribeId();
					}
					if(tribe != null){
						mTribeCheckedMap.put(tribeId, mChecked.isChecked());

						if (mChecked.isChecked()) {
							mTribeSelectIds.add(tribeId);
						} else {
							// A primitive long cannot narrow to int, so this boxes to Long and
							// calls remove(Object), removing the tribe id rather than an index.
							mTribeSelectIds.remove(tribeId);
						}
					}
				} else {
					// The map is keyed by conversation id, but the list gets the contact's lid,
					// and only when the contact can be found.
					String userId = conversation.getConversationId();
					if (userId != null) {
						mCheckedMap.put(userId, mChecked.isChecked());
						IWxContact contact = (IWxContact) mContactManager.getWXIMContact(AccountUtils
								.getShortUserID(userId));
						if (contact != null) {
							if (mChecked.isChecked()) {
								mSelectIds.add(contact.getLid());
							} else {
								mSelectIds.remove(contact.getLid());
							}
						}
					}
				}
				mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
				setGallerySelection();
			} else {
				// 弹出对话框
				if (type == YWConversationType.Tribe) {
					YWTribe tribe = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe();
					if (tribe != null) {
						showConfirmPopUpWindow(tribe);
					}
				} else if (type == YWConversationType.P2P
						|| type == YWConversationType.SHOP) {
					String userId = conversation.getConversationId();
					if (userId != null) {
						IYWContact contact = mContactManager
								.getWXIMContact(AccountUtils.getShortUserID(userId));
						if (contact != null) {
							showConfirmPopUpWindow(contact);
						}
					}
				}
			}
		} else if (parent == mTribeListview) {
			// Tribe rows are cast to IXTribeItem and toggled in the same way as tribe
			// conversations above.
			if (position >= mTribeList.size())
				return;
			IXTribeItem tribe = (IXTribeItem) mTribeList.get(position);
			if (tribe == null)
				return;
			if (isChecked) {
				CoSingleLineItemView itemView = (CoSingleLineItemView)view;
				CheckBox mChecked = itemView.mCheckBox;
				mChecked.toggle();

				mTribeCheckedMap.put(tribe.getTribeId(), mChecked.isChecked());
				mTribeAdapter.notifyDataSetChanged();

				if (mChecked.isChecked()) {
					mTribeSelectIds.add(tribe.getTribeId());
				} else {
					mTribeSelectIds.remove(tribe.getTribeId());
				}
				setGallerySelection();
			} else {
				showConfirmPopUpWindow(tribe);
			}
		} else if (parent == mContactListView) {
			// Unlike the other lists, the position is not bounds-checked here.
			final AbstractContact contact = (AbstractContact) mContactList.get(position);
			if (contact == null) {
				return;
			}
			if (isChecked) {
				CoDoubleLineItemView itemView = (CoDoubleLineItemView)view;
				CheckBox mChecked = itemView.mCheckBox;
				if(!mChecked.isChecked()){//勾选动作，检查个数限制
					// Example: with ACTION_SEND and one item already chosen, checking another
					// shows the multisend toast.
					if(isReachedLimitInPickMode()){
						Toast.makeText(this, getString(R.string.aliwx_multisend_limit), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (getSelectSize() >= MAX_CHOOSE_NUMBER && !mChecked.isChecked()){
					IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
					return;
				}

				// refreshAdapter runs before mSelectIds changes; both happen before the count is
				// redrawn.
				mChecked.toggle();
				mCheckedMap.put(contact.getLid(), mChecked.isChecked());
				refreshAdapter();
				if (mChecked.isChecked()) {
					mSelectIds.add(contact.getLid());
				} else {
					mSelectIds.remove(contact.getLid());
				}
				setGallerySelection();
			} else {
				showConfirmPopUpWindow(contact);
			}
		} else if (parent == mSearchListView) {
			// Search taps only add. Contacts and members that are already checked just close the
			// overlay, so mSelectIds gets no duplicate.
			if (position < 0 || position >= mSearchContactList.size()) {
				return;
			}
			final ISearchable contact = (ISearchable) mSearchContactList.get(position);
			if (isChecked) {
				if (contact instanceof AbstractContact) {
					if (getSelectSize() >= MAX_CHOOSE_NUMBER) {
						IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
						return;
					}
					String userId = ((AbstractContact) contact).getLid();
					Boolean temp = mCheckedMap.get(userId);
					// The map values come from autoboxing with Boolean.valueOf, so this identity
					// comparison with Boolean.TRUE matches them.
					if (temp != null && temp == Boolean.TRUE) {
						hideSearch();
					} else {
						mCheckedMap.put(userId, true);
						refreshAdapter();
						mSelectIds.add(userId);
						setGallerySelection();
						// Hide search box
						hideSearch();
					}
				} else if (contact instanceof YWTribeMember) {
					if (getSelectSize() >= MAX_CHOOSE_NUMBER) {
						IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
						return;
					}
					// Tribe members are keyed by their uid, the same key the member list uses.
					String userId = ((WXTribeMember) contact).getUid();
					Boolean temp = mCheckedMap.get(userId);
					if (temp != null && temp == Boolean.TRUE) {
						hideSearch();
					} else {
						mCheckedMap.put(userId, true);
						refreshAdapter();
						mSelectIds.add(userId);
						setGallerySelection();
						hideSearch();
					}
				} else if (contact instanceof WxExtraInfo) {
					// A lookup row that already has a resolved long id is selected like a contact.
					// Without one, tapping it starts the server lookup below.
					if (((WxExtraInfo) contact).getLongUserId() != null){
						if (getSelectSize() >= MAX_CHOOSE_NUMBER) {
							IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
							return;
						}
						String userId = ((WxExtraInfo) contact).getLongUserId();
						Boolean temp = mCheckedMap.get(userId);
						if (temp != null && temp == Boolean.TRUE) {
							hideSearch();
						} else {
							mCheckedMap.put(userId, true);
							refreshAdapter();
							mSelectIds.add(userId);
							setGallerySelection();
							hideSearch();
						}
					} else {
						// The typed text is combined with the prefix of the current app key to
						// form the id that is looked up.
						String prefixUserId = ((WxExtraInfo) contact).getInfo();
		                baseShowProgressDialog(0);
						// Without a network the progress dialog is closed at once and a toast is
						// shown instead.
						if (!NetworkUtil.isNetworkAvailable(context)) {
							baseDismissProgressDialog();
							IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, context);
						} else {
							String appKey = ywimKit.getAccount().getAppKey();
							String prefix = AccountInfoTools.getPrefix(appKey);
							// On success the row takes the found contact's name, avatar and long
							// id, and a second tap then selects it. Errors and non-contact results
							// show the not-found toast.
							ywimKit.getIMCore().getWxAccount().getContactManager()
							        .getContact(prefix + prefixUserId, new IWxCallback() {
								
								@Override
								public void onSuccess(final Object... arg0) {
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
			                                baseDismissProgressDialog();
											// arg0[0] is read without checking the length, so the
											// callback is expected to supply at least one
											// argument.
											if (arg0 != null && arg0[0] instanceof IWxContact){
												IWxContact result = (IWxContact) arg0[0];
												
												((WxExtraInfo) contact).setShowName(result.getShowName());
												((WxExtraInfo) contact).setIcon(result.getAvatarPath());
												((WxExtraInfo) contact).setLongUserId(result.getLid());
												mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
											} else {
												showFriendNotFoundDialog();
											}
										}
									});
									
								}
								
								@Override
								public void onProgress(int arg0) {
									
								}
								
								@Override
								public void onError(int arg0, String arg1) {
					                // Both outcomes move to the UI thread through mHandler before
					                // they touch dialogs.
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
					}
				}
			} else {
				// In single mode, search hits open the confirmation flow for contacts and tribes;
				// other row types do nothing.
				if (contact instanceof AbstractContact) {
					showConfirmPopUpWindow((AbstractContact) contact);
				} else if (contact instanceof IXTribeItem) {
					showConfirmPopUpWindow((IXTribeItem) contact);
				}
			}
		} else if (parent == mTribeMemberListview) {
			// Members are cast to WXTribeMember, which also gives the uid used as the selection
			// key.
			final WXTribeMember member = (WXTribeMember) mTribeMemberList.get(position);
			if (member != null) {
				if (isChecked) {
					// Here the checkbox is found by view id instead of through an item view field
					// as in the other lists.
					CheckBox mChecked = (CheckBox) view.findViewById(R.id.recent_select_box);

					if (getSelectSize() >= MAX_CHOOSE_NUMBER && !mChecked.isChecked()){
						IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
						return;
					}
					mChecked.toggle();

					mCheckedMap.put(member.getUid(), mChecked.isChecked());
					refreshAdapter();

					if (mChecked.isChecked()) {
						mSelectIds.add(member.getUid());
					} else {
						mSelectIds.remove(member.getUid());
					}
					setGallerySelection();

				} else {
					showConfirmPopUpWindow(member);
				}
			}
		}
	}
	
	/**
	 * Reports a failed lookup with a toast.
	 */
	private void showFriendNotFoundDialog() {
		IMNotificationUtils.getInstance().showToast(R.string.aliwx_search_friend_not_found_message, this);
	}

	/**
	 * Shows the keyboard for the focused view; onClick requests focus on the search box first so
	 * that it receives the input.
	 */
	private void showKeyBoard() {
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(currentFocus, 0);
		}
	}

	/**
	 * Restyles the overlay and searches again after every text change.
	 */
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Search key updated;
			if (TextUtils.isEmpty(s.toString())) {
				// Empty text gives a half-transparent background over the list; any text gives a
				// solid background.
				mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.aliwx_halftransparent));
			} else {
				mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.aliwx_common_bg_color));
			}
			searchFriends();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Uses the intent's own action when it is not empty, then the ACTION_PARAM_FLAG extra, and
	 * otherwise "". It never returns null.
	 */
	public static String getMyAction(Intent intent) {
		String action = "";
		if(intent == null) {
			action = "";
		}
		else
		if (!TextUtils.isEmpty(intent.getAction())) {
			action = intent.getAction();
		} else {
			if (intent.getExtras() == null) {
				action = "";
			} else {
				action = intent.getExtras().getString(ACTION_PARAM_FLAG);
				if (action == null) {
					action = "";
				}
			}
		}
		return action;
	}

	/**
	 * 显示进度框
	 * @param resId 显示文字的资源id
	 */
	@Override
	protected void baseShowProgressDialog(int resId) {
		// A resId of 0 means the default loading text. The message is set only when the dialog is
		// first created, so later calls keep that first text.
		if(resId == 0){
			resId = R.string.aliwx_loading;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(resId));
			dialog.setIndeterminate(true);
		}
		// The dialog is shown only if it is not already showing and the activity is not finishing.
		if(dialog != null && !isFinishing() && !dialog.isShowing()){
			dialog.show();
		}
	}

	@Override
	public void baseDismissProgressDialog() {

		// Calls from other threads are reposted to the main looper, so the dismiss always runs on
		// the UI thread.
		if(!Thread.currentThread().equals(Looper.getMainLooper().getThread())){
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

	private void baseDismissProgressDialogImpl(){
		// Checks that it is running on the main thread before touching the dialog.
		SysUtil.checkIsMainThread();
		if(!isFinishing() && dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	/**
	 * 设置返回listview顶部功能
	 */
	protected void setBackToListTop(final AbsListView aListView, int viewId) {
		// Clicking the title view scrolls the given list to its first item; each call replaces the
		// listener set by the previous one.
		View title = findViewById(viewId);
		if (title != null) {
			title.setOnClickListener(new OnClickListener() {
				@Override
				@TargetApi(11)
				public void onClick(View v) {
					if (aListView != null && aListView.getAdapter() != null) {
						aListView.setSelection(0);
					}
				}
			});
		}
	}
	
	/**
	 * P2P and tribe pushes both go through handleWithDrawMsg, which looks for a withdrawal of the
	 * message being forwarded.
	 */
	private IYWP2PPushListener mP2PPushListener = new IYWP2PPushListener() {

		@Override
		public void onPushMessage(IYWContact arg0, List<YWMessage> arg1) {
			handleWithDrawMsg(arg1);
		}
	};

	private IYWTribePushListener mTribePushListener = new IYWTribePushListener() {

		@Override
		public void onPushMessage(YWTribe arg0, List<YWMessage> arg1) {
			handleWithDrawMsg(arg1);
		}
	};
	
	/**
	 * When the author of the withdrawn message gets a new profile, the open dialog's text is
	 * rebuilt so that it shows the new name.
	 */
	private IContactProfileUpdateListener mContactProfileUpdateListener = new IContactProfileUpdateListener() {

	    @Override
	    public void onProfileUpdate(String userId, String appKey) {
	        if (handleWithDrawDialog != null && cachedWithdrawMsg != null
	                && handleWithDrawDialog.isShowing()) {
	            if (userId != null
	                    && AccountInfoTools.getLongUserId(appKey, userId).equals(
	                            cachedWithdrawMsg.getAuthorId())) {
	                String showText = getShowText(cachedWithdrawMsg);
	                if (!TextUtils.isEmpty(showText)) {
	                    handleWithDrawDialog.setMessage(showText);
	                }
	            }
	        }
	    }
	};
	
	/**
	 * Called at the end of onCreate; removeListeners in onDestroy removes the same three objects.
	 */
	public void addListeners() {
		if (ywimKit != null) {
			ywimKit.getIMCore().getConversationService().addP2PPushListener(mP2PPushListener);
			ywimKit.getIMCore().getConversationService().addTribePushListener(mTribePushListener);
			((YWContactManagerImpl)ywimKit.getIMCore().getContactService()).addProfileUpdateListener(mContactProfileUpdateListener);
		}
	}

	public void removeListeners() {
		if (ywimKit != null) {
			ywimKit.getIMCore().getConversationService().removeP2PPushListener(mP2PPushListener);
			ywimKit.getIMCore().getConversationService().removeTribePushListener(mTribePushListener);
			((YWContactManagerImpl)ywimKit.getIMCore().getContactService()).removeProfileUpdateListener(mContactProfileUpdateListener);
		}
	}

	/**
	 * Scans pushed messages for a withdraw notice about extraMsg. It derives the conversation from
	 * the notice's sender and receiver, checks message id, conversation and author against the
	 * forwarded message, and on the first match shows a blocking dialog whose button cancels with
	 * type "withdrawed".
	 */
	private void handleWithDrawMsg(List<YWMessage> msgs) {
		for (YWMessage msg : msgs) {
			try {
				// 65360: 撤回消息
				if (msg != null && msg.getSubType() == 65360) {
					// The content is JSON carrying fromid, toid and msgid; a missing key or bad
					// JSON throws JSONException, which skips the message.
					JSONObject jsonObject = new JSONObject(msg.getContent());
					String fromid = jsonObject.getString("fromid");
					String toid = jsonObject.getString("toid");
					String msgId = jsonObject.getString("msgid");
					String fromHupaoId = AccountUtils.tbIdToHupanId(fromid);
					String toHupanId = AccountUtils.tbIdToHupanId(toid);
					// A notice that is not for a tribe and does not involve the logged-in user
					// stops the whole scan, including any messages after it.
					if (!(toHupanId != null && TextUtils.isDigitsOnly(toHupanId))
							&& !mUserContext.getLongUserId().equals(fromHupaoId)
							&& !mUserContext.getLongUserId().equals(toHupanId)) {
						// 与当前账号无关的撤回消息，停止处理
						return;
					}
					// An all-digit receiver means a tribe, so "12345" gives "tribe12345";
					// otherwise the id is the other party, the receiver when we sent it and the
					// sender when we received it.
					String conversationId = (toHupanId != null && TextUtils.isDigitsOnly(toHupanId)) ? "tribe"
							+ toHupanId
							: ((mUserContext.getLongUserId().equals(fromHupaoId)) ? toHupanId
									: (mUserContext.getLongUserId().equals(toHupanId)) ? fromHupaoId : null);
					// Only a withdrawal of the exact message being forwarded counts.
					if (extraMsg == null || !msgId.equals(String.valueOf(extraMsg.getMsgId()))) {
						continue;
					}
					if (extraConversationId == null || conversationId == null) {
						continue;
					}
					if (!extraConversationId.equals(conversationId))
						continue;
					// The withdrawing author must match the forwarded message's author.
					if (!fromHupaoId.equals(extraMsg.getAuthorId())) {
						continue;
					}
					// Saved so the profile listener can rebuild the dialog text later.
					cachedWithdrawMsg = msg;
					WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
					builder.setMessage(getShowText(msg)).setTitle(R.string.aliwx_ft_withdraw_title)
							.setCancelable(false)
							.setPositiveButton(R.string.aliwx_iknow, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									Intent data = new Intent();
									data.putExtra("type", "withdrawed");
									setResult(RESULT_CANCELED, data);
									finish();
								}
							});
					handleWithDrawDialog = builder.create();
					mOutsideUnclickableDialogManager.showDialog(handleWithDrawDialog);
					// One dialog is enough, so the scan stops at the first match.
					break;
				}
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Builds the dialog text as the author's display name followed by the withdraw description.
	 */
	private String getShowText(YWMessage msg) {
		// Tribe and HJTribe conversations ask for the tribe-chat profile; everything else asks for
		// the P2P profile.
		boolean isMultiConversation = extraConversationType == YWConversationType.Tribe.getValue() || extraConversationType == YWConversationType.HJTribe.getValue();
		IYWContact contact = IMProfileUtil.getCustomProfileInfo(mUserContext, msg, isMultiConversation ? YWProfileCallbackParam.ProfileType.TribeChat : YWProfileCallbackParam.ProfileType.P2pChat);
        String authorUserName = msg.getAuthorUserName();
        if (contact != null) {
            authorUserName = contact.getShowName();
        }
        // If the profile gives no name, it falls back to the message's author name and then to the
        // short form of the author id.
        if (TextUtils.isEmpty(authorUserName)) {
            authorUserName = msg.getAuthorUserName();
            if (TextUtils.isEmpty(authorUserName)) {
                authorUserName = AccountUtils.getShortUserID(msg.getAuthorId());
            }
        }
		return authorUserName +  SysUtil.getApplication().getResources().getString(R.string.aliwx_ft_withdraw_forward_desc);
	}
}
