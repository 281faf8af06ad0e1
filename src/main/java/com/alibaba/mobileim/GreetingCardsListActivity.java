/*
 * Shows greeting cards in a list whose adapter loads them; loading runs again on each resume and
 * on every scroll state change, and the adapter is told the largest number of rows seen on screen
 * at once.
 */
package com.alibaba.mobileim;

import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.mobileim.adapter.GreetingCardsAdapter;

import unnamed.LoadCardsTask;

public class GreetingCardsListActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private ListView mlistView;
	public GreetingCardsAdapter adapter;
	
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.greetingcards_list);
		init();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posted rather than run directly, so it runs after onResume returns, once per resume.
		handler.post(new LoadCardsTask(this));
	}
	
	private void init() {
		setBackListener();
		setTitle(R.string.greetingcard);
		mlistView = (ListView) findViewById(R.id.cards_list);
		mlistView.setOnScrollListener(this);
		adapter = new GreetingCardsAdapter(this);
		mlistView.setAdapter(adapter);
	}

	// //////////////////////////////////////////////////////////////
	// 数据加载
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			adapter.loadAsyncTask();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (adapter != null) {
			int maxNum = adapter.getMaxVisibleRows();
			//当前窗口显示的item数量visibleItemCount大于设置的最大的maxNum，设置maxNum为visibleItemCount
			if (visibleItemCount > maxNum) {
				adapter.setMaxVisibleRows(visibleItemCount);
			}
		}
	}
}
