/*
 * Shows the members of one tribe or discussion group and lets the user pick whom to @, handing the
 * choice back to the caller through setResult. Members are loaded from local storage first, then
 * from the server when needed or on pull-down. Every load goes through onGetMembersSuccess, which
 * builds sorted ComparableContact rows without the logged-in user and publishes them to the list
 * adapter and search filter on the UI thread. Picks made in the main list or the search overlay
 * are tracked in mSelectIds, mAtMembers and the horizontal gallery of heads, which must change
 * together. The result is an "atMemberMap" list (empty after the title cancel button), an AT_ALL
 * flag, or RESULT_CANCELED on back.
 */
package com.alibaba.mobileim.kit.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;
import com.alibaba.mobileim.fundamental.widget.LetterListView;
import com.alibaba.mobileim.fundamental.widget.LetterListView.OnTouchingLetterChangedListener;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.gingko.model.contact.ComparableContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.ui.selectfriend.ContactsSearchFilter;
import com.alibaba.mobileim.kit.chat.adapter.SelectTribeMemberAdapter;
import com.alibaba.mobileim.kit.chat.adapter.TribeMemberSearchAdapter;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.kit.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.presenter.contact.cache.TribeCache;
import com.alibaba.mobileim.tribe.YWTribeManager;
import com.alibaba.mobileim.tribe.YWTribeManagerImpl;
import com.alibaba.mobileim.ui.contact.view.AdvScaleAnimation;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileimexternal.ui.aop.aspectactivity.AspectSelectTribeAtMemberActivity;
import com.alibaba.mobileim.fundamental.widget.CircleImageView;
import com.alibaba.sdk.android.R;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Listens to its own list scrolls, item clicks and view clicks, so onClick, onScroll and
 * onItemClick tell their sources apart by view id or by which AdapterView fired.
 */
public class SelectTribeMemberActivity extends AspectSelectTribeAtMemberActivity implements OnClickListener,
  OnScrollListener, OnItemClickListener {
 /**
  * Intent extra holding a YWTribeType value; only CHATTING_TRIBE sets mIsTribe, and a missing
  * extra defaults to CHATTING_GROUP.
  */
 public static final String TRIBE_OR_GROUP = "tribeorgroup";
 /** 选择@的人 **/
 public static final String MEMBER_SELECT = "member_select";
 public static final int MEMBER_SELECT_REQUEST_CODE = 99;
 public static final String EXTRA_ID = "tribeId";
 public static final String TAG = "SelectTribeMemberActivity";
 /**
  * Boolean result extra set to true when the user chooses to @ everyone instead of a member list.
  */
 public final static String AT_ALL = "atAll";
 /**
  * Source tags for onGetMembersSuccess; here they only choose which debug log line is written.
  */
 private final static int FROM_DB = 0;
 private final static int FROM_NET = 1;
 private final static int FROM_MEM = 2;

 /**
  * Read from EXTRA_ID in onCreate and defaults to 0 when the extra is missing; passed to every
  * member fetch and used in cache and preference keys.
  */
 private long tribeId;
 private boolean mIsTribe;
 private RelativeLayout titleView;
 private LinearLayout gallery;
 private View switchLayout;
 private int themeColor;
 private HorizontalScrollView scrollView;
 private String loginUserId;
 private ListView mSearchListView;
 private TribeMemberSearchAdapter mSearchAdapter;
 private SelectTribeMemberAdapter mFriendsAdapter;

 private PullToRefreshDummyHeadListView mPullToRefreshListView;
 private ContactHeadLoadHelper mHelper;

 private View mSearchLayout;
 private DummyHeadListView mListView;
 private LetterListView mLetterView;
 private TextView mOverlay;
 private EditText mSearchText;
 private Button mCancelBtn;
 private View mSearchContactsLayout;
 private RelativeLayout mSearchHeadLayout;
 private RelativeLayout mDummyListTop;
 private RelativeLayout mListTop;
 private RelativeLayout atSureLayout;
 private View mHeadView;
 
 private IContactProfileUpdateListener mContactProfileUpdateListener;
 /**
  * Holds the sorted ComparableContact rows shown by mFriendsAdapter; it is replaced wholesale, on
  * the UI thread only, by onGetMembersSuccess.
  */
 private List mContactList = new ArrayList();
 private List<ISearchable> mSearchContactList = new ArrayList<ISearchable>();
 private Handler mHandler = new Handler();
 private float density;
 private int headBarHeight;
 private View mBack;
 private View customTitleView;
 
 /**
  * Result members keyed by long user id; a LinkedHashMap keeps pick order, so
  * finishWithAtMembersMap returns members in the order they were chosen.
  */
 private LinkedHashMap<String, YWTribeMember> mAtMembers = new LinkedHashMap<String, YWTribeMember>();
 private TextView mAtAllText;
 private TextView mAtSureText;
 private TextView mAtMemberCount;
 /**
  * Set true once the logged-in user turns out to be owner or manager; hasAtAllRight below is the
  * flag setGallerySelection actually reads.
  */
 private boolean mIsHighPower;
 private Context mContext;
 private LayoutInflater inflater;
 private boolean hasAtAllRight;
 
 /**
  * When true, a row tap toggles a check mark and the gallery; when false, one tap returns that
  * single member at once.
  */
 private boolean multiSelectEnable = true;
 /**
  * Maps a picked member's long user id to the index of its head in the gallery; its size is the
  * selected count shown on the confirm button.
  */
 private Map<String,Integer> mSelectIds = new HashMap<String,Integer>();
 private IYWContactService contactService;
 
 /**
  * Advice object for the select-@-member point cut, created with this activity when the field is
  * initialized.
  */
 private BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.TRIBE_ACTIVITY_SELECT_AT_MEMBER, this);
 
 private YWTribeManager ywTribeManager;
 private ITribeManager iTribeManager;
 private TribeCache tribeCache;
 /**
  * String form of the contact service, stored per user and tribe in preferences so
  * initAlphaContacts can tell whether this service instance has already triggered a server fetch.
  */
 private String contactServiceObjStr;
 
 /**
  * Setup order matters: init creates the adapter before initView attaches it, and initSearch must
  * run before initAlphaContacts because onGetMembersSuccess feeds mFilter. The tribe manager,
  * tribe cache and contact service are assigned after the local load starts, so code on the load
  * path null-checks or re-fetches them.
  */
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  if(!IMChannel.DEBUG)
  {
   setNeedTBS(true);
   createPage("ContactTab");
  }
  setContentView(R.layout.aliwx_tribe_member_layout);
  mContext = this;
  tribeId = getIntent().getLongExtra(EXTRA_ID, 0);
  // Only the tribe type sets mIsTribe; any other value, including the default, counts as a
  // discussion group.
  if (getIntent().getIntExtra(TRIBE_OR_GROUP, YWTribeType.CHATTING_GROUP.type) == YWTribeType.CHATTING_TRIBE.type) {
   this.mIsTribe = true;
  }
  init();
  initView();
  initSearch();
  initAlphaContacts();
  initContactProfileUpdateListener();
  addListeners();
  // The tribe cache is reachable only through the YWTribeManagerImpl implementation; with another
  // implementation tribeCache stays null and onGetMembersSuccess skips filling the nick cache.
  ywTribeManager=WXAPI.getInstance().getTribeService();
  if(ywTribeManager instanceof YWTribeManagerImpl){
	 iTribeManager=((YWTribeManagerImpl) ywTribeManager).getTribeManager();
	 if(null!=iTribeManager){
		 tribeCache=iTribeManager.getTribeCache();
	 }
  }
  contactService = WXAPI.getInstance().getContactService();
  contactServiceObjStr = contactService.toString();
 }

 /**
  * Creates the list adapter over the shared mContactList, so later changes to that list show up
  * after a notify call without passing the list again.
  */
 private void init() {
  loginUserId = WXAPI.getInstance().getLoginUserId();
  mFriendsAdapter = new SelectTribeMemberAdapter(this, mContactList);
  mHelper = new ContactHeadLoadHelper(this, null);
  inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 }

 /**
  * Builds the pull-to-refresh member list, its search header, the letter index and the @ confirm
  * bar, then the selection gallery.
  */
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
  if (android.os.Build.VERSION.SDK_INT >= 9) {
   mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
  }
  // The header bar height is 45 dp when no custom title exists, e.g. 90 px at density 2.0; with a
  // custom title it is that view's current height, which is 0 if it has not been laid out yet.
  density = getResources().getDisplayMetrics().density;
  if(customTitleView == null){
   headBarHeight = (int) (45 * density);
  }else{
   headBarHeight = customTitleView.getHeight();
  }
  // The search entry is a list header, so list positions are shifted by getHeaderViewsCount when
  // mapping taps and letter jumps to mContactList.
  mHeadView = getLayoutInflater().inflate(R.layout.aliwx_contacts_header_layout, null);
  mSearchLayout = mHeadView.findViewById(R.id.aliwx_search_layout);
  mSearchLayout.setOnClickListener(this);
  mListView.addHeaderView(mHeadView);
  mListView.setOnScrollListener(this);
  // Only pull-down is enabled, so onPullUpToRefresh is left empty; pull-down always asks the
  // server for the member list.
  mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

   @Override
   public void onPullUpToRefresh() {

   }

   @Override
   public void onPullDownToRefresh() {
    forceRefreshFriends();
   }
  });
  mLetterView = (LetterListView) findViewById(R.id.aliwx_friends_letter);
  mLetterView.setVisibility(View.VISIBLE);
  mLetterView.setOnTouchingLetterChangedListener(new LetterListViewListener());
  mOverlay = (TextView) findViewById(R.id.aliwx_friends_overlay);
  mListView.setAdapter(mFriendsAdapter);
  atSureLayout = (RelativeLayout)findViewById(R.id.at_sure_layout);
  mAtAllText = (TextView)findViewById(R.id.at_all_text);
  mAtMemberCount = (TextView) findViewById(R.id.at_member_count);
  // The confirm text starts gray; setGallerySelection switches it to the theme or blue color once
  // at least one member is picked.
  if(mAtSureText==null){
	  mAtSureText=(TextView) findViewById(R.id.at_ok_text);
	  mAtSureText.setTextColor(getResources().getColor(R.color.aliwx_color_gray_02));
  }
  mAtAllText.setOnClickListener(this);
  atSureLayout.setOnClickListener(this);
  /**设置列表的初始位置**/
  mListView.setSelectionFromTop(0, -headBarHeight);
  // Must run after the at-all and count views are found, because setGallerySelection reads them
  // and scrollView.
  initSelectionGallery();
 }

 /**
  * A custom title view from the base class replaces the default title contents and sets
  * themeColor; otherwise the built-in title is used, with its back arrow hidden and a cancel
  * button.
  */
 private void initTitleView() {
  customTitleView = getCustomTitleView();
  initThemeColor();
  titleView = (RelativeLayout) findViewById(R.id.aliwx_title);
  if(customTitleView != null){
   titleView.removeAllViews();
   RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
     RelativeLayout.LayoutParams.WRAP_CONTENT);
   titleView.addView(customTitleView, params);
   titleView.setBackgroundColor(themeColor);
  }else{
   // The back view is hidden, so the listener only matters if its visibility changes elsewhere.
   mBack = findViewById(R.id.title_back);
   mBack.setVisibility(View.GONE);
   mBack.setOnClickListener(new OnClickListener() {
    public void onClick(View v) {
     setResult(RESULT_CANCELED);
     finish();
    }
   });
   ((TextView) findViewById(R.id.title_text)).setText("成员列表");
   TextView okBtn = ((TextView) findViewById(R.id.title_button));
   okBtn.setText("取消");
   okBtn.setVisibility(View.VISIBLE);
   okBtn.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     // The title cancel button clears any picks and still returns RESULT_OK, with an empty
     // "atMemberMap" list rather than RESULT_CANCELED.
     mAtMembers.clear();
     finishWithAtMembersMap();
    }
   });
  }
 }

 /**
  * The theme color starts from a fixed blue and is replaced by the custom title's background color
  * only when that background is a ColorDrawable; without a custom title themeColor stays 0.
  */
 private void initThemeColor() {
  if(customTitleView != null){
   Drawable d = customTitleView.getBackground();
   themeColor = Color.parseColor("#00b4ff");
   if(d instanceof ColorDrawable){
    themeColor = ((ColorDrawable) d).getColor();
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
  * Pull-down handler: fetches members from the server and ends the refresh animation on the UI
  * thread either way, passing true only on success.
  */
 private void forceRefreshFriends() {
  WXAPI.getInstance().getTribeService().getMembersFromServer(new IWxCallback() {
   @Override
   public void onSuccess(Object... result) {
    final Runnable completeRunnable = new Runnable() {

     @Override
     public void run() {
      mPullToRefreshListView.onRefreshComplete(false, true);
     }
    };
    runOnUiThread(completeRunnable);
    // The callback delivers the member list as the first result element; onGetMembersSuccess then
    // rebuilds rows and also ends the refresh again on the UI thread.
    ArrayList<YWTribeMember> contactlist = (ArrayList<YWTribeMember>) result[0];
    onGetMembersSuccess(contactlist, FROM_NET);
   }

   @Override
   public void onError(final int errCode, final String description) {
    Runnable completeRunnable = new Runnable() {

     @Override
     public void run() {
      mPullToRefreshListView.onRefreshComplete(false, false);
     }
    };
    runOnUiThread(completeRunnable);
   }

   @Override
   public void onProgress(int progress) {

   }
  }, tribeId);
 }

 /**
  * Rebuilds rows when a shown member's profile changes, so updated names and sort order appear
  * without a new fetch.
  */
 private void initContactProfileUpdateListener(){
  mContactProfileUpdateListener = new IContactProfileUpdateListener() {
   
   public void onProfileUpdate() {
    
   }
   
   @Override
   public void onProfileUpdate(String userId, String appKey) {
    // Only user ids currently shown trigger a rebuild; removing the pending runnable before
    // posting again folds a burst of updates within 500 ms into one reindex on the WxThreadHandler
    // thread.
    if(mContactUserIdSet.contains(userId) && mFriendsAdapter != null){
     WxThreadHandler.getInstance().getHandler().removeCallbacks(reindexRunnable);
     WxThreadHandler.getInstance().getHandler().postDelayed(reindexRunnable, 500);
    }
   }
  };
 }

 /**
  * Registers the profile listener; the cast assumes the contact service is a YWContactManagerImpl.
  * removeListeners undoes it in onDestroy.
  */
 public void addListeners() {
  if (WXAPI.getInstance() != null && WXAPI.getInstance().getContactService() != null) {
   ((YWContactManagerImpl) WXAPI.getInstance().getContactService())
     .addProfileUpdateListener(mContactProfileUpdateListener);
  }
 }

 public void removeListeners() {
  if (WXAPI.getInstance() != null && WXAPI.getInstance().getContactService() != null) {
   ((YWContactManagerImpl) WXAPI.getInstance().getContactService())
     .removeProfileUpdateListener(mContactProfileUpdateListener);
  }
 }
 /**
  * Last member list received; reindexRunnable replays it through onGetMembersSuccess after a
  * profile update.
  */
 private List<YWTribeMember> mMembers = new ArrayList<YWTribeMember>();

 /**
  * Called from fetch callbacks and from the WxThreadHandler thread, so list and view changes are
  * posted with runOnUiThread. Each call replaces the shown rows, reapplies check marks from
  * mSelectIds and ends any pull-down refresh.
  */
 public void onGetMembersSuccess(final List<YWTribeMember> contactlist, final int type) {
  mMembers = contactlist;
  if (IMChannel.DEBUG) {
   debugLog(contactlist, type);
  }
  final List<ComparableContact> list = new ArrayList<ComparableContact>();
  // Per member: trim a nick that is only a prefix of the user id, store a non-empty tribe nick in
  // the tribe cache under tribeId joined with the long user id, then build a row.
  for (YWTribeMember tribeMember : contactlist) {
   checkTribeMemberNick(tribeMember);
   //1.给tribeCache中的nickcache赋值
   if(!TextUtils.isEmpty(tribeMember.getTribeNick()) && tribeCache != null){
	  tribeCache.getTribeNickCache().put(
	  tribeId + AccountInfoTools.getLongUserId(tribeMember.getAppKey(),tribeMember.getUserId()),tribeMember.getTribeNick());
   }
   //2.生成ComparableContact列表
   ComparableContact comparableContact = new ComparableContact(tribeMember.getShowName(), tribeMember.getUserId(),
     tribeMember.getAvatarPath(), tribeMember.getAppKey(), AccountInfoTools.getPrefix(tribeMember.getAppKey()));
   // The contact service is fetched again here because this method can run before onCreate has
   // assigned it.
   IYWContact contact = null;
   if(contactService == null) contactService = WXAPI.getInstance().getContactService();
   if(contactService != null) contact = contactService.getWXIMContact(tribeMember.getAppKey(), tribeMember.getUserId());
   // When the member has no real show name (empty or equal to its user id), the row falls back to
   // the contact's profile name as tribe nick, then to the user id, so the row never has an empty
   // nick.
   if (TextUtils.isEmpty(tribeMember.getShowName()) || TextUtils.equals(tribeMember.getShowName(), tribeMember.getUserId())) {
    comparableContact.setShowName(tribeMember.getUserId());
    if ( contact instanceof Contact && TextUtils.isEmpty(comparableContact.getTribeNick())) {
     comparableContact.setTribeNick(((Contact) contact).getUserProfileName());
    }
    if ( (TextUtils.isEmpty(comparableContact.getTribeNick()) || 
    	TextUtils.equals(comparableContact.getTribeNick(), tribeMember.getUserId())
    		) 
    	&& contact instanceof Contact) {
     comparableContact.setTribeNick(((Contact) contact).getUserProfileName());
    }
    if(TextUtils.isEmpty(comparableContact.getTribeNick())){
    	comparableContact.setTribeNick(tribeMember.getUserId());
    }
    
   }
   // Whatever was set above, the show name is finally taken from IMUtility.getTribeShowName.
   comparableContact.setShowName(IMUtility.getTribeShowName(null, tribeMember.getUserId(),tribeMember.getAppKey(),tribeMember.getShowName()));
   // The logged-in user is never listed; their own role (1 owner, 2 manager) decides whether the
   // at-all text or the gallery is shown. With no matching row neither branch runs and both views
   // keep their state.
   if(!loginUserId.equals(tribeMember.getUserId())){
    comparableContact.generateSpell();
    list.add(comparableContact);
   }else if(tribeMember.getTribeRole() == 2 ||
     tribeMember.getTribeRole() == 1){
    // 1: 群主, 2: 管理员，可以@所有人
    hasAtAllRight = true;
    runOnUiThread(new Runnable() {
     
     @Override
     public void run() {
      mAtAllText.setVisibility(View.VISIBLE);
      scrollView.setVisibility(View.GONE);
      mIsHighPower = true;
     }
    });
    
   }else{
    runOnUiThread(new Runnable() {

     @Override
     public void run() {
      scrollView.setVisibility(View.VISIBLE);
      mAtAllText.setVisibility(View.GONE);
     }
    });
   }
  }
  // Rows are sorted with ComparableContact's natural order, then any row whose long user id is
  // already in mSelectIds is checked again, so picks survive a reload.
  final ComparableContact[] contacts = new ComparableContact[list.size()];
  list.toArray(contacts);
  Arrays.sort(contacts);
  final List<ComparableContact> localContactList = Arrays.asList(contacts);
  for(ComparableContact comparableContact : localContactList){
   if(mSelectIds.containsKey(comparableContact.getLongUserId())){
    comparableContact.setIsChecked(true);
   }
  }
  // The shared list, the user-id set read by the profile listener and the search filter are
  // replaced together on the UI thread so the adapter never sees a half-built list.
  runOnUiThread(new Runnable() {

   @Override
   public void run() {
    if (localContactList != null) {
     mContactList.clear();
     mContactList.addAll(localContactList);
     mContactUserIdSet.clear();
     for (ComparableContact contact : localContactList) {
      mContactUserIdSet.add(contact.getUserId());
     }
    }
    mFilter.clear();
    mFilter.addSearchList(localContactList);
    mFriendsAdapter.updateIndexer();
    mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
    mPullToRefreshListView.onRefreshComplete(false, true);
   }
  });
 }
 
 /**
  * User ids of shown rows; lets onProfileUpdate ignore profile changes for people not in this
  * list.
  */
 private Set<String> mContactUserIdSet = new HashSet<String>();

 /**
  * A WXTribeMember whose tribe nick has 32 or more characters and is a prefix of its user id gets
  * its nick cleared, so a nick that is just the start of the id is not shown as a name.
  */
 private void checkTribeMemberNick(YWTribeMember tribeMember) {
  if (tribeMember instanceof WXTribeMember
    && !TextUtils.isEmpty(tribeMember.getTribeNick())
    && tribeMember.getTribeNick().length() >= 32
    && tribeMember.getUserId().startsWith(tribeMember.getTribeNick())) {
   ((WXTribeMember) tribeMember).setNick(null);
  }
 }

 /**
  * Debug-only dump of source, group kind and each member's role and show name; FROM_MEM is logged
  * as if it came from the server.
  */
 private void debugLog(List<YWTribeMember> contactlist, final int type) {
  if (type == FROM_DB) {
   WxLog.d(TAG + "@tribe", "这是从本地DB获取的数据");
  } else {
   WxLog.d(TAG + "@tribe", "这是从服务器获取的数据");
  }
  if (mIsTribe) {
   WxLog.d(TAG + "@tribe", "这是群");
  } else {
   WxLog.d(TAG + "@tribe", "这是讨论组");
  }
  String membersStr = "成员\n";
  for (YWTribeMember member : contactlist) {
   final int role = member.getTribeRole();

   if (role == 1) {
    membersStr += "群/讨论组 主:";
   } else if (role == 2) {
    membersStr += "管理员:";
   } else {
    membersStr += "成员:";
   }
   membersStr += member.getShowName();
  }
  WxLog.d(TAG + "@tribe", membersStr);
 }

 /**
  * Loads members from local storage. On success it shows them, preloads profiles, and fetches from
  * the server only when the stored service string for this user and tribe differs from the current
  * one, then stores the current string; on error it goes straight to the server.
  */
 private void initAlphaContacts() {
  WXAPI.getInstance().getTribeService().getMembers(new IWxCallback() {

   // Unused by the callback methods shown; rows are built in onGetMembersSuccess.
   private List<ComparableContact> contactList = new ArrayList<ComparableContact>();

   @Override
   public void onSuccess(Object... result) {
    ArrayList<YWTribeMember> contactlist = (ArrayList<YWTribeMember>) result[0];
    //预生成contact的profile
    doPreloadContactProfiles(contactlist);
    onGetMembersSuccess(contactlist, FROM_DB);
    //判断如果没有缓存contact的该群成员信息，从云端获取
    if(!TextUtils.equals(IMPrefsTools.getStringPrefs(SelectTribeMemberActivity.this, (WXAPI.getInstance().getLongLoginUserId() + tribeId)), contactServiceObjStr) ){
     getRemoteFromServer();
     if(contactService == null) {
      contactService = WXAPI.getInstance().getContactService();
      contactServiceObjStr = contactService.toString();
     }
     if(contactService != null){
      IMPrefsTools.setStringPrefs(
        SelectTribeMemberActivity.this,
        (WXAPI.getInstance().getLongLoginUserId() + tribeId),
        contactService.toString());
     }
    }
   }
   @Override
   public void onError(int errCode, String description) {
    WxLog.d(TAG + "@tribe", "getLocalMembers FAIL! TRIBEID = " + tribeId);
    getRemoteFromServer();
   }

   @Override
   public void onProgress(int progress) {
   }
  }, tribeId);
 }
 
 /**
  * Asks the contact service for profiles of at most the first 100 members, e.g. 250 members gives
  * 100 requests; the return value is ignored because this only warms the profile cache.
  */
 private void doPreloadContactProfiles(List<YWTribeMember> contactlist){
	 ArrayList<IYWContact> contacts = new ArrayList<IYWContact>();
	 int size = Math.min(contactlist.size(), 100);
	 for(int i = 0; i<size;i++){
		 YWTribeMember member = contactlist.get(i);
		 IYWContact contact = YWContactFactory.createAPPContact(member.getUserId(), member.getAppKey());
		 contacts.add(contact);
	 }
	 if(contactService != null){
		 //没必要返回，只需预加载一些就可以了
		 contactService.getCrossContactProfileInfos(contacts);
	 }
 }

 /**
  * Server fetch whose success replaces the rows like any other load; failures are only logged and
  * leave the current rows.
  */
 public void getRemoteFromServer() {
  WXAPI.getInstance().getTribeService().getMembersFromServer(new IWxCallback() {

   @Override
   public void onSuccess(Object... result) {
    ArrayList<YWTribeMember> contactlist = (ArrayList<YWTribeMember>) result[0];
    onGetMembersSuccess(contactlist, FROM_NET);
   }

   @Override
   public void onError(int errCode, String description) {
    WxLog.d(TAG + "@tribe", "getMembersFromServer FAIL! TRIBEID = " + tribeId);
   }

   @Override
   public void onProgress(int progress) {
   }
  }, tribeId);
 }

 /*---------------------------search-----------------------------------*/
 private ContactsSearchFilter mFilter;

 /**
  * Avatar loading waits until scrolling stops, so rows flung past are not loaded.
  */
 @Override
 public void onScrollStateChanged(AbsListView view, int scrollState) {
  if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

   if (mFriendsAdapter != null) {
    mFriendsAdapter.loadAsyncTask();
   }
  }
 }

 private int mMaxVisibleCount;

 /**
  * mMaxVisibleCount keeps the largest visibleItemCount seen so far and never shrinks; the adapter
  * uses it as a sizing hint.
  */
 @Override
 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  mMaxVisibleCount = visibleItemCount <= mMaxVisibleCount ? mMaxVisibleCount : visibleItemCount;
  if (mFriendsAdapter != null) {
   mFriendsAdapter.setMaxVisibleCount(mMaxVisibleCount);
  }
 }

 @SuppressLint("NewApi")
 @Override
 public void onClick(View view) {
  int id = view.getId();
  // Opening search scrolls the list back to its start, clears the query, shows the overlay, hides
  // the letter index and shows the keyboard on the focused search field.
  if (id == mSearchLayout.getId()) {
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
  }else if(id == atSureLayout.getId()){
	  // The confirm button does nothing until at least one member is picked.
	  if(mSelectIds != null && mSelectIds.size()>0){
		  finishWithAtMembersMap();
	  }
  }
  else if(id == mAtAllText.getId()){
   // At-all returns only AT_ALL=true with RESULT_OK; no member list is attached.
   mAtMembers.clear();
   
   Intent data = new Intent();
   data.putExtra(AT_ALL, true);
   setResult(RESULT_OK, data);
   finish();
  }
 }

 @Override
 protected void onDestroy() {
  removeListeners();
  super.onDestroy();
 }

 /**
  * You can choose from search result or contact list <br>
  * 通过搜索或者列表都可以选到成员
  */
 @Override
 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	 handleClickMemberItem(parent, view, position, isMultiSelectEnable());
 }
 /**
  * Rebuilds rows from the last member list after a profile update; posted on the WxThreadHandler
  * handler, so onGetMembersSuccess runs off the UI thread here.
  */
 private Runnable reindexRunnable = new Runnable() {
  
  @Override
  public void run() {
   onGetMembersSuccess(mMembers, FROM_MEM);
  }
 };
 
 /**
  * Maps a tap from either list to a row, then either toggles it (multi-select) or returns it at
  * once. isCheck is true unless a checked row was unchecked; isBack is true only in single-select
  * mode.
  */
 private void handleClickMemberItem(AdapterView<?> parent, View view, int position, boolean isMultiSelect){
  boolean isCheck = true;
  boolean isBack = false;
  // Search rows are indexed directly, while main-list positions include the header view and are
  // shifted below.
  if (parent == mSearchListView) {
   if (position < 0 || position >= mSearchContactList.size()) {
    return;
   }
   ISearchable baseContact = mSearchContactList.get(position);
   if ((null == baseContact) || !(baseContact instanceof ComparableContact)) {
    return;
   }
   // Unchecking frees the member's gallery slot and moves later slots down one; checking takes
   // slot childCount minus 1, which is where the head is inserted ahead of the trailing
   // placeholder.
   ComparableContact contact = (ComparableContact) mSearchContactList.get(position);
   if (contact != null) {
    if(isMultiSelect){
     TribeMemberSearchAdapter.ViewHolder viewHolder = (TribeMemberSearchAdapter.ViewHolder)view.getTag();
     if(viewHolder.checkBox.isChecked()){
      viewHolder.checkBox.setChecked(false);
      contact.setIsChecked(false);
      isCheck = false;
      if(null !=mSelectIds.get(contact.getLongUserId())){
       int pos = mSelectIds.get(contact.getLongUserId());
       mSelectIds.remove(contact.getLongUserId());
       handlerContactPosition(pos);
       removeFromGallery(pos);
      }
     }
     else{
      viewHolder.checkBox.setChecked(true);
      contact.setIsChecked(true);
      // Example: with only the placeholder (1 child) the first pick gets slot 0; with one head
      // already there (2 children) the next gets slot 1.
      mSelectIds.put(contact.getLongUserId(), gallery.getChildCount()-1);
      addContactViewToGallery(contact);
      setGallerySelection();
     }
     // Called a second time after a check in the search path; the result is the same because it
     // only reads the current count.
     setGallerySelection();
    }else{
     isBack = true;
    }
    handleUserInfo(contact, isCheck, isBack);
   }
  } else if (parent == mListView) {
   // Example: with one header view, position 3 maps to mContactList index 2; a tap on the header
   // gives index -1 and is ignored.
   int headerCount = mListView.getHeaderViewsCount();
   int index = position - headerCount;
   if (0 <= index
     && (mContactList != null && index < mContactList.size())
     && index >= 0) {
    IYWContact baseContact = (IYWContact) mContactList.get(index);
    if ((null == baseContact) || !(baseContact instanceof ComparableContact)) {
     return;
    }
    ComparableContact contact = (ComparableContact) mContactList.get(index);
    if (contact != null) {
     if(isMultiSelect){
      SelectTribeMemberAdapter.ViewHolder viewHolder = (SelectTribeMemberAdapter.ViewHolder)view.getTag();
      if(viewHolder.checkBox.isChecked()){
       viewHolder.checkBox.setChecked(false);
       contact.setIsChecked(false);
       isCheck = false;
       if(null !=mSelectIds.get(contact.getLongUserId())){
        int pos = mSelectIds.get(contact.getLongUserId());
        mSelectIds.remove(contact.getLongUserId());
        handlerContactPosition(pos);
        removeFromGallery(pos);
       }
      }
      else{
       viewHolder.checkBox.setChecked(true);
       contact.setIsChecked(true);
       // Same slot rule as the search path, so a member picked in either list ends up with the
       // same gallery index scheme.
       mSelectIds.put(contact.getLongUserId(), gallery.getChildCount()-1);
       addContactViewToGallery(contact);
      }
      setGallerySelection();
     }else{
      isBack = true;
     }
     handleUserInfo(contact, isCheck, isBack);
    }
   }
  }
 }
 
 /**
  * Keeps mAtMembers in step with a pick or unpick. In single-select mode (isBack) the map is
  * cleared, the one member added, and the activity finished with it.
  */
 public void handleUserInfo( final ComparableContact contact,
   final boolean isCheck,final boolean isBack){
  if(isBack){
   mAtMembers.clear();
  }
  if(isCheck){
   WXTribeMember member = new WXTribeMember();
   member.setTribeId(tribeId);
   // The result nick is the tribe nick unless that nick is just the user id, in which case the
   // display name is used.
   if(!contact.getUserId().equals(contact.getTribeNick())){
    member.setNick(contact.getTribeNick());
   }else{
    member.setNick(contact.getShowName());
   }
   member.setUid(contact.getLongUserId());
   mAtMembers.put(contact.getLongUserId(), member);
  }else{
   mAtMembers.remove(contact.getLongUserId());
  }
  // Finishing happens only in single-select mode; multi-select waits for the confirm button.
  if(isBack){
   finishWithAtMembersMap();
  }
 }

 /**
  * Returns the selection under "atMemberMap" with RESULT_OK, as a list in the order in which
  * members were selected.
  */
 private void finishWithAtMembersMap(){
  // The list copy is taken from the LinkedHashMap values, so the caller gets members in pick
  // order.
  Intent data = new Intent();
  data.putExtra("atMemberMap", new ArrayList<YWTribeMember>(mAtMembers.values()));
  setResult(RESULT_OK, data);
  finish();
 }

 /**
  * Builds the search overlay; its header uses the theme color when a custom title exists,
  * otherwise the default blue.
  */
 @SuppressLint("NewApi")
 private void initSearch() {
  mSearchHeadLayout = (RelativeLayout) findViewById(R.id.aliwx_search_head_layout);
  if(customTitleView == null){
   mSearchHeadLayout.setBackgroundColor(getResources().getColor(R.color.aliwx_color_blue));
  }else{
   mSearchHeadLayout.setBackgroundColor(themeColor);
  }
  mSearchText = (EditText) findViewById(R.id.aliwx_search_key);
  mSearchText.addTextChangedListener(new MyTextWatcher());
  mCancelBtn = (Button) findViewById(R.id.aliwx_cancel_search);
  mCancelBtn.setText(R.string.aliwx_cancel);
  mCancelBtn.setBackgroundColor(Color.TRANSPARENT);
  mCancelBtn.setVisibility(View.VISIBLE);
  mCancelBtn.setOnClickListener(this);
  mSearchContactsLayout = findViewById(R.id.aliwx_search_contacts_layout);
  mSearchContactsLayout.setOnClickListener(this);
  mSearchListView = (ListView) findViewById(R.id.aliwx_search_contacts_listview);
  mSearchAdapter = new TribeMemberSearchAdapter(SelectTribeMemberActivity.this, mSearchContactList);
  mSearchListView.setAdapter(mSearchAdapter);
  if (android.os.Build.VERSION.SDK_INT >= 9) {
   mSearchListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
  }
  mSearchListView.setOnScrollListener(this);
  mSearchListView.setOnItemClickListener(this);
  // Any touch on the result list hides the keyboard; with an empty query the touch is consumed and
  // the overlay closes, so tapping the dimmed area dismisses search.
  mSearchListView.setOnTouchListener(new OnTouchListener() {

   @Override
   public boolean onTouch(View v, MotionEvent event) {
    hideKeyBoard();
    if (TextUtils.isEmpty(mSearchText.getText().toString())) {
     hideSearch();
     return true;
    } else {
     return false;
    }
   }
  });
  // The filter writes its matches into mSearchContactList, the same list mSearchAdapter shows;
  // onGetMembersSuccess refills its source list.
  mFilter = new ContactsSearchFilter(mSearchContactList);
 }

 /**
  * The letter index is shown 100 ms after the overlay closes, after the keyboard has been asked to
  * hide.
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
  * Only afterTextChanged acts; each edit filters again.
  */
 private class MyTextWatcher implements TextWatcher {
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  /**
   * An empty query keeps the overlay half transparent over the member list; any text makes it
   * opaque.
   */
  @Override
  public void afterTextChanged(Editable s) {
   if (TextUtils.isEmpty(s.toString())) {
    mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.aliwx_halftransparent));
   } else {
    mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.aliwx_common_bg_color));
   }
   searchFriends();
  }
 }

 /**
  * Filtering runs through the Android Filter, which completes asynchronously, so the result list
  * is refreshed only in the completion callback.
  */
 private void searchFriends() {
  if (mSearchText != null) {
   String filterString = mSearchText.getText().toString();
   mFilter.filter(filterString, new Filter.FilterListener() {
    @Override
    public void onFilterComplete(int count) {
     mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
    }
   });
  }
 }

 /**
  * Shows the keyboard for whichever view has focus; onClick requests focus on the search field
  * first.
  */
 private void showKeyBoard() {
  View view = getCurrentFocus();
  if (view != null) {
   InputMethodManager inputMethodManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
   inputMethodManger.showSoftInput(view, 0);
  }
 }

 /**
  * Jumps the member list to the first row of the touched letter's section, shows the letter in a
  * large overlay, and schedules avatar loading.
  */
 private class LetterListViewListener implements OnTouchingLetterChangedListener {
  @SuppressLint("NewApi")
  @Override
  public void onTouchingLetterChanged(final String s) {
   if (mFriendsAdapter != null) {
    // An empty letter scrolls to the top; an unknown letter or section leaves the position
    // unchanged.
    if (TextUtils.isEmpty(s)) {
      mListView.setSelectionFromTop(0, headBarHeight);
    } else {
     // Example: with one header view, a section starting at row 5 scrolls to list position 6,
     // headBarHeight pixels below the top.
     int section = mFriendsAdapter.getSectionForAlpha(s);
     if (section >= 0) {
      int position = mFriendsAdapter.getPositionForSection(section);
      if (position >= 0) {
        mListView.setSelectionFromTop(position + mListView.getHeaderViewsCount(), headBarHeight);
      }
     }
    }

    // Removing before posting restarts the delay, so avatars load 200 ms after the last letter
    // change and the overlay hides 1500 ms after it.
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

 private Runnable mOverlayGone = new Runnable() {
  @Override
  public void run() {
   mOverlay.setVisibility(View.GONE);
  }
 };

 private Runnable mLoadAvatar = new Runnable() {
  @Override
  public void run() {
   mFriendsAdapter.loadAsyncTask();
  }
 };

 /**
  * New or deleted contacts reload the member list only when the array is non-empty.
  */
 public void onNewContact(IYWContact[] contacts) {
  if (contacts != null && contacts.length > 0) {
   initAlphaContacts();
  }
 }

 public void onDeleteContact(String[] contacts) {
  if (contacts != null && contacts.length > 0) {
   initAlphaContacts();
  }
 }

 /**
  * Refreshes the index and rows only while the member list is visible.
  */
 public void onChange(int changeType) {
  if (mPullToRefreshListView != null && mPullToRefreshListView.getVisibility() == View.VISIBLE && mFriendsAdapter != null) {
   mFriendsAdapter.updateIndexer();
   mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
  }
 }

 /**
  * Back closes the search overlay if open; otherwise it cancels with RESULT_CANCELED. Both cases
  * consume the key, and repeats of a held key go to the default handling.
  */
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
   if (mSearchContactsLayout != null && mSearchContactsLayout.getVisibility() == View.VISIBLE) {
    hideSearch();
    return true;
   } else {
    setResult(RESULT_CANCELED);
    finish();
    return true;
   }
  }
  return super.onKeyDown(keyCode, event);
 }

 @Override
 protected void onResume() {
  super.onResume();
 }

 @Override
 protected void onSaveInstanceState(final Bundle outState) {
  if (outState != null) {
   outState.putBoolean("onSaveInstanceState", false);
  }
 }

 /**
  * Read on each item click, so changing it takes effect on the next tap.
  */
 public void setMultiSelectEnable(boolean multiSelect) {
  this.multiSelectEnable = multiSelect;
 }

 public boolean isMultiSelectEnable() {
  return multiSelectEnable;
 }

 /**
  * Finds the gallery and its scroll view once, adds the empty placeholder after the gallery is
  * laid out, and sets the confirm bar for the current count.
  */
 @TargetApi(9)
 private void initSelectionGallery() {
  if (switchLayout == null)
   switchLayout = findViewById(R.id.aliwx_switcherLayout);
  switchLayout.setVisibility(View.VISIBLE);
  if (gallery == null) {
   gallery = (LinearLayout) findViewById(R.id.aliwx_gallery);
   gallery.post(new Runnable() {
    
    @Override
    public void run() {
     addEmptyViewtoGallery();
    }
   });
  }
  if (scrollView == null) {
   scrollView = (HorizontalScrollView) findViewById(R.id.aliwx_scrollView);
   scrollView.setSmoothScrollingEnabled(true);
   if (android.os.Build.VERSION.SDK_INT > 8) {
    scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
   }
  }
  setGallerySelection();
 }
 
 /**
  * Adds the empty head placeholder that stays last in the gallery; slot indices in mSelectIds rely
  * on it coming after every head.
  */
 private void addEmptyViewtoGallery(){
  if(gallery != null){
      int defaultHeadSize = getResources().getDimensionPixelSize(R.dimen.aliwx_common_head_size);
      LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(
        defaultHeadSize, defaultHeadSize);
      ImageView emptyNode = (ImageView) inflater.inflate(R.layout.aliwx_empty_head_imageview, null);
      // Scrolling to the gallery's full width shows its right end, where new heads appear.
      gallery.addView(emptyNode,l2);
      if(scrollView != null){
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
  * Updates the bottom bar from the number of picks. With none, the confirm text is disabled and
  * gray, the count is hidden, and managers see the at-all text in place of the gallery; with some,
  * the gallery and count are shown and the confirm text is enabled and colored.
  */
 private void setGallerySelection() {
  final int selectSize = getSelectSize();
  if (selectSize == 0) {
   if(hasAtAllRight){
	  mAtAllText.setVisibility(View.VISIBLE);
	  scrollView.setVisibility(View.GONE);
   }else{
	   scrollView.setVisibility(View.VISIBLE);
   }
   mAtSureText.setEnabled(false);
   if(mAtMemberCount.getVisibility() == View.VISIBLE){
	   mAtMemberCount.setVisibility(View.GONE);
   }
   mAtSureText.setTextColor(getResources().getColor(R.color.aliwx_color_gray_02));
   switchLayout.setVisibility(View.VISIBLE);
  }else{
	  if(mAtAllText != null && mAtAllText.getVisibility() == View.VISIBLE){
          mAtAllText.setVisibility(View.GONE);
	  }
	  scrollView.setVisibility(View.VISIBLE);
	  if(mAtMemberCount.getVisibility() != View.VISIBLE){
		  mAtMemberCount.setVisibility(View.VISIBLE);
	  }
	  mAtSureText.setEnabled(true);
	  // With a custom title the confirm text takes the theme color and the shared oval drawable is
	  // tinted with it.
	  if(customTitleView != null){
		  mAtSureText.setTextColor(themeColor);
		  GradientDrawable mUnReadDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.aliwx_common_blue_oval_bg);
		  mUnReadDrawable.setColor(themeColor);
	  }else{
		  mAtSureText.setTextColor(getResources().getColor(R.color.aliwx_color_blue));
	  }
	  mAtMemberCount.setText(String.valueOf(selectSize));
	  switchLayout.setVisibility(View.VISIBLE);
  }
 }

 /**
  * Adds a picked member's head just before the trailing placeholder, loads its avatar, animates it
  * in, and scrolls to the end.
  */
 private void addContactViewToGallery(final ComparableContact contact) {
  gallery.setVisibility(View.VISIBLE);
  int defaultHeadSize = getResources().getDimensionPixelSize(R.dimen.aliwx_common_head_size);
  int widthSpace = getResources().getDimensionPixelSize(R.dimen.aliwx_column_up_unit_margin);
  LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(
    defaultHeadSize, defaultHeadSize);
  l2.setMargins(0, 0, widthSpace, 0);
  if (gallery != null) {
   CircleImageView headView = (CircleImageView) inflater.inflate(R.layout.aliwx_imageview, null);
   // A last child without a plain tag is taken to be the empty placeholder, so the head is
   // inserted ahead of it; otherwise it is appended.
   if(gallery.getChildAt(gallery.getChildCount() - 1).getTag() == null){
    //最后一个child是empty的view
    gallery.addView(headView,gallery.getChildCount() -1, l2);
   }else{
    gallery.addView(headView,l2);
   }
   mHelper.setHeadView(headView, contact.getUserId(),contact.getAppKey(), true);
   AdvScaleAnimation anim=new AdvScaleAnimation();
     anim.setDuration(1000);    
     headView.startAnimation(anim);
   // The contact is stored under a keyed tag so the click handler can recover it after the view
   // has moved.
   headView.setTag(com.alibaba.mobileim.R.drawable.aliwx_img_loading, contact);
   headView.setOnClickListener(new OnClickListener() {

    @Override
    public void onClick(View view) {
     // Tapping a head unpicks that member: the view is removed at once, the result entry and check
     // mark cleared, and later slots moved down one so mSelectIds still matches the gallery.
     gallery.removeView(view);
     ComparableContact newContact = (ComparableContact) view.getTag(com.alibaba.mobileim.R.drawable.aliwx_img_loading);
     handleUserInfo(newContact, false, false);
     newContact.setIsChecked(false);
     Integer pos = mSelectIds.remove(newContact.getLongUserId());
     if(pos != null){
      handlerContactPosition(pos);
     }
     refreshAdapter();
     setGallerySelection();
     scrollView.post(new Runnable() {
      
      @Override
      public void run() {
       if(scrollView != null){
        scrollView.smoothScrollTo(gallery.getWidth(), 0);
       }
      }
     });
    }
   });
   if(scrollView != null){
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
  * Only visible lists are refreshed, so a hidden list picks up check changes when it is next
  * shown.
  */
 private void refreshAdapter(){
  if(mSearchListView != null && mSearchListView.getVisibility() == View.VISIBLE){
   mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
  }
  if(mListView != null && mListView.getVisibility() == View.VISIBLE){
   mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
  }
 }

 /**
  * The selected count comes from mSelectIds, not mAtMembers, so it tracks the gallery slots.
  */
 private int getSelectSize(){
	 return mSelectIds.size();
 }

 /**
  * After slot pos is freed, every slot above it moves down one. Example: slots {A:0, B:1, C:2},
  * removing B at 1 gives {A:0, C:1}. The ids are collected first so the map is not changed while
  * its entries are iterated.
  */
 private void handlerContactPosition(int pos){
  List<String> ids = new ArrayList<String>();
  for(Entry<String, Integer> index : mSelectIds.entrySet()){
   if(index.getValue() > pos){
    ids.add(index.getKey());
   }
  }
  for(String id : ids){
   mSelectIds.put(id, mSelectIds.get(id) - 1);
  }
 }

 /**
  * Hides the head at pos when it is not the last child and scrolls back by about one head width,
  * then removes the view 150 ms later so the scroll can run first.
  */
 private void removeFromGallery(final int pos){
  if(gallery != null && pos >= 0){
   // Example: with heads at 0 and 1 and the placeholder at 2, pos 1 passes since 3 > 2.
   if(gallery.getChildCount()>pos+1){
    gallery.getChildAt(pos).setVisibility(View.INVISIBLE);
    if(scrollView != null){
     int repairWidth = getResources().getDimensionPixelSize(R.dimen.aliwx_common_half_safe_margin);
     scrollView.smoothScrollTo(gallery.getWidth() -  scrollView.getWidth()-gallery.getChildAt(pos).getWidth() - repairWidth, 0);
    }
   }
   scrollView.postDelayed(new Runnable() {
    
    @Override
    public void run() {
     if(gallery != null){
      gallery.removeViewAt(pos);
     }
    }
   }, 150);
  }
 }
 
 /**
  * Click handler with the same at-all result as the at-all text: clears picks and returns
  * AT_ALL=true with RESULT_OK.
  */
 public class ListTopOnClickListener implements OnClickListener{

  @Override
  public void onClick(View view) {
   mAtMembers.clear();
   
   Intent data = new Intent();
   data.putExtra(SelectTribeMemberActivity.AT_ALL, true);
   setResult(RESULT_OK, data);
   finish();
  }
  
 }
 
 private ListTopOnClickListener mListTopOnClickListener = new ListTopOnClickListener();
}
