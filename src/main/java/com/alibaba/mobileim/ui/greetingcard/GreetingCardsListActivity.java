/*
 * Shows the greeting card grid in a ListView backed by GreetingCardsAdapter, which init creates
 * from onCreate. Scrolling drives image loading: onScroll records the largest visible row count
 * seen so the adapter can size its batch, and every scroll state change asks the adapter to load
 * pending images. onResume queues one more refresh.
 */
package com.alibaba.mobileim.ui.greetingcard;

import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.greetingcard.adapter.GreetingCardsAdapter;

/**
 * 发送贺卡列表页面
 *
 */
public class GreetingCardsListActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private ListView mlistView;
    private GreetingCardsAdapter adapter;
    private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Page statistics are registered only when IMChannel.DEBUG is false.
        if(!IMChannel.DEBUG){
		setNeedTBS(true);
		createPage("WangXin_SendGreedCard");
        }
		setContentView(R.layout.greetingcards_list);
		init();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        //用handler.post在回到本界面后进行异步图片更新
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChangedWithAsyncLoad();
                }
            }
        });
    }
	
	private void init(){
		setBackListener();
		setTitle(R.string.greetingcard);
		mlistView = (ListView)findViewById(R.id.cards_list);
		mlistView.setOnScrollListener(this);
		adapter = new GreetingCardsAdapter(GreetingCardsListActivity.this);
		mlistView.setAdapter(adapter);
	}

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter != null) {
            adapter.loadAsyncTask();
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The value only ever grows: seeing 6 rows after having seen 8 keeps 8.
        if (adapter != null && visibleItemCount > adapter.getMaxVisibleRows()) {
            adapter.setMaxVisibleRows(visibleItemCount);
        }
    }
}
