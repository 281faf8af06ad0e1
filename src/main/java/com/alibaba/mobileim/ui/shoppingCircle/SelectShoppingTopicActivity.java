/*
 * Shows the topics passed in the ShoppingTopicList extra and lets the user choose one. The list is
 * filled from the intent before the adapter is built around it. Tapping an allowed topic returns
 * its position with RESULT_OK and closes the screen, while a disallowed topic shows its message as
 * a toast and keeps the screen open.
 */
package com.alibaba.mobileim.ui.shoppingCircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.shoppingCircle.ShoppingTopic;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.shoppingCircle.adapter.SelectShoppingTopicAdapter;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectShoppingTopicActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	public static final String  SHOPPINGTOPICLIST = "ShoppingTopicList";
	public final static String SelectShoppingTopicPostion = "SelectShoppingTopicPostion";
	
	private ListView mListView;
	private SelectShoppingTopicAdapter mAdapter;
	private List<ShoppingTopic> mList = new ArrayList<ShoppingTopic>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoppingcircle_select_shopping_topic);
		// initData runs first so that the adapter created in initView wraps the already filled
		// list; a missing extra leaves the list empty.
		initData();
		initView();
	}

	private void initView() {
		setTitle(R.string.select_shopping_topic);
		setBackListener();
		
		mListView = (ListView) findViewById(R.id.topic_listview);
		mListView.setOnItemClickListener(this);

		mAdapter = new SelectShoppingTopicAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
	}

	private void initData() {
		Intent intent = getIntent();
		ArrayList<ShoppingTopic> tempList = intent.getParcelableArrayListExtra(SHOPPINGTOPICLIST);
		if(tempList != null){
			mList.addAll(tempList);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This list has no header, so position indexes mList directly.
		ShoppingTopic topic = mList.get(position);
		if(topic != null){
			if(!topic.isAllow()){
				NotificationUtils.showToast(topic.getMsg(), this);
			}else{
				Intent intent =new Intent();
				// Only the position is returned, so the caller maps it back to the list it sent
				// in.
				intent.putExtra(SelectShoppingTopicPostion, position);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}

}
