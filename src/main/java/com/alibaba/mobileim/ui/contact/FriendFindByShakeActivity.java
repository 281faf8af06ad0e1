/*
 * Lets the user shake to find people nearby and lists the people found. FriendShakePresenter fills
 * the shared contact list and adapter and drives the screen through IFriendShakeView: onProcess
 * shows a loading spinner, stopProcess shows the no-result text, and showShakeButton reveals a
 * shake button. The ListView's empty view serves as the prompt, the spinner and the no-result
 * area. The presenter is started in onResume and stopped in onPause, and Back clears any results
 * before it leaves the page.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.adapter.NormalContactsAdapter;
import com.alibaba.mobileim.ui.contact.adapter.UserDistanceIndexer;
import com.alibaba.mobileim.ui.contact.presenter.FriendShakePresenter;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.ui.contact.view.IFriendShakeView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class FriendFindByShakeActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener,AdapterView.OnItemClickListener,IFriendShakeView{
	/**
	 * Starts at 20, so the adapter is told at least 20 visible rows even before the first scroll.
	 */
	private int max_visible_item_count=20;
	private FriendShakePresenter presenter;
	private View loadingView;
	private TextView emptyText,emptyHint;
	private ListView friendListView;
	private List<AbstractContact> mContactList;
	private NormalContactsAdapter mAdapter;
	private View emptyView;

	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!IMChannel.DEBUG){
			setNeedTBS(true);
			this.createPage("WangXin_Shake");
		}
	
		setContentView(R.layout.friend_find_shake);
		init();
	}

	private void init() {
		// 设置标题
		setTitle(R.string.add_by_shake);
		// 返回键
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(this);
		// 添加listView组件
		friendListView = (ListView) findViewById(R.id.friendlist);
		
		friendListView.setOnItemClickListener(this);
		// The empty view is added to the list's parent below the title, and the ListView shows it
		// only while the adapter has no rows.
		emptyView=View.inflate(this, R.layout.friend_shake_empty_view, null);
		emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyHint = (TextView)emptyView.findViewById(R.id.empty_hint);
		// INVISIBLE keeps the hint's space in the layout, so the prompt does not move when the
		// hint appears later.
		emptyHint.setVisibility(View.INVISIBLE);
		emptyText.setText(R.string.shake_with_surround);
		loadingView=emptyView.findViewById(R.id.loadingView);
		emptyView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.title);
		((ViewGroup) friendListView.getParent())
				.addView(emptyView, params);
		friendListView.setEmptyView(emptyView);
		
		mContactList = new ArrayList<AbstractContact>();
		IWangXinAccount account=WangXinApi.getInstance().getAccount();
		// Without an account the page closes before the adapter and presenter exist, which leaves
		// presenter null for onDestroy, onResume and onPause.
		if(account==null){
			finish();
			return;
		}
		mAdapter = new NormalContactsAdapter(this, mContactList);
		mAdapter.setIndexer(new UserDistanceIndexer(mContactList,getResources()));
		friendListView.setAdapter(mAdapter);
		friendListView.setOnScrollListener(this);
		presenter=new FriendShakePresenter(this,this,mContactList,account,mAdapter);
		presenter.loadInfo();
        setBackToListTop(friendListView, R.id.title);
	}

	@Override
	public void onBackPressed() {
		// Back with results clears them and restores the shake prompt, so a second Back is needed
		// to leave; super is not called, so the default back handling is skipped.
		if(mContactList.size()==0){
			finish();
		}else{
			mContactList.clear();
			mAdapter.notifyDataSetChanged();
			emptyHint.setVisibility(View.INVISIBLE);
			emptyText.setText(R.string.shake_with_surround);
		}			
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_back:
			// The title back button does the same as onBackPressed.
			if(mContactList.size()==0){
				finish();
			}else{
				mContactList.clear();
				mAdapter.notifyDataSetChanged();
				emptyHint.setVisibility(View.INVISIBLE);
				emptyText.setText(R.string.shake_with_surround);
			}
			break;
		case R.id.shake_button:
			presenter.shake(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TBS.Adv.ctrlClicked("WangXin_Shake", CT.Button, "Shake");// 好友界面，点击摇后显示用户头像
		// A position outside the current list is ignored.
		if (mContactList != null && position>=0 && position<mContactList.size()) {
			PresenterUtil.startFriendInfo(this, mContactList.get(position));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK result is read as carrying a userId and an isFriend flag, defaulting to 0,
		// which the presenter uses.
		if(resultCode==RESULT_OK){
			String useId=data.getStringExtra("userId");
			int isFriend=data.getIntExtra("isFriend", 0);
			presenter.onActivityResult(useId, isFriend);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(presenter!=null)
			presenter.recycle();
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Largest visible row count seen so far, never lowered, passed to the adapter.
		max_visible_item_count=visibleItemCount>max_visible_item_count?visibleItemCount:max_visible_item_count;
		if(mAdapter!=null)
			mAdapter.setMaxVisibleItem(max_visible_item_count);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Deferred adapter loading waits until scrolling stops.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mAdapter != null) {
			mAdapter.loadAsyncTask();
		}
	}

	@Override
	public void onProcess() {
		loadingView.setVisibility(View.VISIBLE);
		emptyHint.setVisibility(View.GONE);
	}

	@Override
	public void stopProcess() {
		WxLog.d("debug", "shake stop");
		// Posted to the main-thread handler so it can be called from any thread. The text shows
		// only while the list is empty, since the ListView hides the empty view otherwise.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				emptyText.setText(R.string.shake_null);
				emptyHint.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			}
		}); 
	}

	@Override
	public void showShakeButton() { 
		emptyView.findViewById(R.id.shakeButtonView).setVisibility(View.VISIBLE);
		// The button's clicks go to onClick, whose shake_button case calls the presenter.
		emptyView.findViewById(R.id.shake_button).setOnClickListener(this);	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Presenter work is limited to the time the page is in the foreground, between onResume
		// and onPause.
		if(presenter!=null){
			presenter.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(presenter!=null){
			presenter.stop();
		}
	}
}
