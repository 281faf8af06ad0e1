/*
 * Lists tribes so the user can set how each one receives messages. TribeReceivePresenter owns the
 * ContactList and handles loading, item selection, the title button and pausing. The adapter
 * listens to that list from init until onDestroy. After the presenter handles a click, the adapter
 * is refreshed.
 */
package com.alibaba.mobileim;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ContactList;
import unnamed.TribeReceivePresenter;
import unnamed.TribeReceiveView;
import unnamed.TribeReceiveAdapter;

/**
 * @ClassName: SettingTribeReceiveActivity
 * @Description: 设置部落接收消息 界面
 */
public class SettingTribeReceiveActivity extends BaseActivity implements TribeReceiveView, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * 部落列表数据
	 */
	public ContactList list;
	/**
	 * 显示部落消息的ListView
	 */
	private ListView listView;
	/**
	 * 部落的mvp的presenter
	 */
	private TribeReceivePresenter presenter;
	/**
	 * 适配器
	 */
	private TribeReceiveAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_tribe_msg_receive);
		init();
	}

	private void init() {
		setTitle(R.string.setting_tribe);
		setBackListener();
		//先初始化presenter对象
		presenter = new TribeReceivePresenter(this, this);
		list = presenter.getList();
		listView = (ListView) findViewById(R.id.listview);
		//监听列表item的事件
		listView.setOnItemClickListener(this);

		// 头部ListView标题直接显示在页面上
		View titleView = View.inflate(this, R.layout.setting_tribe_msg_receive_title, null);
		// The header is added before setAdapter, which older Android versions require.
		listView.addHeaderView(titleView);
		//列表为空的时候要显示的试图
		View emptyView = View.inflate(this, R.layout.list_emtpy_view, null);
		// The empty view starts hidden, and setEmptyView shows it whenever the adapter has no
		// rows. It is placed in the ListView's parent, below the title.
		emptyView.setVisibility(View.GONE);
        TextView emptytText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptytText.setText(R.string.tribe_list_empty);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.title);
		((ViewGroup) listView.getParent()).addView(emptyView, params);
		listView.setEmptyView(emptyView);

		//创建列表的适配器
		adapter = new TribeReceiveAdapter(this, null);
		// This subscription is undone in onDestroy.
		list.addListener(adapter);
		listView.setAdapter(adapter);
		presenter.loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		//交给presenter处理点击的项（去掉头部的位置）
		presenter.onItemSelected(position - listView.getHeaderViewsCount());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setHeadViewState(boolean state) {

	}

	@Override
	public void onClick(View v) {
		// Every click routed here goes to onButtonClick, whatever the view id.
		presenter.onButtonClick();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		presenter.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		list.removeListener(adapter);
	}
}
