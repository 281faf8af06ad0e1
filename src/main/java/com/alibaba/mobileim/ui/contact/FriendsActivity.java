/*
 * Shows the account's contacts in one of two views and opens a chat when a contact is tapped. One
 * view is a flat sorted list with a letter index; the other is an expandable list of groups; a
 * search overlay sits over both. initAlphaContacts loads contacts on a background thread and
 * copies them into mContactList and mGroupList. The adapters and the search filter hold these same
 * list objects, so the lists are updated in place and never replaced. Pull-to-refresh and the
 * contact manager's listener callbacks trigger reloads or partial refreshes. Whether mAlphaLayout
 * is visible decides which list most handlers act on, and the chosen mode is saved in account
 * preferences.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.LetterListView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshExpandableListView;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.fundamental.widget.refreshlist.WXExpandableListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactListListener;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.lib.model.contact.Group;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.StateTitleHelper;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.ui.contact.adapter.ContactsFilter;
import com.alibaba.mobileim.ui.contact.adapter.FriendsAdapter;
import com.alibaba.mobileim.ui.contact.adapter.GroupFriendsAdapter;
import com.alibaba.mobileim.ui.contact.adapter.SearchFriendsAdapter;
import com.alibaba.mobileim.ui.contact.tribe.WxTribeActivity;
import com.alibaba.mobileim.ui.conversation.WapTransActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.QuickSort;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself for clicks, long clicks and scrolls on the lists, for group expand and
 * collapse, and as an IContactListListener on the contact manager from onCreate until onDestroy.
 */
public class FriendsActivity extends BaseActivity implements
		OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener, IContactListListener{
	private static final String TAG = "FriendsActivity";
	/**
	 * 从联系人列表界面打开单聊上层界面
	 */
	public static final String ACTION_FROM_FRIEND = "FROMFRIEND";
	/**
	 * 从消息列表打开单聊界面
	 */
	public static final String ACTION_FROM_MSG = "FROMMSG";
	/**
	 * 打开邀请新联系人
	 */
	public static final String ACTION_INVITE_CONTACT = "com.tb.messenger.friend.invite";
	/**
	 * 按字母排序显示好友列表
	 */
	public static final int ALPHA_SHOW = 0;
	/**
	 * 按分组显示好友列表
	 */
	public static final int GROUP_SHOW = 1;

	/******* view和数据部分 *********************************************************************/
	// 顶部状态栏
	private StateTitleHelper titleHelper;
	private TextView mTitleTextView;
	private View mTitleView;
	private Activity context;
	private Drawable mNormalDrawable;
	private Drawable mExpandDrawable;
	// 排序方式选择弹层
	private View mFriendsSelect;
	private TextView mSelectAlpha;
	private TextView mSelectGroup;
	private Drawable mFriendSelected;		//选中时的对号图标
	// 半透明蒙层
	private View mFriendSelectBg;
	private Animation mFriendSelectIn;
	private Animation mFriendSelectOut;

	// 列表主要部分
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View mWwEntanceView;
	private View mSearchEntryView;
	private View mHeadView;
	private PullToRefreshExpandableListView mGroupPullRefreshListView;
	private WXExpandableListView mGroupListView;

	// 按字母排序部分
	private ViewGroup mAlphaLayout;		//按字母排序显示的ViewGroup
	private FriendsAdapter mFriendsAdapter;
	/**
	 * The same instance is given to FriendsAdapter and ContactsFilter and indexed by the click
	 * handlers, so it is only cleared and refilled, never reassigned.
	 */
	private List<AbstractContact> mContactList = new ArrayList<AbstractContact>();	

	// 字母和数字对应的索引
	private LetterListView mLetterView;
	private TextView mOverlay;

	// 分组显示部分
	private ViewGroup mGroupLayout;		//按组显示的ViewGroup
	private GroupFriendsAdapter mGroupAdapter;
	/**
	 * Held by GroupFriendsAdapter; group positions from the expandable list index into it, and
	 * refreshGroupList removes empty groups from it in place.
	 */
	private List<IGroup> mGroupList = new ArrayList<IGroup>();

	/**
	 * Saved under the current_friends_show preference whenever the user switches modes, and read
	 * back in initSame.
	 */
	private int mCurrentShow; // 当前显示方式， ALPHA_SHOW or GROUP_SHOW
	private IContactManager mContactManager;

	private IPubContactManager mPubManager;
	
	// 记录已展开的分组
	private LinkedList<Integer> groupExpand = new LinkedList<Integer>();
	private IWangXinAccount mAccount;
	private IConversationManager mConversationManager;

	/**
	 * Main-thread handler that runs the delayed refresh, avatar-load and overlay-hide runnables.
	 */
	private Handler handler = new Handler();

	/**
	 * Largest visibleItemCount that onScroll has seen in any of the three lists; it only grows and
	 * is passed on to the adapters.
	 */
	private int max_visible_item_count = 0;
	private SimpleDateFormat mFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
	
	// 下拉刷新后延迟同步的时间
	private final static int POST_DELAYED_TIME  = 300;

	/******* 悬浮字母部分 *****************************************/
	private Runnable mOverlayGone = new Runnable() {
		@Override
		public void run() {
			// Posted 1500 ms after each letter touch, with earlier posts removed first, so the
			// overlay hides only once touching stops.
			mOverlay.setVisibility(View.GONE);
		}
	};

	/******* 聊天部分 *****************************************/
	/**
	 * 加载当前列表的头像
	 */
	private Runnable mLoadAvatar = new Runnable() {

		@Override
		public void run() {
			// Loads avatars for the visible list only; callers remove any pending post before
			// posting it again 200 ms later, so quick successive jumps lead to one load.
			if (mAlphaLayout.getVisibility() == View.VISIBLE) 
				mFriendsAdapter.loadAsyncTask();
			else
				mGroupAdapter.loadAsyncTask();
		}
	};
	/**
	 * 创建会话返回结果, 展开聊天界面
	 */
	private IWxCallback mCreateConversionResult = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			// Reads the conversation id from result[0] and opens the one-to-one chat screen for
			// it; onProgress and onError are empty.
			String conversationId = (String) result[0];
			Intent intent = ChattingUtil.getP2PIntent(context, conversationId);
			startActivity(intent);
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int code, String info) {
		}
	};

	/**
	 * 创建公开号会话返回结果
	 */
	private IWxCallback mCreatePubConversionResult = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			// Public-account conversations open through startConversion with the Public type
			// value, not through the P2P intent.
			String conversationId = (String) result[0];
			startConversion(conversationId, ConversationType.WxConversationType.Public.getValue());
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int code, String info) {
		}

	};

	/******* 搜索部分 ***********************************************************************/
	// 搜索标题栏
	private EditText mSearchText;
	private Button mCancelBtn;
	private ViewGroup mSearchLayout;

	// 搜索结果提示部分
	private View mNoResultLayout;
	private TextView mTipView;

	private List<IContact> mSearchContactList = new ArrayList<IContact>();
	private List<IContact> mAllPubContactsList = new ArrayList<IContact>();
	private ListView mSearchListView;
	private SearchFriendsAdapter mSearchAdapter;
	private ContactsFilter mFilter;

	// 软键盘
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When IMChannel.DEBUG is false the screen is registered as a statistics page.
		if(!IMChannel.DEBUG){
			this.setNeedTBS(true);
			createPage("WangXin_ContactTab");
		}
		// If inflating the layout throws a RuntimeException, the thread sleeps three seconds and
		// inflates once more; a second failure is not caught and leaves onCreate.
		try {
			setContentView(R.layout.my_friends);
		} catch (RuntimeException e) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException ie){
				ie.printStackTrace();
			}
			setContentView(R.layout.my_friends);
			TBS.Adv.ctrlClicked("loadres", CT.Check, "再次setContentView成功 -> FriendsActivity.");
		}
		
		WxLog.d("debug","on create FriendsActivity");
		context = this;

		mAccount = WangXinApi.getInstance().getAccount();
		// Without an account the activity finishes before any listener is registered, which is why
		// onDestroy checks mContactManager for null.
		if(mAccount == null){
			finish();
			return;
		}

		mContactManager = mAccount.getContactManager();
		mConversationManager = mAccount.getConversationManager();
		mContactManager.registerContactsListener(this);
		mPubManager = mAccount.getPubAccountManager();

		// Order matters: initSame needs the list views and adapters created by initAlphaList and
		// initGroupList, and initSearch needs mPubManager and mContactList.
		initShowMode();

		initAlphaList();

		initGroupList();

		initSame();
		// 初始化搜索布局
		initSearch();
	}
	/**
	 * True only when the tab host was opened by a third party and the last task matches the caller
	 * extra, which onResume copies into this intent before resetTitleBar runs.
	 */
	private boolean needShowBackToThirdPartyBtn(){
		if(MainTabActivity.sOpenByThirdParty && ( Utility.lastTaskIsThirdParty(this,getIntent().getExtras().getString("caller")) )){
			return true;
		}
		else return false;
	}
	
	private boolean needShowBackToWapBtn(){
		if(WapTransActivity.sOpenByBrower ){
			return true;
		}
		else return false;
	}

	/**
	 * Picks the left title button. A back-to-caller button uses the backtip text, a fixed string
	 * resource when caller is tbclient, or nulltext when empty. Otherwise a back button appears
	 * when opened from a browser page; otherwise the button is hidden. Both back buttons pass the
	 * press to the parent activity when there is one.
	 */
	private void resetTitleBar(){
		if(needShowBackToThirdPartyBtn()){
			String caller = getIntent().getExtras().getString("caller");
			String backToText = getIntent().getExtras().getString("backtip");
			//来自淘宝时统一使用返回淘宝的提示
			if("tbclient".equals(caller))
				backToText = getString(R.string.back_to_taobao);
			
			if(TextUtils.isEmpty(backToText))
				backToText = getString(R.string.nulltext);
			
			titleHelper.setLeftButtonVisibility(View.VISIBLE);
			titleHelper.setLeftButtonListener(backToText, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getParent() == null) {
						FriendsActivity.super.onBackPressed();
					} else {
						getParent().onBackPressed();
					}
				}
			});
		}else if(needShowBackToWapBtn()){
			
			titleHelper.setLeftButtonVisibility(View.VISIBLE);
			titleHelper.setLeftButtonListener(getString(R.string.nulltext), new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getParent() == null) {
						FriendsActivity.super.onBackPressed();
					} else {
						getParent().onBackPressed();
					}
				}
			});
		}else{
			titleHelper.setLeftButtonVisibility(View.INVISIBLE);
		}
	}
	private void refreshGroupList(){
		if(mGroupAdapter != null){
			// Walks by index and steps back after each removal so the group that shifted into slot
			// i is also checked; with contact counts [0, 0, 3] both empty groups are removed and
			// the remaining one is sorted.
			for(int i = 0; i < mGroupList.size(); i++){
				IGroup group = mGroupList.get(i);
				if(group.getContacts().size() == 0){
					mGroupList.remove(i);
					i--;
				}
				else{
					sortGroup(group);
				}
			}
			mGroupAdapter.notifyDataSetChangedWithAsyncLoad();
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		//是不是按照第三方调用过来的
		Activity parent = getParent();
		if(parent!=null && parent instanceof MainTabActivity){
			Intent intent = parent.getIntent();
			getIntent().putExtra("caller", intent.getStringExtra("caller"));
			getIntent().putExtra("backtip", intent.getStringExtra("backtip"));
		}
		
		if(titleHelper!=null){
			resetTitleBar();
		}
		
		// Only the visible list is re-sorted or refreshed on resume.
		if(mGroupLayout != null && mGroupLayout.getVisibility() == View.VISIBLE){
			refreshGroupList();
		} 
		if(mAlphaLayout != null && mAlphaLayout.getVisibility() == View.VISIBLE){
			if(mFriendsAdapter != null){
				mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 初始化显示方式 titlebar, 按字母显示, 按组显示 并初始化监听器
	 */
	private void initShowMode() {
		mTitleView = findViewById(R.id.title_self_state);
		titleHelper = new StateTitleHelper(mTitleView, this, false);
		mTitleTextView = titleHelper.getTitleView();

		
		// The arrow on the title text switches between mNormalDrawable and mExpandDrawable as the
		// mode popup hides and shows; setBounds is needed because setCompoundDrawables draws with
		// the drawable's own bounds.
		mNormalDrawable = getResources().getDrawable(R.drawable.friends_arrow);
		mNormalDrawable.setBounds(0, 0, mNormalDrawable.getIntrinsicWidth(), mNormalDrawable.getIntrinsicHeight());
		mTitleTextView.setCompoundDrawables(null, null, mNormalDrawable, null);

		mExpandDrawable = getResources().getDrawable(R.drawable.friends_arrow_expand);
		mExpandDrawable.setBounds(0, 0, mExpandDrawable.getIntrinsicWidth(), mExpandDrawable.getIntrinsicHeight());
		mTitleTextView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.friends_title_padding));
		titleHelper.setName(getString(R.string.my_contacts));
		titleHelper.setRightButton(R.string.add, this);

		mTitleTextView.setOnClickListener(this);

		// The mode popup and its dimming mask both start hidden; the title click, the two options
		// and the mask tap toggle them.
		mFriendsSelect = findViewById(R.id.friends_select_layout);
		mFriendsSelect.setVisibility(View.GONE);

		mSelectAlpha = (TextView) findViewById(R.id.friends_popup_alpha);
		mSelectAlpha.setOnClickListener(this);
		mSelectGroup = (TextView) findViewById(R.id.friends_popup_group);
		mSelectGroup.setOnClickListener(this);

		mFriendSelectBg = findViewById(R.id.common_popup_bg_layout);
		mFriendSelectBg.setOnClickListener(this);
		mFriendSelectBg.setVisibility(View.GONE);

		mFriendSelected = getResources().getDrawable(R.drawable.friends_selected);
		mFriendSelected.setBounds(0, 0, mFriendSelected.getIntrinsicWidth(), mFriendSelected.getIntrinsicHeight());

		// Keeps each option's left drawable and puts the check mark on the alphabet option;
		// showAlpha and showGroup move it afterwards.
		Drawable drawable = mSelectAlpha.getCompoundDrawables()[0];
		mSelectAlpha.setCompoundDrawables(drawable, null, mFriendSelected, null);
	}

	/**
	 * 初始化按字母顺序显示
	 */
	private void initAlphaList() {
		// 加载联系人数据
		initAlphaContacts();

		// initAlphaContacts has already started its background load. Its onPostExecute reads
		// mAlphaLayout, mFriendsAdapter and mGroupAdapter; these are set in time because
		// onPostExecute runs on the main thread only after onCreate returns.
		mAlphaLayout = (ViewGroup) findViewById(R.id.friends_alpha_list_layout);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.friends_alpha_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnScrollListener(this);

		// 字母选中的效果
		mOverlay = (TextView) findViewById(R.id.friends_overlay);
		mPullToRefreshListView.setPullLabel(getResources().getString(R.string.pull_to_refresh_friend_pull_label));
		mPullToRefreshListView.resetHeadLayout();
		
		// A pull waits POST_DELAYED_TIME ms before forcing a server sync; the sync callbacks close
		// the refresh header through onRequestAdapterRefresh.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						TBS.Adv.ctrlClicked("好友tab", CT.Button, "下拉刷新好友");
						forceRefreshFriends();
					}
				}, POST_DELAYED_TIME);
			}
		});

		mLetterView = (LetterListView) findViewById(R.id.friends_letter);
		mLetterView.setOnTouchingLetterChangedListener(new LetterListViewListener());

		mFriendsAdapter = new FriendsAdapter(this, mContactList);
	}

	/***
	 * 初始化好友联系人
	 */
	private void initAlphaContacts() {
		// Builds results in the task's own fields on a background thread; the shared lists are
		// touched only in onPostExecute on the main thread, so adapters never see a half-built
		// list.
		new AsyncTask<Void, Void, Void>() {
			private List<AbstractContact> contactList;
			private List<IGroup> groupList;
			private List<List<IWxContact>> memberLists;

			@Override
			protected Void doInBackground(Void... params) {
				// Fetches contacts with the argument 4096 and sorts an array copy with QuickSort;
				// the fixed-size list from Arrays.asList is only read afterwards.
				contactList = mContactManager.getContacts(4096);
				if (contactList != null && contactList.size() > 0) {
					AbstractContact[] contactArray = contactList.toArray(new AbstractContact[contactList.size()]);
					QuickSort.quicksort(contactArray);
					contactList = Arrays.asList(contactArray);
				}

				// Groups are sorted by name with wwGroupNameComp, then the group with the fixed
				// default name matched below is moved to the end of the list.
				groupList = mContactManager.getGroupContacts();
				//根据群组名称排序
				IGroup other = new Group();
				if (groupList != null && groupList.size() > 0) {
					Collections.sort(groupList, ComparatorUtils.wwGroupNameComp);
					for(IGroup group : groupList){
						// Each group's contacts are rebuilt from contactList below and swapped in
						// onPostExecute, so a repeated load rebuilds membership instead of adding to it.
						if(group.getName().equals("未分组好友")){
							//未分组好友分组需要放在最后显示
							other = group;
						}
					}
					// The group is re-added at the end only when remove finds it.
					if(groupList.remove(other)){
						groupList.add(other);
					}
					
					// Merges groups that share a name. tempMap gives each distinct name the index
					// of its first group, and clearMap maps every group id to that index. Example:
					// A(id 1), B(id 2), A(id 3) gives 1→0, 2→1, 3→0, and the second A is removed.
					// Kept groups stay in order, so these indices match positions in groupList
					// after the removal.
					Map<Long, Integer> clearMap = new HashMap<Long, Integer>();
					Map<String, Integer> tempMap = new HashMap<String, Integer>();
					List<IGroup> clearList = new ArrayList<IGroup>();
					//去除重复名字的group
					for (IGroup group : groupList) {
						Integer position = tempMap.get(group.getName());
						if(position == null){
							position = tempMap.size();
							clearMap.put(group.getId(), position);
							tempMap.put(group.getName(), position);
						}  
						else{
							clearMap.put(group.getId(), position);
							clearList.add(group);
						}
					}
					for(IGroup group:clearList){
						groupList.remove(group);
					}
					
					// memberLists runs parallel to groupList, with one member list at each group's
					// index.
					memberLists = new ArrayList<List<IWxContact>>();
					for (int i = 0; i < groupList.size(); i++) {
						memberLists.add(new ArrayList<IWxContact>());
					}
					for (IWxContact conact : contactList) {
						// Only contacts whose type is 1 are placed. A contact whose group id is
						// missing from clearMap joins no group but stays in the alphabet list.
						if (conact != null && conact.getType() == 1) {	//好友
							if (clearMap.get(conact.getGroupId()) != null) {
								//获取组的标签
								int groupLabel = clearMap.get(conact.getGroupId());
								//获取组
								IGroup group = groupList.get(groupLabel);
								if (group != null && group.getContacts() != null) {
									memberLists.get(groupLabel).add(conact);              	//加入组
								}
							}
						}
					}
					//去除空的组
					for (int i = 0; i < groupList.size(); i++) {
						IGroup group = groupList.get(i);
						if(group != null){
							List<IWxContact> contacts = memberLists.get(i);
							if(group.getContacts() != null && contacts.size() == 0){
								groupList.remove(i);
								memberLists.remove(i);
								i--;
							}
							else{
								FriendsActivity.this.sortContacts(contacts);
							}
						}
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// A null result leaves the previous contents; otherwise the contents are replaced
				// in place, because the adapters and the search filter hold these same list
				// objects.
				if (contactList != null) {
					mContactList.clear();
					mContactList.addAll(contactList);
				}

				if (groupList != null) {
					if (memberLists != null) {
						for (int i = 0; i < groupList.size(); i++) {
							IGroup group = groupList.get(i);
							if (group != null && group.getContacts() != null) {
								group.getContacts().clear();
								group.getContacts().addAll(memberLists.get(i));
							}
						}
					}
					mGroupList.clear();
					mGroupList.addAll(groupList);
				}
				// Both adapters are notified, so the hidden view is already current when the user
				// switches mode.
				if (mAlphaLayout.getVisibility() == View.VISIBLE){
					//更新ListView中的标签
					mFriendsAdapter.updateIndexer();
				}
				mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
				mGroupAdapter.notifyDataSetChangedWithAsyncLoad();
				super.onPostExecute(result);
			}

		}.execute();
	}

	private void initGroupList() {
		mGroupLayout = (ViewGroup) findViewById(R.id.friends_group_list_layout);
		mGroupPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.friends_group_listview);
		mGroupPullRefreshListView.setPullLabel(getResources().getString(R.string.pull_to_refresh_friend_pull_label));
		mGroupPullRefreshListView.resetHeadLayout();
		mGroupPullRefreshListView.setShowIndicator(false);
		// The group list refreshes only by pulling down; unlike the alphabet list, its refresh
		// sends no statistics event.
		mGroupPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mGroupPullRefreshListView.setDisableScrollingWhileRefreshing(false);
		
		mGroupListView = mGroupPullRefreshListView.getRefreshableView();
		mGroupListView.setOnItemLongClickListener(this);
		mGroupListView.setOnChildClickListener(this);
		mGroupListView.setOnScrollListener(this);
		mGroupListView.setOnGroupCollapseListener(this);
		mGroupListView.setOnGroupExpandListener(this);
		mGroupPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						forceRefreshFriends();
					}
				}, POST_DELAYED_TIME);
				
			}
		});

		mGroupAdapter = new GroupFriendsAdapter(this, mGroupList);
	}

	/**
	 * 初始化公共标签
	 */
	private void initSame() {

		// One header view, holding the group entry and the search entry, is added to both lists,
		// so click handlers on the alphabet list subtract the header count from positions.
		mHeadView = getLayoutInflater().inflate(R.layout.my_friend_entrance,
				null);
		mWwEntanceView = mHeadView.findViewById(R.id.friends_tribe_entry);
		mWwEntanceView.setOnClickListener(this);
		mSearchEntryView = mHeadView.findViewById(R.id.friends_search_text);
		mSearchEntryView.setOnClickListener(this);
		mListView.addHeaderView(mHeadView);
		mGroupListView.addHeaderView(mHeadView);
		
		// The dummy group row, with the pressed indicator image set on it when found, is handed to
		// the expandable list through setDumyGroupView.
		View view = findViewById(R.id.dumy_group_item);
		ImageView ImageView = (ImageView) findViewById(R.id.indicator);
		if (ImageView != null) {
			
			ImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.friend_group_indicator_pressed));
		}

		mGroupListView.setDumyGroupView(view);
		mListView.setAdapter(mFriendsAdapter);
		mGroupListView.setAdapter(mGroupAdapter);

		// Tapping the title bar scrolls the visible list to the top, closes the mode popup and
		// reschedules the avatar load for 200 ms later.
		findViewById(R.id.title_bar).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAlphaLayout.getVisibility() == View.VISIBLE) {
					mListView.setSelection(0);
				} else {
					mGroupListView.setSelection(0);
				}
				hidePopUpWindow();
				handler.removeCallbacks(mLoadAvatar);
				handler.postDelayed(mLoadAvatar, 200);
			}
		});

		updateContactTime();
		
		// Restores the saved mode, defaulting to ALPHA_SHOW; any other stored value shows groups.
		mCurrentShow = mAccount.getInternalConfig().getIntPrefs(this, "current_friends_show",ALPHA_SHOW);
		if(mCurrentShow == ALPHA_SHOW)
			showAlpha();
		else
			showGroup();
	}

	/**
	 * 隐藏按字母显示或按组显示
	 */
	private void hidePopUpWindow() {

		// The out animation is created once. Its end listener sets the popup to GONE, so the popup
		// stays visible while it animates out, but the mask is hidden at once.
		if (mFriendSelectOut == null) {
			mFriendSelectOut = AnimationUtils.loadAnimation(this,R.anim.friend_select_out);
			mFriendSelectOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mFriendsSelect.setVisibility(View.GONE);
				}
			});
		}

		mFriendSelectBg.setVisibility(View.GONE);
		mFriendsSelect.startAnimation(mFriendSelectOut);
		
		mTitleTextView.setCompoundDrawables(null, null, mNormalDrawable, null);
	}

	/***
	 * 显示按字母显示或按组显示
	 */
	private void showPopUpWindow() {

		// Unlike hiding, the popup is made VISIBLE right away as the in animation starts.
		if (mFriendSelectIn == null) {
			mFriendSelectIn = AnimationUtils.loadAnimation(this,R.anim.friend_select_in);
		}
		mFriendSelectBg.setVisibility(View.VISIBLE);
		mFriendsSelect.startAnimation(mFriendSelectIn);
		mFriendsSelect.setVisibility(View.VISIBLE);

		mTitleTextView.setCompoundDrawables(null, null, mExpandDrawable, null);
	}

	/**
	 * 点击字母列表或搜索结果中的联系人，打开聊天界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

		IContact contact = null;
		if (parent == mListView) {
			// Positions include header rows: with one header, position 3 maps to mContactList
			// index 2, and a tap on the header gives a negative index, which is ignored.
			index = index - mListView.getHeaderViewsCount();
			if (index < mContactList.size() && index >=0)
				contact = mContactList.get(index);
		}
		if(parent==mSearchListView){
			index = index - mSearchListView.getHeaderViewsCount();
			if (index < mSearchContactList.size() && index >=0)
				contact = mSearchContactList.get(index);
		}
		if(contact != null){
			String arg = null;
			// The statistics argument is Chat=1 when the lid contains a colon, otherwise Chat=0.
			if(contact.getLid().contains(":"))
				arg = "Chat=1";
			else
				arg = "Chat=0";
			TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "Chat", arg);
			// Ids that AccountUtils reports as public accounts get a public conversation and all
			// others a one-to-one one; the callback fields handle each result when it arrives.
			if(AccountUtils.isCnPublicUserId(contact.getLid())){
				mConversationManager.createPubConversation(contact.getLid(), mCreatePubConversionResult);
			} else {
				mConversationManager.createP2PConversation(contact.getLid(),
						mCreateConversionResult);
			}
		}
	}

	/**
	 * 启动会话界面
	 * @param conversationId
	 * @param type
	 */
	private void startConversion(String conversationId,int type){
		// Opens the generic chatting intent with the conversation id and type as extras; in this
		// class only the public-account callback calls it.
		Intent intent = ChattingUtil.getIntent(context);
		intent.putExtra("conversationId", conversationId);
		intent.putExtra("conversationType", type);
		startActivity(intent);
	}

	/**
	 * 长按删除好友，按字母显示和按组显示都有效
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {

		if (parent == mListView) {
			// Out-of-range positions, including header rows, return false so the long click is not
			// consumed.
			index = index - mListView.getHeaderViewsCount();
			if (index < 0 || index >= mContactList.size())
				return false;
			final IContact user = mContactList.get(index);
			// One fixed public account id is exempt from deletion, and no dialog is shown for it;
			// this check exists only in the alphabet branch.
			if("cnpublic旺信团队".equals(user.getLid())){
				//该公共号不允许删除
				return false;
			}
			final String[] items = { getResources().getString(R.string.delete_friend) };
			new WxAlertDialog.Builder(context).setTitle(user.getShowName())
			.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					delFriend(user.getLid());
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create().show();
			return true;
		} 
		if (parent == mGroupListView) {
			// Child rows carry their positions as view tags: R.id.group_name holds the group index
			// and R.id.name the child index within that group; rows missing either tag are not
			// handled.
			Object tag = view.getTag(R.id.group_name);
			Object tag2 = view.getTag(R.id.name);
			if (tag != null && tag2 != null) {
				int groupIndex = (Integer) tag;
				int lid = (Integer) tag2;
				if (mGroupList == null || groupIndex >= mGroupList.size())
					return false;
				List<IWxContact> contacts = mGroupList.get(groupIndex).getContacts();
				if (lid < 0 || lid >= contacts.size()) {
					return false;
				}
				final IWxContact user = contacts.get(lid);

				final String[] childitems = { getResources().getString(R.string.delete_friend) };
				new WxAlertDialog.Builder(context).setTitle(user.getShowName()).setItems(childitems, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delFriend(user.getLid());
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
		return false;
	}

	private void delFriend(String userId){
		// With no network, shows a toast and returns. Otherwise it requests deletion with no
		// callback; delFriend itself does not change the lists, which follow from listener
		// callbacks such as onDeleteContact.
		if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
			NotificationUtils.showToast(R.string.net_null, context);
			return;
		}
		TBS.Adv.ctrlClicked("好友tab", CT.Button, "点击删除好友");
		mContactManager.delContact(userId, null);
	}

	/**
	 * 公共点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_self_button) { // 右按钮的点击事件，即加好友
			TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "AddFriend");
			startActivity(new Intent(this,FindFriendActivity.class));
		} else if (id == R.id.title_self_title) { // 标题点击的事件，展示按字母显示和按组显示
			TBS.Adv.ctrlClicked("好友tab", CT.Button, "联系人排序");
			if (mFriendsSelect.getVisibility() == View.VISIBLE) {
				hidePopUpWindow();
			} else {
				showPopUpWindow();
			}
		} else if (id == R.id.friends_popup_alpha) { // 按字母显示的标签
			TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "ArrangeLetter");
			hidePopUpWindow();
			// Switching mode saves it and refreshes the newly shown list; choosing the mode
			// already shown only closes the popup.
			if (mAlphaLayout.getVisibility() != View.VISIBLE) { // 当前页面不是字母显示列表，则转换过来
				showAlpha();
				mCurrentShow = ALPHA_SHOW;

				mAccount.getInternalConfig().setIntPrefs(this, "current_friends_show", mCurrentShow);
				mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
			}
		} else if (id == R.id.friends_popup_group) { // 按组显示的标签
			TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "ArrangeGroup");
			hidePopUpWindow();
			if (mGroupLayout.getVisibility() != View.VISIBLE) { // 当前页面不是组类别列表，则转换过来
				showGroup();
				mCurrentShow = GROUP_SHOW;

				mAccount.getInternalConfig().setIntPrefs(this, "current_friends_show", mCurrentShow);
				refreshGroupList();
			}
		} else if (id == R.id.friends_tribe_entry) { // 进入圈子的点击事件
			TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "Group");
			startActivity(new Intent(this, WxTribeActivity.class));
		} else if (id == R.id.friends_search_text) { // 搜索好友的入口
			TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "点搜索框");
			setSearchShow();
		} else if (id == R.id.common_popup_bg_layout) { // 状态栏外的蒙层点击事件，用深色蒙层
			hidePopUpWindow();
		} else if (id == R.id.cancel_search){ // 搜索界面：取消搜索的按钮
			hideSearch();
		} else if (id == R.id.search_friends_layout){// 搜索的中间蒙层，有搜索关键字则隐藏，没有则点击蒙层会同时关闭搜索界面
			if (TextUtils.isEmpty(mSearchText.getText().toString())) {
				hideSearch();
			}else{
				hideKeyBoard();
			}
		}
	}

	/**
	 * 展示分组列表，并隐藏字母列表
	 */
	private void showGroup() {
		changeSearchTextMargin(false);
		mAlphaLayout.setVisibility(View.GONE);
		mGroupLayout.setVisibility(View.VISIBLE);
		
		// Moves the check mark to the group option while keeping each option's left drawable.
		Drawable drawable = mSelectGroup.getCompoundDrawables()[0];
		mSelectGroup.setCompoundDrawables(drawable, null, mFriendSelected,
				null);
		drawable = mSelectAlpha.getCompoundDrawables()[0];
		mSelectAlpha.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 展示字母列表，并隐藏分组列表
	 */
	private void showAlpha() {
		changeSearchTextMargin(true);
		mAlphaLayout.setVisibility(View.VISIBLE);
		mGroupLayout.setVisibility(View.GONE);
		
		Drawable drawable = mSelectAlpha.getCompoundDrawables()[0];
		mSelectAlpha.setCompoundDrawables(drawable,null ,mFriendSelected,null);
		drawable = mSelectGroup.getCompoundDrawables()[0];
		mSelectGroup.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 改变搜索条的右边距
	 * @param isAlphaShow
	 */
	private void changeSearchTextMargin(boolean isAlphaShow){
		// LayoutParams margins are in pixels: 15 in alphabet mode, 0 in group mode;
		// setLayoutParams applies the change.
		TextView searchEntryText = (TextView) mHeadView.findViewById(R.id.friends_search_text);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchEntryText.getLayoutParams();
		if(isAlphaShow){	//字母显示，设置右边距
			layoutParams.rightMargin = 15;
		} else {
			layoutParams.rightMargin = 0;
		}
		searchEntryText.setLayoutParams(layoutParams);
	}

	/**
	 * 滚动监听
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		max_visible_item_count = visibleItemCount > max_visible_item_count ? visibleItemCount : max_visible_item_count;
		// Besides recording the count, scroll events are passed on to the expandable list's own
		// onScroll.
		if (view == mGroupListView) {
			mGroupListView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			if(mGroupAdapter != null){
				mGroupAdapter.setMaxCount(max_visible_item_count);
			}
		}

		if (view == mListView && mFriendsAdapter != null) {
			mFriendsAdapter.setMaxVisibleCount(max_visible_item_count);
		}

		if (view == mSearchListView && mSearchAdapter != null){
			mSearchAdapter.setMaxVisibleCount(max_visible_item_count);
		}
	}

	/**
	 * 滚动结束监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Avatars load only when a list comes to rest, not while it is moving.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view == mGroupListView) {
				mGroupListView.onScrollStateChanged(view, scrollState);
				if(mGroupAdapter != null){
					mGroupAdapter.loadAsyncTask();
				}
			}
			if (view == mListView && mFriendsAdapter != null) {
				mFriendsAdapter.loadAsyncTask();
			}
			if (view == mSearchListView && mSearchAdapter != null){
				mSearchAdapter.loadAsyncTask();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mContactManager != null){
			mContactManager.unRegisterContactsListener(this);
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putBoolean("onSaveInstanceState", false);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the search first, then the mode popup, and only then leaves, through the
		// parent activity when hosted in a tab.
		if (mSearchLayout.getVisibility() == View.VISIBLE) {
			hideSearch();
		} else if (mFriendsSelect.getVisibility() == View.VISIBLE) {
			hidePopUpWindow();
		} else {
			if (getParent() != null) {
				getParent().onBackPressed();
				return;
			}
			super.onBackPressed();
		}
	}

	/**
	 * 强制同步好友列表
	 */
	private void forceRefreshFriends() {
		// Requests a server sync with the argument 4096; either outcome only ends the
		// pull-to-refresh animation, and the success flag depends on which callback fired.
		mContactManager.syncContacts(4096, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				onRequestAdapterRefresh(true);
			}

			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(int code, String info) {
				onRequestAdapterRefresh(false);
			}
		});
	}

	/**
	 * 更新同步时间
	 */
	private void updateContactTime() {
		// A stored stamp of 0 or less leaves the labels unchanged; otherwise the stamp is
		// formatted as month/day hour:minute and appended to both lists' last-update labels.
		long time = mAccount.getInternalConfig().getLongPrefs(this,"get_contact_stamp", 0);

		String updateTime = null;
		if (time > 0) {
			updateTime = mFormat.format(new Date(time));
		}

		if (!TextUtils.isEmpty(updateTime)) {
			mPullToRefreshListView.setLastUpdatedLabel(getResources().getString(R.string.last_update_time) + " " + updateTime);
			mGroupPullRefreshListView.setLastUpdatedLabel(getResources().getString(R.string.last_update_time) + " " + updateTime);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each menu item's id is its own string resource id, and onOptionsItemSelected compares
		// against those ids.
		menu.add(Menu.NONE, R.string.refresh_friends, Menu.NONE, R.string.refresh_friends).setIcon(R.drawable.menu_sync);
		menu.add(Menu.NONE, R.string.switch_account, Menu.NONE, R.string.switch_account).setIcon(R.drawable.menu_switch_account);
		menu.add(Menu.NONE, R.string.setting, Menu.NONE, R.string.setting).setIcon(R.drawable.menu_setting);
		menu.add(Menu.NONE, R.string.exit, Menu.NONE, R.string.exit).setIcon(R.drawable.menuexit);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 更多中的，设置、退出等选项
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "Menu");
		if (item != null) {
			int itemId = item.getItemId();
			// Only refresh is handled here; setting, switch account and exit are logged and passed
			// to the base class.
			if (itemId == R.string.refresh_friends) { // 重新加载联系人
				TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "MenuRefresh");
				forceRefreshFriends();
			} else if (itemId == R.string.setting) { // 设置
				TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "MenuSetup");
				return super.onOptionsItemSelected(item);
			} else if (itemId == R.string.switch_account) { // 切换账号
				TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "MenuExchangeAccount");
				return super.onOptionsItemSelected(item);
			} else if (itemId == R.string.exit) { // 退出
				TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "MenuQuit");
				return super.onOptionsItemSelected(item);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 结束当前列表的下拉刷新状态
	 * @param isSuccess
	 */
	public void onRequestAdapterRefresh(boolean isSuccess) {
		// Ends the refresh on whichever list is visible when the sync answers.
		if (mAlphaLayout.getVisibility() == View.VISIBLE) {
			mPullToRefreshListView.onRefreshComplete(false, isSuccess);
		} else {
			mGroupPullRefreshListView.onRefreshComplete(false, isSuccess);
		}
	}

	/**
	 * 有新增联系人
	 */
	@Override
	public void onNewContact(IWxContact[] newContacts) {
		// Any non-empty batch of new contacts, like a non-empty batch of deletions below, triggers
		// a full background reload of both views.
		if (newContacts != null && newContacts.length > 0) {
			// 更新联系人信息
			initAlphaContacts();
		}

	}

	/**
	 * 有联系人删除
	 */
	@Override
	public void onDeleteContact(String[] delContacts) {
		if (delContacts != null && delContacts.length > 0) {
			// 更新列表信息
			initAlphaContacts();
		}
	}

	/**
	 * 联系人更新
	 */
	@Override
	public void onChange(int all) {
		// A nonzero value reloads everything. Zero refreshes only the visible view: the letter
		// index is rebuilt in alphabet mode, and groups are re-sorted and emptied ones pruned in
		// group mode.
		if(all != 0){
			//全部改变
			initAlphaContacts();
		}
		else{
			if(mAlphaLayout.getVisibility() == View.VISIBLE){
				if(mFriendsAdapter != null){
					//部分改变
					mFriendsAdapter.updateIndexer();
					mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
				}
			}
			else{
				if(mGroupAdapter != null)
					refreshGroupList();
			}
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		hideKeyBoard();
		// The cast to Integer selects remove(Object), so the stored value is removed rather than
		// the element at that index.
		groupExpand.remove((Integer)groupPosition);
		TBS.Adv.ctrlClicked("旺旺好友列表", CT.Button, "关闭分组");
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		hideKeyBoard();

		// groupExpand holds each expanded position once, with the most recent one last.
		if (groupExpand.contains(groupPosition)) {
			groupExpand.remove((Integer)groupPosition);
		}
		groupExpand.add(groupPosition);
		TBS.Adv.ctrlClicked("旺旺好友列表", CT.Button, "打开分组");
		if(mGroupList != null && groupPosition < mGroupList.size() && groupPosition >=0){
			sysGroupOnline(mGroupList.get(groupPosition));
		}
		mGroupAdapter.loadAsyncTask();
	}
	
	private void sysGroupOnline(final IGroup group){
		if(group != null){
			// A group's online status is synced at most once per Util.getWWOnlineInternal()
			// interval. The last sync time is kept in the manager's online cache under group_ plus
			// the group name, and a missing entry counts as time 0.
			final Map onlineMap = mContactManager.getOnlineCache();
			Long lastOnline = (Long) onlineMap.get("group_"+group.getName());
			if(lastOnline == null){
				lastOnline = Long.valueOf(0);
			}
			if((System.currentTimeMillis() - lastOnline.longValue()) > Util.getWWOnlineInternal()){
				List<IWxContact> contacts = group.getContacts();
				if(contacts != null){
					List<String> ids = new ArrayList<String>();
					for(IWxContact contact : contacts){
						ids.add(contact.getLid());
					}
					mContactManager.syncContactsOnlineStatus(ids, new IWxCallback(){
						@Override
						public void onSuccess(Object... result) {
							// On success, stores the time and re-sorts the group so the order
							// reflects the new status; on error no time is stored, so the next
							// expansion tries again.
							if(onlineMap != null){
								onlineMap.put("group_"+group.getName(), System.currentTimeMillis());
							}
							sortGroup(group);
							mGroupAdapter.notifyDataSetChangedWithAsyncLoad();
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
		}
	}
	private void sortGroup(IGroup group){
		sortContacts(group.getContacts());
	}

	private void sortContacts(List<IWxContact> contacts){
		if(contacts != null){
			// Exceptions from the comparator are logged and not rethrown.
			try{
				if(contacts.size() > 0){
					Collections.sort(contacts,ComparatorUtils.wwDisplayComparator);
				}
			}catch(Exception e){
				WxLog.w(TAG,e);
			}
		}
	}
	
	/**
	 * 在展开的分组中点击，打开会话
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Group and child positions index mGroupList directly; only one-to-one conversations are
		// created here, and public ids are not checked.
		if (mGroupList == null || groupPosition < 0 || groupPosition >= mGroupList.size())
			return false;
		List<IWxContact> contacts = mGroupList.get(groupPosition).getContacts();
		if(contacts != null && childPosition < contacts.size()){
			IWxContact contact = contacts.get(childPosition);
			if(contact != null){
				String arg = null;
				if(contact.getLid().contains(":"))
					arg = "Chat=1";
				else
					arg = "Chat=0";
				TBS.Adv.ctrlClicked("WangXin_ContactTab", CT.Button, "Chat", arg);
				mConversationManager.createP2PConversation(contact.getLid(), mCreateConversionResult);
				return true;
			}
		}
		return false;
	}

	/**
	 * 进入搜索状态
	 */
	private void setSearchShow() {
		// Clearing the text also passes through MyTextWatcher and runs an empty search; the field
		// then takes focus and the soft keyboard is forced open.
		mSearchLayout.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.GONE);
		mSearchText.setText("");
		mSearchText.requestFocus();
		imm.showSoftInput(mSearchText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 隐藏搜索状态
	 */
	private void hideSearch() {
		// Hides the overlay and keyboard but keeps the query, which setSearchShow clears on the
		// next opening.
		mSearchLayout.setVisibility(View.GONE);
		mTitleView.setVisibility(View.VISIBLE);
		hideKeyBoard();
	}

	private void initSearch() {
		mSearchText = (EditText) findViewById(R.id.search_key);
		mSearchText.addTextChangedListener(new MyTextWatcher()); // 文本编辑监听

		mNoResultLayout = findViewById(R.id.noresult_layout);
		mCancelBtn = (Button)findViewById(R.id.cancel_search);
		mCancelBtn.setVisibility(View.VISIBLE);
		mCancelBtn.setOnClickListener(this);

		mSearchLayout = (ViewGroup)findViewById(R.id.search_friends_layout);
		mSearchLayout.setOnClickListener(this);
		mTipView = (TextView) findViewById(R.id.noresult_tip);

		// 搜索列表初始化
		mSearchListView = (ListView) findViewById(R.id.search_friends_listview);
		mSearchAdapter = new SearchFriendsAdapter(this, mSearchContactList);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchListView.setOnScrollListener(this);
		mSearchListView.setOnItemClickListener(this);
		mSearchListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 滑动的时候，关闭软键盘
				hideKeyBoard();
				return false;
			}
		});

		// 获取所有公共号用于搜索
		IPubContactManager manager = mPubManager;
		// Local public accounts are read once, when the screen is built, and searched alongside
		// the friends list.
		List<PubContact> allPubList = manager.getLocalPubContacts();
		mAllPubContactsList.addAll(allPubList);

		// The filter is built on the same mContactList the alphabet list shows and writes its
		// results into mSearchContactList, which the search adapter displays.
		mFilter = new ContactsFilter(mContactList, mSearchContactList);
		mFilter.setPubList(mAllPubContactsList);

		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 搜索好友或公共号
	 */
	private void searchFriends() {

		if (mSearchText != null) {
			final String searchWord = mSearchText.getText().toString();
			// Filtering may finish later; the listener then shows or hides the no-result panel and
			// refreshes the search adapter.
			mFilter.filter(searchWord, new Filter.FilterListener() {

				@Override
				public void onFilterComplete(int count) {
					if (!TextUtils.isEmpty(searchWord)) {
						if(count == 0){
							mNoResultLayout.setVisibility(View.VISIBLE);
							// With no matches, tapping the panel opens FriendAddActivity with the
							// query as the searchWord extra.
							mNoResultLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(FriendsActivity.this, FriendAddActivity.class);
									intent.putExtra("searchWord", searchWord);
									startActivity(intent);
								}
							});
							String tipString = searchWord;
							// Queries longer than 3 characters are cut for the tip, so abcdef
							// shows as abc...; shorter ones are used whole.
							if(tipString.length() > 3){
								tipString = tipString.substring(0, 3)+"...";
								tipString = String.format(getResources()
										.getString(R.string.search_no_result_tip), tipString);
							}
							else{
								tipString = String.format(getResources()
										.getString(R.string.search_no_result_tip), searchWord);
							}
							mTipView.setText(tipString);
						}
						else {
							mNoResultLayout.setVisibility(View.GONE);
						}
					} else {
						mNoResultLayout.setVisibility(View.GONE);
					}
					mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
				}
			});

		}
	}

	/**
	 * 文本编辑监听
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String editable = s.toString();
			if (TextUtils.isEmpty(editable)) {
				// An empty query keeps the translucent mask color; any text switches to the common
				// background color.
				mSearchLayout.setBackgroundColor(getResources().getColor(R.color.common_alpha_black));	//透明度较高
			} else {
				mSearchLayout.setBackgroundColor(getResources().getColor(R.color.common_bg_color));		//透明度较低
			}
			// A search runs after every edit, including deletions down to an empty query.
			searchFriends();
		}
	}

	/**
	 * 添加字母部分的监听
	 */
	private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// An empty letter scrolls to the top and the overlay shows the friend_search text; the
			// avatar load and overlay hide are rescheduled on every touch.
			if (mFriendsAdapter != null) {
				// 让ListView滚到指定联系人处
				if(TextUtils.isEmpty(s)){
					mListView.setSelection(0);
				}
				else{
					// The letter maps to a section and the section to its first row. If either is
					// negative the list stays put; otherwise the header count is added to reach
					// the right row.
					int section = mFriendsAdapter.getSectionForAlpha(s);
					if (section >= 0) {
						int itemIndex = mFriendsAdapter.getPositionForSection(section);
						if (itemIndex >= 0) {
							mListView.setSelection(itemIndex + mListView.getHeaderViewsCount());
						}
					}
				}

				handler.removeCallbacks(mLoadAvatar);
				handler.postDelayed(mLoadAvatar, 200);

				if(TextUtils.isEmpty(s)){
					mOverlay.setText(R.string.friend_search);
				}
				else{
					mOverlay.setText(s);
				}
				mOverlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(mOverlayGone);
				handler.postDelayed(mOverlayGone, 1500);
			}
		}

	}
}
