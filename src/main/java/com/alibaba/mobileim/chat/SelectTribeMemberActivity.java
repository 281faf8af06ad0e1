/*
 * An Android screen for choosing which members of a tribe to @-mention. Members are loaded from
 * the tribe service, turned into sorted ComparableContact rows for an alphabet-indexed list, and
 * handed to an AsyncTask that builds the spell data the search filter matches against. Searches
 * are held back until that task has finished. A pick is kept in three places that must agree: the
 * row's checked flag, mSelectIds (long user ID to avatar slot in the bottom gallery), and the
 * ordered mAtMembers map used to build the result. The screen returns either "atAll" = true or an
 * "atMemberMap" list in the order members were picked.
 */
package com.alibaba.mobileim.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.chat.adapter.SelectTribeMemberAdapter;
import com.alibaba.mobileim.chat.adapter.TribeMemberSearchAdapter;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;
import com.alibaba.mobileim.fundamental.widget.LetterListView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.gingko.model.contact.ComparableContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.tribe.WXTribeMember;
import com.alibaba.mobileim.ui.comparator.ComparatorUtils;
import com.alibaba.mobileim.ui.uicommon.AdvScaleAnimation;
import com.alibaba.mobileim.ui.uicommon.SearchFilter;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.YWTitleViewTool;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeMember;
import com.alibaba.mobileimexternal.ui.aop.aspectactivity.AspectSelectTribeAtMemberActivity;
import com.alibaba.sdk.android.tribe.R;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TextAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *群成员@时的成员选择的Activity
 */
public class SelectTribeMemberActivity extends AspectSelectTribeAtMemberActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IContactProfileUpdateListener {
    /**
     * Load-source tags passed to onGetMembersSuccess; debugLog reads FROM_DB, and reindexRunnable
     * passes FROM_MEM when rebuilding from the cached mMembers.
     */
    private static final int FROM_DB = 0;
    private static final int FROM_NET = 1;
    private static final int FROM_MEM = 2;
    private View customTitleView;
    private Context mContext;
    public static final String TAG = "IXTribeKit";
    private LayoutInflater inflater;
    private PullToRefreshDummyHeadListView mPullToRefreshListView;
    private DummyHeadListView mListView;
    private RelativeLayout mDummyListTop;
    private RelativeLayout mSearchHeadLayout;
    private EditText mSearchText;
    private Button mCancelBtn;
    private View mSearchContactsLayout;
    private ProgressBar mSearchProgress;
    private ListView mSearchListView;
    private SelectTribeMemberAdapter mFriendsAdapter;
    private SearchFilter mFilter;
    /**
     * The same list object is given to mFriendsAdapter in init(), so it is always refilled in
     * place (clear plus addAll on the UI thread) and never replaced.
     */
    private List mContactList = new ArrayList<ComparableContact>();
    private IYWContactService contactService;
    private String contactServiceObjStr;
    private ContactHeadParser mHelper;
    private long tribeId;
    private YWTribe tribe;
    private TextView mOverlay;
    private ProgressBar mProgressBar;
    private int tribeType;
    /**
     * Shared with mSearchAdapter and mFilter: the filter writes its matches into this list and the
     * search adapter shows them, so the two stay tied to this one instance.
     */
    private List<ISearchable> mSearchContactList = new ArrayList<ISearchable>();
    private TribeMemberSearchAdapter mSearchAdapter;
    private Handler mHandler = new Handler();
    /**
     * Re-posted every 500 ms by searchFriends until the filter's spell data is ready, then it runs
     * the real search.
     */
    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() { //延迟执行
            searchFriends();
        }
    };
    private IXTribeManager mIXTribeMgr;
    private IContactProfileUpdateListener mContactProfileUpdateListener;
    private LinkedHashMap< String, YWTribeMember> mAtMembers = new LinkedHashMap<String, YWTribeMember>();// 这个集合里保存的是被@的Member，以其长用户ID为键。
    private RelativeLayout mListTop;// dummylist view的头部
    private ListTopOnClickListener mListTopOnClickListener = new ListTopOnClickListener();
    private CoTitleBar coTitleBar;
    private boolean multiSelectEnable = true;
    private RelativeLayout atSureLayout; // 这是底下确定按钮的layout
    private boolean mIsTribe = false; // 默认不是Tribe
    private boolean mIsEnterpriseTribe = false; // 默认不是企业内部Tribe
    private boolean mIsWorkTribe = false; // 默认非工作群
    private boolean mIsHighPower; // 是否是管理员或者群主
    /**
     * Maps a picked member's long user ID to the index of its avatar in the gallery.
     * handlerContactPosition shifts these indices down when an earlier avatar is removed, so they
     * keep matching child positions.
     */
    private Map<String, Integer> mSelectIds = new HashMap<String, Integer>();
    private LetterListView mLetterView;
    private int headBarHeight;
    private BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.TRIBE_ACTIVITY_SELECT_AT_MEMBER, this);
    /**
     * Holds only members whose resolved show name is still their bare user ID; the profile
     * listener uses it to decide whether an update is worth a full rebuild.
     */
    private HashMap<String, String> mContactUserIdShownameMap = new HashMap<String, String>();
    /**
     * The last member list given to onGetMembersSuccess, kept so that reindexRunnable can rebuild
     * the rows without another load.
     */
    private List<YWTribeMember> mMembers = new ArrayList<YWTribeMember>();
    /**
     * The largest visibleItemCount reported by onScroll so far; it only ever grows.
     */
    private int mMaxVisibleCount;
    private LinkedHashMap<String, AsyncTask> map = new LinkedHashMap<String, AsyncTask>();
    /**
     * Rebuilds all rows from mMembers after profile updates. It runs on WxThreadHandler's handler,
     * while onGetMembersSuccess sends its own view changes through runOnUiThread.
     */
    private Runnable reindexRunnable = new Runnable() {
        @Override
        public void run() {
            onGetMembersSuccess(mMembers, FROM_MEM);
        }
    };
    
    private LinearLayout gallery;
    private LinearLayout mSearchLayout;
    private HorizontalScrollView scrollView;
    private View switchLayout;
    private TextView mAtAllText;
    private TextView mAtMemberCount;
    private String loginUserId;
    private TextView mAtSureText;
    private boolean hasAtAllRight;
    private View mHeadView;
    private View customSearchView;
    private float density;
    /**
     * True only after GenerateShortNameForFilterAsyncTask.onPostExecute has filled mFilter; until
     * then searchFriends keeps deferring.
     */
    private boolean mGeneratedShortNameForFilter = false;
    // 这个异步任务用于给mSearchContactList设置short name
    private GenerateShortNameForFilterAsyncTask currentDoingTask = null;
    private boolean noThemeColor;
    private int themeColor;
    private ArrayList<YWTribeMember> orderedAtMembers;

    /**
     * Hides the letter overlay; it is re-posted on each letter touch, so it fires 1500 ms after
     * the last touch.
     */
    private Runnable mOverlayGone = new Runnable() {
        @Override
        public void run() {
            mOverlay.setVisibility(View.GONE);
        }
    };
    
    /**
     * Starts avatar loading for the visible rows; it is posted 200 ms after letter jumps, so quick
     * letter scrubbing triggers only one load.
     */
    private Runnable mLoadAvatar = new Runnable() {
        @Override
        public void run() {
            mFriendsAdapter.loadAsyncTask();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below. init() builds the adapter that initView() attaches. initView()'s
        // title setup computes customTitleView, themeColor and noThemeColor, which initSearch()
        // then reads.
        super.onCreate(savedInstanceState);
        if(!IMChannel.DEBUG){
            setNeedTBS(true);
            createPage("ContactTab");    
        }
        
        setContentView(R.layout.aliwx_tribe_member_layout);
        this.mContext = this;
        // tribeId defaults to 0 and tribeType to the chatting-group type when the extras are
        // absent.
        tribeId = getIntent().getLongExtra("tribeId", 0);
        tribeType = getIntent().getIntExtra("tribeorgroup", YWTribeType.CHATTING_GROUP.type);
        // These type flags are read only by debugLog.
        if (tribeType == YWTribeType.CHATTING_TRIBE.type) {
            mIsTribe = true;
        }
        if (tribeType == YWTribeType.CHATTING_ENTERPRISE.type) { // 企业内部群
            mIsEnterpriseTribe = true;
        } else if (tribeType == YWTribeType.CHATTING_WORK.type) { // 标注为工作群
            mIsWorkTribe = true;
        }

        init();
        initView();
        initSearch();
        // Called while contactService and contactServiceObjStr are still unset, so the preference
        // comparison inside sees a null current string, and the method fetches contactService
        // itself when it requests a server load.
        initAlphaContactsWithNet();
        initContactProfileUpdateListener();
        addListeners();
        mIXTribeMgr = mUserContext.getIMCore().getWxAccount().getIXTribeManager();
        // Without a tribe manager the screen cannot build member objects, so it closes straight
        // away.
        if (mIXTribeMgr == null) {
            WxLog.w(TAG, "mIXTribeMgr is null activity finish");
            finish();
        } else {
            tribe = mIXTribeMgr.getSingleTribe(tribeId);
            
            contactService = getIMKit().getIMCore().getContactService();
            contactServiceObjStr = contactService.toString();
            // Registers this activity for profile updates; onDestroy removes it from the same
            // service.
            contactService.addProfileUpdateListener(this);
            
            YWTitleViewTool.initSystemBarForActivity(findViewById(R.id.title),this, mUserContext);  
        }
    }

    /**
     * Runs before initView: the adapter built here is bound to mContactList, and the inflater is
     * later used to inflate the gallery's placeholder and avatar views.
     */
    private void init() {
        loginUserId = mUserContext.getShortUserId();
        mFriendsAdapter = new SelectTribeMemberAdapter(this, mContactList, mUserContext, tribeType);
        mHelper = new ContactHeadParser(this, null, mUserContext);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("NewApi")
    private void initView() {
        initTitleView();
        mPullToRefreshListView = (PullToRefreshDummyHeadListView) findViewById(R.id.aliwx_listview);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mPullToRefreshListView.setShowIndicator(false);
        mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
        mPullToRefreshListView.setPullLabel(getResources().getString(
                R.string.aliwx_pull_to_refresh_tribe_members_pull_label));
        mPullToRefreshListView.setRefreshingLabel(getResources().getString(
                R.string.aliwx_pull_to_refresh_tribe_members_refreshing_label));
        mPullToRefreshListView.setReleaseLabel(getResources().getString(
                R.string.aliwx_pull_to_refresh_tribe_members_release_label));
        mPullToRefreshListView.resetHeadLayout();
        mPullToRefreshListView.setEnabled(true);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        // Over-scroll mode exists only from GINGERBREAD on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        
        density = getResources().getDisplayMetrics().density;
        // headBarHeight is 45 dp in pixels when the default title bar is used; for example,
        // density 3.0 gives 135 px. With a custom title, it takes that view's current height
        // instead.
        if (customTitleView == null) {
            headBarHeight = (int) (45 * density); // 首位空出45dp给顶部标题
        } else {
            headBarHeight = customTitleView.getHeight();

        }

        // The list header holds the search entry. A custom search view, if supplied, replaces its
        // content, background and margins, and clicks on either view open the search overlay in
        // onClick.
        mHeadView = getLayoutInflater().inflate(R.layout.aliwx_contacts_header_layout, null);
        customSearchView = getCustomSearchView(SelectTribeMemberActivity.this);
        mSearchLayout = (LinearLayout) mHeadView.findViewById(R.id.aliwx_search_layout);
        if (customSearchView != null) {
            mSearchLayout.removeAllViews();
            mSearchLayout.setBackground(null);
            mSearchLayout.addView(customSearchView);
            customSearchView.setFocusable(false);
            customSearchView.setOnClickListener(this);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSearchLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mSearchLayout.setLayoutParams(params);
        }
        mSearchLayout.setOnClickListener(this);
        mListView.addHeaderView(mHeadView);
        mListView.setOnScrollListener(this);
        // Pull-down fetches members from the server again; pull-up does nothing.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh() {
                forceRefreshFriends();
            }

            @Override
            public void onPullUpToRefresh() {
              
            }
        });
        mLetterView = (LetterListView) findViewById(R.id.aliwx_friends_letter);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        mProgressBar.setVisibility(View.VISIBLE);
        mLetterView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mOverlay = (TextView) findViewById(R.id.aliwx_friends_overlay);
        mListView.setAdapter(mFriendsAdapter);
        atSureLayout = (RelativeLayout) findViewById(R.id.at_sure_layout);
        mAtAllText = (TextView) findViewById(R.id.at_all_text);
        mAtMemberCount = (TextView) findViewById(R.id.at_member_count);
        // The confirm text is looked up once and starts gray; setGallerySelection recolours and
        // enables it once something is picked.
        if (mAtSureText == null) {
            mAtSureText = (TextView) findViewById(R.id.at_ok_text);
            mAtSureText.setTextColor(getResources().getColor(R.color.aliwx_color_gray_02));
        }
        mAtAllText.setOnClickListener(this);

        atSureLayout.setOnClickListener(this);
        // Offsets the first row (the search header) headBarHeight pixels upward, the same start
        // position onClick restores when search opens.
        mListView.setSelectionFromTop(0, -headBarHeight);
        // Must run after the @all and count views are found, because it ends in
        // setGallerySelection, which toggles them.
        initSelectionGallery();
    }


    private void initTitleView() {
        // A custom title view replaces the whole default bar. Its background colour, if it is a
        // plain colour, becomes themeColor for the bar, the search head and the confirm button.
        customTitleView = getCustomTitleView();

        initThemeColor();

        coTitleBar = (CoTitleBar) findViewById(R.id.aliwx_title);
        if (customTitleView != null) {
            coTitleBar.removeAllViews();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            coTitleBar.addView(customTitleView, params);

            if (!noThemeColor) {
                // 如果获得了自定义标题栏的背景色，应用之
                coTitleBar.setBackgroundColor(themeColor);
            }
        } else {
            // Default bar: the back action is hidden, and its listener returns RESULT_CANCELED.
            coTitleBar.setBackActionVisible(false);
            coTitleBar.setBackActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            coTitleBar.setTitle("成员列表");

            TextAction cancel = new TextAction("取消");
            coTitleBar.addRightAction(cancel);
            // This text action clears any picks and still returns RESULT_OK, but with an empty
            // atMemberMap list, unlike the back key, which returns RESULT_CANCELED.
            cancel.setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mAtMembers.clear();
                    finishWithAtMembersMap();
                }
            });

        }
    }

    /**
     * Only with a custom title: a ColorDrawable background supplies themeColor; any other
     * background keeps the default blue and sets noThemeColor. Without a custom title, themeColor
     * stays 0 and noThemeColor stays false.
     */
    private void initThemeColor() {
        if (customTitleView != null) {
            Drawable d = customTitleView.getBackground();
            themeColor = getResources().getColor(R.color.aliwx_color_blue);
            if (d instanceof ColorDrawable) {
                themeColor = ((ColorDrawable) d).getColor();
            } else {
                noThemeColor = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only redraws rows with data already held; a full re-sort is done by the separate listener in
     * initContactProfileUpdateListener.
     */
    @Override
    public void onProfileUpdate(String userId, String appKey) {
        if (mFriendsAdapter != null) {
            mFriendsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pull-to-refresh path: same server call as getRemoteFromServer, but on failure it also ends
     * the refresh animation on the UI thread so the header does not spin forever.
     */
    private void forceRefreshFriends() {
        mUserContext.getIMCore().getTribeService().getMembersFromServer(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                ArrayList<YWTribeMember> members = (ArrayList<YWTribeMember>) result[0];
                onGetMembersSuccess(members, FROM_NET);
            }
            @Override
            public void onProgress(int arg0) {
            }
            @Override
            public void onError(int err, String info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshListView.onRefreshComplete(false, false);
                    }
                });
            }
        }, tribeId);
    }

    private void initContactProfileUpdateListener() {
        // Debounces rebuilds: each relevant update cancels the pending reindex and schedules a new
        // one 500 ms later, so five updates within 500 ms cause one rebuild. Only users whose name
        // was still their bare user ID count.
        mContactProfileUpdateListener = new IContactProfileUpdateListener() {
            @Override
            public void onProfileUpdate(String userId, String appKey) {
                if (mFriendsAdapter != null && mContactUserIdShownameMap.get(userId) != null) {
                    WxThreadHandler.getInstance().getHandler().removeCallbacks(reindexRunnable);
                    WxThreadHandler.getInstance().getHandler().postDelayed(reindexRunnable, 500);
                }
            }
        };
    }

    public void addListeners() {
        ((YWContactManagerImpl) (getIMKit().getIMCore().getContactService()))
                .addProfileUpdateListener(mContactProfileUpdateListener);
    }

    public void removeListeners() {
        ((YWContactManagerImpl) (getIMKit().getIMCore().getContactService()))
                .removeProfileUpdateListener(mContactProfileUpdateListener);
    }

    public void onGetMembersSuccess(List<YWTribeMember> members, int source) {
        // Kept by reference, not copied, so reindexRunnable later rebuilds from this same list.
        mMembers = members;
       
        long st = System.currentTimeMillis();
        long subTime = 0;
        List<ComparableContact> list = new ArrayList<ComparableContact>();
        // Cleared here because the map is fully rebuilt from this member list below.
        mContactUserIdShownameMap.clear();
        for (YWTribeMember member : members) {
         
            long st2 = System.currentTimeMillis();
            // Done before reading the nick so that the cache and names below use the checked
            // value.
            checkTribeMemberNick(member);
          
            String tribeNick = member.getTribeNick();
            String appKey = member.getAppKey();
            String userId = member.getUserId();
            // Non-empty tribe nicks are cached in the tribe manager, keyed by tribeId together
            // with the member's long user ID.
            if (!TextUtils.isEmpty(tribeNick)) {//设置缓存
                mIXTribeMgr.getTribeNickCache().put(
                        tribeId + AccountInfoTools.getLongUserId(appKey, userId), tribeNick);
            }
            String longNick = (String) member.getShowName();
            ComparableContact contact = new ComparableContact(longNick, userId, member.getAvatarPath(),
                    appKey, AccountInfoTools.getPrefix(appKey));
          
            subTime = subTime + (System.currentTimeMillis() - st2);
        
            // The cast requires every member to be a WXTribeMember. This tribe-aware name replaces
            // the show name given to the constructor just above.
            String showName = ((WXTribeMember)member).getTribeMemberShowName(mUserContext, true);
            
            contact.setShowName(showName);
            // A show name equal to the user ID means no better name was found yet; such users are
            // tracked so that a later profile update triggers a rebuild.
            if (showName.equals(userId)) {
                mContactUserIdShownameMap.put(contact.getUserId(), contact.getShowName());
            }

            // The login user never becomes a row, since users cannot @ themselves. That user's
            // entry is used only to set the @all visibility.
            if (!loginUserId.equals(userId)) {
                contact.generateFirstChar();
                list.add(contact);
            } else {
                // 群主(1)、管理员(2)或允许@所有人时，需要展示出来@all按钮，那么需要setvisible必须在主线程里面执行
                if (member.getTribeRole() == 1
                        || member.getTribeRole() == 2
                        || tribe.isEnableAtAll()) {
                    hasAtAllRight = true;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mAtAllText.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            mIsHighPower = true;
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            scrollView.setVisibility(View.VISIBLE);
                            mAtAllText.setVisibility(View.GONE);
                        }
                    });
                }
            }

        
        }
        
        long temp  = (System.currentTimeMillis() - st);
       
        int size = members.size();
        
        st = System.currentTimeMillis();
        ComparableContact[] array = list.toArray(new ComparableContact[list.size()]);
        // Sorts by ComparableContact's natural order. Arrays.asList then wraps the sorted array as
        // a fixed-size list without copying it.
        Arrays.sort(array);
        final List<ComparableContact> localContactList = Arrays.asList(array);
        
        // Reapplies checked flags from mSelectIds, so picks survive a reload or reindex even
        // though the row objects are new.
        for (ComparableContact com
                : localContactList) {
            if (mSelectIds.containsKey(com.getLongUserId())) {
                com.setIsChecked(true);
            }
        }
       
        runOnUiThread(new Runnable() {
            public void run() {
                mContactList.clear();
                mContactList.addAll(localContactList);
                // The indexer is rebuilt before notifying so that letter sections match the new
                // rows when the list redraws.
                mFriendsAdapter.updateIndexer();
                mProgressBar.setVisibility(View.GONE);
                mLetterView.setVisibility(View.VISIBLE);
                mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                mPullToRefreshListView.onRefreshComplete(false, true);
            }
        });
       
        //处理过滤
        handleFilter(localContactList);
       
    }
    
    /**
     * Only one spell task is kept. Cancelling the old one means its onPostExecute does not run
     * (AsyncTask calls onCancelled instead), so an older list cannot overwrite a newer one in
     * mFilter.
     */
    private void handleFilter(List<ComparableContact> localContactList) {
        if(currentDoingTask != null){
            //有任务
            //先取消
            currentDoingTask.cancel(true);
            //重置完成状态
            mGeneratedShortNameForFilter = false;
        }
        //开始异步任务
        //并传入参数
        currentDoingTask = new GenerateShortNameForFilterAsyncTask();
        currentDoingTask.execute(localContactList);
    }
    
    /**
     * Builds per-contact spell data off the UI thread, then swaps the new list into mFilter and
     * marks search as ready.
     */
    class GenerateShortNameForFilterAsyncTask extends AsyncTask<List<ComparableContact>, String, List<ComparableContact>>{

        @Override
        protected void onPreExecute() {
            //任务开始
            mGeneratedShortNameForFilter = false;
            super.onPreExecute();
        }

        @Override
        protected List<ComparableContact> doInBackground(List<ComparableContact>... params) {
            List<ComparableContact> localContantList = params[0];
            for (ComparableContact com : localContantList) {
                // Fills in each contact's spell form, which the search comparator matches against.
                com.generatePureSpell();
            }
            return localContantList;
        }

        @Override
        protected void onPostExecute(List<ComparableContact> result) {
            // Replaces the filter's source list rather than adding to it, so rows from a previous
            // load do not remain searchable.
            mFilter.clear();
            mFilter.addSearchList(result, ComparatorUtils.wxSearchComparator);
            mGeneratedShortNameForFilter = true;
            super.onPostExecute(result);
        }
       
    }

    /**
     * Only IXTribeMember objects are touched. When the tribe nick is at least 32 characters and
     * the user ID starts with it, for example a 40-character ID whose first 32 characters equal
     * the nick, setNick(null) is called on the member.
     */
    private void checkTribeMemberNick(YWTribeMember member) {
        if (member instanceof IXTribeMember) {
            if (!TextUtils.isEmpty(member.getTribeNick()) && member.getTribeNick().length() >= 32) {
                if (member.getUserId().startsWith(member.getTribeNick())) {
                    IXTribeMember xTribeMember = (IXTribeMember) member;
                    xTribeMember.setNick(null);
                }
            }
        }
    }

    /**
     * Logs where the data came from, the tribe kind, and each member prefixed by role (1 owner, 2
     * admin, otherwise member). Entries are joined with no separator.
     */
    private void debugLog(List<YWTribeMember> members, int from) {
        if (from == FROM_DB) {
            WxLog.d(TAG+"@tribe", "这是从本地DB获取的数据");
        } else {
            WxLog.d(TAG+"@tribe", "这是从服务器获取的数据");
        }

        if (mIsTribe) { // 群
            WxLog.d(TAG+"@tribe", "这是群");
        } else if (mIsEnterpriseTribe) { // 企业内部群
            WxLog.d(TAG+"@tribe", "这是企业内部群");
        } else if (mIsWorkTribe) { // 工作群
            WxLog.d(TAG+"@tribe", "这是工作群");
        } else {
            WxLog.d(TAG+"@tribe", "这是讨论组");
        }
        String log = "成员\n";
        for (YWTribeMember mb : members) {
            String role = "成员:";
            int type = mb.getTribeRole();
            if (type == 1) {
                role = "群/讨论组 主:";
            } else if (type == 2) {
                role = "管理员:";
            }
            log += role + mb.getShowName();
        }
        WxLog.d(TAG+"@tribe", log);
    }

    /**
     * Local-first load. Null data or an error falls back to the server. Otherwise the local rows
     * are shown at once, and a server load follows only when the stored preference string differs
     * from the current contactServiceObjStr.
     */
    private void initAlphaContacts() {
        mUserContext.getIMCore().getTribeService().getMembers(new IWxCallback() {
            private List<ComparableContact> contactList = new ArrayList<ComparableContact>();

            @Override
            public void onSuccess(Object... result) {
                ArrayList<YWTribeMember> members = (ArrayList<YWTribeMember>) result[0];
                if (members == null) {
                    getRemoteFromServer();
                } else {
                    onGetMembersSuccess(members, FROM_DB);

                    // The preference key is the login long user ID joined to tribeId; its value is
                    // the contact service's toString(), rewritten after each server request.
                    if (TextUtils.equals(IMPrefsTools.getStringPrefs(SelectTribeMemberActivity.this,mUserContext.getLongUserId()+""+tribeId),
                            contactServiceObjStr)) { // 不需要刷新服务器
                        
                    } else {
                       
                        getRemoteFromServer();
                        if (contactService == null) {
                            contactService = getIMKit().getIMCore().getContactService();
                            contactServiceObjStr = contactService.toString();
                        }
                        if (contactService != null) {
                            IMPrefsTools.setStringPrefs(SelectTribeMemberActivity.this,mUserContext.getLongUserId()+""+tribeId, contactService.toString());
                        }
                    }

                }
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int err, String info) {
                WxLog.d(TAG+"@tribe", "getLocalMembers FAIL! TRIBEID = " + tribeId);
                getRemoteFromServer();
            }
        }, tribeId);
    }

    /**
     * Same preference check as in initAlphaContacts, but with no local load: a mismatch triggers
     * the server load and then stores the current service string, so a later call with the same
     * service skips the load.
     */
    private void initAlphaContactsWithNet() {
        mUserContext.getIMCore().getTribeService();
        if (TextUtils.equals(IMPrefsTools.getStringPrefs(this,mUserContext.getLongUserId()+""+tribeId),
                contactServiceObjStr)) { // 不需要刷新服务器

        } else {
            getRemoteFromServer();
            if (contactService == null) {
                contactService = getIMKit().getIMCore().getContactService();
                contactServiceObjStr = contactService.toString();
            }
            if (contactService != null) {
                IMPrefsTools.setStringPrefs(this,mUserContext.getLongUserId()+""+tribeId, contactService.toString());
            }
        }

    }

    /**
     * Requests profiles for at most the first 100 members in one batch; for example, 250 members
     * gives 100 contacts.
     */
    private void doPreloadContactProfiles(List<YWTribeMember> members) {
        if (null != members) {
            int limitSize = Math.min(members.size(), 100);
            ArrayList<IYWContact> contacts = new ArrayList<IYWContact>();
            for (int i = 0; i < limitSize; i++) {
                YWTribeMember m = members.get(i);
                contacts.add(YWContactFactory.createAPPContact(m.getUserId(), m.getAppKey()));
            }
            if (null != contactService) {
                contactService.getCrossContactProfileInfos(contacts);
            }
        }
    }

    /**
     * Server load of the member list. Success goes through onGetMembersSuccess; failure is only
     * logged, so the progress bar keeps showing until a later load succeeds.
     */
    public void getRemoteFromServer() {
        mUserContext.getIMCore().getTribeService().getMembersFromServer(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                ArrayList<YWTribeMember> members = (ArrayList<YWTribeMember>) result[0];
                onGetMembersSuccess(members, FROM_NET);
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int err, String info) {
                WxLog.d(TAG+"@tribe", "getMembersFromServer FAIL! TRIBEID = " + tribeId);
            }
        }, tribeId);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both lists share this listener; avatars load only when scrolling stops, and only for the
        // main list's adapter.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (mFriendsAdapter != null) {
                mFriendsAdapter.loadAsyncTask();
            }
        }

    }

    @Override
    public void onScroll(AbsListView lv, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the running maximum; for example, counts of 8, 12, then 10 leave 12. The adapter
        // is told this value.
        mMaxVisibleCount = visibleItemCount <= mMaxVisibleCount ? mMaxVisibleCount : visibleItemCount;
        if (mFriendsAdapter != null) {
            mFriendsAdapter.setMaxVisibleCount(mMaxVisibleCount);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the search overlay. The text is cleared first, which fires the watcher, and focus
        // is requested before showKeyBoard, which acts on the currently focused view.
        if (v.equals(mSearchLayout) || v.equals(customSearchView)) {
            mListView.setSelectionFromTop(0, -headBarHeight);
            mSearchContactsLayout.setVisibility(View.VISIBLE);
            mSearchText.setText("");
            mSearchText.requestFocus();
            mSearchContactsLayout.invalidate();
            mSearchAdapter.notifyDataSetChanged();
            mSearchLayout.setVisibility(View.GONE);
            mLetterView.setVisibility(View.INVISIBLE);
            showKeyBoard();
        } else if (id == mCancelBtn.getId()) {
            hideSearch();
        } else if (id == atSureLayout.getId()) {
            // 点击确定
            if (mSelectIds == null || mSelectIds.size() <= 0) {
                return;
            }
            finishWithAtMembersMap();
        } else if (id == mAtAllText.getId()) {
            mAtMembers.clear();
            Intent intent = new Intent();
            intent.putExtra("atAll", true);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters both profile listeners and stops the pending search and spell task, so no
        // callback reaches this activity after it is destroyed.
        removeListeners();
        mHandler.removeCallbacks(mSearchRunnable);
        if(currentDoingTask != null){
            currentDoingTask.cancel(true);
            mGeneratedShortNameForFilter = false;
        }
        contactService.removeProfileUpdateListener(this);
        super.onDestroy();
   
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View item, final int position, long arg3) {

        handleClickMemberItem(parent, item, position, isMultiSelectEnable());

    }

    /**
     * Both lists route here. Search rows index mSearchContactList directly; main rows are shifted
     * by the header count. Multi-select toggles the pick, while single-select returns at once with
     * the one contact.
     */
    private void handleClickMemberItem(AdapterView<?> parent, final View item, final int position,
            boolean multiSelectEnable) {
        ComparableContact contact = null;
        boolean add = true;
        boolean toFinish = false;
        if (parent == mSearchListView) {
            if (position >= 0 && position < mSearchContactList.size()) {
                ISearchable obj = mSearchContactList.get(position);
                if (obj != null && obj instanceof ComparableContact) {
                    contact = (ComparableContact) mSearchContactList.get(position);
                    if (contact != null) {
                        if (multiSelectEnable) {
                            // The tapped row's holder checkbox is the source of truth for the
                            // toggle; the contact's flag and the maps are brought into line with
                            // it.
                            TribeMemberSearchAdapter.ViewHolder holder = (TribeMemberSearchAdapter.ViewHolder) item
                                    .getTag();
                            if (holder.checkBox.isChecked()) {
                                holder.checkBox.setChecked(false);
                                contact.setIsChecked(false);
                                add = false;
                                if (mSelectIds.get(contact.getLongUserId()) != null) {
                                    // Drops the recorded slot, shifts the later slots down by one,
                                    // then removes the avatar at the old slot.
                                    int index = mSelectIds.get(contact.getLongUserId()).intValue();
                                    mSelectIds.remove(contact.getLongUserId());
                                    handlerContactPosition(index);
                                    removeFromGallery(index);
                                }
                            } else {
                                holder.checkBox.setChecked(true);
                                contact.setIsChecked(true);
                                add = true;

                                // The new avatar goes just before the trailing placeholder, so its
                                // slot is the current child count minus one. For example, with
                                // only the placeholder present, the slot is 0 and the placeholder
                                // moves to 1.
                                mSelectIds.put(contact.getLongUserId(), gallery.getChildCount() - 1);
                                addContactViewToGallery(contact);
                                setGallerySelection();
                            }
                            setGallerySelection();
                        } else {
                            // Single-select: the contact is added and the screen finishes with
                            // just this member.
                            add = true;
                            toFinish = true;
                        }
                        handleUserInfo(contact, add, toFinish);
                    }
                }

            }
        } else if (parent == mListView) {
            // Subtracts the header rows; for example, with one header, list position 1 is
            // mContactList index 0. Taps on the header itself return here.
            int position2 = position - mListView.getHeaderViewsCount();
            if (position2 < 0) {
                return;
            }
            if (mContactList == null || mContactList.size() <= 0) {
                return;
            }
            if (position2 >= mContactList.size() || position2 < 0) {
                return;
            }
            IYWContact obj = (IYWContact) mContactList.get(position2);
            if (obj != null && obj instanceof ComparableContact) {
                contact = (ComparableContact) mContactList.get(position2);
                if (contact != null) {

                    if (multiSelectEnable) {
                        SelectTribeMemberAdapter.ViewHolder holder = (SelectTribeMemberAdapter.ViewHolder) item.getTag();
                        if (holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(false);
                            contact.setIsChecked(false);
                            add = false;
                            if (mSelectIds.get(contact.getLongUserId()) != null) {
                                int index = mSelectIds.get(contact.getLongUserId()).intValue();
                                mSelectIds.remove(contact.getLongUserId());
                                handlerContactPosition(index);
                                removeFromGallery(index);
                            }
                        } else {
                            holder.checkBox.setChecked(true);
                            contact.setIsChecked(true);
                            add = true;
                            mSelectIds.put(contact.getLongUserId(), gallery.getChildCount() - 1);
                            addContactViewToGallery(contact);

                        }

                        setGallerySelection();
                    } else {
                        // In single-select mode, add keeps its default of true, so the tapped
                        // contact is added and returned.
                        toFinish = true;
                    }

                    handleUserInfo(contact, add, toFinish);
                }
            }

        }
    }

    /**
     * Keeps mAtMembers in step with a pick. With toFinish, earlier picks are cleared first so that
     * only this contact is returned.
     */
    public void handleUserInfo(ComparableContact contact, boolean add, boolean toFinish) {
        if (toFinish) {
            mAtMembers.clear();
        }
        if (add) {
            // The nick is the tribe nick unless it is empty or just the user ID; otherwise the
            // contact's show name is used.
            IXTribeMember mb = mIXTribeMgr.createTribeMember(contact.getLongUserId());
            mb.setTribeId(tribeId);
            if (!TextUtils.isEmpty(contact.getTribeNick()) && !contact.getUserId().equals(contact.getTribeNick())) {
                mb.setNick(contact.getTribeNick());
            } else {
                mb.setNick(contact.getShowName());
            }
            mb.setUid(contact.getLongUserId());
            // Keyed by long user ID, so picking the same member again replaces its entry but keeps
            // its first position in the LinkedHashMap's insertion order.
            mAtMembers.put(contact.getLongUserId(), mb);
        } else {
            mAtMembers.remove(contact.getLongUserId());
        }
        if (toFinish) {

            finishWithAtMembersMap();
        }
    }

    /**
     * Copies mAtMembers values in pick order into an ArrayList and returns it as RESULT_OK under
     * "atMemberMap"; an empty map gives an empty list.
     */
    private void finishWithAtMembersMap() {
        Intent intent = new Intent();
        orderedAtMembers = new ArrayList<YWTribeMember>(mAtMembers.size());

        for (Map.Entry<String, YWTribeMember> entry : mAtMembers.entrySet()) {
            orderedAtMembers.add(entry.getValue());
        }
        intent.putExtra("atMemberMap", orderedAtMembers);
        setResult(RESULT_OK, intent);
        finish();
    }


    @SuppressLint("NewApi")
    private void initSearch() {
        mSearchHeadLayout = (RelativeLayout) findViewById(R.id.aliwx_search_head_layout);
        // Search head colour: blue with the default title, white when the custom title has no
        // plain colour, otherwise the custom themeColor.
        if (customTitleView == null) {
            mSearchHeadLayout.setBackgroundColor(this.getResources().getColor(R.color.aliwx_color_blue));
        } else if (noThemeColor) {
            mSearchHeadLayout.setBackgroundColor(this.getResources().getColor(R.color.aliwx_color_white));
        } else {
            mSearchHeadLayout.setBackgroundColor(themeColor);
        }
       
        mSearchText = (EditText) findViewById(R.id.aliwx_search_key);
        mSearchText.addTextChangedListener(new MyTextWatcher());

        mCancelBtn = (Button) findViewById(R.id.aliwx_cancel_search);
            mCancelBtn.setText(R.string.aliwx_cancel);

        mCancelBtn.setVisibility(View.VISIBLE);
        mCancelBtn.setOnClickListener(this);
        // White cancel text only when themeColor equals the custom confirm colour and a theme
        // colour was found; otherwise gray.
        if (themeColor == getCustomAtOkButtonColor(this) && !noThemeColor) {
            mCancelBtn.setTextColor(this.getResources().getColor(R.color.aliwx_color_white));
        } else {
            mCancelBtn.setTextColor(this.getResources().getColor(R.color.aliwx_color_gray_01));
        }
        mSearchContactsLayout = findViewById(R.id.aliwx_search_contacts_layout);
        mSearchProgress = (ProgressBar) findViewById(R.id.aliwx_search_progress);
        mSearchContactsLayout.setOnClickListener(this);
        mSearchListView = (ListView) findViewById(R.id.aliwx_search_contacts_listview);
        mSearchAdapter = new TribeMemberSearchAdapter(this, mSearchContactList, mUserContext);
        mSearchListView.setAdapter(mSearchAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mSearchListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mSearchListView.setOnScrollListener(this);
        mSearchListView.setOnItemClickListener(this);
        // Any touch on the results hides the keyboard. With an empty query, it also closes the
        // overlay and consumes the touch, so the list does not react to it.
        mSearchListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();
                if ((null == mSearchText.getText().toString() || TextUtils.isEmpty(mSearchText.getText().toString()))) {
                    hideSearch();
                    return true;
                }
                return false;
            }
        });
        // The filter writes its matches straight into mSearchContactList, which mSearchAdapter
        // displays.
        mFilter = new SearchFilter(mSearchContactList);
    }

    /**
     * Showing the letter bar is delayed by 100 ms, after the keyboard starts hiding. The main
     * adapter is refreshed so that ticks made in search show up in the main list.
     */
    private void hideSearch() {
        mSearchContactsLayout.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.VISIBLE);
        hideKeyBoard();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLetterView.setVisibility(View.VISIBLE);
            }
        }, 100);
        mFriendsAdapter.notifyDataSetChanged();
    }

    /**
     * Runs immediately once spell data exists; otherwise it re-arms a single 500 ms retry. For
     * example, typing during a 1.2 s spell build searches about once after it finishes, using the
     * text current at that time.
     */
    private void searchFriends() {
        if (mSearchText != null) {
            if (mGeneratedShortNameForFilter) { //过滤用的简拼已生成
               
                doSearching();
               
           } else {
               mHandler.removeCallbacks(mSearchRunnable);
               mHandler.postDelayed(mSearchRunnable, 500);
            }
        }
    }
    
    /**
     * Reads the query when it runs, not when it was scheduled. The progress bar shown by the
     * watcher is hidden when filtering completes.
     */
    private void doSearching(){
        String str = mSearchText.getText().toString();
        mFilter.filter(str, new Filter.FilterListener() {               
            public void onFilterComplete(int count) {
                mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
                mSearchProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing when no view has focus, which is why onClick requests focus before calling
     * this.
     */
    private void showKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.showSoftInput(view, 0);
        }
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // An empty query dims the overlay to half-transparent with no spinner; any text gives
            // a solid background and a spinner until the filter completes. Searching still runs in
            // both cases.
            if (TextUtils.isEmpty(s.toString())) {
                mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.aliwx_halftransparent));
                mSearchProgress.setVisibility(View.GONE);
            } else {
                mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.aliwx_common_bg_color));
                mSearchProgress.setVisibility(View.VISIBLE);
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
     * Any non-empty added or deleted contact batch triggers the preference-gated server reload.
     */
    public void onNewContact(IYWContact[] arg0) {
        if (arg0 != null && arg0.length > 0) {
            initAlphaContactsWithNet();
        }
    }

    public void onDeleteContact(String[] arg0) {
        if (arg0 != null && arg0.length > 0) {
            initAlphaContactsWithNet();
        }
    }

    /**
     * Only refreshes the index and rows while the main list is visible and the adapter exists.
     */
    public void onChange(int arg0) {
        if (mPullToRefreshListView != null && mPullToRefreshListView.getVisibility() == View.VISIBLE && mFriendsAdapter != null) {
            mFriendsAdapter.updateIndexer();
            mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {
        @SuppressLint("NewApi")
        @Override
        public void onTouchingLetterChanged(final String s) {
            if (mFriendsAdapter != null) {
                // An empty letter jumps to the top with a positive headBarHeight offset. Otherwise
                // the letter maps to a section and then to that section's first row, plus the
                // header rows; a negative result from either lookup means no jump.
                if (TextUtils.isEmpty(s)) {
                    mListView.setSelectionFromTop(0, headBarHeight);
                } else {
                    final int position = mFriendsAdapter.getSectionForAlpha(s);
                    if (position >= 0) {
                        final int startPosition = mFriendsAdapter.getPositionForSection(position);
                        if (startPosition >= 0) {
                            mListView.setSelectionFromTop(startPosition + mListView.getHeaderViewsCount(),
                                    headBarHeight);
                        }
                    }
                }

                mHandler.removeCallbacks(mLoadAvatar);
                mHandler.postDelayed(mLoadAvatar, 200);

                if (TextUtils.isEmpty(s)) {
                    mOverlay.setText(R.string.aliwx_friend_search);
                } else {
                    mOverlay.setText(s);
                }
                mOverlay.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mOverlayGone);
                mHandler.postDelayed(mOverlayGone, 1500);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        // Only the first press of back is handled: it closes search if open, otherwise it cancels.
        // Held-key repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
            if (mSearchContactsLayout != null && mSearchContactsLayout.getVisibility() == View.VISIBLE) {
                hideSearch();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so the bundle gets just this boolean from this method.
        if (outState != null) {
            outState.putBoolean("onSaveInstanceState", false);
        }
    }

    /**
     * Read on every item click, so a change applies to the next tap.
     */
    public void setMultiSelectEnable(boolean multiSelectEnable) {
        this.multiSelectEnable = multiSelectEnable;
    }

    public boolean isMultiSelectEnable() {
        return multiSelectEnable;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initSelectionGallery() {
        // Views are looked up once. The gallery's placeholder is added through post, after the
        // current UI message, and addContactViewToGallery expects at least that one child to
        // exist.
        if (switchLayout == null) {
            switchLayout = findViewById(R.id.aliwx_switcherLayout);

        }
        switchLayout.setVisibility(View.VISIBLE);
        if (gallery == null) {
            gallery = (LinearLayout) findViewById(R.id.aliwx_gallery);
            gallery.post(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    addEmptyViewtoGallery();
                }
            });
        }

        if (scrollView == null) {
            scrollView = (HorizontalScrollView) findViewById(R.id.aliwx_scrollView);
            scrollView.setSmoothScrollingEnabled(true);
            // Over-scroll mode exists only after FROYO, hence the version check.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        }
        setGallerySelection();
    }

    @SuppressWarnings("deprecation")
    private void addEmptyViewtoGallery() {
        if (gallery != null) {
            // The placeholder is a square the size of a head. After it is added, the strip scrolls
            // to its end once layout gives it a width.
            int headMargin = getResources().getDimensionPixelSize(R.dimen.aliwx_common_head_size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headMargin, headMargin);

            ImageView emptyV = (ImageView) inflater.inflate(R.layout.aliwx_empty_head_imageview, null);
            gallery.addView(emptyV, params);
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

    private void setGallerySelection() {
        final int size = getSelectSize();
        if (size != 0) {
            if (mAtAllText != null) {
                if (mAtAllText.getVisibility() == View.VISIBLE) {
                    mAtAllText.setVisibility(View.GONE);
                }
            }
            scrollView.setVisibility(View.VISIBLE);
            if (mAtMemberCount.getVisibility() != View.VISIBLE) {
                mAtMemberCount.setVisibility(View.VISIBLE);
            }
            mAtSureText.setEnabled(true);
            if(customTitleView != null){
                // With a custom title, a non-zero custom confirm colour wins; otherwise themeColor
                // is used. The same colour also fills the oval background drawable.
                if (getCustomAtOkButtonColor(this) != 0) {
                    mAtSureText.setTextColor(getCustomAtOkButtonColor(this));
                    GradientDrawable drawable = ((GradientDrawable) getResources()
                            .getDrawable(R.drawable.aliwx_common_blue_oval_bg));
                    if (drawable != null){
                        drawable.setColor(getCustomAtOkButtonColor(this));
                    }
                }else {
                    mAtSureText.setTextColor(themeColor);
                    GradientDrawable drawable = ((GradientDrawable) getResources()
                            .getDrawable(R.drawable.aliwx_common_blue_oval_bg));
                    if (drawable != null){
                        drawable.setColor(themeColor);
                    }
                }
            }else {
                mAtSureText.setTextColor(getResources().getColor(R.color.aliwx_color_blue));
            }
            mAtMemberCount.setText(String.valueOf(size));
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            if (hasAtAllRight) {
                mAtAllText.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            } else {
                scrollView.setVisibility(View.VISIBLE);
            }
            mAtSureText.setEnabled(false);
            if (mAtMemberCount.getVisibility() == View.VISIBLE) {
                mAtMemberCount.setVisibility(View.GONE);
            }
            mAtSureText.setTextColor(getResources().getColor(R.color.aliwx_color_gray_02));
            switchLayout.setVisibility(View.VISIBLE);
        }
    }

    private void addContactViewToGallery(ComparableContact mb) {
        gallery.setVisibility(View.VISIBLE);
        int headMargin = getResources().getDimensionPixelSize(R.dimen.aliwx_common_head_size);
        int marginRight = getResources().getDimensionPixelSize(R.dimen.aliwx_column_up_unit_margin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headMargin, headMargin);
        params.setMargins(0, 0, marginRight, 0);
        if (gallery != null) {
            final WXNetworkImageView view = (WXNetworkImageView) inflater.inflate(R.layout.aliwx_circle_imageview,
                    null);
            // When the last child has no plain tag, as with the placeholder, the avatar is
            // inserted before it to keep the placeholder last; otherwise it is appended.
            if (gallery.getChildAt(gallery.getChildCount() - 1).getTag() == null) {
                gallery.addView(view, gallery.getChildCount() - 1, params);
            } else {
                gallery.addView(view, params);
            }
            mHelper.parse(mb.getUserId(), mb.getAppKey(), true, new ContactHeadParser.ContactHeadParserCallback() {
                @Override
                public void onSuccess(String url, boolean online) {
                    IMImageViewConfig config = new IMImageViewConfig(url);
                    // Offline contacts get the gray feature; on error, the fallback bitmap from
                    // the parser is shown.
                    GrayRoundRectFeature.safeSetGayFeature(view, online ? false : true);
                    view.setImageUrl(config);
                }

                @Override
                public void onError(Bitmap bitmap) {
                    view.setImageBitmap(bitmap);
                }
            });
            AdvScaleAnimation am = new AdvScaleAnimation();
            am.setDuration(1000);
            view.startAnimation(am);
            // The contact is kept under a keyed tag so that the avatar's own click handler can
            // undo the pick.
            view.setTag(com.alibaba.mobileim.R.drawable.aliwx_g013, mb);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Undoes the pick from the gallery side. The view is removed directly, then
                    // the slots are shifted; for example, picks A(0), B(1), C(2) with B tapped
                    // leave C at 1.
                    gallery.removeView(v);
                    ComparableContact contact = (ComparableContact) v.getTag(com.alibaba.mobileim.R.drawable.aliwx_g013);
                    handleUserInfo(contact, false, false);
                    contact.setIsChecked(false);
                    Integer removedIndex = mSelectIds.remove(contact.getLongUserId());
                    if (removedIndex != null) {
                        handlerContactPosition(removedIndex.intValue());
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
     * Refreshes only the visible lists, so a tick removed through the gallery shows in whichever
     * list is on screen.
     */
    private void refreshAdapter() {
        if (mSearchListView != null && mSearchListView.getVisibility() == View.VISIBLE) {
            mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
        }
        if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
            mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    private int getSelectSize() {
        return mSelectIds.size();
    }

    /**
     * Decrements every slot above the removed one. Keys are gathered first and updated afterwards;
     * for example, removing slot 1 from {A:0, B:2, C:3} gives {A:0, B:1, C:2}.
     */
    private void handlerContactPosition(int index) {
        List<String> mList = new ArrayList<String>();
        Iterator<Map.Entry<String, Integer>> iterator = mSelectIds.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            int v = entry.getValue().intValue();
            if (v > index) {
                String k = entry.getKey();
                mList.add(k);
            }
        }
        for (String key : mList) {
            mSelectIds.put(key, mSelectIds.get(key) - 1);
        }
    }

    /**
     * When the slot is not the last child, the avatar is hidden and the strip scrolls back by its
     * width plus a margin. The actual removal at that index is queued as a separate UI message.
     */
    private void removeFromGallery(final int index) {
        if (gallery != null) {
            if (index >= 0) {
                if (gallery.getChildCount() > index + 1) {
                    gallery.getChildAt(index).setVisibility(View.INVISIBLE);
                    if (scrollView != null) {
                        int endMargin = getResources().getDimensionPixelSize(R.dimen.aliwx_common_half_safe_margin);
                        scrollView.smoothScrollTo(gallery.getWidth() - scrollView.getWidth()
                                - gallery.getChildAt(index).getWidth() - endMargin, 0);
                    }
                }
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gallery != null) {
                            gallery.removeViewAt(index);
                        }
                    }
                }, 0);
            }
        }
    }

    public class ListTopOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View mView) {
            mAtMembers.clear();
            Intent intent = new Intent();
            intent.putExtra("atAll", true);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

   
}
