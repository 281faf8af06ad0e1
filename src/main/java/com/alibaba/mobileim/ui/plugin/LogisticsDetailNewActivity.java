/*
 * Shows logistics detail for one trade id, as one tab page per parcel. onCreate reads the trade
 * id, an optional title, a source tag and a mail number from the intent extras, and stops early
 * when the id is missing or not numeric. It then builds the tab strip, pager and empty view and
 * calls initData, which shows a progress dialog and starts an asynchronous fetch through
 * LogisticsManager with this activity as the callback. onUpdateUI hides the dialog and turns each
 * DataList into a LogisticsDetailFragment, or else shows an empty or failure message. It then
 * binds the pager, preselecting the page whose mail number matches the one passed in, and each of
 * its three outcomes records a monitoring counter tagged with the source string.
 */
package com.alibaba.mobileim.ui.plugin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.slidingtab.SlidingTabLayout;
import com.alibaba.mobileim.gingko.presenter.logistics.LogisticsManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.DataList;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.LogisticsDetail;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流细节页面
 *
 */

public class LogisticsDetailNewActivity extends FragmentActivity implements
		OnAsyncMtopUICallback<LogisticsDetail> {

	public static final String ORDER_ID_STRING = "order_id";
	/**
	 * Extra key for the source tag that prefixes every monitoring counter.
	 */
	public static final String FROM = "from";
	private static final String TAG = "LogisticsDetailNewActivity";
	/**
	 * Boxed so that null can mean there is no valid id; onCreate halts setup on null.
	 */
	private Long mTradeId;
	private ProgressDialog mProgressDialog;
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	private View emptyViewLayout;
	private TextView emptyText;
	private String from;
	private String mailNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_detail_new);

		if (!IMChannel.DEBUG) {
			TBS.Page.create("WangXin_LogisticsDetail");
		}

		getDataFromIntent();
		// getDataFromIntent has already called finish() here, but finish does not end onCreate, so
		// this return keeps views unbound and no request is sent.
		if (mTradeId == null) {
			return;
		}
		initTitle();
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mSlidingTabLayout.setCustomTabView(R.layout.activity_order_detail_title_item, R.id.text);
		mSlidingTabLayout.setIsNeedDrawIndicatorLine(true);

		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

		emptyViewLayout = findViewById(R.id.empty_layout);
		emptyViewLayout.setVisibility(View.GONE);
		emptyText = (TextView) findViewById(R.id.empty_text);

		initData();
	}

	private void getDataFromIntent(){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String tradeId = bundle.getString("KEY_MSG_ID");
			// a missing or malformed id leaves mTradeId null and is handled below
			try {
				mTradeId = Long.valueOf(tradeId);
			} catch (NumberFormatException e) {
				mTradeId = null;
			}
			String pluginTitle = bundle.getString("KEY_PLUGIN_TITLE");
			if(!TextUtils.isEmpty(pluginTitle)){
				TextView textViewTitle = (TextView) findViewById(R.id.title_text);
				textViewTitle.setText(pluginTitle);
			}
			from = bundle.getString(FROM);
		}
		// Without a usable id nothing can load, so the user gets a toast and the activity
		// finishes.
		if (mTradeId == null) {
			Toast.makeText(this, this.getResources().getString(R.string.no_browser),
					Toast.LENGTH_LONG).show();
			finish();
		}
		// mailNo stays null unless supplied; onUpdateUI compares it with each parcel to choose the
		// first tab shown.
		if(bundle != null && bundle.containsKey("KEY_MAIL_NO")){
			mailNo = bundle.getString("KEY_MAIL_NO");
		}
	}

	private void initData() {
		// Offline, only a toast appears: no dialog and no request, so onUpdateUI never runs and
		// the pager gets no adapter.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			NotificationUtils.showToast(R.string.net_null, LogisticsDetailNewActivity.this);
		} else {
			showLoadingDialog();
			// Results arrive in onUpdateUI, which also dismisses the dialog shown just before.
			LogisticsManager.getLogisticsDetail(mTradeId, LogisticsDetailNewActivity.this);
		}
	}

	private void initTitle() {
		TextView textViewTitle = (TextView) findViewById(R.id.title_text);
		if (textViewTitle != null) {
			textViewTitle.setText(getString(R.string.logistics_detail));
		}
		View back = findViewById(R.id.title_back);
		if(back!=null){
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogisticsDetailNewActivity.this.finish();
				}
			});
		}
	}

	@Override
	public void onUpdateUI(final LogisticsDetail logisticsDetail) {
		WxLog.d(TAG, "onUpdateUI() called with: logisticsDetail = [" + logisticsDetail + "]");
		hideLoadingDialog();
		// When several parcels match mailNo, the last match wins, because the loop keeps
		// overwriting; with matches at indices 0 and 2 the pager opens on 2.
		int defaultPositon = 0;
		List<Fragment> list = new ArrayList<Fragment>();
		// Three outcomes. A non-empty list yields one fragment per entry, each given its DataList
		// as the serializable "data" argument. An empty list shows the nothing-shipped message. A
		// null detail or list shows the load-failure message. In the last two the fragment list
		// stays empty.
		if (logisticsDetail != null && logisticsDetail.getDataList() != null
				&& logisticsDetail.getDataList().size() > 0){
			// 打点-物流信息正常流程
			doAppMonitorCounter("logisticsDetail is ok");
			for(int i = 0;i< logisticsDetail.getDataList().size(); i++){
				DataList dataList = (DataList) logisticsDetail.getDataList().get(i);
				LogisticsDetailFragment logisticsDetailFragment = new LogisticsDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("data",dataList);
				logisticsDetailFragment.setArguments(bundle);
				list.add(logisticsDetailFragment);

				if(!TextUtils.isEmpty(mailNo)){
					if(mailNo.equals(dataList.getMailNo())){
						defaultPositon = i;
					}
				}
			}
		}else if(logisticsDetail != null && logisticsDetail.getDataList() != null
				&& logisticsDetail.getDataList().size() == 0){
			emptyViewLayout.setVisibility(View.VISIBLE);
			emptyText.setText("木有发货，木有物流详情!");
			// 打点 - logisticsDetail is empty, 可以查看物流详情里面  dataList 为空的数量
			doAppMonitorCounter("logisticsDetail is empty");
		}else {
			emptyViewLayout.setVisibility(View.VISIBLE);
			emptyText.setText("物流信息加载失败，请重试!");
			// 打点 - logisticsDetail is null, 可以查看物流详情里面 为空 的数量
			doAppMonitorCounter("logisticsDetail is null");
		}

		// The fragment list is set and notified before setViewPager, so the tab strip is built
		// after the pages are in place.
		mViewPager.setAdapter(myFragmentPagerAdapter);
		myFragmentPagerAdapter.setFragmentList(list);
		myFragmentPagerAdapter.notifyDataSetChanged();
		int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Tabs are a third of the screen width, for example 1080 px gives 360 px tabs.
		mSlidingTabLayout.setTabWidth(mScreenWidth / 3);
		mSlidingTabLayout.setViewPager(mViewPager);

		//页面切换监听
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				TBS.Adv.ctrlClicked("WangXin_LogisticsDetail", CT.Button, "Switch_Package", "pos="+(position+1));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// A single parcel hides the tab strip. With zero or several pages the strip stays visible
		// and the pager moves to defaultPositon, which is 0 when nothing matched.
		if(list.size() == 1){
			mSlidingTabLayout.setVisibility(View.GONE);
		}else {
			mSlidingTabLayout.setVisibility(View.VISIBLE);
			mViewPager.setCurrentItem(defaultPositon);
		}
	}

	/**
	 * A dialog still showing is dismissed before the reference is replaced, so this method never
	 * leaves two visible. The dialog can be cancelled with the back key, because the key listener
	 * returns false and keys get default handling, but not by touching outside.
	 */
	private void showLoadingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.lsloading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
		mProgressDialog.show();
	}

	/**
	 * The counter name joins source and stage, for example "chat : logisticsDetail is ok"; a
	 * missing source extra gives "null : ...".
	 */
	private void doAppMonitorCounter(String stage) {
		AppMonitorWrapper.counterCommit("wxLogistics", "logisticsDetail",
				from + " : " + stage, 1.0);
	}

	/**
	 * Any throwable from dismiss is caught and printed, so a failed dismissal does not stop
	 * onUpdateUI from binding the result.
	 */
	private void hideLoadingDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
}
