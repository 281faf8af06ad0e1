/*
 * Shows system messages in a pull-to-refresh list and lets the user clear them all after
 * confirming. SystemMsgPresenter is built from the launching intent. It owns the message
 * ContactList and loads data, supplies the clear prompt, and takes activity results and
 * destruction. The activity reports back through SystemMsgView: setTitleText sets the title, and
 * onProcess and finishProcess bracket a refresh so the scroll position can be kept. Scroll events
 * ask the adapter to load more with loadAsyncTask, both when scrolling stops and when the last row
 * comes into view.
 */
package com.alibaba.mobileim;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;

import unnamed.ContactList;
import unnamed.SystemMsgPresenter;
import unnamed.SystemMsgView;
import unnamed.SessionManager;
import unnamed.RefreshListener;
import unnamed.PositiveClickListener;
import unnamed.NegativeClickListener;
import unnamed.SystemMsgAdapter;

/**
 * @ClassName: SystemMsgHelperActivity
 * @Description: 系统消息 小秘书界面
 */
public class SystemMsgHelperActivity extends BaseActivity implements SystemMsgView, View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * 系统消息小秘书 ListView
     */
    private PullToRefreshListView mPullRefreshListView;
    /**
     * ListView对象
     */
    private ListView listview;
    /**
     * 系统消息 ListView 的 Adapter 对象
     */
    private SystemMsgAdapter adapter;
    /**
     * 上下文对象
     */
    public Context context;
    /**
     * 对话框和信息管理类
     */
    public ContactList list;
    /**
     * 用户信息管理类
     */
    public ContactList users;
    /**
     * 部落信息管理类
     */
    public ContactList tribes;
    /**
     * 最大可显示项
     */
    public int maxVisibleItemCount = 0;
    /**
     * 系统消息小秘书的 mvp的 presenter
     */
    public SystemMsgPresenter presenter;
    /**
     * 刷新前的列表大小
     */
    private int preSize;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Here setContentView and init, including presenter.loadData, run before super.onCreate.
        this.context = this;
        // Basic Initialize
        setContentView(R.layout.system_msg_list);
        init();
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化数据
     */
    private void init() {
        setBackListener();
        setButtonListener(this, getResources().getString(R.string.clear_all));
        users = SessionManager.getInstance().getUserList();
        tribes = SessionManager.getInstance().getTribeList();
        presenter = new SystemMsgPresenter(this, this, getIntent());
        list = presenter.getList();

        // Initialize ListView
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        listview = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setShowIndicator(false);
        mPullRefreshListView.setDisableScrollingWhileRefreshing(false);
        mPullRefreshListView.setOnRefreshListener(new RefreshListener(this));

        // loadData runs before the adapter is created and subscribed to the list.
        presenter.loadData();

        adapter = new SystemMsgAdapter(this, null);
        listview.setAdapter(adapter);
        listview.setOnScrollListener(this);
        list.addListener(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null) {
            adapter.loadAsyncTask();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This keeps the largest visible count seen so far: if 8 rows show and then 6, it stays 8.
        maxVisibleItemCount = visibleItemCount > maxVisibleItemCount ? visibleItemCount : maxVisibleItemCount;
        // With first row 10, 8 rows visible and 18 in total, 18 >= 18 triggers a load. An empty
        // list (0 + 0 >= 0) also triggers one.
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
            adapter.loadAsyncTask();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        adapter.destroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_button:
                // The prompt text comes from the presenter, and both button listeners get this
                // activity.
                new AlertDialog.Builder(this).setMessage(presenter.getClearMessage())
                        .setPositiveButton(R.string.confirm, new PositiveClickListener(this))
                        .setNegativeButton(R.string.cancel, new NegativeClickListener(this)).create().show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode and data reach the presenter; requestCode is not passed on.
        presenter.onActivityResult(resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setTitleText(String title) {
        setTitle(title);
    }

    @Override
    public void onProcess() {
        // Saves the count before a refresh so finishProcess can work out how many rows were added.
        preSize = list.getCount();
    }

    @Override
    public void finishProcess() {
        mPullRefreshListView.onRefreshComplete(false, true);
        int afterSize = list.getCount();
        // 刷新之后 返回到刷新之前的位置
        listview.setSelection(afterSize - preSize);
    }

}
