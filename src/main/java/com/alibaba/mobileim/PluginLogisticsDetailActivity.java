/*
 * Shows the logistics tracking for one plugin message. Plugin id, message id, content URL and an
 * optional title come from the intent extras and go to a LogisticsPresenter, with this activity as
 * the listener. onDataResult fills mMsgList, which backs the list adapter, and sets the company
 * and number labels. It shows the first detail picture, either from the shared bitmap cache or
 * through an async load. It makes the bill header open the order detail screen, and adds an empty
 * view below the header when no items arrive.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.adapter.LogisticsAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapCache;
import unnamed.ImageLoadTask;
import unnamed.LogisticsItem;
import unnamed.LogisticsPresenter;
import unnamed.LogisticsResult;
import unnamed.LogisticsResultListener;

public class PluginLogisticsDetailActivity extends BaseActivity implements LogisticsResultListener, View.OnClickListener {

	/**
	 * Intent extra keys: the plugin id is read as a long and the message id as a string.
	 */
	public static final String EXR_MSGID = "KEY_MSG_ID";
	public static final String EXR_PLUGINID = "KEY_PLUGIN_ID";

	private ListView mListView;
	private LogisticsAdapter mAdapter;
	/**
	 * Owned here and shared with the adapter; it is refilled in place so the adapter sees new
	 * items after notifyDataSetChanged.
	 */
	private List mMsgList = new ArrayList();
	private long mPluginID;
	private String mItemID;
	private String mUrl;
	/**
	 * Order id sent to OrderDetailActivity; until a result sets it, the bill header gets no click
	 * listener.
	 */
	private String mLogiisticsNum;
	LogisticsPresenter mPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.logistics_detail);
		init();
	}

	private void init() {

		setTitle(R.string.logistics_detail);
		setBackListener();

		// Without extras the plugin id stays 0 and the ids stay null when passed to the presenter.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPluginID = extras.getLong(EXR_PLUGINID);
			mItemID = extras.getString(EXR_MSGID);
			mUrl = extras.getString("KEY_PLUGIN_CONTENT");
			String title = extras.getString("KEY_PLUGIN_TITLE");
			if (!TextUtils.isEmpty(title)) {
				TextView view = (TextView) this.findViewById(R.id.logistics_title);
				view.setText(title);
			}
		}
		this.mPresenter = new LogisticsPresenter();
		// onDataResult uses mAdapter and mListView, so the result must arrive after the lines
		// below have created them.
		mPresenter.loadLogistics(mPluginID, mItemID, mUrl, this);

		mListView = (ListView) findViewById(R.id.logistics_listview);
		mAdapter = new LogisticsAdapter(this, mMsgList);

		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logistics_bill_msg_layout:
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.setAction("order_id_action");
			intent.putExtra("order_id", mLogiisticsNum);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onDataResult(LogisticsResult result) {
		// A result that arrives while the screen is closing is ignored.
		if (this.isFinishing()) {
			return;
		}

		// A null result or one with no items leaves the list untouched and falls through to the
		// empty check.
		if (result != null && result.getItems().size() > 0) {
			mMsgList.clear();
			mMsgList.addAll(result.getItems());
			mAdapter.notifyDataSetChanged();
			
			if (!TextUtils.isEmpty(result.getCompanyName())) {
				TextView view = (TextView) this.findViewById(R.id.logistics_company);
				view.setText(result.getCompanyName());
			}
			
			if (!TextUtils.isEmpty(result.getNumber())) {
				TextView view = (TextView) this.findViewById(R.id.logistics_number);
				view.setText(result.getNumber());
				mLogiisticsNum = result.getBillNo();
			}
			
			// Only the first detail item with a non-empty picture URL is shown; the break ends the
			// loop there.
			for (LogisticsItem item : (List<LogisticsItem>) result.getDetailItems()) {
				String url = item.getPicUrl();
				if(TextUtils.isEmpty(url) == false){
					ImageView view = (ImageView)this.findViewById(R.id.logistics_pic);
					BitmapCache bitmapCache=BitmapCache.getInstance(2);
					Bitmap bitmap = bitmapCache.getBitmap(url);
					if (bitmap != null) {
						view.setImageBitmap(bitmap);
					} else {
						ImageLoadTask task = new ImageLoadTask(bitmapCache,view,null);
						task.execute(url);
					}
					break;
				}
			}
			
			// The header becomes clickable only once a non-empty order id was taken from the
			// result.
			if (!TextUtils.isEmpty(mLogiisticsNum)) {
				RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.logistics_bill_msg_layout);
				layout.setOnClickListener(this);
			}

		}

		// Also reached after a null or empty result, so a failed load still shows the empty view.
		if (mMsgList.size() == 0) {
			setEmptyView();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setEmptyView() {
		// The empty view is built once; later calls find it already set and do nothing.
		if (mListView.getEmptyView() == null) {
			View emtpyview = View.inflate(this, R.layout.list_emtpy_view, null);
			// Starts hidden; the ListView toggles it from the adapter's item count after
			// setEmptyView.
			emtpyview.setVisibility(View.GONE);
			TextView tv = (TextView) emtpyview.findViewById(R.id.empty_text);
			tv.setText(R.string.conversation_list_empty);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// The RelativeLayout rule keeps the header visible above the empty view, so the list's
			// parent is expected to be a RelativeLayout.
			params.addRule(RelativeLayout.BELOW, R.id.logistics_bill_msg_layout);
			((ViewGroup) mListView.getParent()).addView(emtpyview, params);
			mListView.setEmptyView(emtpyview);
		}
	}

}
