/*
 * Shows a list of recommended friends and passes user actions to a FriendsRecommendPresenter. init
 * gets the ContactList from the presenter, wraps it in a RecommederColumnAdapter and registers
 * that adapter with the list; onDestroy recycles the adapter and unregisters it again. Scroll
 * callbacks keep the largest visible-row count on the adapter and queue a LoadMoreRunnable
 * whenever scrolling stops. Item clicks and results from launched activities go to the presenter.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.mobileim.adapter.RecommederColumnAdapter;
import com.alibaba.mobileim.adapter.UserColumnAdapter;

import unnamed.AppConfig;
import unnamed.ContactList;
import unnamed.FriendsRecommendPresenter;
import unnamed.LoadMoreRunnable;

/**
 * 推荐朋友页
 */
public class FriendsRecommendActivity extends BaseActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private ListView listview;
    public UserColumnAdapter adapter;
    private ContactList userList;
    /**
     * Running maximum of rows seen on screen at once; it never shrinks.
     */
    private int max_visible_item_count = 0;// 当前最大能显示的item的数量
    private Handler handler = new Handler();
    private FriendsRecommendPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page tracking calls run only when AppConfig.isRelease is false.
        if (!AppConfig.isRelease) {
            setNeedTBS(true);
            createPage("wxKnow");
        }
        setContentView(R.layout.base_listview);
        init();
    }

    private void init() {
        setBackListener();
        setTitle(R.string.recommend_friend);
        presenter = new FriendsRecommendPresenter(this);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        listview.setOnScrollListener(this);
        listview.setFooterDividersEnabled(false);
        userList = presenter.loadUserList();
        // The adapter is created even when loadUserList returns null; only the registration below
        // is skipped in that case.
        adapter = new RecommederColumnAdapter(this, userList);
        listview.setAdapter(adapter);
        // 注册适配器监听
        if (userList != null) {
            userList.registerAdapter(adapter);
        }
    }

    /**
     * 滚动时调用
     * 
     * @param view
     * @param firstVisibleItem
     *            当前能看见的第一个列表项ID（从0开始）
     * @param visibleItemCount
     *            当前能看见的列表项个数（小半个也算）
     * @param totalItemCount
     *            列表项共数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Keeps the largest count seen so far: with counts 8 and then 6, the value stays 8.
        max_visible_item_count = visibleItemCount > max_visible_item_count ? visibleItemCount
                : max_visible_item_count;
        if (adapter != null) {
            adapter.setMaxVisibleItem(max_visible_item_count);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null) {// load more
            // Queued every time scrolling comes to rest, not only when the list end is reached,
            // and only once an adapter exists.
            handler.post(new LoadMoreRunnable(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        presenter.onItemClicked(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.recycle();
        }
        if (userList != null) {
            // Unregistering pairs with the registration in init, so the list no longer notifies an
            // adapter that has already been recycled.
            userList.unregisterAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String userId = data.getStringExtra("userId");
            // A missing "isFriend" extra reads as 0.
            int status = data.getIntExtra("isFriend", 0);
            presenter.handleFriendResult(userId, status);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
