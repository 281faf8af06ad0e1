/*
 * Runs a three-page swipeable guide shown before the main tab screen, with one VideoView held by
 * the activity behind the pages. The pager adapter builds a GuideFragmentNew2 for each position
 * and passes the index in its arguments. Page-change events reach this activity through the
 * indicator. The activity tracks the current index and relays page selection, video prepared and
 * video completion to the fragment at that index when it implements GuideFragmentListener. A back
 * press, or a click reported from the last page, leads to one start of MainTabActivity followed by
 * finish.
 */
package com.alibaba.mobileim.ui.login;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import com.alibaba.mobileim.MessengerApplication;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.CustomViewPager;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CirclePageIndicator;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

public class GuideActivityNew extends FragmentActivity implements MediaPlayer.OnErrorListener, CustomViewPager.OnPageChangeListener, OnGuideClick{
    private static final String TAG = "GuideActivity";
    /**
     * Static, so guideShowTime is stamped on the first resume in the process only, even if the
     * activity is created again.
     */
    private static boolean isFirst = true;
    private boolean isScroll = false;
	private GuideAdapter mAdapter;
	/**
	 * Used both as the adapter count and to find the last page, index 2.
	 */
	public static final int PAGE_SIZE = 3;
	public static final String POSITION = "position";  
	private CustomViewPager mViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	private VideoView mVideoView;
	/**
	 * Set in onPageSelected; the video callbacks use it to pick which fragment to notify. It
	 * starts at 0, matching the pager's first page.
	 */
	private int mCurrentPosition = 0;
    private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_new);
		init();
	    WxLog.d(TAG, "oncreate GuideActivity");
	}
	
	private void init(){
		mViewPager = (CustomViewPager) findViewById(R.id.container);
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mVideoView = (VideoView) findViewById(R.id.videoview);
		mAdapter = new GuideAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// A limit of 3 covers the two other pages from any position, so all fragments stay alive
		// and findFragmentByPosition hands back existing ones.
		mViewPager.setOffscreenPageLimit(3);
		mAdapter.notifyDataSetChanged();
		mCirclePageIndicator.setViewPager(mViewPager);
		// Page-change events for this activity come through the indicator, not the pager.
		mCirclePageIndicator.setOnPageChangeListener(this);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts first, then the current page is told, so GuideFragmentNew2 can
                // hide its background image 600 ms later.
                mp.start();
                isScroll = false;
                Fragment fragment = findFragmentByPosition(mCurrentPosition);
                if(fragment instanceof GuideFragmentListener){
                    ((GuideFragmentListener) fragment).onPrepare();
                }
            }
        });
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp) {
                Fragment fragment = findFragmentByPosition(mCurrentPosition);
                if(fragment instanceof GuideFragmentListener){
                    ((GuideFragmentListener) fragment).onComplete();
                }
            }
        });
		mVideoView.setOnErrorListener(this);
		mVideoView.setClickable(false);
	}
	/**
	 * Guards enterMainPage so repeated back presses or clicks start the main screen only once.
	 */
	private boolean isEnter = false;
    @Override
    protected void onResume() {
        super.onResume();
        if(isFirst){
            MessengerApplication.guideShowTime = System.currentTimeMillis();
            isFirst = false;
        }
    }
    
	private void enterMainPage(){
	    if(!isEnter){
	        isEnter = true;
	        // Reuses the launching intent so its extras carry over to MainTabActivity, and falls
	        // back to a new Intent when it is null.
	        Intent intent = getIntent();
	        if(intent == null){
	            intent = new Intent();
	        }
	        intent.setClass(GuideActivityNew.this, MainTabActivity.class);
	        intent.putExtra("from", "guide_activity");
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        finish();
	    }
	}

	
    @Override
    public void onBackPressed() {
        enterMainPage();
    };
	@Override
	protected void onDestroy() {
        super.onDestroy();
        WxLog.d(TAG, "onDestroy");
	}

    @Override
    public void onPageScrollStateChanged(int arg0) {
        WxLog.d("test", "onPageScrollStateChanged:"+arg0);
        // When the pager settles, the video view is shown again and its source is set to null.
        if(arg0 == ViewPager.SCROLL_STATE_IDLE){
            mVideoView.setVisibility(View.VISIBLE);
            if(mVideoView != null){
                mVideoView.setVideoURI(null);
            }
        }else if(arg0 == ViewPager.SCROLL_STATE_DRAGGING){
            // When a drag begins, the current page is told its clip ended, so it shows its
            // background image, and playback stops before the page moves.
            Fragment fragment = findFragmentByPosition(mCurrentPosition);
            if(fragment instanceof GuideFragmentListener){
                ((GuideFragmentListener) fragment).onComplete();
            }
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        WxLog.d("test", "onPageScrolled");
    }

    @Override
    public void onPageSelected(int arg0) {
        WxLog.d("test", "onPageSelected");
        // Updated before notifying, so later prepared and completion callbacks target the newly
        // selected page.
        mCurrentPosition = arg0;
        Fragment fragment = findFragmentByPosition(arg0);
        if(fragment instanceof GuideFragmentListener){
            ((GuideFragmentListener) fragment).onPageSelected(arg0);
        }
    }
    
    /**
     * FragmentStatePagerAdapter.instantiateItem returns the fragment already held for the
     * position, or builds one through getItem. Returns null for any other object.
     */
    public Fragment findFragmentByPosition(int position) {
        Object object = mAdapter.instantiateItem(mViewPager, position);
        if (object instanceof Fragment){
            return (Fragment) object;
        }
        return null;
    }

    private final class GuideAdapter extends FragmentStatePagerAdapter {
	    public GuideAdapter(FragmentManager fm) {
	        super(fm);
	    }
	
	    @Override
	    public Fragment getItem(int position) {
	        Bundle args = new Bundle();
	        args.putInt(POSITION, position);
	        return GuideFragmentNew2.newInstance(args);
	    }
	
	    @Override
	    public int getCount() {
	        return PAGE_SIZE;
	    }
	}

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer go on to call the completion listener, which tells the
        // current page onComplete.
        return false;
    }
    
    public void onMediaError(){
    }

    @Override
    public void onGuideClick(int position) {
        // Only the last page, index 2 with PAGE_SIZE 3, leaves the guide; clicks reported from
        // other positions are ignored.
        if(position == PAGE_SIZE - 1){
            enterMainPage();
        }
    }
}
