/*
 * Shows users found by shaking and acts as the ShakeView for a ShakePresenter. init builds an
 * empty view with a text, a hidden hint and a loading indicator and sets it as the list's empty
 * view. It then creates the presenter, wraps its ContactList in a UserColumnAdapter with a
 * distance indexer, registers the adapter on the list and starts the presenter. onProcess,
 * stopProcess and showShakeButton only change children of that empty view, so their effect is seen
 * while the list has no rows. Resume, pause and destroy, row clicks and OK activity results are
 * handed to the presenter.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.adapter.UserColumnAdapter;
import com.alibaba.mobileim.adapter.UserDistanceIndexer;

import unnamed.ContactList;
import unnamed.ShakePresenter;
import unnamed.ShakeView;
import unnamed.AppConfig;

public class FriendFindByShakeActivity extends BaseActivity implements
		ShakeView, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener  {
    private ShakePresenter presenter;
    private UserColumnAdapter adapter;

    private ListView friendListView;
    private ContactList list;
    private View emptyView;
    private TextView emptyText;
    private View loadingView;
    private TextView emptyHint;


    /**
     * Starts at 20, so the adapter is never given a maximum below 20 once onScroll runs.
     */
    private int max_visible_item_count = 20;
    
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppConfig.statDisabled) {
			setNeedTBS(true);
			createPage("随手加");
		}
		this.setContentView(R.layout.friend_find_shake);
		init();
	}
	
	private final void init() {
	
		setTitle(R.string.add_by_shake);
		setBackListener();
	
		friendListView = (ListView) findViewById(R.id.friendlist);
		friendListView.setOnItemClickListener(this);
		emptyView = View.inflate(this, R.layout.friend_shake_empty_view, null);
		emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyHint = (TextView) emptyView.findViewById(R.id.empty_hint);
		// INVISIBLE keeps the hint's space in the layout until stopProcess shows it.
		emptyHint.setVisibility(View.INVISIBLE);
		emptyText.setText(R.string.shake_with_surround);
		loadingView = emptyView.findViewById(R.id.loadingView);
		// Starts GONE; setEmptyView lets the ListView show it while the adapter is empty.
		emptyView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.title);
		((ViewGroup) friendListView.getParent()).addView(emptyView,params);
		friendListView.setEmptyView(emptyView);
        presenter = new ShakePresenter(this, this);
        list = presenter.getList();
        adapter = new UserColumnAdapter(this, list);
		UserDistanceIndexer indexer = new UserDistanceIndexer(list, getResources());
		adapter.setIndexer(indexer);
		friendListView.setAdapter(adapter);
		friendListView.setOnScrollListener(this);
		list.addListener(adapter);
		presenter.start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		// The shake button lives inside the empty view and only gets this listener in
		// showShakeButton.
		case R.id.shake_button:

			presenter.shake(2);

			break;

		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.
	 * widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		presenter.onItemClick(position);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only OK results are handled, whatever the request code; isFriend falls back to 0 when
		// absent.
		if (resultCode == RESULT_OK) {
			String userId = data.getStringExtra("userId");
			int isFriend = data.getIntExtra("isFriend", 0);
			presenter.onActivityResult(userId, isFriend);
		}

	}

	@Override
	protected void onDestroy() {
		// The adapter is recycled and detached from the list before the presenter is destroyed.
		super.onDestroy();

		if (adapter != null) {
			adapter.recycle();
		}
        if(list != null){
        	list.removeListener(adapter);
        }
		presenter.destroy();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Running maximum, the same as in the location screen: with a start of 20, visible counts
		// of 8 then 25 give 20, 25.
		max_visible_item_count = ((max_visible_item_count >= visibleItemCount) ? max_visible_item_count
				: visibleItemCount);
		if (adapter != null) {
			adapter.setMaxVisibleItem(max_visible_item_count);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null) {
			adapter.loadAsyncTask();
		}
		
	}
	@Override
	public void onProcess() {
		// Shows the loading indicator and removes the hint from the layout entirely while a shake
		// is in progress.
		loadingView.setVisibility(View.VISIBLE);
		emptyHint.setVisibility(View.GONE);
		
	}
	@Override
	public void stopProcess() {
		Log.d("debug", "shake stop");
		// Replaces the prompt text with the no-result text, shows the hint again and hides the
		// loading indicator.
		emptyText.setText(R.string.shake_null);
		emptyHint.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		
	}
	
	@Override
	public void showShakeButton() {
        (emptyView.findViewById(R.id.shakeButtonView)).setVisibility(View.VISIBLE);
        (emptyView.findViewById(R.id.shake_button)).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Resume and pause are passed to the presenter after the framework's own handling.
		super.onResume();
		presenter.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		presenter.pause();
	}


}
