/*
 * Lists recommended public accounts under a search header, with pull-up refresh, and passes
 * loading, searching and item clicks to PublicPlatformListPresenter. The presenter shares this
 * activity's user list and adapter and reports back through getRecommandsNotify and searchNotify,
 * which post their work to the main-thread handler. When a detail screen returns, accounts just
 * followed are removed from the list and collected, and on leaving outside search mode that
 * collection is returned to the caller as a PubContact array. In search mode, back and cancel
 * restore the recommendations instead of finishing.
 */
package com.alibaba.mobileim.ui.pub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.view.WxEditText;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.pub.presenter.PublicPlatformListCallback;
import com.alibaba.mobileim.ui.pub.presenter.PublicPlatformListPresenter;

import java.util.ArrayList;
import java.util.List;

public class PublicPlatformListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PublicPlatformListCallback {

	/**
	 * onActivityResult handles only results that carry this request code.
	 */
	public static final int RequestCode = 1;
	/**
	 * Result extra key for the array of accounts followed during this visit.
	 */
	public static final String DataChanged = "isDataChanged";
	


	PublicPlatformUserAdapter mAdapter;
	/**
	 * This one list object is given to both the adapter and the presenter, so changes made by
	 * either show up in the adapter after a notify.
	 */
	List mPublicPlatformUserList = new ArrayList();
	/**
	 * Accounts followed for the first time while this screen is open; returned by setFinishResult.
	 */
	private List mFirstTimeFollowedUserList = new ArrayList();
	/**
	 * Set to true once a search is submitted; it decides whether cancel and back leave search mode
	 * or finish, and whether activity results update the list.
	 */
	boolean searchMode;
	PullToRefreshListView mPullToRefreshListView;
	boolean mIsRefreshing = false;
	boolean mIsInit = false;
	private Handler mHandler = new Handler();
	/**
	 * The largest visibleItemCount seen so far in onScroll.
	 */
	private int max_visible_item_count = 0;
    private ListView mListView;
	private LayoutInflater mInflater;							// 布局文件的控制器对象
	private View mSearchText;
	Button mSearchBtn;
	EditText mSearchKey;
	Context mContext;
	RelativeLayout mNoFriendsLayout;
	PublicPlatformListPresenter publicPlatformListPresenter;
	ImageView emptyImage;
	TextView emptyText;
	ProgressBar mLoadLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_platform_list);
		init();

		// Assigned only after init() returns, so init must not rely on mContext.
		mContext = this;
	}

	private void init() {
		setTitle(R.string.add_public_account);
		searchMode = false;
		Button backBtn = (Button) findViewById(R.id.title_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		emptyImage = (ImageView) findViewById(R.id.empty_image);
		emptyText = (TextView) findViewById(R.id.empty_text);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.public_platform_listview);
		// The header, adapter and listeners are attached to this inner ListView, not to the
		// pull-to-refresh wrapper.
		mListView = (ListView) mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
		mPullToRefreshListView.setPullLabel(getResources().getString(R.string.pull_up_to_refresh_friend_pull_label));
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mSearchText = mInflater.inflate(R.layout.search_text, null);
    		
		mSearchKey = (WxEditText) mSearchText.findViewById(R.id.search_key);
		mSearchKey.addTextChangedListener(new SearchTextWatcher(this));
		mSearchKey.setHint(R.string.search);

		mSearchBtn = (Button) mSearchText.findViewById(R.id.cancel_search);
		mSearchBtn.setText(R.string.cancel);
		mSearchBtn.setTextColor(this.getResources().getColor(R.color.black));

		mSearchBtn.setOnClickListener(this);
		mSearchKey.setOnFocusChangeListener(new SearchFocusListener(this));
		mSearchText.clearFocus();
		// The search bar is added as a header before setAdapter, which older ListView versions
		// require.
		mListView.addHeaderView(mSearchText);
		
    		
		mAdapter = new PublicPlatformUserAdapter(this,mPublicPlatformUserList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		setPullRefreshListViewListener();
		
		mLoadLayout = (ProgressBar) findViewById(R.id.public_platform_loading_layout);
		mNoFriendsLayout = (RelativeLayout) findViewById(R.id.no_friends_layout);
        mNoFriendsLayout.setVisibility(View.GONE);
        // The presenter gets the same list and adapter, so its loads fill the rows shown here.
        publicPlatformListPresenter = new PublicPlatformListPresenter(this,mListView, mPublicPlatformUserList,this,mAdapter);
		 //根据网络状态加载列表或提示无网络
	    if(!WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
	    	if(mPublicPlatformUserList.isEmpty() && ! mIsInit) {
				mLoadLayout.setVisibility(View.VISIBLE);
	    	} 	
	    	if(TextUtils.isEmpty(this.getIntent().getStringExtra("searchWord"))){
	    		publicPlatformListPresenter.loadRecommends();
	    	}
	    }else{
			Toast.makeText(this, getString(R.string.net_null), Toast.LENGTH_SHORT).show();	
			mLoadLayout.setVisibility(View.GONE);
			mIsRefreshing = false;
			mNoFriendsLayout.setVisibility(View.VISIBLE);
		}	    
	    
	    Intent intent = getIntent();
	    if(intent != null) {
	    	String searchWord = intent.getStringExtra("searchWord");
	    	if(!TextUtils.isEmpty(searchWord)) {
	    		mSearchKey.setText(searchWord);
	    		mLoadLayout.setVisibility(View.VISIBLE);
	    		mPullToRefreshListView.setVisibility(View.GONE);
	    		// The search runs from the field's message queue after init returns, while the
	    		// list stays hidden behind the spinner.
	    		mSearchKey.post(new SearchRunnable(this,searchWord));
	    	}
	    }
	}
	
	private void setPullRefreshListViewListener() {
		// 让PullRefreshListView监听上拉刷新动作，并发送给回调
		mPullToRefreshListView
				.setOnRefreshListener(new RefreshListener(this));
	}

	@Override
	protected void onDestroy() {
		if (mAdapter != null) {
			// The adapter is released before super.onDestroy tears down the activity.
			mAdapter.recycle();
		}
		
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		publicPlatformListPresenter.onItemClick(parent, v, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCode
				&& resultCode == RESULT_OK) {
			
			if (!searchMode) {
				// Requires data to carry a PubContact under "public_platform_userinfo"; a missing
				// extra would fail on getSnsID below.
				PubContact contact = data.getParcelableExtra("public_platform_userinfo");

				int size = mPublicPlatformUserList.size();
				for (int i = 0; i < size; i ++) {
					PubContact dbPubContact = (PubContact) mPublicPlatformUserList
							.get(i);
					if (dbPubContact.getSnsID() == contact.getSnsID()) {
						// 当前所操作的公共号状态变为取消关注
						if (contact.isFollowed() == false) {
							for (PubContact followedContact : (List<PubContact>) mFirstTimeFollowedUserList) {
								if (followedContact.getSnsID() ==  contact.getSnsID()) {
									// 已经被点击过关注的公共号置为取消关注后从关注列表里去除
									mFirstTimeFollowedUserList.remove(followedContact);
									// Breaking right after the removal stops the for-each from
									// advancing over a modified list, which would throw
									// ConcurrentModificationException.
									break;
								}
							}
							mPublicPlatformUserList.remove(i);
							// 用返回的公共号信息替换原位置的记录
							mPublicPlatformUserList.add(i, contact);							
						} else {
							// 公共号第一次点击关注
							mFirstTimeFollowedUserList.add(contact);
							// 直接从公共号列表去除显示该记录，添加进公共号关注列表
							mPublicPlatformUserList.remove(dbPubContact);
						}
						// Leaves the loop at once, since index i is no longer valid after the list
						// changed.
						break;
					}
				}	

				// When the last row is gone, the presenter state is cleared and recommendations
				// reload; otherwise the adapter redraws and flushes its image loads.
				if (mPublicPlatformUserList.isEmpty()) {
					mIsRefreshing = true;
					mIsInit = false;
					// 当前公共号列表为空时重新加载列表
					publicPlatformListPresenter.clear();
					publicPlatformListPresenter.loadRecommends();
				} else {
					mAdapter.notifyDataSetChangedWithAsyncLoad();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		onBackPressedAction();
	}
	
	/**
	 * 设置返回给调用方的结果：首次关注的公共号列表
	 */
	private void setFinishResult() {
		Intent intent = new Intent();
		// toArray fills this exactly sized array; an empty collection yields a zero-length array,
		// never null.
		PubContact[] users = new PubContact[mFirstTimeFollowedUserList.size()];
		intent.putExtra(DataChanged, (PubContact[]) mFirstTimeFollowedUserList.toArray(users));
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// With text, this button submits a search and passes the old searchMode before setting it
		// to true; with an empty field in search mode, it leaves search and shows the
		// recommendations again.
		case R.id.cancel_search:
			hideKeyBoard();
			String searchkey = mSearchKey.getText().toString();
			
			if(!TextUtils.isEmpty(searchkey)) {
				
				mLoadLayout.setVisibility(View.VISIBLE);
				
				publicPlatformListPresenter.search(searchkey,false, searchMode);
				searchMode = true;
				
			}else {
				if(searchMode) {
					mNoFriendsLayout.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					searchMode = false;
					mSearchText.clearFocus();
					mSearchBtn.setVisibility(View.GONE);
                	publicPlatformListPresenter.showRecommends();
				}
			}
			mSearchText.clearFocus();
			break;

		case R.id.title_back:
			onBackPressedAction();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Outside search mode, this always ends with RESULT_OK and the followed-accounts array, even
	 * when that array is empty.
	 */
	private void onBackPressedAction() {
		if(searchMode) {
			mNoFriendsLayout.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			searchMode = false;
			mSearchText.clearFocus();
			mSearchBtn.setVisibility(View.GONE);
				
			publicPlatformListPresenter.showRecommends();
		}else {
			setFinishResult();
			hideKeyBoard();
			finish();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps the maximum seen, not the current count, before passing it to the adapter.
		max_visible_item_count = (visibleItemCount > max_visible_item_count) ? visibleItemCount : max_visible_item_count;
		if (mAdapter != null) {
			mAdapter.setMaxShow(max_visible_item_count);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image requests queued while scrolling are flushed only once the list comes to rest.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mAdapter != null) {
			mAdapter.loadAsyncTask();
		}
	}

	@Override
	public void getRecommandsNotify(boolean hasRecommends) {
		// mHandler was created with the activity, so these runnables run on the main thread's
		// looper.
		mHandler.post(new RecommendsRunnable(this,hasRecommends));
	}

	@Override
	public void searchNotify(boolean hasResult) {
		mHandler.post(new SearchResultRunnable(this,hasResult));
	}
}
