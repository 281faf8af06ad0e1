/*
 * Shows the signed-in account's avatar and name above three tabs (my shares, favorite goods,
 * favorite topics), each backed by a fragment swapped into one container. onCreate builds the
 * fragments and header views and opens favorite goods first, with the share header hidden. Every
 * onStart asks ShoppingCircleManager for the first page of each list. It writes each total into
 * the tab header through onTitleNumberChanged and forwards INIT_DATA_SUCCESS to the matching
 * fragment, which is cast to IWxCallback. onStop clears the manager's cache, so the next onStart
 * loads again.
 */
package com.alibaba.mobileim.ui.shoppingCircle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.shoppingCircle.ShoppingCircleManager;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.gingko.utility.imageload.ImageWorker;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.utility.BitmapCache;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class PersonalCenterActivity extends BaseFragmentActivity implements View.OnClickListener, OnTitleNumberChangedListener {

	public static final String TAB_MY_SHARE = "my_share";
	public static final String TAB_MY_FAVOR_GOODS = "my_favor_goods";
	public static final String TAB_MY_FAVOR_TOPICS = "my_favor_topics";
	public static final String NEED_SHOW_MY_SHARE = "need_share_my_share";
	public static final String NEED_SHOW_MY_SHARE_TIME = "need_share_my_share_time";

	/**
	 * Passed as the single argument to a fragment's onSuccess once the first-page request for that
	 * tab has succeeded.
	 */
	public static final String INIT_DATA_SUCCESS = "init_data_success";

	/**
	 * The activity only ever asks for the first page; later pages are left to the fragments.
	 */
	private static final int PAGE_NO = 1;
	public static final int PAGE_SIZE = 20;

	private Fragment myShareFragment;
	private Fragment myFavorGoodsFragment;
	private Fragment myFavorTopicsFragment;

	private View myShareView;
	private View myfavorGoodsView;
	private View myfavorTopicsView;

	private TextView myShareNumber;
	private TextView myfavorGoodsNumber;
	private TextView myfavorTopicsNumber;

	private TextView myShare;
	private TextView myfavorGoods;
	private TextView myfavorTopics;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	/**
	 * Set once the share count is known to be positive. It stops initData from switching to the
	 * share tab again, and it decides whether clicks on the other tabs also restyle the share
	 * header.
	 */
	private boolean needShowMyShare = false;

	public static final String THIS_TAG = PersonalCenterActivity.class.getSimpleName();

	private ImageView icon;
	private TextView name;

	protected IWangXinAccount mAccount;

	
	private BitmapCache headCache;	
	protected ImageWorker mImageWork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Page tracking is set up only outside debug builds.
		if(!IMChannel.DEBUG){
			setNeedTBS(true);
			createPage("WangXin_MyTab");
		}
		
		setContentView(R.layout.activity_personal_center);
		mAccount = WangXinApi.getInstance().getAccount();
		// With no account there is nothing to show. Returning here skips the fragment and view
		// setup that read mAccount.
		if (mAccount == null) {
			this.finish();
			return;
		}
		mImageWork = new ImageWorker(this,mAccount.getWXContext());  
		headCache = BitmapCache.getInstance(2);
		myFavorGoodsFragment = new MyFavorGoodsFragment();
		myFavorTopicsFragment = new MyFavorTopicsFragment();
		myShareFragment = new MyShareFragment();
		fragmentManager = this.getSupportFragmentManager();
		initTitle();
		initView();
		// Starts on favorite goods, which also hides the share header until a positive share count
		// arrives.
		showMyFavorGoodsTab();

	}

	@Override
	protected void onStart() {
		// Runs before super.onStart on every start, so returning to this screen reloads all three
		// counts after onStop has cleared the cache.
		initData();
		super.onStart();
	}

	/**
	 * Makes the share header visible and selects it. The fragment is replaced only when not
	 * already attached.
	 */
	public void showMyShareTab() {
		myShareView.setVisibility(View.VISIBLE);
		if (!myShareFragment.isAdded()) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.personal_container, myShareFragment, TAB_MY_SHARE);
			// Unlike commit(), this does not throw if the activity's state has already been saved,
			// which can happen because this is called from the share-list callback.
			fragmentTransaction.commitAllowingStateLoss();
		}
		setMyShareTab(true);
		setMyFavorGoodsTab(false);
		setMyFavorTopicsTab(false);
	}

	/**
	 * Hides the share header and selects favorite goods; the fragment is replaced only if it is
	 * not attached.
	 */
	public void showMyFavorGoodsTab() {
		myShareView.setVisibility(View.GONE);
		if (!myFavorGoodsFragment.isAdded()) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.personal_container, myFavorGoodsFragment, TAB_MY_FAVOR_GOODS);
			fragmentTransaction.commit();
		}

		setMyShareTab(false);
		setMyFavorGoodsTab(true);
		setMyFavorTopicsTab(false);
	}

	private void initData() {
		// A usable result has exactly four elements, with the total count at index 1. Any other
		// shape is dropped silently, and errors are ignored with no toast.
		ShoppingCircleManager.getInstance().GetMyShareItems(PAGE_NO, PAGE_SIZE, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				if(result == null || result.length != 4)
					return;				
				long totalCount = (Long) result[1];
				// Only the first positive count switches to the share tab. For example, a count of
				// 5 on the first start shows the share tab with "5". On later starts the flag is
				// already true, so neither the switch nor the header update happens here.
				if (totalCount > 0 && !needShowMyShare) {
					showMyShareTab();
					needShowMyShare = true;
					onTitleNumberChanged(TAB_MY_SHARE, totalCount);
				}
				((IWxCallback) myShareFragment).onSuccess(INIT_DATA_SUCCESS);
			}

			@Override
			public void onError(int code, String info) {

			}

			@Override
			public void onProgress(int progress) {

			}
		}, true);
		ShoppingCircleManager.getInstance().GetMyFavorGoods(PAGE_NO, PAGE_SIZE, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// Same four-element shape as the share result; the count again sits at index 1.
				if(result == null || result.length != 4)
					return;
				long totalCount = (Long) result[1];
				onTitleNumberChanged(TAB_MY_FAVOR_GOODS, totalCount);
				((IWxCallback) myFavorGoodsFragment).onSuccess(INIT_DATA_SUCCESS);
			}

			@Override
			public void onError(int code, String info) {
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int progress) {

			}
		}, true);
		ShoppingCircleManager.getInstance().GetMyFavorTopics(PAGE_NO, PAGE_SIZE, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// The topics result has two elements instead of four, still with the count at
				// index 1.
				if(result == null || result.length != 2)
					return;
				long totalCount = (Long) result[1];
				onTitleNumberChanged(TAB_MY_FAVOR_TOPICS, totalCount);
				((IWxCallback) myFavorTopicsFragment).onSuccess(INIT_DATA_SUCCESS);
			}

			@Override
			public void onError(int code, String info) {
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int progress) {

			}
		}, true);
	}

	/**
	 * Binds the profile avatar and name. Each header starts with the num_0 string as its count
	 * until the callbacks in initData deliver totals.
	 */
	private void initView() {
		icon = (ImageView) findViewById(R.id.personal_icon);
		name = (TextView) findViewById(R.id.personal_name);
		SetImageItemIcon(mAccount.getAvatarPath(), icon);
		name.setText(mAccount.getShowName());

		myShareView = findViewById(R.id.myshare_view);
		myShareView.setOnClickListener(this);
		myShareNumber = (TextView) findViewById(R.id.myshare_number);
		myShare = (TextView) findViewById(R.id.myshare_title);
		myShareNumber.setText(getResources().getString(R.string.num_0));
		myShare.setText(getResources().getString(R.string.my_share));

		myfavorGoodsView = findViewById(R.id.myfavorgoods_view);
		myfavorGoodsView.setOnClickListener(this);
		myfavorGoodsNumber = (TextView) findViewById(R.id.myfavorgoods_number);
		myfavorGoods = (TextView) myfavorGoodsView.findViewById(R.id.myfavorgoods_title);
		myfavorGoodsNumber.setText(getResources().getString(R.string.num_0));
		myfavorGoods.setText(getResources().getString(R.string.my_favor_goods));

		myfavorTopicsView = findViewById(R.id.myfavortopics_view);
		myfavorTopicsView.setOnClickListener(this);
		myfavorTopicsNumber = (TextView) findViewById(R.id.myfavortopics_number);
		myfavorTopics = (TextView) findViewById(R.id.myfavortopics_title);
		myfavorTopicsNumber.setText(getResources().getString(R.string.num_0));
		myfavorTopics.setText(getResources().getString(R.string.my_favor_topic));
	}

	private void initTitle() {
		TextView titleBack = (TextView) findViewById(R.id.title_back);
		TextView titleTxt = (TextView) findViewById(R.id.title_text);
		titleTxt.setText(getString(R.string.personal_center));
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalCenterActivity.this.finish();
			}
		});
	}

	/**
	 * A selected tab uses the pressed color for both its number and its title. An unselected tab
	 * uses separate normal colors for the number and the title.
	 */
	private void setMyShareTab(boolean selected) {
		if (selected) {
			myShareView.setSelected(true);
			myShareNumber.setTextColor(getResources().getColor(R.color.shopcircle_tab_pressed_color));
			myShare.setTextColor(getResources().getColor(R.color.shopcircle_tab_pressed_color));
		}else {
			myShareView.setSelected(false);
			myShareNumber.setTextColor(getResources().getColor(R.color.shopcircle_tab_normal_num_color));
			myShare.setTextColor(getResources().getColor(R.color.shopcircle_tab_normal_title_color));
		}
	}

	private void setMyFavorGoodsTab(boolean selected) {
		if (selected) {
			myfavorGoodsView.setSelected(true);
			myfavorGoodsNumber.setTextColor(getResources().getColor(R.color.shopcircle_tab_pressed_color));
			myfavorGoods.setTextColor(getResources().getColor(R.color.shopcircle_tab_pressed_color));
		}else {
			myfavorGoodsView.setSelected(false);
			myfavorGoodsNumber.setTextColor(getResources().getColor(R.color.shopcircle_tab_normal_num_color));
			myfavorGoods.setTextColor(getResources().getColor(R.color.shopcircle_tab_normal_title_color));
		}
	}

	private void setMyFavorTopicsTab(boolean selected) {
		if (selected) {
			myfavorTopicsView.setSelected(true);
			myfavorTopicsNumber.setTextColor(getResources().getColor(R.color.shopcircle_tab_pressed_color));
			myfavorTopics.setTextColor(getResources().getColor(R.color.shopcircle_tab_pressed_color));
		}else {
			myfavorTopicsView.setSelected(false);
			myfavorTopicsNumber.setTextColor(getResources().getColor(R.color.shopcircle_tab_normal_num_color));
			myfavorTopics.setTextColor(getResources().getColor(R.color.shopcircle_tab_normal_title_color));
		}
	}

	/**
	 * Each tab click replaces the container only when that fragment is not yet attached, so
	 * tapping the current tab does not recreate it. It then restyles the headers and records a
	 * click event for analytics.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myshare_view:
			if (!myShareFragment.isAdded()) {
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.personal_container, myShareFragment, TAB_MY_SHARE);
				fragmentTransaction.commit();
			}
			setMyShareTab(true);
			setMyFavorGoodsTab(false);
			setMyFavorTopicsTab(false);
			TBS.Adv.ctrlClicked(
					"Page_WangXin_MyTab",
					CT.Button,
					"SharePage"
					);
			break;
		case R.id.myfavorgoods_view:
			if (!myFavorGoodsFragment.isAdded()) {
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.personal_container, myFavorGoodsFragment, TAB_MY_FAVOR_GOODS);
				fragmentTransaction.commit();
			}
			// The share header is restyled only once it has been shown; otherwise it stays GONE
			// and untouched.
			if (needShowMyShare) {
				setMyShareTab(false);
			}
			setMyFavorGoodsTab(true);
			setMyFavorTopicsTab(false);
			TBS.Adv.ctrlClicked(
					"Page_WangXin_MyTab",
					CT.Button,
					"PraisedPage"
					);
			break;
		case R.id.myfavortopics_view:
			if (!myFavorTopicsFragment.isAdded()) {
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.personal_container, myFavorTopicsFragment, TAB_MY_FAVOR_TOPICS);
				fragmentTransaction.commit();
			}
			if (needShowMyShare) {
				setMyShareTab(false);
			}
			setMyFavorGoodsTab(false);
			setMyFavorTopicsTab(true);
			TBS.Adv.ctrlClicked(
					"Page_WangXin_MyTab",
					CT.Button,
					"FavPage"
					);
			break;
		default:
			break;
		}

	}

	/**
	 * Negative counts are clamped to 0 first. A share count of 0 turns the flag off and falls back
	 * to the favorite-goods tab without touching the share text. For the other tabs, a count of -3
	 * is shown as "0".
	 */
	@Override
	public void onTitleNumberChanged(String fragment, long number) {
		if (number < 0) {
			number = 0;
		}
		String num = String.valueOf(number);
		if (fragment.equalsIgnoreCase(TAB_MY_SHARE)) {
			if (number <= 0) {
				needShowMyShare = false;
				showMyFavorGoodsTab();
				return;
			}
			needShowMyShare = true;
			myShareNumber.setText(num);
		}else if (fragment.equalsIgnoreCase(TAB_MY_FAVOR_GOODS)) {
			myfavorGoodsNumber.setText(num);
		}else if (fragment.equalsIgnoreCase(TAB_MY_FAVOR_TOPICS)) {
			myfavorTopicsNumber.setText(num);
		}else {
			// Keys other than the three tab tags change nothing and are only logged.
			WxLog.w(THIS_TAG, "Unknown Title Number Changed Type");
		}
	}

	/**
	 * Loads the avatar into the view through the image worker, using the shared bitmap cache. A
	 * null or empty path leaves the view as laid out.
	 */
	protected void SetImageItemIcon(String headurl, ImageView headImageView) {
		if(!TextUtils.isEmpty(headurl)){
			mImageWork.bind(headImageView,	
				headurl,
				new ImageLoaderOption.Builder()
						.setImageHandler(new AvatarImageHandler(headCache, 0,0)).build());
		}
	}
	
	@Override
	protected void onStop() {
		// Clearing the manager's cache here pairs with initData in onStart, so counts are fetched
		// again on every return.
		ShoppingCircleManager.getInstance().clearCache();
		super.onStop();
	}

}
