/*
 * Shows the signed-in user's collected shops, friends and groups as three tabs that share one
 * pull-to-refresh list; switching tabs swaps the list adapter and records the choice in
 * currentTab, which every scroll, click, refresh and listener callback consults. Shops are fetched
 * in pages from the contact manager, friends are copied and sorted on a background task by
 * initAlphaContacts, and groups come from the tribe manager sorted with
 * ComparatorUtils.tribeComparator. onCreate must find the user context and register with EventBus,
 * then onCreateView runs init, which obtains managers and builds adapters, before initView, which
 * hands those adapters to the views. The fragment registers itself with the contact and tribe
 * managers, a tribe change listener, a local broadcast receiver and EventBus, and onDestroy
 * removes these registrations.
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
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.LoginSuccessEvent;
import com.alibaba.mobileim.eventbus.UpdateFavoriteShopEvent;
import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;
import com.alibaba.mobileim.fundamental.widget.LetterListView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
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
import com.alibaba.mobileim.gingko.presenter.contact.IContactListListener;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeListListener;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.robot.ChatRobotManager;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.contact.adapter.ContactsStoreAdapter;
import com.alibaba.mobileim.ui.contact.adapter.FriendsAdapter;
import com.alibaba.mobileim.ui.contact.adapter.TribeAndRoomAdapter;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.QuickSort;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements the list, click and scroll callbacks and the contact and tribe list listeners itself,
 * so a single instance receives every event and branches on currentTab to decide which of the
 * three data sets the event applies to.
 */
public class WxContactsFragment extends IMBaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IContactListListener, ITribeListListener {
    static final private String TAG = "WxContactsFragment";
    /**
     * Tab indexes stored in currentTab. onResume compares currentTab with the literals 0 and 2,
     * which match SHOP_TAB and TRIBE_TAB, so renumbering these constants would also need those
     * checks changed.
     */
    static final private int SHOP_TAB = 0,
            FRIENDS_TAB = 1,
            TRIBE_TAB = 2;
    /**
     * Intent extra read from the host activity in onCreateView; only the value TRIBE_TAB changes
     * the starting tab, and any other value leaves the shop tab showing.
     */
    public static final String SHOW_TAB = "showTab";
    /**
     * Local broadcast action that MyBroadcastReceiver listens for; init registers the receiver and
     * onDestroy unregisters it.
     */
    public static final String UPDATE_SHOP_LIST = "update_shop_list";
    public static boolean SHOULD_REFRESH_SHOP_LIST = false;
    /**
     * 返回每次请求的最大店铺个数.
     */
    public static final int QUERY_SHOP_PAGE_SIZE = 20;

    private static final String PAGE_NAME = "ContactTab";

    private View contentView;
    private UserContext userContext;
    private IWangXinAccount mAccount;
    private IContactManager mContactManager;
    private ITribeManager mTribeManager;
    private IConversationManager mConversationManager;
    private IPubContactManager mPubManager;
    /**
     * Backing list handed to FriendsAdapter when it is built; initAlphaContacts clears and refills
     * this same object instead of replacing it, so the adapter and the position lookups in the
     * click handlers keep reading one list.
     */
    private List<AbstractContact> mContactList = new ArrayList<AbstractContact>();

    private PullToRefreshDummyHeadListView mPullToRefreshListView;
    private DummyHeadListView mListView;
    private LocalBroadcastManager mLocalBroadcastManager;
    private MyBroadcastReceiver mBroadcastReceiver;
    private View mEmptyImage;
    private TextView mEmptyText, mOverlay;
    private LetterListView mLetterView;
    private float density;

    private TribeAndRoomAdapter mTribeAndRoomAdapter;
    private FriendsAdapter mFriendsAdapter;
    /**
     * Untyped list of ITribe items taken from the tribe manager in init and handed to
     * TribeAndRoomList. Callbacks edit it in place (clear, add, remove, sort) instead of
     * reassigning it, except onUserJoin when it is still null.
     */
    private List tribeslist;
    private TribeAndRoomList mTribeAndRoomList;

    private IYWTribeChangeListener mTribeChangeListener;
    private ContactsStoreAdapter mContactsStoreAdapter;
    /**
     * Current shop rows. The paging callback reassigns it from getColStoreList and pushes it into
     * the adapter with setDataSet, while the add, favourite and unfollow paths edit it in place
     * and then notify the adapter.
     */
    private List<ColShop> mColShoplist;

    private View mTitleLayout, mCancelBtn;

    /**
     * Tab bar views inside the list header; each has a pinned copy further down, the mDummy
     * fields, and every selection change is applied to both copies so they always look the same.
     */
    private View mHeadView, mContactsSwitchTabLayout, mSearchEntryView, mContactsSwitchTab;
    private View mSearchLayout;
    private View mShopButton;
    private View mFriendsButton;
    private View mTribeButton;
    private View mShopLayout;
    private View mFriendsLayout;
    private View mTribeLayout;
    private View mShopIv;
    private View mFriendsIv;
    private View mTribeIv;
    private View mShopLine;
    private View mFriendsLine;
    private View mTribeLine;

    /**
     * Copies of the tab bar views found directly in contentView. They are looked up before
     * mHeadView is added to the list, so lookups by the same ids can only match this pinned copy
     * and not the header's buttons.
     */
    private View mDummyShopButton;
    private View mDummyFriendsButton;
    private View mDummyTribeButton;
    private View mDummyShopLayout;
    private View mDummyFriendsLayout;
    private View mDummyTribeLayout;
    private View mDummyShopIv;
    private View mDummyFriendsIv;
    private View mDummyTribeIv;

    /**
     * Height of the tab bar in pixels, 45 density-independent pixels times the screen density; at
     * density 2.0 this is 90. Used as the top offset when the letter index jumps to a row.
     */
    private int tabBarHeight;
    /**
     * Largest visibleItemCount reported by onScroll so far. It only grows, and is passed to the
     * group and friends adapters as their maximum visible count.
     */
    private int mMaxVisibleCount;
    private boolean mIsLocalRectVisible = false;
    private Rect mLocalVisibleRect = new Rect();
    /**
     * Set when no tribe manager could be obtained while attaching the tribe change listener; the
     * LoginSuccessEvent handler then attaches it and clears the flag.
     */
    private boolean shouldAddWhenLoginSuccess;

    /**
     * Bound to the looper of the thread that constructs the fragment. The shop callbacks, the tab
     * switch delay and the letter overlay timers all post through it.
     */
    private Handler mHandler = new Handler();
    private int currentTab = SHOP_TAB;
    /**
     * Next shop page to request. Full reloads reset it to 1, and mQueryColShopResult advances it
     * by one only when a query reports true.
     */
    private int currentShopPage = 1;

    /**
     * Explicitly bound to the main looper, so the tribe change callbacks can post adapter updates
     * to the UI thread no matter which thread delivers them.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Result of syncTribes. On success it replaces the group list contents with result[0], sorts
     * them, refreshes the empty hint when the group tab is showing, and rebuilds TribeAndRoomList
     * before notifying the adapter. It marks the tribes as loaded even when result is null, and it
     * ends the pull-to-refresh indicator on both success and error.
     */
    private final IWxCallback mGetTribesResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            if (result != null) {
                // Clear and addAll rather than assignment keep the same list object that
                // TribeAndRoomList was constructed with in init.
                tribeslist.clear();
                tribeslist.addAll((List) result[0]);
                if (tribeslist.size() > 0) {
                    Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
                }
                if (currentTab == TRIBE_TAB) {
                    checkTribeEmpty();
                }
                // updateList runs before the notify so the adapter reads the regenerated rows
                // rather than stale ones.
                mTribeAndRoomList.updateList();
                mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
            }
            mTribeManager.setTribeLoaded(true);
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
     * Only notifies the group adapter when a result arrives, without copying any data, then ends
     * the refresh indicator on success or error.
     */
    private final IWxCallback mGetRoomChatListResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            if (result != null) {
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
     * Expects the new conversation id as the first result value and opens it through
     * startConversion with the Public conversation type; errors are ignored.
     */
    private final IWxCallback mCreatePubConversionResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... arg0) {
            String conversationId = (String) arg0[0];
            startConversion(conversationId, ConversationType.WxConversationType.Public.getValue());
        }

        @Override
        public void onProgress(int arg0) {
        }

        @Override
        public void onError(int arg0, String errorMessage) {
        }
    };

    /**
     * Expects the conversation id as the first result value and starts the one-to-one chat screen
     * built by ChattingUtil.getP2PIntent; errors are ignored.
     */
    private final IWxCallback mCreateConversionResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            String conversationId = (String) result[0];
            Intent i = ChattingUtil.getP2PIntent(getActivity(), conversationId);
            startActivity(i);
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int errCode, String description) {

        }
    };

    /**
     * Hides the letter overlay. Each letter touch removes the pending post and posts it again 1500
     * ms later, so the overlay disappears 1.5 s after the last touch.
     */
    private Runnable mOverlayGone = new Runnable() {

        @Override
        public void run() {
            mOverlay.setVisibility(View.GONE);
        }
    };
    /**
     * Loads friend avatars. The letter listener reposts it 200 ms after each touch, so fast
     * dragging across letters triggers a single load once the finger settles.
     */
    private Runnable mLoadAvatar = new Runnable() {

        @Override
        public void run() {
            mFriendsAdapter.loadAsyncTask();
        }
    };

    /**
     * Result of either shop page query. Both outcomes are posted to mHandler before touching the
     * list and views. A result of exactly one Boolean true advances currentShopPage, so after page
     * 1 returns true the next pull-up asks for page 2; any other result leaves the page unchanged
     * and the next pull-up repeats the same page.
     */
    private final IWxCallback mQueryColShopResult = new IWxCallback() {

        @Override
        public void onSuccess(final Object... result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != result && result.length == 1 && (Boolean) result[0]) {
                        currentShopPage += 1;
                    }
                    // Rereads the manager's whole shop list rather than appending a page here, and
                    // gives the adapter that list object through setDataSet.
                    mColShoplist = mContactManager.getColStoreList();
                    mContactsStoreAdapter.setDataSet(mColShoplist);
                    mContactsStoreAdapter.notifyDataSetChangedWithAsyncLoad();
                    mPullToRefreshListView.onRefreshComplete(false, true);
                }
            });
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int errCode, String description) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.onRefreshComplete(false, false);
                }
            });
        }

    };

    /**
     * Result of insertNewAttentionShop, expecting a single ColShop. On mHandler it removes any
     * equal entry already present and inserts the shop at index 0, so the shop appears once and at
     * the top. It does not end a pull-to-refresh.
     */
    private IWxCallback mSecondQueryShopResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            if (result != null && result.length == 1) {
                final ColShop targetShop = (ColShop) result[0];
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mColShoplist.contains(targetShop)) {
                            mColShoplist.remove(targetShop);
                        }
                        mColShoplist.add(0, targetShop);
                        mContactsStoreAdapter.notifyDataSetChangedWithAsyncLoad();
                        WxLog.d(TAG, "mSecondQueryShopResult, update adapter!");

                    }
                });
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int errCode, String description) {

        }
    };


    /**
     * Everything here depends on a signed-in account; without one, mAccount stays null and init
     * skips all manager setup. With an account, the arguments must carry a "user_context"
     * parcelable or a WXRuntimeException is thrown before EventBus registration.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = WangXinApi.getInstance().getAccount();
        if (mAccount != null) {
            userContext = getArguments().getParcelable("user_context");
            if (userContext == null) {
                throw new WXRuntimeException("userContext is null");
            } else {
                EventBus.getDefault().register(this);
                WxLog.i(TAG, "onCreate");
            }
        }
    }

    /**
     * The call order matters: init builds the managers and adapters that initView attaches to the
     * list, and initAlphaContacts needs mFriendsAdapter to exist for its post-execute refresh. The
     * shop tab is always shown first, then the group tab if the host activity's intent asks for
     * it; a missing extra defaults to currentTab, which is SHOP_TAB.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.wx_contacts_layout, container, false);
        init();
        initView();
        initAlphaContacts();
        currentTab = SHOP_TAB;
        showShopTab();
        if (getActivity().getIntent().getIntExtra(SHOW_TAB, currentTab) == TRIBE_TAB) {
            showTribeTab();
        }
        // A network query runs when the cached shop list is empty, or when more than 86,400,000 ms
        // (24 hours) have passed since the time stored under this preference; a missing preference
        // reads as 0, so the difference always exceeds the limit. The "ShopListVIPHidden" flag
        // picks which of the two query methods is used, and both start at page 1.
        long QF_TIME = PrefsTools.getLongPrefs(IMChannel.getApplication(), "QueryColShopListTime", 0);
        long currentTime = System.currentTimeMillis();
        if ((mColShoplist == null || mColShoplist.size() == 0 ||
                (currentTime - QF_TIME) > 86400000L) &&
                mAccount != null && mContactManager != null) {
            if (!mAccount.getInternalConfig().getCommonBooleanPrefs(getActivity(), "ShopListVIPHidden")) {
                currentShopPage = 1;
                mContactManager.queryColWithRelationShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
            } else {
                currentShopPage = 1;
                mContactManager.queryColShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
            }
        }

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onShow() {

    }

    /**
     * Obtains the account's managers and registers this fragment as contact and tribe listener,
     * then builds the three adapters from the managers' current data. Each step checks its manager
     * for null, so a missing manager leaves the related list empty instead of failing. The local
     * broadcast receiver and the tribe change listener are registered last.
     */
    private void init() {
        if (mAccount != null) {
            WxLog.d(TAG, "init: mAccount is not Null");
            mContactManager = mAccount.getContactManager();
            if (null != mContactManager) {
                mContactManager.registerContactsListener(this);
            }
            mTribeManager = mAccount.getTribeManager();
            if (null != mTribeManager) {
                mTribeManager.registerTribeListener(this);
            }
            mConversationManager = mAccount.getConversationManager();
            mPubManager = mAccount.getPubAccountManager();
            // Built around the still-empty mContactList; rows appear once initAlphaContacts
            // finishes on its background task.
            mFriendsAdapter = new FriendsAdapter(getActivity(), mContactList);
            if (null != mContactManager) {
                mColShoplist = mContactManager.getColStoreList();
            }
            mContactsStoreAdapter = new ContactsStoreAdapter(getActivity(), mColShoplist);
            if (null != mTribeManager) {
                tribeslist = mTribeManager.getTribes();
            }
            // Sorted here so the group tab shows ordered rows even before any sync result arrives.
            if (null != tribeslist && tribeslist.size() > 0) {
                Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
            }
            mTribeAndRoomList = new TribeAndRoomList(tribeslist);
            mTribeAndRoomAdapter = new TribeAndRoomAdapter(getActivity(), mTribeAndRoomList);
            // Triggers a sync when the manager has not loaded tribes yet or when nothing is
            // cached, so a populated, loaded list is not fetched again on each view creation.
            if (null != mTribeManager && (!mTribeManager.isTribeLoaded() || tribeslist == null || tribeslist.size() == 0)) {
                mTribeManager.syncTribes(mGetTribesResult);
            }
        }

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_SHOP_LIST);
        mBroadcastReceiver = new MyBroadcastReceiver();
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

        // Runs after the tribe manager lookup above, so the change listener can usually attach
        // immediately instead of waiting for a login event.
        initTribeChangeListener();
    }

    /**
     * The NewApi suppression covers setOverScrollMode, which is only called behind the SDK 9 check
     * below.
     */
    @SuppressLint("NewApi")
    private void initView() {
        contentView.findViewById(R.id.title_back).setVisibility(View.GONE);
        TextView addBtn = (TextView) contentView.findViewById(R.id.title_button);
        // The add button shows only its background drawable, so its text is cleared.
        addBtn.setText("");
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setBackgroundResource(R.drawable.add_contact_btn_bg);
        addBtn.setOnClickListener(this);
        mTitleLayout = contentView.findViewById(R.id.title);
        mPullToRefreshListView = (PullToRefreshDummyHeadListView) contentView.findViewById(R.id.listview);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mPullToRefreshListView.setShowIndicator(false);
        mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);

        mPullToRefreshListView.setPullLabel(getResources().getString(R.string.pull_to_refresh_wxcontacts_pull_label));
        mPullToRefreshListView.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_wxcontacts_refreshing_label));
        mPullToRefreshListView.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_wxcontacts_release_label));
        // Called after the three labels are set so the refresh header is rebuilt with them.
        mPullToRefreshListView.resetHeadLayout();

        TextView textview = (TextView) contentView.findViewById(R.id.title_text);
        textview.setText(R.string.my_contacts);

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        if (Build.VERSION.SDK_INT >= 9) {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        DisplayMetrics display = new DisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        // Example: at density 3.0 the tab bar height is (int)(45 * 3.0) = 135 pixels.
        tabBarHeight = (int) (45 * density);

        // Inflated without a parent because the list view adopts it through addHeaderView further
        // down.
        mHeadView = getActivity().getLayoutInflater().inflate(R.layout.contacts_header_layout, null);
        mContactsSwitchTabLayout = mHeadView.findViewById(R.id.contacts_switch_tab_layout);
        mContactsSwitchTabLayout.setOnClickListener(this);
        mSearchEntryView = mHeadView.findViewById(R.id.friends_search_text);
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

        mShopLine = mHeadView.findViewById(R.id.shop_line);
        mFriendsLine = mHeadView.findViewById(R.id.friends_line);
        mTribeLine = mHeadView.findViewById(R.id.tribe_line);

        mDummyShopButton = contentView.findViewById(R.id.shop_button);
        mDummyShopButton.setOnClickListener(this);

        mDummyFriendsButton = contentView.findViewById(R.id.friends_button);
        mDummyFriendsButton.setOnClickListener(this);

        mDummyTribeButton = contentView.findViewById(R.id.tribe_button);
        mDummyTribeButton.setOnClickListener(this);

        mDummyShopLayout = contentView.findViewById(R.id.shop_layout);
        mDummyShopLayout.setOnClickListener(this);

        mDummyFriendsLayout = contentView.findViewById(R.id.friends_layout);
        mDummyFriendsLayout.setOnClickListener(this);

        mDummyTribeLayout = contentView.findViewById(R.id.tribe_layout);
        mDummyTribeLayout.setOnClickListener(this);

        mDummyShopIv = contentView.findViewById(R.id.shop_iv);
        mDummyFriendsIv = contentView.findViewById(R.id.friends_iv);
        mDummyTribeIv = contentView.findViewById(R.id.tribe_iv);

        // Pinned tab bar in contentView, handed to the list below and shown or hidden in onScroll
        // depending on where the header has scrolled.
        mContactsSwitchTab = contentView.findViewById(R.id.contacts_switch_tab);

        mListView.setDumyGroupView(mContactsSwitchTab);
        // The header must be added before any adapter is set on the list; setAdapter is first
        // called at the end of this method.
        mListView.addHeaderView(mHeadView);
        mListView.setOnScrollListener(this);
        // No network: both directions end the refresh at once and show a toast. Pull-up only loads
        // the next shop page, since only the shop tab is ever switched to a mode that allows
        // pulling up; on other tabs it just completes. Pull-down reloads shops from page 1, or
        // resyncs friends or groups for the current tab.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullUpToRefresh() {
                if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                    mPullToRefreshListView.onRefreshComplete(false, false);
                    NotificationUtils.showToast(R.string.net_null, getActivity());
                } else {
                    if (currentTab == SHOP_TAB) {
                        if (!mAccount.getInternalConfig().getCommonBooleanPrefs(getActivity(), "ShopListVIPHidden")) {
                            mContactManager.queryColWithRelationShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
                        } else {
                            mContactManager.queryColShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
                        }
                    } else {
                        mPullToRefreshListView.onRefreshComplete(false, true);
                    }
                }
            }

            @Override
            public void onPullDownToRefresh() {
                if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                    mPullToRefreshListView.onRefreshComplete(false, false);
                    NotificationUtils.showToast(R.string.net_null, getActivity());
                } else {
                    if (currentTab == SHOP_TAB) {
                        if (!mAccount.getInternalConfig().getCommonBooleanPrefs(getActivity(), "ShopListVIPHidden")) {
                            currentShopPage = 1;
                            mContactManager.queryColWithRelationShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
                        } else {
                            currentShopPage = 1;
                            mContactManager.queryColShopList(currentShopPage, QUERY_SHOP_PAGE_SIZE, mQueryColShopResult);
                        }
                    } else if (currentTab == FRIENDS_TAB) {
                        forceRefreshFriends();
                    } else if (currentTab == TRIBE_TAB) {
                        mTribeManager.syncTribes(mGetTribesResult);
                    }
                }
            }

        });
        mLetterView = (LetterListView) contentView.findViewById(R.id.friends_letter);
        // Letter touches are handled by LetterListViewListener, which jumps within the friends
        // list and shows the overlay.
        mLetterView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mOverlay = (TextView) contentView.findViewById(R.id.friends_overlay);

        // Shows the shop adapter straight away; onCreateView then calls showShopTab, which sets it
        // again along with the tab state.
        mListView.setAdapter(mContactsStoreAdapter);

        mEmptyImage = contentView.findViewById(R.id.empty_image);
        mEmptyText = (TextView) contentView.findViewById(R.id.empty_text);
    }

    /**
     * Asks the contact manager to sync with the same argument initAlphaContacts passes to
     * getContacts. On success the notify below runs before the rebuilt list arrives, and the
     * background task notifies again when it finishes; either outcome ends the refresh indicator.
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
            public void onProgress(int arg0) {}

            @Override
            public void onError(int arg0, String arg1) {
                mPullToRefreshListView.onRefreshComplete(false, false);
            }
        });
    }

    /**
     * Copies the contacts off the main thread, swaps the robot entry, sorts with QuickSort and
     * then copies the result into mContactList on the main thread. The shared list is touched only
     * in onPostExecute, so the adapter never sees it half built. Each call starts a new task.
     */
    private void initAlphaContacts() {
        new AsyncTask<Void, Void, Void>() {

            private List<AbstractContact> contactList;

            @Override
            protected Void doInBackground(Void... params) {

                // Without a contact manager outside debug builds, the work starts from an empty
                // list, so the friends tab shows only what addChatRobotContact adds.
                if (mContactManager == null && !IMChannel.DEBUG) {
                    contactList = new ArrayList<AbstractContact>();
                } else {
                    // Wrapping the manager's contacts in a new ArrayList gives a resizable list
                    // that addChatRobotContact can edit without touching the manager's own
                    // collection.
                    contactList = new ArrayList<AbstractContact>(
                                    mContactManager.getContacts(4096));
                }
                addChatRobotContact();
                if (contactList != null && contactList.size() > 0) {
                    // Sorted as an array because QuickSort works on arrays; Arrays.asList then
                    // wraps that array in a fixed-size list, which is only read afterwards by
                    // addAll.
                    AbstractContact[] contacts = contactList.toArray(new AbstractContact[contactList
                                                                                                .size()]);
                    QuickSort.quicksort(contacts);
                    contactList = Arrays.asList(contacts);
                }
                return null;
            }

            // Removes the first contact whose lid equals the fixed robot id, then appends the
            // default robot when an account exists and its employee check returns false. When the
            // robot is appended the list can never be empty, so the friends empty hint does not
            // appear for such accounts.
            private void addChatRobotContact() {
                AbstractContact chatRobot = null;
                for (AbstractContact contact : contactList) {
                    if (TextUtils.equals(contact.getLid(), "cnbotbot\u5c0f\u65fa\u673a\u5668\u4eba")) {
                        chatRobot = contact;
                        break;
                    }
                }
                if (chatRobot != null)
                    contactList.remove(chatRobot);
                if (WangXinApi.getInstance().getAccount() != null &&
                        !WangXinApi.getInstance().getAccount().isAliEmployee()) {
                    contactList.add(ChatRobotManager.getInstance().getDefaultRobot());
                }
            }

            // Runs on the main thread. The shared list is cleared and refilled rather than
            // replaced, the empty hint is updated only when the friends tab is visible, and the
            // indexer is rebuilt before the notify so letter sections match the new order.
            @Override
            protected void onPostExecute(Void result) {
                if (contactList != null) {
                    mContactList.clear();
                    mContactList.addAll(contactList);
                }
                if (currentTab == FRIENDS_TAB) {
                    checkFriendEmpty();
                }
                if (mFriendsAdapter != null) {
                    mFriendsAdapter.updateIndexer();
                    mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Once scrolling stops, the adapter of the current tab loads its asynchronous content for the
     * rows now visible; the shop tab has no action here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (currentTab == TRIBE_TAB && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mTribeAndRoomAdapter != null) {
            mTribeAndRoomAdapter.loadAsyncTask();
        }
        if (currentTab == FRIENDS_TAB && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mFriendsAdapter != null) {
            mFriendsAdapter.loadAsyncTask();
        }
    }

    /**
     * Ignored while a refresh is running. When the top of the header tab bar reaches the bottom
     * edge of the title bar, the pinned copy is shown; for example, with the title at y=50 and
     * height 90 the limit is 140, so a tab bar at y=130 shows the pinned bar. On the shop tab this
     * also enables pull-up so the next page can be loaded.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mPullToRefreshListView.isRefreshing()) {
            int[] pos = new int[2];
            mContactsSwitchTabLayout.getLocationOnScreen(pos);
            int[] posTitle = new int[2];
            mTitleLayout.getLocationOnScreen(posTitle);
            int titlePosY = posTitle[1];
            int titleHeight = mTitleLayout.getHeight();
            if (pos[1] <= titlePosY + titleHeight) {
                mListView.setHeaderVisible(true);
                if (currentTab == SHOP_TAB)
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                mListView.setHeaderVisible(false);
                if (currentTab == SHOP_TAB)
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            }
            // Keeps the largest count seen, so later smaller visible counts never shrink what the
            // adapters are told.
            mMaxVisibleCount = visibleItemCount > mMaxVisibleCount ? visibleItemCount : mMaxVisibleCount;
            if (currentTab == TRIBE_TAB) {
                if (mTribeAndRoomAdapter != null) {
                    mTribeAndRoomAdapter.setMaxShow(mMaxVisibleCount);
                } else {
                    if (IMChannel.DEBUG)
                        throw new RuntimeException("mTribeAndRoomAdapter is null!");
                }
            }
            if (currentTab == FRIENDS_TAB) {
                if (mFriendsAdapter != null) {
                    mFriendsAdapter.setMaxVisibleCount(mMaxVisibleCount);
                } else {
                    if (IMChannel.DEBUG)
                        throw new RuntimeException("mFriendsAdapter is null!");
                }
            }
        }
    }

    /**
     * The header tab bar and its pinned copy share ids, so each case handles a click on either
     * copy. Reselecting the current tab only logs the click, and the letter index is visible only
     * on the friends tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.shop_button:
        case R.id.shop_layout:
            TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "ShopTab");
            if (currentTab != SHOP_TAB) {
                showShopTab();
                mLetterView.setVisibility(View.GONE);
            }
            break;
        case R.id.friends_button:
        case R.id.friends_layout:
            TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "FriendsTab");
            if (currentTab != FRIENDS_TAB) {
                showFriendsTab();
                mLetterView.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.tribe_button:
        case R.id.tribe_layout:
            TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "GroupTab");
            if (currentTab != TRIBE_TAB) {
                showTribeTab();
                mLetterView.setVisibility(View.GONE);
            }
            break;
        case R.id.search_layout:
            handleSearchLayoutClick();
            break;
        // Listed so the id is claimed by the switch, but it takes no action.
        case R.id.cancel_search:
            break;
        case R.id.title_button:
            TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "AddFriend");
            Intent intent = new Intent(getActivity(), FindFriendActivity.class);
            startActivity(intent);
            break;
        }
    }

    /**
     * Opens the search screen with the same user context this fragment received and a "from" label
     * identifying the contacts page as the source.
     */
    private void handleSearchLayoutClick() {
        Intent intent = new Intent(getActivity(), ShopsContactActivity.class);
        intent.putExtra("user_context", userContext);
        String UTlabel = "Page_WangXin_FTS_Search_From_Contact";
        intent.putExtra("from", UTlabel);
        startActivity(intent);
    }


    /**
     * Records the tab, updates both tab bar copies, swaps in the shop adapter and refreshes the
     * empty hint. The mode goes back to pull-down only; onScroll re-enables pull-up once the
     * header has scrolled under the title.
     */
    private void showShopTab() {
        currentTab = SHOP_TAB;
        shopSelected();
        mListView.setAdapter(mContactsStoreAdapter);
        checkShopEmpty();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
    }

    /**
     * Same sequence for friends; avatar loading is delayed 500 ms and checks the adapter again
     * when it runs.
     */
    private void showFriendsTab() {
        currentTab = FRIENDS_TAB;
        friendsSelected();
        mListView.setAdapter(mFriendsAdapter);
        checkFriendEmpty();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFriendsAdapter != null) {
                    mFriendsAdapter.loadAsyncTask();
                }
            }
        }, 500);
    }

    /**
     * Same sequence for groups, using the group adapter and its empty hint.
     */
    private void showTribeTab() {
        currentTab = TRIBE_TAB;
        tribeSelected();
        mListView.setAdapter(mTribeAndRoomAdapter);
        checkTribeEmpty();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
    }

    /**
     * Selects all three shop views in both copies and deselects the other two tabs' views.
     * INVISIBLE rather than GONE on the unselected underlines keeps their space, so the tab bar
     * layout does not shift between tabs.
     */
    private void shopSelected() {
        mShopButton.setSelected(true);
        mShopLayout.setSelected(true);
        mShopIv.setSelected(true);
        mDummyShopButton.setSelected(true);
        mDummyShopIv.setSelected(true);
        mDummyShopLayout.setSelected(true);
        mShopLine.setVisibility(View.VISIBLE);

        mFriendsLayout.setSelected(false);
        mFriendsButton.setSelected(false);
        mFriendsIv.setSelected(false);
        mDummyFriendsButton.setSelected(false);
        mDummyFriendsIv.setSelected(false);
        mDummyFriendsLayout.setSelected(false);
        mFriendsLine.setVisibility(View.INVISIBLE);

        mTribeButton.setSelected(false);
        mTribeIv.setSelected(false);
        mTribeLayout.setSelected(false);
        mDummyTribeButton.setSelected(false);
        mDummyTribeIv.setSelected(false);
        mDummyTribeLayout.setSelected(false);
        mTribeLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of shopSelected with the friends tab chosen.
     */
    private void friendsSelected() {
        mShopButton.setSelected(false);
        mShopLayout.setSelected(false);
        mShopIv.setSelected(false);
        mDummyShopButton.setSelected(false);
        mDummyShopIv.setSelected(false);
        mDummyShopLayout.setSelected(false);
        mShopLine.setVisibility(View.INVISIBLE);

        mFriendsLayout.setSelected(true);
        mFriendsButton.setSelected(true);
        mFriendsIv.setSelected(true);
        mDummyFriendsButton.setSelected(true);
        mDummyFriendsIv.setSelected(true);
        mDummyFriendsLayout.setSelected(true);
        mFriendsLine.setVisibility(View.VISIBLE);

        mTribeButton.setSelected(false);
        mTribeIv.setSelected(false);
        mTribeLayout.setSelected(false);
        mDummyTribeButton.setSelected(false);
        mDummyTribeIv.setSelected(false);
        mDummyTribeLayout.setSelected(false);
        mTribeLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of shopSelected with the group tab chosen.
     */
    private void tribeSelected() {
        mShopButton.setSelected(false);
        mShopLayout.setSelected(false);
        mShopIv.setSelected(false);
        mDummyShopButton.setSelected(false);
        mDummyShopIv.setSelected(false);
        mDummyShopLayout.setSelected(false);
        mShopLine.setVisibility(View.INVISIBLE);

        mFriendsLayout.setSelected(false);
        mFriendsButton.setSelected(false);
        mFriendsIv.setSelected(false);
        mDummyFriendsButton.setSelected(false);
        mDummyFriendsIv.setSelected(false);
        mDummyFriendsLayout.setSelected(false);
        mFriendsLine.setVisibility(View.INVISIBLE);

        mTribeButton.setSelected(true);
        mTribeIv.setSelected(true);
        mTribeLayout.setSelected(true);
        mDummyTribeButton.setSelected(true);
        mDummyTribeIv.setSelected(true);
        mDummyTribeLayout.setSelected(true);
        mTribeLine.setVisibility(View.VISIBLE);
    }

    /**
     * Appends the new group and resorts the whole list. The empty hint and the adapter are
     * refreshed only while the group tab is showing.
     */
    @Override
    public void onNewTribe(ITribe arg0) {
        if (tribeslist != null) {
            tribeslist.add(arg0);
            if (tribeslist.size() > 0) {
                Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
            }
        }
        if (mTribeAndRoomAdapter != null && currentTab == TRIBE_TAB) {
            checkTribeEmpty();
            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    /**
     * Removes the first group whose id matches. The break right after remove stops the for-each
     * loop before it advances over the changed list, which would otherwise throw
     * ConcurrentModificationException.
     */
    @Override
    public void onExitTribe(long arg0) {
        for (Object tribe : tribeslist) {
            if (((ITribe) tribe).getTribeId() == arg0) {
                tribeslist.remove(tribe);
                break;
            }
        }
        if (mTribeAndRoomAdapter != null && currentTab == TRIBE_TAB) {
            checkTribeEmpty();
            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    /**
     * Only resorts, since the changed group objects are already in the list, then refreshes the
     * view when the group tab is showing.
     */
    @Override
    public void onChange(long[] arg0) {
        if (tribeslist != null && tribeslist.size() > 0) {
            Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
        }
        if (mTribeAndRoomAdapter != null && currentTab == TRIBE_TAB) {
            checkTribeEmpty();
            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    /**
     * Undoes the registrations made in onCreate, init and initTribeChangeListener before the
     * superclass teardown, so no manager, broadcast or event calls reach a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (null != mTribeManager) {
            mTribeManager.unregisterTribeListener(this);
            mTribeManager.removeTribeListener(mTribeChangeListener);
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
     * List positions include header rows, so the header count is subtracted and negative results,
     * which are header taps, are ignored; with one header, position 3 maps to row 2. Groups open a
     * group chat only for ITribe rows, friends open a public or one-to-one chat, and shops open
     * the owner's profile with the shop id and owner name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListView) {
            position = position - mListView.getHeaderViewsCount();
            if (position >= 0) {
                Intent itn = null;
                if (currentTab == TRIBE_TAB) {
                    Object obj = mTribeAndRoomList.getItem(position);
                    if (obj instanceof ITribe) {
                        final ITribe tribeItem = (ITribe) obj;
                        mConversationManager.createTribeConversation(tribeItem.getTribeId(), new IWxCallback() {
                            @Override
                            public void onSuccess(Object... arg0) {
                                String conversationId = (String) arg0[0];
                                Intent i = ChattingUtil.getTribeIntent(getActivity(), conversationId);
                                startActivity(i);
                            }

                            @Override
                            public void onProgress(int arg0) {
                            }

                            @Override
                            public void onError(int arg0, String arg1) {
                            }
                        });
                    }
                } else if (currentTab == FRIENDS_TAB) {
                    // The bounds check protects against a click arriving while mContactList is
                    // being refilled with fewer rows.
                    if (position < mContactList.size() && position >= 0) {
                        AbstractContact contact = mContactList.get(position);
                        if (contact != null && contact instanceof PubContact) {
                            PubContact pubContact = (PubContact) contact;
                            mConversationManager.createPubConversation(pubContact.getLid(), mCreatePubConversionResult);
                        } else {
                            // A null entry falls back to an empty lid rather than skipping the
                            // conversation request.
                            String lid = contact == null ? "" : contact.getLid();
                            mConversationManager.createP2PConversation(lid, mCreateConversionResult);
                        }
                    }
                } else if (currentTab == SHOP_TAB) {
                    if (position < mColShoplist.size() && position >= 0) {
                        TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "ShopProfile");
                        itn = new Intent(getActivity(), FriendProfileActivity.class);
                        String ownernick = mColShoplist.get(position).getOwnernick();
                        // The owner nick is stored raw in the extra for the owner name, while
                        // userId gets the prefix added by AccountUtils.addCnhHupanPrefix.
                        itn.putExtra("userId", AccountUtils.addCnhHupanPrefix(ownernick));
                        itn.putExtra("extra_shop_id", mColShoplist.get(position).getId());
                        itn.putExtra("extra_owner_name", ownernick);
                        startActivity(itn);
                    }
                }
            }
        }
    }

    /**
     * Opens the chat screen from ChattingUtil.getIntent, passing the conversation type and id as
     * extras.
     */
    private void startConversion(String conversationId, int type) {
        Intent intent = ChattingUtil.getIntent(getActivity());
        intent.putExtra("conversationType", type);
        intent.putExtra("conversationId", conversationId);
        startActivity(intent);
    }

    /**
     * Any non-empty batch of new contacts rebuilds the sorted friends list from the manager.
     */
    @Override
    public void onNewContact(IWxContact[] arg0) {
        if (arg0 != null && arg0.length > 0) {
            initAlphaContacts();
        }

    }

    /**
     * Any non-empty batch of deletions rebuilds the list the same way, which is how a deletion
     * started from delFriend reaches the screen.
     */
    @Override
    public void onDeleteContact(String[] arg0) {
        if (arg0 != null && arg0.length > 0) {
            initAlphaContacts();
        }

    }

    /**
     * The value 65536 refreshes the shop adapter and, on the shop tab, its empty hint. Any other
     * non-zero value rebuilds the friends list, and 0 only re-indexes and notifies the friends
     * adapter while the list view is visible.
     */
    @Override
    public void onChange(int arg0) {
        if (65536 == arg0) {
            if (null != mContactsStoreAdapter) {
                mContactsStoreAdapter.notifyDataSetChangedWithAsyncLoad();
                if (currentTab == SHOP_TAB) {
                    checkShopEmpty();
                }
            }
        } else {
            if (0 != arg0) {
                initAlphaContacts();
            } else if (mPullToRefreshListView != null && mPullToRefreshListView.getVisibility() == View.VISIBLE && mFriendsAdapter != null) {
                mFriendsAdapter.updateIndexer();
                mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
            }
        }
    }

    /**
     * Sends a local broadcast with action "action_app_switch_back"; receivers are registered
     * elsewhere.
     */
    public void onSwitchAppBack() {
        Intent intent = new Intent();
        intent.setAction("action_app_switch_back");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Broadcasts the switch-back action and always returns false.
     */
    @Override
    public boolean onBackPressed() {
        onSwitchAppBack();
        return false;
    }

    /**
     * On the shop tab the adapter is renotified and the empty hint rechecked. On the group tab the
     * hint is checked against the list before it is reloaded from the manager; a non-empty manager
     * list replaces and resorts the contents, an empty one leaves the old rows. Page tracking is
     * then reported to the analytics tracker.
     */
    @Override
    public void onResume() {
        if (currentTab == 0) {
            if (null != mContactsStoreAdapter) {
                mContactsStoreAdapter.notifyDataSetChangedWithAsyncLoad();
            }
            checkShopEmpty();
        }
        if (currentTab == 2) {
            checkTribeEmpty();
            List<ITribe> list = mTribeManager.getTribes();
            if (list != null && list.size() > 0) {
                tribeslist.clear();
                for (ITribe t : list) {
                    tribeslist.add(t);
                }
                Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
            }
            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad();
        }
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(this);
        UTAnalytics.getInstance().getDefaultTracker().updatePageName(this, PAGE_NAME);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
    }

    /**
     * Does nothing while the shop list is null. The host and activity checks keep getResources
     * from being called when the fragment is detached, where it would throw; hiding the hint needs
     * no resources and is not guarded.
     */
    private void checkShopEmpty() {
        if (null != mColShoplist) {
            if (mColShoplist.size() == 0) {
                if ((null != getHost()) && null != getActivity()) {
                    mEmptyText.setText(getResources().getString(R.string.shop_empty_hint));
                    mEmptyImage.setVisibility(View.VISIBLE);
                    mEmptyText.setVisibility(View.VISIBLE);
                }
            } else {
                mEmptyImage.setVisibility(View.GONE);
                mEmptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same logic for friends, reading mContactList, which is never null.
     */
    private void checkFriendEmpty() {
        if (mContactList.size() == 0) {
            if (getHost() != null) {
                mEmptyText.setText(getResources().getString(R.string.friend_empty_hint));
                mEmptyImage.setVisibility(View.VISIBLE);
                mEmptyText.setVisibility(View.VISIBLE);
            }
        } else {
            mEmptyImage.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.GONE);
        }
    }

    /**
     * A null TribeAndRoomList falls into the else branch and hides the hint.
     */
    private void checkTribeEmpty() {
        if (mTribeAndRoomList != null && mTribeAndRoomList.size() == 0) {
            if (getHost() != null) {
                mEmptyText.setText(getResources().getString(R.string.tribe_empty_hint));
                mEmptyImage.setVisibility(View.VISIBLE);
                mEmptyText.setVisibility(View.VISIBLE);
            }
        } else {
            mEmptyImage.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Long press offers a single action in a dialog: deleting a friend, or dropping attention for
     * a shop whose relation is 2. Returning true after showing the dialog consumes the press, so
     * the item click is not also delivered. Header rows, the fixed public contact, shops with
     * another relation and the group tab return false.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListView) {
            final int position1 = position - mListView.getHeaderViewsCount();
            if (position1 >= 0) {
                if (currentTab == FRIENDS_TAB) {
                    if (position1 < mContactList.size() && position1 >= 0) {
                        final AbstractContact contact = mContactList.get(position1);
                        if ("cnpublic\u65fa\u4fe1\u56e2\u961f".equals(contact.getLid())) {
                            return false;
                        }
                        String name = contact.getShowName();
                        String[] items = new String[] { getResources().getString(R.string.delete_friend) };
                        WxAlertDialog.Builder textButtonDialogBuilder = new WxAlertDialog.Builder(getActivity()).setTitle(name).setItems(items,
                                                                                                                           new DialogInterface.OnClickListener() {

                                                                                                                               @Override
                                public void onClick(DialogInterface dialog, int which) {
                                                                                                                                   delFriend(contact.getLid());
                                                                                                                               }
                                                                                                                           });
                        textButtonDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        textButtonDialogBuilder.create().show();
                        return true;
                    }
                } else if (currentTab == SHOP_TAB) {
                    // Unfollowing runs on the thread pool. After the manager reports success, the
                    // shop's database row is deleted by numId and the in-memory row is removed on
                    // mHandler; on error nothing changes.
                    if (position1 < mColShoplist.size() && position1 >= 0) {
                        final ColShop shop = mColShoplist.get(position1);
                        if (!(shop.getRelation() == 2)) {
                            return false;
                        }
                        String name = shop.getShowName();
                        String[] items = new String[] { getResources().getString(R.string.giveup_attention) };
                        WxAlertDialog.Builder textButtonDialogBuilder = new WxAlertDialog.Builder(getActivity()).setTitle(name).setItems(items,
                                                                                                                           new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TBS.Adv.ctrlClicked(PAGE_NAME, CT.Button, "Delshop");
                                                                                                                                   WXThreadPoolMgr.getInstance().execute(new Runnable() {
                                                                                                                                       @Override
                                        public void run() {
                                                                                                                                           final long ownerId = shop.getOwnerId();
                                                                                                                                           mContactManager.operateShopAttention(ownerId, true, new IWxCallback() {
                                                                                                                                               @Override
                                                public void onSuccess(Object... arg0) {
                                                                                                                                                   DataBaseUtils.deleteValue(getActivity(), ContactsConstract.ContactsStore.CONTENT_URI,
                                                                                                                                                                             mAccount.getWXContext().getID(), "numId = ?",
                                                                                                                                                                             new String[] { String.valueOf(shop.getId()) });
                                                                                                                                                   mHandler.post(new Runnable() {
                                                                                                                                                       @Override
                                                        public void run() {
                                                                                                                                                           // Removal depends on the same ColShop object still
                                                                                                                                                           // being in mColShoplist; a page reload that replaced
                                                                                                                                                           // the list in the meantime leaves the new list
                                                                                                                                                           // unchanged.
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
                            });
                        textButtonDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        textButtonDialogBuilder.create().show();
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Shows a toast instead when no network is available. The null callback means nothing here
     * updates mContactList; the screen changes only when the manager reports the deletion through
     * onDeleteContact or onChange.
     */
    private void delFriend(String lid) {
        if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
            NotificationUtils.showToast(R.string.net_null, getActivity());
        } else {
            mContactManager.delContact(lid, null);
        }
    }

    /**
     * Builds the group change listener. Join, quit, removal and role callbacks act only when the
     * member is the signed-in user, found by comparing the account lid with the app key prefix
     * plus the member's user id. Each change edits tribeslist and posts an adapter refresh to the
     * main looper.
     */
    private void initTribeChangeListener() {
        mTribeChangeListener = new IYWTribeChangeListener() {

            @Override
            public void onInvite(YWTribe tribe, YWTribeMember invitee) {
            }




            // On the user's own join the whole list is reloaded from the manager; it is not
            // resorted here, so rows keep the manager's order until the next sort.
            @Override
            public void onUserJoin(YWTribe ywTribe, YWTribeMember ywTribeMember) {
                if (mAccount.getLid().equals(AccountInfoTools.getPrefix(ywTribeMember.getAppKey())
                                        + ywTribeMember.getUserId())) {
                    if (mTribeManager == null) {
                        return;
                    }
                    if(tribeslist!=null){
                        tribeslist.clear();
                        tribeslist.addAll(mTribeManager.getTribes());
                    }else{
                        tribeslist = mTribeManager.getTribes();
                    }

                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad(); //刷新群列表界面
                    }
                    });
                }
            }

            @Override
            public void onUserQuit(YWTribe ywTribe, YWTribeMember ywTribeMember) {
                if (mAccount.getLid().equals(AccountInfoTools.getPrefix
                                (ywTribeMember.getAppKey()) + ywTribeMember.getUserId())) {
                    // Removes only the first group with a matching id, breaking right after the
                    // removal.
                    for (int i = 0; i < tribeslist.size(); i++) {
                        ITribe iTribe = (ITribe) tribeslist.get(i);
                        if (iTribe.getTribeId() == ywTribe.getTribeId()) {
                            tribeslist.remove(iTribe);
                            break;
                        }
                    }
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad(); //刷新群列表界面
                        }
                    });
                }
            }

            @Override
            public void onUserRemoved(YWTribe ywTribe, YWTribeMember ywTribeMember) {
                if (mAccount.getLid().equals(AccountInfoTools.getPrefix
                                (ywTribeMember.getAppKey()) + ywTribeMember.getUserId())) {
                    for (int i = 0; i < tribeslist.size(); i++) {
                        ITribe iTribe = (ITribe) tribeslist.get(i);
                        if (iTribe.getTribeId() == ywTribe.getTribeId()) {
                            tribeslist.remove(iTribe);
                            break;
                        }
                    }
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad(); //刷新群列表界面
                        }
                    });
                }
            }

            @Override
            public void onTribeManagerChanged(YWTribe ywTribe, YWTribeMember ywTribeMember) {
            }

            // Not filtered by member: any destroyed group present in the list is removed.
            @Override
            public void onTribeDestroyed(YWTribe ywTribe) {
                for (int i = 0; i < tribeslist.size(); i++) {
                    ITribe iTribe = (ITribe) tribeslist.get(i);
                    if (iTribe.getTribeId() == ywTribe.getTribeId()) {
                        tribeslist.remove(iTribe);
                        break;
                    }
                }
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad(); //刷新群列表界面
                    }
                });
            }

            // Updates the name and icon on the cached WxTribe object in place; groups not in the
            // list are ignored and no refresh is posted.
            @Override
            public void onTribeInfoUpdated(YWTribe ywTribe) {
                ITribe iTribe = null;
                for (int i = 0; i < tribeslist.size(); i++) {
                    ITribe candidate = (ITribe) tribeslist.get(i);
                    if (candidate.getTribeId() == ywTribe.getTribeId()) {
                        iTribe = candidate;
                        break;
                    }
                }

                if(iTribe != null) {
                    WxTribe tribe = (WxTribe) iTribe;
                    tribe.setTribeName(ywTribe.getTribeName());
                    tribe.setTribeIcon(ywTribe.getTribeIcon());
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad(); //刷新群列表界面
                        }
                    });
                }
            }

            @Override
            public void onTribeRoleChanged(YWTribe ywTribe, YWTribeMember ywTribeMember) {
                if (mAccount.getLid().equals(AccountInfoTools.getPrefix(ywTribeMember.getAppKey())
                                             + ywTribeMember.getUserId())){
                    int tribeRole = ywTribeMember.getTribeRole();
                    ITribe iTribe = null;
                    for (int i = 0; i < tribeslist.size(); i++) {
                        ITribe candidate = (ITribe) tribeslist.get(i);
                        if (candidate.getTribeId() == ywTribe.getTribeId()) {
                            iTribe = candidate;
                            break;
                        }
                    }
                    int roleType;
                    // Role 1 maps to TRIBE_HOST, 2 to TRIBE_MANAGER and any other value to
                    // TRIBE_MEMBER; the group stores that role's description string.
                    if (tribeRole == 1) {
                        roleType = YWTribeRole.TRIBE_HOST.type;
                    } else if (tribeRole == 2) {
                        roleType = YWTribeRole.TRIBE_MANAGER.type;
                    } else {
                        roleType = YWTribeRole.TRIBE_MEMBER.type;
                    }
                    if (iTribe != null) {
                        ((WxTribe) iTribe).setRole(YWTribeRole.getEnumType(roleType).description);
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mTribeAndRoomAdapter.notifyDataSetChangedWithAsyncLoad(); //刷新群列表界面
                            }
                        });
                    }
                }

            }
        };
        // Tries the account again when init could not obtain a tribe manager; if that also fails,
        // attachment waits for LoginSuccessEvent.
        if (mTribeManager == null && mAccount != null) {
            mTribeManager = mAccount.getTribeManager();
        }
        if (mTribeManager != null) {
            mTribeManager.addTribeListener(mTribeChangeListener);
        } else {
            shouldAddWhenLoginSuccess = true;
        }
    }


    /**
     * EventBus delivers onEventMainThread on the main thread. Favouriting inserts the shop through
     * mSecondQueryShopResult, which moves it to the top. Unfavouriting deletes the database row by
     * numId and the manager's record by owner id, and the adapter is notified only when the
     * manager returned a removed shop.
     */
    public void onEventMainThread(UpdateFavoriteShopEvent event) {
        WxLog.d(TAG, "onEventMainThread, isFavorite = " + event.mIsFavorite);
        boolean mIsFavorite = event.mIsFavorite;
        ColShop mColShop = event.mColShop;
        if (mIsFavorite) {
            mContactManager.insertNewAttentionShop(mColShop, mSecondQueryShopResult);
        } else {
            DataBaseUtils.deleteValue(getActivity(), ContactsConstract.ContactsStore.CONTENT_URI,
                    mAccount.getWXContext().getID(), "numId = ?",
                    new String[] { String.valueOf(mColShop.getId()) });
            ColShop tempShop = mContactManager.delCloStore(mColShop.getOwnerId());
            WxLog.d(TAG, "tempShop = " + tempShop);
            if (null != tempShop) {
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
     * Only acts when the tribe listener was deferred. The listener is attached if the event's
     * account matches the current one, and the friends list is rebuilt once a public account
     * manager exists. The flag is cleared even when the accounts differ, so the attachment is
     * tried only once.
     */
    public void onEventMainThread(LoginSuccessEvent event) {
        if (shouldAddWhenLoginSuccess) {
            WxLog.i(TAG, "onEventMainThread: "+ event.getAccount());
            mAccount = WangXinApi.getInstance().getAccount();
            if (null != mAccount && event.getAccount().equals(mAccount.getAccount())) {
                mTribeManager = mAccount.getTribeManager();
                if (null != mTribeManager) {
                    mTribeManager.addTribeListener(mTribeChangeListener);
                }
                mPubManager = mAccount.getPubAccountManager();
                if (null != mPubManager) {
                    initAlphaContacts();
                }
            }
            shouldAddWhenLoginSuccess = false;
        }
    }

    /**
     * 为点击消失的View设置引导
     */
    public void showGuidePage(final View guideView, final String key) {
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.setVisibility(View.GONE);
                PrefsTools.setBooleanPrefs(getActivity(), mAccount.getLid() + key, true);
            }
        });

        if (PrefsTools.getBooleanPrefs(getActivity(), mAccount.getLid() + key)) {
            guideView.setVisibility(View.GONE);
        } else {
            guideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a ColShop from string extras, marks it with relation 2 and weight 0, and inserts it
     * through mSecondQueryShopResult so it appears at the top of the list. Long.valueOf throws
     * NumberFormatException when "shopId" or "sellerId" is missing or not numeric.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(UPDATE_SHOP_LIST)) {
                // Clears the static refresh flag of WxContactsDirectoryFragment, not this class's
                // own SHOULD_REFRESH_SHOP_LIST.
                WxContactsDirectoryFragment.SHOULD_REFRESH_SHOP_LIST = false;//店铺列表不用再同步一次了
                ColShop shop = new ColShop();
                shop.setNumId(Long.valueOf(intent.getStringExtra("shopId")));
                shop.setTitle(intent.getStringExtra("shopTitle"));
                shop.setImg(intent.getStringExtra("shopLogo"));
                shop.setOwnerId(Long.valueOf(intent.getStringExtra("sellerId")));
                shop.setOwnernick(intent.getStringExtra("sellerNick"));
                shop.setRelation(2);
                shop.setWeight(0);
                mContactManager.insertNewAttentionShop(shop, mSecondQueryShopResult);
            }
        }

    }

    /**
     * An empty letter scrolls to the top; otherwise the letter's section start is converted to a
     * list position by adding the header count. tabBarHeight offsets the target row by the tab bar
     * height below the list's top; for example, a section starting at row 12 with one header
     * selects position 13. An unknown letter still shows the overlay without scrolling.
     */
    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (mFriendsAdapter == null)
                return;
            if (TextUtils.isEmpty(s)) {
                mListView.setSelectionFromTop(0, tabBarHeight);
            } else {
                int section = mFriendsAdapter.getSectionForAlpha(s);
                if (section >= 0) {
                    int position = mFriendsAdapter.getPositionForSection(section);
                    if (position >= 0) {
                        mListView.setSelectionFromTop(position + mListView.getHeaderViewsCount(),
                                                      tabBarHeight);
                    }
                }
            }
            // 延迟 200ms 加载头像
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
