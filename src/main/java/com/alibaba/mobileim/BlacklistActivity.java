/*
 * Lists blacklisted contacts. BlacklistPresenter supplies the ContactList and loads it,
 * UserColumnAdapter listens to that list, and a FriendsIndexer built on the same list is attached
 * to the adapter. Reaching the end of the list, or stopping a scroll, calls the adapter's
 * loadAsyncTask. Item taps go to the presenter by position. A successful activity result updates
 * the blacklist through the presenter.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.mobileim.adapter.FriendsIndexer;
import com.alibaba.mobileim.adapter.UserColumnAdapter;

import unnamed.BlacklistPresenter;
import unnamed.ContactList;

public class BlacklistActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	private ListView listview;
	private UserColumnAdapter adapter;
	private ContactList list;
	/**
	 * Largest visibleItemCount seen so far; it only grows and is passed to the adapter on every
	 * scroll callback.
	 */
	private int maxVisibleCount = 0;
	private BlacklistPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist);
		init();
	}

	private void init() {
		setBackListener();
		setTitle(R.string.blacklist);
		presenter = new BlacklistPresenter(this);
		list = presenter.getContactList();
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(this);
		adapter = new UserColumnAdapter(this, list);
		// The adapter is added as a list listener here and removed in onDestroy, so the list stops
		// notifying it once the screen is gone.
		list.addListener(adapter);
		adapter.setIndexer(new FriendsIndexer(list));
		listview.setAdapter(adapter);
		presenter.load();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		maxVisibleCount = (visibleItemCount > maxVisibleCount ? visibleItemCount : maxVisibleCount);
		if(adapter != null){
			adapter.setMaxVisibleItem(maxVisibleCount);
		}
		// Fires once the last visible row reaches the end, e.g. first item 10 with 8 visible gives
		// 18, which is at least a total of 18.
		if(firstVisibleItem + visibleItemCount >= totalItemCount && adapter != null){
			adapter.loadAsyncTask();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter !=null){
			adapter.loadAsyncTask();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		presenter.onItemSelected(position);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored; otherwise the returned userId and
		// isInBlacklist (false when absent) go to the presenter.
		if (resultCode != RESULT_OK) {
			return;
		}
		String userId = data.getStringExtra("userId");
		boolean isInBlacklist = data.getBooleanExtra("isInBlacklist", false);
		presenter.updateBlacklist(userId, isInBlacklist);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (list != null) {
			list.removeListener(adapter);
		}
	}
}
