/*
 * Shows the signed-in user's friends as a searchable, sectioned, pull-to-refresh list, with a
 * fixed entrance row pinned to the top. initUsers rebuilds the shared list from the session's
 * contact map, and mySpecialSort orders it. The current search text is then re-applied through the
 * adapter's filter, and refreshAdapter rebuilds the section index and posts follow-up work on the
 * handler. The activity registers with FriendListenerHub in onCreate and unregisters in onDestroy;
 * data callbacks feed back into the same refresh path. Scrolling tracks the largest visible row
 * count, and when scrolling stops it asks AsyncImageLoader for the online status of rows the
 * adapter queued.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.model.Userinfo;
import com.alibaba.mobileim.view.PullToRefreshListView;
import com.alibaba.mobileim.view.WxEditText;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.AsyncImageLoader;
import unnamed.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.ContactList2;
import unnamed.DeleteFriendListener;
import unnamed.FriendDataListener;
import unnamed.FriendListenerHub;
import unnamed.IdleScrollRunnable;
import unnamed.LoadMoreRunnable;
import unnamed.PluginComparator;
import unnamed.PullRefreshListener;
import unnamed.RefreshRunnable;
import unnamed.SearchTextWatcher;
import unnamed.SessionManager;
import unnamed.SettingPrefs;
import unnamed.TitleHelper;
import unnamed.UploadHintAllowListener;
import unnamed.UploadHintCancelListener;
import unnamed.UploadHintKeyListener;
import unnamed.UserActionHelper;

public class FriendsActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,FriendDataListener {
	
	
	public static final String EXTRA_USERIDS = "userIds";
	public static final String ACTION_INVITE_CONTACT = "com.tb.messenger.friend.invite";

	ListView listview;
	public ArrayList list;
	public FriendsAdapter adapter;
	public Activity context;
	public Handler handler = new Handler();
	LayoutInflater inflater;
	EditText searchKey;
	// 可视条目最大数量
	public int max_visible_item_count = 0;
	/**
	 * Set by FriendsAdapter.getView when a bound user asks to be reindexed;
	 * FriendsAdapter.loadAsyncTask rebuilds the list and clears it.
	 */
	boolean needUpdateIndex;
	/**
	 * Users whose online status should be fetched; getView adds to it, and onScrollStateChanged
	 * hands it to AsyncImageLoader when scrolling stops.
	 */
	public LinkedHashSet onlineSet;
	/**
	 * Taken from SessionManager in init; the adapter reads Long timestamps from it keyed by user
	 * id.
	 */
	public Map wwFriendOnlineCache;
	BitmapCache bitmapCache;
	/**
	 * Rounded default avatar shown when no cached head exists; recycled through adapter.recycle in
	 * onDestroy.
	 */
	Bitmap bitmapHead;
	public final static String ACTION_FROM_MSG = "FROMMSG";
	public final static String ACTION_FROM_FRIEND = "FROMFRIEND";
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Set only by forceRefreshFriends, passed to onRefreshComplete by the next data callback and
	 * then cleared, so only a menu-triggered refresh asks for the toast.
	 */
	private boolean mShowRefreshToast;
	private TitleHelper titleHelper;
	
	
	@Override
	public void invalidate(Object ...obj) {
		// A Userinfo as first argument is appended to the list; any other call, including one with
		// no arguments, only redraws.
		if(obj.length > 0 && obj[0] instanceof Userinfo ){
			addUserToList((Userinfo)obj[0]);
		}else{
			refreshAdapter();
		}
		
	}
	
	/**
	 * Appends the user, re-sorts with the entrance row kept on top, then re-applies the current
	 * search text before redrawing.
	 */
	private void addUserToList(Userinfo userInfo){
		list.add(userInfo);
        mySpecialSort(list);
        if(searchKey != null ){
            final String key = searchKey.getText().toString();

            if(adapter != null){
                adapter.getFilter().filter(key);
            }
        }
        
        refreshAdapter();
		
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AppConfig.statisticsDisabled){
			setNeedTBS(true);
			createPage("好友tab");
		}
		setContentView(R.layout.my_friends);
		Log.d("debug", "on create FriendsActivity");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = this;
		// init must run before notifyFriendChange: initUsers does nothing while list is null, and
		// refreshAdapter skips while adapter is null.
		init();
		initShowMode();
		
		notifyFriendChange();
		// Registered after the first load, so later data callbacks update an already populated
		// list.
		FriendListenerHub.getInstance().register(this);
	}

	public void refreshAdapter() {
		if (adapter != null) {
			// The indexer is rebuilt before notifyDataSetChanged so section headers match the rows
			// being drawn.
			adapter.updateIndexer();
			adapter.notifyDataSetChanged();
			handler.post(new RefreshRunnable(this));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (titleHelper != null) {
			titleHelper.refresh();
		}
	}

	public void notifyFriendChange() {
		initUsers();
		refreshAdapter();
	}

	public void initUsers() {
		// Before init creates the list this is a no-op.
		if (list != null) {
			Map userMap = null;
			ContactList2 contactList = SessionManager.getInstance().getContactList();
			if (contactList != null) {
				userMap = contactList.getUserMap();
			}
			// Without a contact map the old contents are kept, but they are still sorted and
			// filtered below.
			if (userMap != null) {
				list.clear();
				Set entrySet = userMap.entrySet();
				Iterator it = entrySet.iterator();
				Map.Entry entry;
				Userinfo userInfo;
				while (it.hasNext()) {
					entry = (Map.Entry) it.next();
					userInfo = (Userinfo) entry.getValue();
					// Only users with both relationship and flag equal to 1 are listed.
					if (userInfo.getRelationShip() == 1
							&& userInfo.getWangxingFlag() == 1) {
						list.add(userInfo);
					}

				}
				// The list was cleared above, so each rebuild holds exactly one entrance row,
				// inserted at index 0.
				list.add(0, getWWEntrance());
			}
			mySpecialSort(list);
			//刷新过滤后的数据源
			if(searchKey != null ){
				final String key = searchKey.getText().toString();
				
				if(adapter != null){
					adapter.getFilter().filter(key);
				}
			}
			
		}
	}

	private void initShowMode() {
		View showMode = View.inflate(this, R.layout.message_title_button, null);
		ImageButton addFriendButton = (ImageButton) showMode.findViewById(R.id.button);
		addFriendButton.setImageResource(R.drawable.friends_add);
		addFriendButton.setOnClickListener(this);
		
		View titleView = findViewById(R.id.title_self_state);
		
		findViewById(R.id.wx_title).setVisibility(View.INVISIBLE);
		
		titleHelper = new TitleHelper(titleView, this, showMode, findViewById(R.id.state_menu_layout));
		titleHelper.setTitle("好友tab");
		
	}

	private void init() {
		list = new ArrayList();
		adapter = new FriendsAdapter(this);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview); 
		listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		listview.setOnScrollListener(this);
		listview.setOnTouchListener(this);
		
		mPullToRefreshListView.setPullLabel(getResources().getString(
				R.string.pull_to_refresh_friend_pull_label));
		mPullToRefreshListView.resetHeadLayout();
		mPullToRefreshListView.setOnRefreshListener(new PullRefreshListener(this));
		// The search box becomes a list header, which is why click handlers subtract
		// getHeaderViewsCount from list positions.
		searchText = inflater.inflate(R.layout.search_text, null);
		searchKey = (WxEditText) searchText.findViewById(R.id.search_key);
		searchKey.addTextChangedListener(new SearchTextWatcher(this, null));
		searchText.clearFocus();
		listview.addHeaderView(searchText);
		
		listview.setAdapter(adapter);
		bitmapCache = BitmapCache.create(4);
		Bitmap defaultHead = BitmapFactory.decodeResource(context
				.getResources(), R.drawable.head_default);
		// Corner radius is half the width, so a 120-pixel default head gets radius 60; the decoded
		// source is recycled right after rounding.
		bitmapHead = (Bitmap) BitmapUtils.roundBitmap(defaultHead, defaultHead.getWidth() / 2);
		defaultHead.recycle();
		listview.setAdapter(adapter);
		showContactUploadHintDialog();
		// The online cache comes from the session; onlineSet starts empty and is filled as rows
		// are bound.
		wwFriendOnlineCache = SessionManager.getInstance().getOnlineCache();
		onlineSet = new LinkedHashSet();
	}



	private View searchText;


	/**
	 * list的item点击事件
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Removes the search header offset; with one header, tapped position 1 becomes index 0,
		// the entrance row.
		position = position - listview.getHeaderViewsCount();
		if (position < list.size() && position >= 0) {
			Userinfo userInfo = ((Userinfo) adapter.getFilterUsers().get(position));
			// The entrance row, marked wwUser 3, opens WxFriendsActivity; other rows open the user
			// through UserActionHelper.
			if (userInfo != null && userInfo.getWwUser() == 3) {
				TBS.Page.ctrlClicked("好友tab", CT.ListItem, "点旺旺好友条");
				startActivity(new Intent(this, WxFriendsActivity.class));
			}else if (userInfo != null) {
			    UserActionHelper.openUser(context, userInfo);
			}
		}
	}




	/**
	 * list的item长按事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,long id) {
		boolean result = false;
		
		position = position - listview.getHeaderViewsCount();
		if(position >= 0 && position < adapter.getFilterUsers().size()){
			Userinfo userInfo= ((Userinfo) adapter.getFilterUsers().get(position));
			result = true;
			// The entrance row gets no delete dialog, but result stays true, so its long press is
			// still consumed.
			if(userInfo.getWwUser() != 3){
				CharSequence[] singleActionItems = new CharSequence[] { getResources()
						.getString(R.string.delete_friend) };
				DialogInterface.OnClickListener singleActionListener = new DeleteFriendListener(this,userInfo);
	
				AlertDialog singleActionDialog = new AlertDialog.Builder(context)
						.setTitle(userInfo.getUserName())
						.setItems(singleActionItems,	singleActionListener).create();
				singleActionDialog.show();
			}
		}
		return result;
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button:
			TBS.Page.ctrlClicked("好友tab", CT.Button, "添加好友");
			startActivity(new Intent(this, FindFriendActivity.class));
			break;
		case R.id.cancel_search:
			searchKey.setText(null);
			break;
		default:
			break;
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// A running maximum that never shrinks: visible counts of 8 then 6 leave it at 8.
		max_visible_item_count = (visibleItemCount > max_visible_item_count) ? visibleItemCount
				: max_visible_item_count;

		// totalItemCount includes the header, and onScroll fires repeatedly, so a LoadMoreRunnable
		// can be posted on each call while the bottom is visible.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			handler.post(new LoadMoreRunnable(this));
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && adapter != null) {
			handler.post(new IdleScrollRunnable(this));
			if (onlineSet != null) {
				AsyncImageLoader.loadOnlineStatus(onlineSet, adapter, context, max_visible_item_count, wwFriendOnlineCache);

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 释放adapter里面的headview
		if (adapter != null) {
			adapter.recycle();
		}
		FriendListenerHub.getInstance().unregister(this);
		Log.d("debug", "on Destroy FriendsActivity");
	}

	// contact data upload alert
	private void showContactUploadHintDialog() {
		int enabled = SettingPrefs.getContactUploadStatus(this);
		// Only an upload status of 0 can show the dialog.
		if (enabled == 0) {
			final MySelf self = SessionManager.getInstance().getSelf();
			// Skipped when the profile is already synced and has no phone number.
			if (self != null && self.isProfileSynced()
					&& TextUtils.isEmpty(self.getPhone())) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(R.string.contact_upload_hint))
					.setPositiveButton(R.string.allow,
							new UploadHintAllowListener(this))
					.setNegativeButton(R.string.cancel,
							new UploadHintCancelListener(this))
					.setOnKeyListener(new UploadHintKeyListener(this));
			builder.create().show();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 隐藏键盘
        View currentFocus = FriendsActivity.this.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
		return false;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(outState != null){
			outState.putBoolean("onSaveInstanceState", false);
		}
		
	};
	private Userinfo getWWEntrance() {
		// An empty id with wwUser 3 marks the entrance row for mySpecialSort, updateIndexer, the
		// click handlers and getView; generateSpell gives it a sort key.
		Userinfo ui = new Userinfo("");
		ui.setWwUser(3);
		ui.setUserName(getResources().getString(R.string.aliww_friends_and_tribe));
		ui.generateSpell();
		ui.setHadHead(2);
		return ui;
	}

	/**
	 * Pulls out the first wwUser 3 row, sorts the rest with PluginComparator, then puts that row
	 * back at index 0. For example, [B, entrance, A] becomes [A, B] after sorting and then
	 * [entrance, A, B]. The break stops the iterator after remove, since advancing it would throw
	 * ConcurrentModificationException; fix is reset on each non-match, so it stays null when no
	 * entrance row exists.
	 */
	public final void mySpecialSort(List userList) {
		Userinfo fix = null;
		if (userList != null && userList.size() > 0) {
			for (Iterator it = userList.iterator(); it.hasNext();) {
				fix = (Userinfo) it.next();
				if (fix.getWwUser() == 3) {
					userList.remove(fix);
					break;
				}
				fix = null;
			}
			Collections.sort(userList, PluginComparator.COMPARATOR);
			if (fix != null) {
				userList.add(0, fix);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the state menu, then defers to a parent activity if hosted in one, and
		// only otherwise finishes normally.
		if(titleHelper != null && titleHelper.isStateMenuShowing()){
			titleHelper.hideStateMenu();
		}else if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	public final void searchFriends(){
		if(searchKey != null ){
			final String key = searchKey.getText().toString();
			
			if(adapter != null){
				adapter.getFilter().filter(key);
			}
		}
	}
	
	public final void forceRefreshFriends() {
		// Resets the session and re-requests friends, flags the refresh toast, and sets the
		// current user's last sync time to 0.
		AccountManager.resetSession();
		requestWwFriend();

		mShowRefreshToast = true;
		String userId = MySelf.getCurrentUserID(context);
		if (!TextUtils.isEmpty(userId)) {
			SettingPrefs.saveLastSync(context, userId, 0);
		}
	}
	private void requestWwFriend(){
		MySelf self = SessionManager.getInstance().getSelf();
		if(self != null){
			// This activity is passed as the listener, so the results come back through the
			// FriendDataListener callbacks.
			self.getMyFriend(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item's id is its own string resource id, which is why onOptionsItemSelected
		// switches on R.string values.
		menu.add(0, R.string.refresh_friends, 0, R.string.refresh_friends).setIcon(R.drawable.menu_sync);
		menu.add(0, R.string.switch_account, 0, R.string.switch_account).setIcon(R.drawable.menu_switch_account);
		menu.add(0, R.string.setting, 0, R.string.setting).setIcon(R.drawable.menu_setting);
		menu.add(0, R.string.exit, 0, R.string.exit).setIcon(R.drawable.menuexit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null) {
			switch (item.getItemId()) {
			// Only refresh is handled here; every other item falls through to the base class.
			case R.string.refresh_friends:
				TBS.Page.ctrlClicked("好友tab", CT.Button, "菜单刷新好友列表");
				forceRefreshFriends();
				break;
			case R.string.setting:
				return super.onOptionsItemSelected(item);
			case R.string.switch_account:
				return super.onOptionsItemSelected(item);
			case R.string.exit:
				return super.onOptionsItemSelected(item);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestAdapterRefresh(final boolean forceRefresh) {
		refreshAdapter();
		// Ends the pull-to-refresh animation with the toast flag set by forceRefreshFriends, then
		// clears the flag.
		mPullToRefreshListView.onRefreshComplete(mShowRefreshToast, forceRefresh);
		mShowRefreshToast = false;
	}

	@Override
	public void onRequestInitWWUser() {
		// Unlike onRequestAdapterRefresh, this reloads the whole list from the contact map before
		// ending the refresh.
		notifyFriendChange();
		mPullToRefreshListView.onRefreshComplete(mShowRefreshToast, true);
		mShowRefreshToast = false;
	}
}
