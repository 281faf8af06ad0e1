/*
 * Runs a three-tab contacts screen for shops, friends, and tribes with rooms, on one
 * pull-to-refresh list whose adapter is swapped per tab, plus a search overlay over all four kinds
 * of entry. onCreate runs init, initView, initAlphaContacts and initSearch in that order, because
 * each step reads fields the earlier ones set: managers and lists first, then views, then the
 * sorted friend list, then the search filter built over those lists. Data come in through manager
 * callbacks, the contact, tribe and room listener interfaces, a tribe change listener, a local
 * broadcast and an EventBus event. Each source updates the shared lists (mContactList,
 * mColShoplist, tribeslist, roomChatList) and notifies the matching adapter. currentTab decides
 * which adapter refreshes, which empty hint shows and what the pull gestures do, and
 * currentShopPage carries shop paging between queries.
 */
package com.alibaba.mobileim.ui.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.UpdateFavoriteShopEvent;
import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;
import com.alibaba.mobileim.fundamental.widget.LetterListView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.contact.TribeAndRoomList;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ContactsSearchFilter;
import com.alibaba.mobileim.gingko.presenter.contact.IContactListListener;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatInfo;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatListListener;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeListListener;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.adapter.ContactsSearchAdapter;
import com.alibaba.mobileim.ui.contact.adapter.ContactsStoreAdapter;
import com.alibaba.mobileim.ui.contact.adapter.FriendsAdapter;
import com.alibaba.mobileim.ui.contact.adapter.TribeAndRoomAdapter;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.QuickSort;
import com.alibaba.wxlib.thread.priority.WxDefaultExecutor;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 联系人功能入口，包括好友列表，店铺列表，群组列表
 *
 */
public class WxContactsActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IContactListListener,
        IRoomChatListListener, ITribeListListener {
    /**
     * Page size for every shop query, whether it starts over at page 1 or asks for the next page
     * on pull-up.
     */
    public static final int QUERY_SHOP_PAGE_SIZE = 20;
    private static final String TAG = "WxContactsActivity";
    /**默认显示的tab，从intent传过来**/
    public static final String SHOW_TAB = "showTab";
    /**
     * Tab ids compared against currentTab; in the SHOW_TAB extra, only TRIBE_TAB changes the
     * starting tab.
     */
    private static final int SHOP_TAB = 0;
    private static final int FRIENDS_TAB = 1;
    private static final int TRIBE_TAB = 2;
    /**
     * Friends and local public accounts in sorted order; the friends adapter wraps this exact
     * list, so initAlphaContacts refills it in place instead of assigning a new one.
     */
    private List mContactList = new ArrayList();
    private IWangXinAccount mAccount;
    private IContactManager mContactManager;
    private IConversationManager mConversationManager;
    private IRoomChatManager mRoomChatManager;
    private ITribeManager mTribeManager;
    /**
     * Combined view over tribeslist and roomChatList; updateList is called after tribeslist is
     * refilled so the combined list picks up the change.
     */
    private TribeAndRoomList mTribeAndRoomList;
    private IPubContactManager mPubManager;
    private TribeAndRoomAdapter mTribeAndRoomAdapter;
    private DummyHeadListView mListView;
    private List roomChatList;
    /**
     * This list object is shared with mTribeAndRoomList and the search filter, so every update
     * clears and refills or sorts it in place rather than reassigning the field.
     */
    private List tribeslist;
    private PullToRefreshDummyHeadListView mPullToRefreshListView;
    private LetterListView mLetterView;
    private FriendsAdapter mFriendsAdapter;
    /**
     * Replaced with the manager's store list after each shop query and handed to the store adapter
     * through setDataSet.
     */
    private List<ColShop> mColShoplist;
    private ContactsStoreAdapter mContactsStoreAdapter;
    private TextView mOverlay;
    private View mTitleLayout;
    /**
     * Search filter over the shop, contact, tribe and room lists, added in that order in
     * initSearch; its matches are written into mSearchContactList.
     */
    private ContactsSearchFilter mFilter;

    /**
     * Result list written by mFilter and shown by mSearchAdapter; onItemClick indexes it directly
     * because the search list has no header.
     */
    private List<ISearchable> mSearchContactList = new ArrayList<ISearchable>();
    private ListView mSearchListView;
    private ContactsSearchAdapter mSearchAdapter;
    private View mSearchLayout;
    private View mSearchContactsLayout;
    private boolean mIsLocalRectVisible = false;
    private Rect mLocalVisibleRect = new Rect();
    /**
     * Largest visibleItemCount seen in onScroll; it only grows and is passed to the tribe, friends
     * and search adapters.
     */
    private int mMaxVisibleCount;
    /**
     * Created during field initialisation on the activity's thread, so its posted runnables run
     * there; used for delayed avatar loads, the letter overlay and list edits from callbacks.
     */
    private Handler mHandler = new Handler();
    private int currentTab = SHOP_TAB;

    private EditText mSearchText;
    private Button mCancelBtn;
    private View mEmptyImage;
    private TextView mEmptyText;
    /**
     * density and tabBarHeight are set in initView; tabBarHeight is 45 dp in pixels, for example
     * 90 at density 2.0, and is used as the scroll offset for the tab row.
     */
    private float density;
    private int tabBarHeight;
    /**
     * Tab views inside the list header; they scroll with the list.
     */
    private View mShopButton;
    private View mShopLayout;
    private View mShopIv;
    private View mFriendsButton;
    private View mFriendsLayout;
    private View mFriendsIv;
    private View mTribeButton;
    private View mTribeLayout;
    private View mTribeIv;
    private View storeGuideView;
    /**
     * Matching tab views from the activity layout, shown as the pinned row once the header tab row
     * scrolls under the title; their selected state is kept in step with the header copies.
     */
    private View mDummyShopButton;
    private View mDummyShopLayout;
    private View mDummyShopIv;
    private View mDummyFriendsButton;
    private View mDummyFriendsLayout;
    private View mDummyFriendsIv;
    private View mDummyTribeButton;
    private View mDummyTribeLayout;
    private View mDummyTribeIv;
    private View mHeadView;
    private View mContactsSwitchTab;
    private View mContactsSwitchTabLayout;
    private BroadcastReceiver mBroadcastReceiver;
    private View mSearchEntryView;
	private IYWTribeChangeListener mTribeChangeListener;
	/**
	 * Bound to the main looper explicitly, so the tribe change listener's UI updates run on the
	 * main thread whichever thread delivers them.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());
	private LocalBroadcastManager mLocalBroadcastManager;
	
	/**
	 * Local broadcast action handled by MyBroadcastReceiver; the intent extras describe a newly
	 * followed shop.
	 */
	public static final String UPDATE_SHOP_LIST = "update_shop_list";
	/**
	 * Cleared whenever an UPDATE_SHOP_LIST broadcast arrives.
	 */
	public static boolean SHOULD_REFRESH_SHOP_LIST = false;

    /**
     * Refills tribeslist in place from the first callback argument, sorts it, rebuilds the
     * combined list and notifies the adapter, then marks tribes loaded and ends the pull refresh
     * as successful; errors end the refresh as failed.
     */
    private IWxCallback mGetTribesResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... arg0) {
            if (null != arg0) {
                // Cleared and refilled rather than reassigned, because mTribeAndRoomList and
                // mFilter hold this same list object.
                tribeslist.clear();
                tribeslist.addAll((List)arg0[0]);
                if (tribeslist.size() > 0)
                    Collections.sort(tribeslist, ComparatorUtils.tribeComparator);

                if (currentTab == TRIBE_TAB)
                    checkTribeEmpty();
                mTribeAndRoomList.updateList();
                mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
            }
            // 标记tribe list是否加载完成
            mTribeManager.setTribeLoaded(true);
            // The second argument is true on success here and false in onError, the same pattern
            // every refresh callback in this class follows.
            mPullToRefreshListView.onRefreshComplete(false, true);
        }

        @Override
        public void onProgress(int arg0) {
        }

        @Override
        public void onError(int errCode, String description) {
            mPullToRefreshListView.onRefreshComplete(false, false);
        }

    };

    /**
     * The room list itself is not touched here; a success only redraws the combined adapter and
     * ends the refresh.
     */
    private IWxCallback mGetRoomChatListResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... arg0) {
            if (null != arg0) {
                mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
            }
            mPullToRefreshListView.onRefreshComplete(false, true);
        }

        @Override
        public void onProgress(int arg0) {
        }

        @Override
        public void onError(int errCode, String description) {
            mPullToRefreshListView.onRefreshComplete(false, false);
        }
    };

    /**
     * The first success argument is the public-account conversation id, opened through
     * startConversion with the Public type; errors are ignored.
     */
    private IWxCallback mCreatePubConversionResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... arg0) {
            String conversationId = (String)arg0[0];
            startConversion(conversationId, ConversationType.WxConversationType.Public.getValue());
        }

        @Override
        public void onProgress(int arg0) {

        }

        @Override
        public void onError(int arg0, String arg1) {

        }
    };

    /**
     * The first success argument is the peer-to-peer conversation id; the chat intent is built by
     * ChattingUtil.getP2PIntent and started at once.
     */
    private IWxCallback mCreateConversionResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... arg0) {
            String conversationId = (String)arg0[0];
            Intent intent = ChattingUtil.getP2PIntent(WxContactsActivity.this, conversationId);
            startActivity(intent);
        }

        @Override
        public void onProgress(int arg0) {

        }

        @Override
        public void onError(int arg0, String arg1) {

        }
    };

    /**
     * Sets up in a fixed order: account check, EventBus, managers and lists, views, sorted
     * friends, search. It then picks the starting tab and may request the first page of shops.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking is switched on only outside debug builds.
        if(!IMChannel.DEBUG){
        	this.setNeedTBS(true);
        	this.createPage("ContactTab");
        }
        setContentView(R.layout.wx_contacts_layout);
        mAccount = WangXinApi.getInstance().getAccount();
        // Without an account nothing below can be built, so the activity finishes before any
        // listener, receiver or view is set up.
        if (mAccount == null) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        init();
        initView();
        initAlphaContacts();
        initSearch();

        //默认显示店铺 Tab
        currentTab = SHOP_TAB;
        // The shop tab is always shown first, so its adapter and selection state are set even when
        // the intent asks for the tribe tab.
        showShopTab();
            
        //如果显示tab被指定，根据指定的tab显示
        Intent intent = getIntent();
        if (null != intent) {
            // Only TRIBE_TAB in the extra switches tabs; FRIENDS_TAB or any other value leaves the
            // shop tab showing.
            int showTab = intent.getIntExtra(SHOW_TAB, SHOP_TAB);
            if (showTab == TRIBE_TAB) {
                showTribeTab();
            }
        }
        // Reads the stored time of the last shop query, defaulting to 0. Shops are fetched again
        // from page 1 when the cached list is empty or more than 86,400,000 ms, one day, have
        // passed. For example, a stored time 25 hours old triggers the query.
        long l = PrefsTools.getLongPrefs(IMChannel.getApplication(), "QueryColShopListTime", 0);
        long cur = System.currentTimeMillis();
        if(mColShoplist == null || mColShoplist.size() == 0 || cur-l > 1000 * 60 * 60 * 24){
            // This boolean account preference chooses between the two shop queries; both start at
            // page 1 and report to mQueryColShopResult.
            if(mAccount.getInternalConfig().getCommonBooleanPrefs(getApplicationContext(), "ShopListVIPHidden")) {
                currentShopPage = 1;
                mContactManager.queryColShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
            }else{
                currentShopPage = 1;
                mContactManager.queryColWithRelationShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
            }
        }
        WxLog.i(TAG, "onCreate");
    }
    
    /**
     * Gets the managers from the account and registers this activity as their contact, tribe and
     * room listener. It builds the three adapters over the cached lists, starts syncing tribes and
     * rooms when nothing usable is cached, and registers the shop broadcast receiver and the tribe
     * change listener.
     */
    private void init() {
        if (mAccount != null) {
            mContactManager = mAccount.getContactManager();
            if (mContactManager != null) {
                mContactManager.registerContactsListener(this);
            }

            mTribeManager = mAccount.getTribeManager();
            if (mTribeManager != null) {
                mTribeManager.registerTribeListener(this);
            }

            mRoomChatManager = mAccount.getRoomChatManager();
            if (mRoomChatManager != null) {
                mRoomChatManager.registerRoomChatListListener(this);
            }
            mConversationManager = mAccount.getConversationManager();
            mPubManager = mAccount.getPubAccountManager();
        }
        // The friends adapter wraps mContactList, which is still empty here; initAlphaContacts
        // fills it later.
        mFriendsAdapter = new FriendsAdapter(this, mContactList);
        mColShoplist = mContactManager.getColStoreList();
        mContactsStoreAdapter = new ContactsStoreAdapter(this, mColShoplist);
        tribeslist = mTribeManager.getTribes();
        // The cached tribes are sorted in place before they back the combined list and the search
        // filter.
        if (tribeslist.size() > 0)
            Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
        
        roomChatList = mRoomChatManager.getLocalRoomChatList();
        mTribeAndRoomList = new TribeAndRoomList(tribeslist, roomChatList);
        mTribeAndRoomAdapter = new TribeAndRoomAdapter(this, mTribeAndRoomList);
        //tribe list 没有加载则发起加载群列表
        if (!mTribeManager.isTribeLoaded() || tribeslist == null || tribeslist.size() == 0)
            mTribeManager.syncTribes(mGetTribesResult);

        // Rooms are synced only when none are cached locally.
        if (null == roomChatList || roomChatList.size() == 0) {
            mRoomChatManager.syncRoomChatList(mGetRoomChatListResult);
        }
        // The receiver is registered through the local broadcast manager and unregistered in
        // onDestroy.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter histroyFilter = new IntentFilter(UPDATE_SHOP_LIST);
        mBroadcastReceiver = new MyBroadcastReceiver();
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, histroyFilter);
        initTribeChangeListener();
    }

    /**
     * Wires the title button, the pull-to-refresh list and its header with the tab row and search
     * entry, the pinned dummy tab row, the refresh listener, the letter index and the empty-state
     * views. The shop adapter is set first because the shop tab is the default.
     */
    @SuppressLint("NewApi")
    private void initView() {
        // The back button is hidden, and the title button becomes the add-contact button, handled
        // by onClick's title_button case.
        findViewById(R.id.title_back).setVisibility(View.GONE);
        TextView btn = (TextView)findViewById(R.id.title_button);
        btn.setText("");
        btn.setVisibility(View.VISIBLE);
        btn.setBackgroundResource(R.drawable.add_contact_btn_bg);
        btn.setOnClickListener(this);

        mTitleLayout = findViewById(R.id.title);
        //listview
        mPullToRefreshListView = (PullToRefreshDummyHeadListView)findViewById(R.id.listview);
        // Starts with pull-down only; onScroll switches the shop tab to both directions once the
        // header tab row reaches the title bar.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mPullToRefreshListView.setShowIndicator(false);
        mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
        mPullToRefreshListView.setPullLabel(getResources().getString(R.string.pull_to_refresh_wxcontacts_pull_label));
        mPullToRefreshListView.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_wxcontacts_refreshing_label));
        mPullToRefreshListView.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_wxcontacts_release_label));
        mPullToRefreshListView.resetHeadLayout();
        storeGuideView = findViewById(R.id.dese_guide_store_mask);
        // The same key, prefixed with the account lid, is read in initAlphaContacts to decide
        // whether to scroll the header partly out of view.
        showGuidePage(storeGuideView, "dese_store_mask");

        setTitle(R.string.my_contacts);

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // setOverScrollMode exists only from API level 9, hence the version check.
        if (Build.VERSION.SDK_INT >= 9) {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        density = dm.density;
        // 45 dp converted to pixels, for example 45 × 3.0 = 135 on a density-3 screen.
        tabBarHeight = (int) (45 * density);
        // The header is inflated without a parent; its tab views share ids with the pinned row in
        // the activity layout, so onClick handles both copies by id.
        mHeadView = getLayoutInflater().inflate(R.layout.contacts_header_layout, null);
        mContactsSwitchTabLayout = mHeadView.findViewById(R.id.contacts_switch_tab_layout);
        mContactsSwitchTabLayout.setOnClickListener(this);
        mSearchEntryView =  mHeadView.findViewById(R.id.friends_search_text);
        mSearchLayout = mHeadView.findViewById(R.id.search_layout);
        mSearchLayout.setOnClickListener(this);
        mShopButton = mHeadView.findViewById(R.id.shop_button);
        mShopButton.setOnClickListener(this);
        mFriendsButton = mHeadView.findViewById(R.id.friends_button);
        mFriendsButton.setOnClickListener(this);
        mTribeButton = mHeadView.findViewById(R.id.tribe_button);
        mTribeButton.setOnClickListener(this);

        mShopLayout = mHeadView.findViewById(R.id.shop_layout);
        mShopLayout.setOnClickListener(this);
        mFriendsLayout = mHeadView.findViewById(R.id.friends_layout);
        mFriendsLayout.setOnClickListener(this);
        mTribeLayout = mHeadView.findViewById(R.id.tribe_layout);
        mTribeLayout.setOnClickListener(this);

        mShopIv = mHeadView.findViewById(R.id.shop_iv);
        mFriendsIv = mHeadView.findViewById(R.id.friends_iv);
        mTribeIv = mHeadView.findViewById(R.id.tribe_iv);

        // These lookups run before the header is added to the list, so findViewById returns the
        // pinned copies in the activity layout, not the header's views.
        mDummyShopButton = findViewById(R.id.shop_button);
        mDummyShopButton.setOnClickListener(this);
        mDummyFriendsButton = findViewById(R.id.friends_button);
        mDummyFriendsButton.setOnClickListener(this);
        mDummyTribeButton = findViewById(R.id.tribe_button);
        mDummyTribeButton.setOnClickListener(this);

        mDummyShopLayout = findViewById(R.id.shop_layout);
        mDummyShopLayout.setOnClickListener(this);
        mDummyFriendsLayout = findViewById(R.id.friends_layout);
        mDummyFriendsLayout.setOnClickListener(this);
        mDummyTribeLayout = findViewById(R.id.tribe_layout);
        mDummyTribeLayout.setOnClickListener(this);

        mDummyShopIv = findViewById(R.id.shop_iv);
        mDummyFriendsIv = findViewById(R.id.friends_iv);
        mDummyTribeIv = findViewById(R.id.tribe_iv);
        mContactsSwitchTab = findViewById(R.id.contacts_switch_tab);
        // The pinned tab row is handed to the list, and onScroll shows or hides it through
        // setHeaderVisible.
        mListView.setDumyGroupView(mContactsSwitchTab);
        mListView.addHeaderView(mHeadView);
        mListView.setOnScrollListener(this);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh() {
                // With no network the refresh ends at once as failed and a toast is shown; nothing
                // is requested.
                if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                    mPullToRefreshListView.onRefreshComplete(false, false);
                    NotificationUtils.showToast(R.string.net_null, WxContactsActivity.this);
                } else {
                	// A pull-down on the shop tab always restarts from page 1 with the same
                	// preference-based choice of query as onCreate.
                	if(currentTab == SHOP_TAB){
                        if(mAccount.getInternalConfig().getCommonBooleanPrefs(getApplicationContext(), "ShopListVIPHidden")) {
                            currentShopPage = 1;
                            mContactManager.queryColShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
                        }else{
                            currentShopPage = 1;
                            mContactManager.queryColWithRelationShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
                        }
                	}
                    else if (currentTab == FRIENDS_TAB)
                        forceRefreshFriends();
                    else if (currentTab == TRIBE_TAB) {
                        // The tribe tab syncs tribes and rooms together; each callback ends the
                        // refresh on its own.
                        mTribeManager.syncTribes(mGetTribesResult);
                        mRoomChatManager.syncRoomChatList(mGetRoomChatListResult);
                    }
                }
            }
            @Override
            public void onPullUpToRefresh() {
                if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                    mPullToRefreshListView.onRefreshComplete(false, false);
                    NotificationUtils.showToast(R.string.net_null, WxContactsActivity.this);
                } else {
                    if(currentTab == SHOP_TAB) {
                        if(mAccount.getInternalConfig().getCommonBooleanPrefs(getApplicationContext(), "ShopListVIPHidden")) {
                            mContactManager.queryColShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
                        }else{
                            mContactManager.queryColWithRelationShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
                        }
                    }else{
                        // The friends and tribe tabs have no more pages, so a pull-up ends at once
                        // as successful.
                        mPullToRefreshListView.onRefreshComplete(false, true);
                    }
                }
            }

        });
        mLetterView = (LetterListView)findViewById(R.id.friends_letter);
        mLetterView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mOverlay = (TextView)findViewById(R.id.friends_overlay);
        mListView.setAdapter(mContactsStoreAdapter);
        mEmptyImage = findViewById(R.id.empty_image);
        mEmptyText = (TextView)findViewById(R.id.empty_text);
    }

    /**
     * Forces a contact sync from the manager; on success it rebuilds the sorted friend list and
     * redraws, and either way it ends the pull refresh, failed on error.
     */
    private void forceRefreshFriends() {
        mContactManager.syncContacts(4096, new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                if (null != arg0) {
                    initAlphaContacts();
                    mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                }
                mPullToRefreshListView.onRefreshComplete(false, true);
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int errCode, String description) {
                mPullToRefreshListView.onRefreshComplete(false, false);
            }
        });
    }

    /**
     * Builds the friend list off the main thread and publishes it on the main thread.
     * doInBackground copies the contacts, appends the local public contacts and sorts the whole
     * array with QuickSort. onPostExecute refills mContactList, updates the empty hint, swaps the
     * contacts entry in the search filter, refreshes the letter indexer and redraws.
     */
    private void initAlphaContacts() {
        new AsyncTask<Void, Void, Void>() {

            private List<AbstractContact> contactList;

            @Override
            protected Void doInBackground(Void... params) {
                // Copied into a new ArrayList so appending the public contacts changes only this
                // copy.
                contactList = new ArrayList(mContactManager.getContacts(4096));
                contactList.addAll(mPubManager.getLocalPubContacts());
                if (contactList != null && contactList.size() > 0) {
            	    AbstractContact[] list = new AbstractContact[(contactList).size()];
            	    AbstractContact[] indexs = (contactList).toArray(list);
                    QuickSort.quicksort(indexs);
                    // Arrays.asList gives a fixed-size list over the sorted array; afterwards it
                    // is only read when copied into mContactList.
                    contactList = Arrays.asList(indexs);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if(contactList != null){
                    // mContactList is refilled in place so the friends adapter, which holds this
                    // list, sees the new content.
                    mContactList.clear();
                    mContactList.addAll(contactList);
                }
                if (currentTab == FRIENDS_TAB)
                    checkFriendEmpty();
                // Replaces the second searchable list with mContactList; initSearch adds the
                // contacts second, after the shops, so search then covers the merged and sorted
                // list.
                List searchabelList = mFilter.getSearchableList();
                if (searchabelList != null && searchabelList.size() >= 2) {
                    searchabelList.remove(1);
                    searchabelList.add(1, mContactList);
                }
                // The indexer is rebuilt before notifying, so the letter index and sections match
                // the new order.
                mFriendsAdapter.updateIndexer();
                mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                // Posted so the scroll happens after this update is handled. When the account's
                // guide flag is set, the first item is placed tabBarHeight pixels above the list
                // top.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PrefsTools.getBooleanPrefs(IMChannel.getApplication(), mAccount.getLid() + "dese_store_mask")) {
                            mListView.setSelectionFromTop(0, -tabBarHeight);
                        }
                    }
                });
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Both mListView and mSearchListView report here. When scrolling stops, the adapter for the
     * current tab loads its pending items, and the search adapter does too while the search
     * overlay is visible, first receiving mMaxVisibleCount.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (currentTab == TRIBE_TAB && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && null != mTribeAndRoomAdapter)
            mTribeAndRoomAdapter.loadAsyncTask();
        if (currentTab == FRIENDS_TAB && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && null != mFriendsAdapter)
            mFriendsAdapter.loadAsyncTask();
        if (mSearchContactsLayout != null && mSearchContactsLayout.getVisibility() == View.VISIBLE
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
                && mFriendsAdapter != null
                && mSearchAdapter != null) {
            mSearchAdapter.setMaxVisibleCount(mMaxVisibleCount);
            mSearchAdapter.loadAsyncTask();
        }
    }

    /**
     * Compares the header tab row's screen y with the title bar's bottom. Example: title at y 50,
     * height 90, bottom 140; a tab row at y 130 counts as under the title, so the pinned row shows
     * and the shop tab allows pull-up. Nothing changes while a refresh is running.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	if(!mPullToRefreshListView.isRefreshing()){
            int[] loc = new int[2];
            mContactsSwitchTabLayout.getLocationOnScreen(loc);
            int[] titleLoc = new int[2];
            mTitleLayout.getLocationOnScreen(titleLoc);
            if (loc[1] <= titleLoc[1] + mTitleLayout.getHeight()) {
                mListView.setHeaderVisible(true);
            	if(currentTab == SHOP_TAB)
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
            	mListView.setHeaderVisible(false);
            	if(currentTab == SHOP_TAB)
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            }
            // Keeps the largest visible count seen; a smaller count never lowers it.
            mMaxVisibleCount = visibleItemCount <= mMaxVisibleCount ? mMaxVisibleCount : visibleItemCount;
            if (currentTab == TRIBE_TAB)
                mTribeAndRoomAdapter.setMaxShow(mMaxVisibleCount);
            if (currentTab == FRIENDS_TAB)
                mFriendsAdapter.setMaxVisibleCount(mMaxVisibleCount);
    	}
    }

    /**
     * Header and pinned tab views share ids, so each case serves both copies; clicking the tab
     * that is already showing does nothing but the tracking call.
     */
    @Override
    public void onClick(View view) {
    	switch (view.getId()) {
    	case R.id.title_button:
    		TBS.Adv.ctrlClicked("ContactTab", CT.Button, "AddFriend");
            startActivity(new Intent(this, FindFriendActivity.class));
    		break;
    	case R.id.search_layout:
    		// Scrolls the header so the tab row goes under the top, shows the overlay and clears
    		// the text, which fires MyTextWatcher and an empty search. Focus is requested before
    		// showKeyBoard because that method works on the currently focused view.
    		mListView.setSelectionFromTop(0, -tabBarHeight);
        	mSearchContactsLayout.setVisibility(View.VISIBLE);
        	mSearchText.setText("");
        	mSearchText.requestFocus();
        	mSearchContactsLayout.invalidate();
        	mSearchAdapter.notifyDataSetChanged();
        	mSearchLayout.setVisibility(View.GONE);
        	showKeyBoard();
    		break;
    	case R.id.shop_button:
    	case R.id.shop_layout:
    		TBS.Adv.ctrlClicked("ContactTab", CT.Button, "ShopTab");
    		if (currentTab != SHOP_TAB) {
                showShopTab();
                // The letter index is shown only on the friends tab, so every other tab hides it.
                mLetterView.setVisibility(View.GONE);
            }
    		break;
    	case R.id.friends_button:
    	case R.id.friends_layout:
    		TBS.Adv.ctrlClicked("ContactTab", CT.Button, "FriendsTab");
    		if (currentTab != FRIENDS_TAB) {
            	showFriendsTab();
	        	mLetterView.setVisibility(View.VISIBLE);
            }
    		break;
    	case R.id.tribe_button:
    	case R.id.tribe_layout:
    		TBS.Adv.ctrlClicked("ContactTab", CT.Button, "GroupTab");
    		if (currentTab != TRIBE_TAB) {
            	showTribeTab();
                mLetterView.setVisibility(View.GONE);
            }
    		break;
    	case R.id.cancel_search:
    		hideSearch();
    		break;
        }
    }
    
    /**
     * Each show method sets currentTab, syncs the selected state of both tab rows, swaps the list
     * adapter, updates the empty hint and resets the list to pull-down only.
     */
    private void showShopTab() {
        currentTab = SHOP_TAB;
    	shopSelected();
        mListView.setAdapter(mContactsStoreAdapter);
        checkShopEmpty();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
    }
    
    private void showFriendsTab() {
    	currentTab = FRIENDS_TAB;
    	friendsSelected();
        mListView.setAdapter(mFriendsAdapter);
        checkFriendEmpty();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        // Pending items of the friends adapter load 500 ms after the switch.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mFriendsAdapter.loadAsyncTask();
            }
        }, 500);
    }
    
    private void showTribeTab() {
    	currentTab = TRIBE_TAB;
    	tribeSelected();
        mListView.setAdapter(mTribeAndRoomAdapter);
        checkTribeEmpty();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
    }
    
    /**
     * Selects the shop button, layout and icon in both the header and pinned rows, and clears the
     * other two tabs; friendsSelected and tribeSelected follow the same pattern for their tabs.
     */
    private void shopSelected() {
        mShopButton.setSelected(true);
        mShopLayout.setSelected(true);
        mShopIv.setSelected(true);
        mDummyShopButton.setSelected(true);
        mDummyShopIv.setSelected(true);
        mDummyShopLayout.setSelected(true);
        mFriendsLayout.setSelected(false);
        mFriendsButton.setSelected(false);
        mFriendsIv.setSelected(false);
        mDummyFriendsButton.setSelected(false);
        mDummyFriendsIv.setSelected(false);
        mDummyFriendsLayout.setSelected(false);
        mTribeButton.setSelected(false);
        mTribeIv.setSelected(false);
        mTribeLayout.setSelected(false);
        mDummyTribeButton.setSelected(false);
        mDummyTribeIv.setSelected(false);
        mDummyTribeLayout.setSelected(false);
    }

    private void friendsSelected() {
        mShopButton.setSelected(false);
        mShopLayout.setSelected(false);
        mShopIv.setSelected(false);
        mDummyShopButton.setSelected(false);
        mDummyShopIv.setSelected(false);
        mDummyShopLayout.setSelected(false);
        mFriendsLayout.setSelected(true);
        mFriendsButton.setSelected(true);
        mFriendsIv.setSelected(true);
        mDummyFriendsButton.setSelected(true);
        mDummyFriendsIv.setSelected(true);
        mDummyFriendsLayout.setSelected(true);
        mTribeButton.setSelected(false);
        mTribeIv.setSelected(false);
        mTribeLayout.setSelected(false);
        mDummyTribeButton.setSelected(false);
        mDummyTribeIv.setSelected(false);
        mDummyTribeLayout.setSelected(false);
    }

    private void tribeSelected() {
        mShopButton.setSelected(false);
        mShopLayout.setSelected(false);
        mShopIv.setSelected(false);
        mDummyShopButton.setSelected(false);
        mDummyShopIv.setSelected(false);
        mDummyShopLayout.setSelected(false);
        mFriendsLayout.setSelected(false);
        mFriendsButton.setSelected(false);
        mFriendsIv.setSelected(false);
        mDummyFriendsButton.setSelected(false);
        mDummyFriendsIv.setSelected(false);
        mDummyFriendsLayout.setSelected(false);
        mTribeButton.setSelected(true);
        mTribeIv.setSelected(true);
        mTribeLayout.setSelected(true);
        mDummyTribeButton.setSelected(true);
        mDummyTribeIv.setSelected(true);
        mDummyTribeLayout.setSelected(true);
    }
    
    /**
     * Adds the tribe and sorts the whole list again; the empty hint and adapter are refreshed only
     * while the tribe tab shows.
     */
    @Override
    public void onNewTribe(ITribe tribe) {
        if (tribeslist != null) {
        	tribeslist.add(tribe);
        	if (tribeslist.size() > 0)
                Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
        }
        if (mTribeAndRoomAdapter != null && currentTab == TRIBE_TAB) {
            checkTribeEmpty();
            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    @Override
    public void onExitTribe(long tribeId) {
        // Finds the first tribe with the given id by linear search and removes it from the shared
        // list.
        ITribe temp = null;
        for(Object object : tribeslist){
            if(((ITribe)object).getTribeId() == tribeId){
                temp = (ITribe)object;
                break;
            }
        }
        tribeslist.remove(temp);
        if (mTribeAndRoomAdapter != null && currentTab == TRIBE_TAB) {
            checkTribeEmpty();
            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    /**
     * The changed ids are not used; the whole list is sorted again and, on the tribe tab, redrawn.
     */
    @Override
    public void onChange(long[] tribeIds) {
        if(null != tribeslist && tribeslist.size() > 0)
            Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
        if (mTribeAndRoomAdapter != null && currentTab == TRIBE_TAB) {
            checkTribeEmpty();
            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    /**
     * Unregisters each listener, receiver and subscription set up in init and onCreate, before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (mTribeManager != null) {
            mTribeManager.unregisterTribeListener(this);
            mTribeManager.removeTribeListener(mTribeChangeListener);
        }
        if (mRoomChatManager != null) {
            mRoomChatManager.unregisterRoomChatListListener(this);
        }
        if (mContactManager != null) {
            mContactManager.unRegisterContactsListener(this);
        }
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Room changes only redraw the combined adapter while the tribe tab shows.
     */
    @Override
    public void onChange(List<IRoomChatInfo> room) {
        if (mTribeAndRoomAdapter != null && currentTab == TRIBE_TAB) {
            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    /**
     * Handles taps in two lists. Search results are dispatched by runtime type: contact, public
     * account, tribe, room or shop. Main-list taps are dispatched by the current tab after
     * subtracting the header count.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mSearchListView) {
            // Positions outside the result list are ignored.
            if (position >= 0 && position < mSearchContactList.size()) {
                ISearchable searchable = mSearchContactList.get(position);
                if (searchable != null && searchable instanceof Contact) {
                    TBS.Adv.ctrlClicked("ContactTab", CT.Button, "Gocard");
                    Contact contact = (Contact)searchable;
                    mConversationManager.createP2PConversation(contact.getLid(), mCreateConversionResult);
                } else if (searchable != null && searchable instanceof PubContact) {
                    PubContact contact = (PubContact)searchable;
                    mConversationManager.createPubConversation(contact.getLid(), mCreatePubConversionResult);
                } else if (searchable != null && searchable instanceof WxTribe) {
                    WxTribe tribe = (WxTribe)searchable;
                    mConversationManager.createTribeConversation(tribe.getTribeId(), new IWxCallback() {

                        @Override
                        public void onSuccess(Object... arg0) {
                            String conversationId = (String)arg0[0];
                            Intent intent = ChattingUtil.getTribeIntent(WxContactsActivity.this, conversationId);
                            startActivity(intent);
                        }

                        @Override
                        public void onProgress(int arg0) {
                        }

                        @Override
                        public void onError(int arg0, String arg1) {
                        }
                    });
                } else if (searchable != null && searchable instanceof IRoomChatInfo) {
                    IRoomChatInfo room = (IRoomChatInfo)searchable;
                    String conversationId = room.getRoomChatID();
                    String[] members = room.getRoomChatMemberIds();
                    if (!TextUtils.isEmpty(conversationId)) {
                        if (mConversationManager.getConversation(conversationId) == null && null != members) {
                            mConversationManager.createRoomConversation(conversationId, members, new IWxCallback() {

                                @Override
                                public void onSuccess(Object... arg0) {
                                    // Only a success carrying exactly one argument, the new
                                    // conversation id, opens the chat.
                                    if (null != arg0 && arg0.length == 1) {
                                        Intent intent = ChattingUtil.getIntent(WxContactsActivity.this);
                                        intent.putExtra("conversationType", ConversationType.WxConversationType.Room.getValue());
                                        intent.putExtra("conversationId", (String)arg0[0]);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onProgress(int arg0) {
                                }

                                @Override
                                public void onError(int arg0, String arg1) {
                                }
                            });
                        } else {
                            Intent intent = ChattingUtil.getIntent(WxContactsActivity.this);
                            intent.putExtra("conversationType", ConversationType.WxConversationType.Room.getValue());
                            intent.putExtra("conversationId", conversationId);
                            startActivity(intent);
                        }
                    }
                } else if(searchable != null && searchable instanceof ColShop){
                    ColShop shop = (ColShop)searchable;
                    Intent i = new Intent(WxContactsActivity.this, ShopProfileActivity.class);
                    i.putExtra("extra_shop_id", shop.getId());
                    startActivity(i);
                }
            }
        } else if (parent == mListView) {
            // Positions include the header; with one header view, position 1 becomes item 0, and
            // taps on the header give a negative value and are ignored.
            int realPosition = position - mListView.getHeaderViewsCount();
            if (realPosition >= 0) {
            	if (currentTab == TRIBE_TAB) {
                    Object object = mTribeAndRoomList.getItem(realPosition);
                    if (object instanceof ITribe) {
                        ITribe tribe = (ITribe)object;
                        mConversationManager.createTribeConversation(tribe.getTribeId(), new IWxCallback() {

                            @Override
                            public void onSuccess(Object... arg0) {
                                String conversationId = (String)arg0[0];
                                Intent intent = ChattingUtil.getTribeIntent(WxContactsActivity.this, conversationId);
                                startActivity(intent);
                            }

                            @Override
                            public void onProgress(int arg0) {
                            }

                            @Override
                            public void onError(int arg0, String arg1) {
                            }
                        });
                        
                    } else if (object instanceof IRoomChatInfo) {
                        IRoomChatInfo room = (IRoomChatInfo)object;
                        String conversationId = room.getRoomChatID();
                        String[] members = room.getRoomChatMemberIds();
                        if (!TextUtils.isEmpty(conversationId)) {
                            if (mConversationManager.getConversation(conversationId) == null && null != members) {
                                mConversationManager.createRoomConversation(conversationId, members, new IWxCallback() {

                                    @Override
                                    public void onSuccess(Object... arg0) {
                                        if (null != arg0 && arg0.length == 1) {
                                            Intent intent = ChattingUtil.getIntent(WxContactsActivity.this);
                                            intent.putExtra("conversationType", ConversationType.WxConversationType.Room.getValue());
                                            intent.putExtra("conversationId", (String)arg0[0]);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onProgress(int arg0) {
                                    }

                                    @Override
                                    public void onError(int arg0, String arg1) {
                                    }
                                });
                            } else {
                                Intent intent = ChattingUtil.getIntent(this);
                                intent.putExtra("conversationType", ConversationType.WxConversationType.Room.getValue());
                                intent.putExtra("conversationId", conversationId);
                                startActivity(intent);
                            }
                        }
                    }
                } else if (currentTab == FRIENDS_TAB) {
                    // The index is checked against the list again because the adapter may hold a
                    // different count than mContactList.
                    if (realPosition < mContactList.size() && realPosition >= 0) {
                        AbstractContact contact = (AbstractContact)mContactList.get(realPosition);
                        if (contact != null && contact instanceof PubContact) {
                            PubContact pContact = (PubContact)contact;
                            mConversationManager.createPubConversation(pContact.getLid(), mCreatePubConversionResult);
                        } else {
                            // A null entry passes an empty id to the peer-to-peer conversation
                            // request.
                            String contactId = contact == null ? "" : contact.getLid();
                            mConversationManager.createP2PConversation(contactId, mCreateConversionResult);
                        }
                    }
				} else if (currentTab == SHOP_TAB) {
                    // Shop taps open the shop profile with the shop's id; no conversation is
                    // created.
                    if (realPosition < mColShoplist.size() && realPosition >= 0) {
                        TBS.Adv.ctrlClicked("Businesscard", CT.Button, "ShopProfile");
                        Intent intent = new Intent(WxContactsActivity.this, ShopProfileActivity.class);
                        intent.putExtra("extra_shop_id", mColShoplist.get(realPosition).getId());
                        startActivity(intent);
                    }
				}
            }
        }
    }

    /**
     * Opens the chat screen with the conversation type and id as the two extras it reads.
     */
    private void startConversion(String conversationId, int type) {
        Intent intent = ChattingUtil.getIntent(this);
        intent.putExtra("conversationType", type);
        intent.putExtra("conversationId", conversationId);
        startActivity(intent);
    }

    /**
     * Wires the search box, cancel button and result list, then builds mFilter over the shop,
     * contact, tribe and room lists. The filter needs mColShoplist, tribeslist and roomChatList
     * from init, so this must run after init.
     */
    @SuppressLint("NewApi")
    private void initSearch() {
        mSearchText = (EditText)findViewById(R.id.search_key);
        mSearchText.addTextChangedListener(new MyTextWatcher());
        mCancelBtn = (Button)findViewById(R.id.cancel_search);
        mCancelBtn.setVisibility(View.VISIBLE);
        mCancelBtn.setOnClickListener(this);
        mSearchContactsLayout = findViewById(R.id.search_contacts_layout);
        mSearchContactsLayout.setOnClickListener(this);

        mSearchListView = (ListView)findViewById(R.id.search_contacts_listview);

        if (mAccount != null) {
            mSearchAdapter = new ContactsSearchAdapter(this, mSearchContactList);
            mSearchListView.setAdapter(mSearchAdapter);
            if (Build.VERSION.SDK_INT >= 9) {
                mSearchListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            mSearchListView.setOnScrollListener(this);
            mSearchListView.setOnItemClickListener(this);
            mSearchListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    hideKeyBoard();
                    // A touch on the results while the box is empty closes the overlay and
                    // consumes the event; with text present the touch passes on to the list.
                    if (TextUtils.isEmpty(mSearchText.getText().toString())) {
                        hideSearch();
                        return true;
                    }
                    return false;
                }
            });

            // This is the manager's unsorted list; initAlphaContacts later swaps it in the filter
            // for the merged, sorted mContactList.
            List contacts = mContactManager.getContacts(4096);

            mFilter = new ContactsSearchFilter(mSearchContactList);
            mFilter.addSearchList(mColShoplist, false);
            mFilter.addSearchList(contacts);
            mFilter.addSearchList(tribeslist);
            mFilter.addSearchList(roomChatList);
        }
    }

    /**
     * Hides the overlay, restores the search entry in the header and closes the keyboard; called
     * from cancel, back and empty-result touches.
     */
    private void hideSearch() {
        mSearchContactsLayout.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.VISIBLE);
        hideKeyBoard();
    }

    
    /**
     * Filtering runs through the platform Filter, which publishes results asynchronously into
     * mSearchContactList; the adapter is redrawn once the listener fires.
     */
    private void searchFriends() {
        if (mSearchText != null) {
            String keyWord = mSearchText.getText().toString();
            mFilter.filter(keyWord, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    mSearchAdapter.notifyDataSetChangedWithAsyncLoad(); 
                }
            });
        }
    }

    /**
     * Shows the keyboard only when some view has focus.
     */
    private void showKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Any non-empty batch of added or deleted contacts rebuilds the whole sorted list.
     */
    @Override
    public void onNewContact(IWxContact[] arg0) {
        if (arg0 != null && arg0.length > 0)
            initAlphaContacts();
    }

    @Override
    public void onDeleteContact(String[] arg0) {
        if (arg0 != null && arg0.length > 0)
            initAlphaContacts();
    }

    /**
     * 65536 redraws the shop adapter and updates the shop empty hint only on the shop tab. Any
     * other non-zero value rebuilds the friend list. Zero only refreshes the indexer and redraws
     * while the list is visible.
     */
    @Override
    public void onChange(int arg0) {
        if (arg0 == 65536) {
            if (mContactsStoreAdapter != null) {
                mContactsStoreAdapter.notifyDataSetChangedWithAsyncLoad();
                if (currentTab == SHOP_TAB)
                    checkShopEmpty();
            }
        } else if (arg0 != 0) {
            initAlphaContacts();
        } else if (mPullToRefreshListView != null && mPullToRefreshListView.getVisibility() == View.VISIBLE
                && mFriendsAdapter != null) {
            mFriendsAdapter.updateIndexer();
            mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    /**
     * Back closes the search overlay first when it is open; otherwise it calls onSwitchAppBack.
     * Either way the key is consumed, and key repeats fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mSearchContactsLayout != null && mSearchContactsLayout.getVisibility() == View.VISIBLE) {
                hideSearch();
            } else {
                onSwitchAppBack();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each menu item uses its string resource as its item id, so onOptionsItemSelected can
        // switch on the same constants.
        menu.add(0, R.string.refresh_friends, 0, R.string.refresh_friends).setIcon(R.drawable.menu_sync);
        menu.add(0, R.string.switch_account, 0, R.string.switch_account).setIcon(R.drawable.menu_switch_account);
        menu.add(0, R.string.setting, 0, R.string.setting).setIcon(R.drawable.menu_setting);
        menu.add(0, R.string.exit, 0, R.string.exit).setIcon(R.drawable.menuexit);
        return super.onCreateOptionsMenu(menu);
    }

    
    /**
     * Every selection is tracked. Only refresh does its own work here, a forced contact sync;
     * every item still goes to super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "Menu");
        if (item != null) {
            switch (item.getItemId()) {
		    	case R.string.setting:
		    		TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "MenuSetup");
		    		return super.onOptionsItemSelected(item);
			    case R.string.switch_account:
			    	TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "MenuExchangeAccount");
			        return super.onOptionsItemSelected(item);
			    case R.string.exit:
			        TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "MenuQuit");
			        return super.onOptionsItemSelected(item);
			    case R.string.refresh_friends:
			    	TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "MenuRefresh");
			        forceRefreshFriends();
			        break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
    	// On return, the shop tab redraws its adapter and empty hint.
    	if (currentTab == SHOP_TAB) {
            mContactsStoreAdapter.notifyDataSetChangedWithAsyncLoad();
            checkShopEmpty();
        }
    	
    	// The tribe tab copies the manager's current tribes into the shared list and sorts them;
    	// an empty or null manager list leaves the existing tribes in place.
    	if (currentTab == TRIBE_TAB){
    		checkTribeEmpty();
    		List<ITribe> tribes = mTribeManager.getTribes();
            if (tribes != null && tribes.size() > 0) {
                tribeslist.clear();
                for (ITribe tribe : tribes) {
                    tribeslist.add(tribe);
                }
                Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
            }
    		mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
    	}

        super.onResume();
    }

    /**
     * Writes a single false flag under the key onSaveInstanceState and nothing else.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("onSaveInstanceState", false);
        }
    }

    /**
     * After every edit, the overlay turns half transparent when the box is empty and opaque
     * otherwise, then a search runs, including for empty text.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.halftransparent));
            } else {
                mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.common_bg_color));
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
     * The three empty checks share one image and one text view; each sets its own hint text only
     * when its list is empty.
     */
    private void checkShopEmpty() {
        if (mColShoplist.size() == 0) {
            mEmptyText.setText(getResources().getString(R.string.shop_empty_hint));
            mEmptyImage.setVisibility(View.VISIBLE);
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyImage.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.GONE);
        }
    }

    private void checkFriendEmpty() {
        if (mContactList.size() == 0) {
            mEmptyText.setText(getResources().getString(R.string.friend_empty_hint));
            mEmptyImage.setVisibility(View.VISIBLE);
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyImage.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.GONE);
        }
    }

    private void checkTribeEmpty() {
        // Empty only when both tribes and rooms are absent, since the combined list's size counts
        // both.
        if (mTribeAndRoomList.size() == 0) {
            mEmptyText.setText(getResources().getString(R.string.tribe_empty_hint));
            mEmptyImage.setVisibility(View.VISIBLE);
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyImage.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.GONE);
        }
    }
    /**
     * Long-press offers a delete-friend dialog on the friends tab and an unfollow dialog on the
     * shop tab. It returns true only when a dialog is shown, which consumes the long press so
     * onItemClick does not also fire for it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListView) {
            int realPosition = position - mListView.getHeaderViewsCount();
            if(realPosition < 0)
                return false;
            if (currentTab == FRIENDS_TAB) {
                if (realPosition < mContactList.size() && realPosition >= 0) {
                    final AbstractContact contact = (AbstractContact)mContactList.get(realPosition);
                    // Long-press on this one fixed account id shows no dialog.
                    if ("cnpublic旺信团队".equals(contact.getLid()))
                        return false;
                    String[] items = {getResources().getString(R.string.delete_friend)};
                    new WxAlertDialog.Builder(this).setTitle(contact.getShowName())
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    delFriend(contact.getLid());
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                    return true;
                }
            } else if (currentTab == SHOP_TAB) {
                if (realPosition < mColShoplist.size() && realPosition >= 0) {
                    final ColShop shop = mColShoplist.get(realPosition);
                    int relation = shop.getRelation();
                    // Only shops whose relation is 2 can be unfollowed from this dialog; any other
                    // value returns false.
                    if(relation != 2){
                        return false;
                    }
                    String[] items = {getResources().getString(R.string.giveup_attention)};
                    new WxAlertDialog.Builder(this).setTitle(shop.getShowName())
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "Delshop");
                                    // The unfollow request runs through WxDefaultExecutor. On
                                    // success the shop's row is deleted from the store table by
                                    // its numId, and the in-memory removal is posted to mHandler
                                    // so the adapter's list changes on its own thread.
                                    WxDefaultExecutor.getInstance().executeLocal(new Runnable() {

                                        @Override
                                        public void run() {
                                            long ownerId = shop.getOwnerId();
                                            mContactManager.operateShopAttention(ownerId, true, new IWxCallback() {
                                                @Override
                                                public void onSuccess(Object... arg0) {
                                                    DataBaseUtils.deleteValue(getApplicationContext(), ContactsConstract.ContactsStore.CONTENT_URI,
                                                            mAccount.getWXContext().getID(), "numId = ?",
                                                            new String[] { String.valueOf(shop.getId()) });
                                                    mHandler.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            mColShoplist.remove(shop);
                                                            mContactsStoreAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onProgress(int arg0) {
                                                }

                                                @Override
                                                public void onError(int arg0, String arg1) {
                                                }
                                            });
                                        }
                                    });
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                    return true;
                }
            }
            
        }
        return false;
    }

    
    /**
     * Needs a network; otherwise it shows a toast and sends nothing. The delete passes no
     * callback, so this method gets no result back.
     */
    private void delFriend(String contactId) {
        if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
            NotificationUtils.showToast(R.string.net_null, this);
        } else {
            mContactManager.delContact(contactId, null);
        }
    }

    
    /**
     * Builds and registers the tribe change listener; it is removed in onDestroy. Join, quit,
     * remove and role events act only when the member is the current account, matched by comparing
     * the account lid with the appKey prefix followed by the user id.
     */
    private void initTribeChangeListener() {
        mTribeChangeListener = new IYWTribeChangeListener() {

            @Override
            public void onInvite(YWTribe tribe, YWTribeMember members) {

            }

            @Override
            public void onUserJoin(YWTribe tribe, YWTribeMember member) {
                // 判断加入群的人是否为自己，如果是的话更新群列表。
                if (mAccount.getLid().equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())) {
                    if (mTribeManager != null) {
                        // The list is updated in place on the main thread, so the combined
                        // tribe and room list and the search filter see the change.
                        final List tribes = new ArrayList(mTribeManager.getTribes());
                        mUIHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                tribeslist.clear();
                                tribeslist.addAll(tribes);
                                if (tribeslist.size() > 0)
                                    Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
                                mTribeAndRoomList.updateList();
                                mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
                            }
                        });
                    }
                }
            }

            @Override
            public void onUserQuit(YWTribe tribe, YWTribeMember member) {
                // 判断退出群的人是否为自己，如果是的话更新群列表。
                if (mAccount.getLid().equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())) {
                    // Removes the first tribe with the same id directly from the shared list, then
                    // posts a redraw to the main thread.
                    for (int i = 0; i < tribeslist.size(); i++) {
                        ITribe temp = (ITribe)tribeslist.get(i);
                        if (temp.getTribeId() == tribe.getTribeId()) {
                            tribeslist.remove(temp);
                            break;
                        }
                    }
                    mUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
                        }
                    });

                    return;
                }
            }

            @Override
            public void onUserRemoved(YWTribe tribe, YWTribeMember member) {
                // 判断被移除群的人是否为自己，如果是的话更新群列表。
                if (mAccount.getLid().equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())) {
                    for (int i = 0; i < tribeslist.size(); i++) {
                        ITribe temp = (ITribe)tribeslist.get(i);
                        if (temp.getTribeId() == tribe.getTribeId()) {
                            tribeslist.remove(temp);
                            break;
                        }
                    }
                    mUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
                        }
                    });

                    return;
                }
            }

            @Override
            public void onTribeDestroyed(YWTribe tribe) {
                // Every destroyed tribe shows a toast with its name, whether or not it is in the
                // list; only a matching entry is removed.
                NotificationUtils.showToast("群\"" + tribe.getTribeName() + "\"被解散了！", WxContactsActivity.this);
                for (int i = 0; i < tribeslist.size(); i++) {
                    ITribe temp = (ITribe)tribeslist.get(i);
                    if (temp.getTribeId() == tribe.getTribeId()) {
                        tribeslist.remove(temp);
                        break;
                    }
                }
                mUIHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
                    }
                });

            }

            @Override
            public void onTribeInfoUpdated(YWTribe tribe) {
                // Updates the name and icon of the matching tribe in place and redraws; a tribe
                // not in the list is ignored.
                ITribe tribeInfo = null;
                for (int i = 0; i < tribeslist.size(); i++) {
                    ITribe temp = (ITribe)tribeslist.get(i);
                    if (temp.getTribeId() == tribe.getTribeId()) {
                        tribeInfo = temp;
                        break;
                    }
                }
                if (tribeInfo != null) {
                    WxTribe wxTribe = (WxTribe)tribeInfo;
                    wxTribe.setTribeName(tribe.getTribeName());
                    wxTribe.setTribeIcon(tribe.getTribeIcon());
                    mUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
                        }
                    });
                }

            }

            @Override
            public void onTribeManagerChanged(YWTribe tribe, YWTribeMember members) {

            }

            @Override
            public void onTribeRoleChanged(YWTribe tribe, YWTribeMember member) {
                // 判断自身角色是否有改变？更新自己的角色信息
                if (mAccount.getLid().equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())) {
                    ITribe tribeInfo = null;
                    for (int i = 0; i < tribeslist.size(); i++) {
                        ITribe temp = (ITribe)tribeslist.get(i);
                        if (temp.getTribeId() == tribe.getTribeId()) {
                            tribeInfo = temp;
                            break;
                        }
                    }

                    // Maps the member's numeric role: 1 becomes host, 2 becomes manager, anything
                    // else member. The role's description string is stored on the matching tribe.
                    int role = member.getTribeRole();
                    int yw_role = YWTribeRole.TRIBE_MEMBER.type;

                    if (role == 1) {
                        yw_role = YWTribeRole.TRIBE_HOST.type;
                    } else if (role == 2) {
                        yw_role = YWTribeRole.TRIBE_MANAGER.type;
                    }

                    if (tribeInfo != null) {
                        WxTribe wxTribe = (WxTribe)tribeInfo;
                        wxTribe.setRole(YWTribeRole.getEnumType(yw_role).description);

                        mUIHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
                            }
                        });
                    }

                }

            }
        };
        mTribeManager.addTribeListener(mTribeChangeListener);
    }

	private int currentShopPage = 1; // 当前请求的店铺的页码
	/**
	 * Follows the EventBus naming convention, so it runs on the main thread. Following a shop
	 * inserts it and lets mSecondQueryShopResult move it to the top. Unfollowing deletes its store
	 * row, removes it from the manager by owner id, and redraws only when something was removed.
	 */
	public void onEventMainThread(UpdateFavoriteShopEvent event) {
		// 收藏或取消收藏某个店铺后更新店铺列表
		WxLog.d(TAG, "onEventMainThread, isFavorite = "+event.mIsFavorite);
		boolean isFavorite = event.mIsFavorite;
		final ColShop colShop = event.mColShop;
		if (isFavorite) {
			// 收藏店铺
			mContactManager.insertNewAttentionShop(colShop, mSecondQueryShopResult);
		} else {
			// 取消收藏店铺
			DataBaseUtils.deleteValue(getApplicationContext(), ContactsConstract.ContactsStore.CONTENT_URI,
					mAccount.getWXContext().getID(), "numId = ?",
					new String[] { String.valueOf(colShop.getId()) });
			ColShop tempShop = mContactManager.delCloStore(colShop.getOwnerId());
			WxLog.d(TAG, "tempShop = "+tempShop);
			if (tempShop != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mContactsStoreAdapter.notifyDataSetChanged();
						WxLog.d(TAG, "update adapter!");
					}
				});
			}
		}
	}

    /**
     * 插入关注店铺之后，将该店铺置顶显示
     */
    private IWxCallback mSecondQueryShopResult = new IWxCallback() {
        // Moves the inserted shop to the top without a duplicate: an existing equal entry is
        // removed first. For example [A, B, C] with B inserted becomes [B, A, C]. Results without
        // exactly one argument are ignored.
        @Override
        public void onSuccess(Object... result) {
        	if (result != null && result.length == 1) {
        		final ColShop targetShop = (ColShop) result[0];
	        	mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mColShoplist.contains(targetShop)) {
							// 先删除
							mColShoplist.remove(targetShop);
						}
						// 添加到第一个
						mColShoplist.add(0, targetShop);
						// 通知界面更新联系人
						mContactsStoreAdapter.notifyDataSetChangedWithAsyncLoad();
						WxLog.d(TAG, "mSecondQueryShopResult, update adapter!");
					}
				});
        	}
        }

        @Override
        public void onProgress(int progress) {}

        @Override
        public void onError(int code, String info) {}
    };

	/**
	 * Builds a followed shop from the broadcast's string extras, with relation 2 and weight 0, and
	 * inserts it through the same path as the follow event. shopId and sellerId must be decimal
	 * strings, because Long.valueOf throws NumberFormatException otherwise.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(UPDATE_SHOP_LIST)){
				SHOULD_REFRESH_SHOP_LIST = false;
				ColShop temp = new ColShop();
				temp.setNumId(Long.valueOf(intent.getStringExtra("shopId")));
				temp.setTitle(intent.getStringExtra("shopTitle"));
				temp.setImg(intent.getStringExtra("shopLogo"));
				temp.setOwnerId(Long.valueOf(intent.getStringExtra("sellerId")));
				temp.setOwnernick(intent.getStringExtra("sellerNick"));
				temp.setRelation(2);
				temp.setWeight(0);
				mContactManager.insertNewAttentionShop(temp, mSecondQueryShopResult);
			}
		}
	}
	/**
	 * Hides the letter overlay; posted 1500 ms after the most recent letter touch, with earlier
	 * posts cancelled.
	 */
	private Runnable mOverlayGone = new Runnable() {

        @Override
        public void run() {
            mOverlay.setVisibility(View.GONE);
        }
    };
    
    // 加载好友头像
    private Runnable mLoadAvatar = new Runnable() {

        @Override
        public void run() {
            mFriendsAdapter.loadAsyncTask();
        }
    };
    
    /**
     * An empty letter scrolls to the top. A letter maps to a section, then to an item position,
     * shifted by the header count and placed tabBarHeight pixels from the top. An unknown letter
     * or a negative position leaves the list where it is, though the overlay still shows the
     * touched letter.
     */
    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            if (mFriendsAdapter != null) {
                if (TextUtils.isEmpty(s)) {
                    mListView.setSelectionFromTop(0, tabBarHeight);
                } else {
                    int section = mFriendsAdapter.getSectionForAlpha(s);
                    if (section >= 0) {
                        int position = mFriendsAdapter.getPositionForSection(section);
                        if (position >= 0)
                            mListView.setSelectionFromTop(position + mListView.getHeaderViewsCount(), tabBarHeight);
                    }
                }
                // 延迟加载头像，重复触发时只保留最后一次
                mHandler.removeCallbacks(mLoadAvatar);
                mHandler.postDelayed(mLoadAvatar, 200);
                if (TextUtils.isEmpty(s)) {
                    mOverlay.setText(R.string.friend_search);
                } else {
                    mOverlay.setText(s);
                }
                mOverlay.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mOverlayGone);
                mHandler.postDelayed(mOverlayGone, 1500);
            }
        }
    }

    /**
     * Both the success and error paths are posted to mHandler. On success the page advances only
     * when the single argument is true; the list is then reloaded from the manager, handed to the
     * adapter and the refresh ends. For example, page 1 flagged as appended sets currentShopPage
     * to 2 for the next pull-up.
     */
    private IWxCallback mQueryColShopResult = new IWxCallback() {
        @Override
        public void onSuccess(final Object... result) {
        	mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(result != null && result.length == 1){
						boolean isAppend = (Boolean)result[0];
						if(isAppend){
							currentShopPage++;
						}
					}
					mColShoplist = mContactManager.getColStoreList();
					mContactsStoreAdapter.setDataSet(mColShoplist);
					mContactsStoreAdapter.notifyDataSetChangedWithAsyncLoad();
					mPullToRefreshListView.onRefreshComplete(false, true);
				}
        	});
        }

        @Override
        public void onProgress(int progress) {}

        @Override
        public void onError(int code, String info) {
        	mHandler.post(new Runnable() {
            	@Override
            	public void run() {
            		mPullToRefreshListView.onRefreshComplete(false, false);
            	}
            });
        }
    };
}
