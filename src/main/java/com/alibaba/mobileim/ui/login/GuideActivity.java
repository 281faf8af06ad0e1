/*
 * Shows a swipeable run of full-screen guide pages, one fragment per drawable in
 * GuideConstants.guideArray, with a circle indicator below them. The activity leaves for
 * MainTabActivity when the last page is clicked, when back is pressed, or when onMediaError is
 * called. init wires the adapter and indicator once in onCreate. Page events reported by the
 * indicator are passed on to each page fragment that implements GuideFragmentListener, found by
 * asking the adapter for every position. Leaving reuses the launching intent when there is one, so
 * its extras carry on to the main tab screen.
 */
package com.alibaba.mobileim.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.CustomViewPager;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CirclePageIndicator;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

public class GuideActivity extends FragmentActivity implements CustomViewPager.OnPageChangeListener, OnGuideClick{
	
	private static final String TAG="GuideActivity";
	private GuideAdapter mAdapter;
	private CustomViewPager mViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	
	public static final String	EXTRA_BUNDLE	  = "extra_bundle";		
	public static final String	POSITION	  = "position";		
			
	@Override	
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.guide);
		init();
		WxLog.d(TAG, "oncreate GuideActivity");
	}

	private void init() {
		mViewPager = (CustomViewPager) findViewById(R.id.container);
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mAdapter = new GuideAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// Keeps up to four pages on each side of the current one alive. With the three guide
		// drawables, this covers every page, so their fragments are not torn down while swiping.
		mViewPager.setOffscreenPageLimit(4);
		mAdapter.notifyDataSetChanged();
		// setViewPager comes before setOnPageChangeListener, so the indicator is bound to the
		// pager when it starts reporting page changes back to this activity.
		mCirclePageIndicator.setViewPager(mViewPager);
		mCirclePageIndicator.setOnPageChangeListener(this);
		mCirclePageIndicator.setVisibility(View.VISIBLE);
	}
	
	 @SuppressWarnings("deprecation")
	private void enterMainPage() {
		// Reuses the intent that started the guide so its extras go along to MainTabActivity; a
		// new empty intent is made only when there is none.
		Intent intent = getIntent();
		if(intent == null) intent = new Intent();
		if(intent.getExtras() != null && intent.getExtras().getBoolean("isShare")){
			
		}
	     
		intent.setClass(this, MainTabActivity.class);
		intent.putExtra("from", "guide_activity");
		intent.putExtra("show_ls_tab", false);
			// setFlags replaces any flags on the reused intent. With CLEAR_TOP, an existing
			// MainTabActivity in the task is brought forward and the activities above it are
			// cleared.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    // Finishing means back from the main screen does not return to the guide.
	    finish();
	}

	@Override
	public void onBackPressed(){
		// Back does not return to the previous screen; it leaves the guide for the main page.
		enterMainPage();
	}
	

	@Override
	protected void onDestroy(){
		super.onDestroy();
		WxLog.d(TAG, "onDestroy");
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		WxLog.d(TAG,"onPageScrollStateChanged");
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		WxLog.d(TAG,"onPageScrolled");
		// On each scroll callback, the first argument is forwarded to every live page fragment's
		// onPageSelected, the same fan-out that onPageSelected below performs.
		for (int i = 0; i < GuideConstants.guideArray.length; i++) {
			Fragment fragment = findFragmentByPosition(i);
			if (null != fragment &&
				fragment instanceof GuideFragmentListener) {
				((GuideFragmentListener)fragment).onPageSelected(arg0);
			}
		}
	
	}

	@Override
	public void onPageSelected(int arg0) {
		for (int i = 0; i < GuideConstants.guideArray.length; i++) {
			Fragment fragment = findFragmentByPosition(i);
			if (null != fragment &&
				fragment instanceof GuideFragmentListener) {
				((GuideFragmentListener)fragment).onPageSelected(arg0);
			}
		}
		
	}
	
	/**
	 * instantiateItem returns the fragment the adapter already holds for this position, or creates
	 * and adds one if it holds none. Any result that is not a Fragment gives null.
	 */
	public Fragment findFragmentByPosition(int position){
		Object item = mAdapter.instantiateItem(mViewPager, position);
		return item instanceof Fragment ? (Fragment) item : null;
		
	}

	@Override
	public void onGuideClick(int position) {
		WxLog.d(TAG, "onGuideClick, position = " + position);
		// Only a click on the last page leaves the guide; with three drawables that is position 2,
		// and clicks on positions 0 and 1 are ignored.
		if(position == GuideConstants.guideArray.length-1){
			enterMainPage();
		}
		
	}
	/**
     * 自定义的PagerAdapter,通过ViewPager描述每个数据项
     */
    private final class GuideAdapter extends FragmentStatePagerAdapter {


        public GuideAdapter(FragmentManager fm) {
            super(fm);
        }

		@Override
		public Fragment getItem(int position) {
			// The index is stored under POSITION ("position"), the key GuideFragmentNew reads back
			// in onCreateView.
			Bundle bundle = new Bundle();
			WxLog.e(TAG, "onCreateView: " + position);
			bundle.putInt(POSITION, position);
			return GuideFragmentNew.newInstance(bundle);
		}

		@Override
		public int getCount() {
			// The page count comes from guideArray, so adding a drawable there adds a page and
			// moves the exit click to the new last index.
			return GuideConstants.guideArray.length;
		}

    }

	/**
	 * Another way out of the guide that goes straight to the main page.
	 */
	public void onMediaError() {
		enterMainPage();
	}




}
