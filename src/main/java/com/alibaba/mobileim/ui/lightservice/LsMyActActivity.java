/*
 * Hosts two tabbed pages in a ViewPager, enrolled activities first and interested activities
 * second, under a SlidingTabLayout with its own tab layout for each page. A page can rename its
 * own tab by calling updateTabTitle with itself as the key. This works because the tab layout
 * keeps the link between each fragment and its tab view.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.slidingtab.SlidingTabLayout;
import com.alibaba.mobileim.ui.contact.tribe.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LsMyActActivity extends FragmentActivity {

    private ViewPager mViewPager;
    private FragmentPagerAdapter myFragmentPagerAdapter;
    private TextView titleBack, titleText, titleButton;
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * Bound to the main looper, so tab text changes on the UI thread even when updateTabTitle is
     * called from another thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ls_my_act);

        titleBack = (TextView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        titleButton = (TextView) findViewById(R.id.title_button);
        initTitle();
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The two layout ids are given in page order; R.id.text is the label view inside each one.
        mSlidingTabLayout.setCustomTabView(new int[]{R.layout.activity_ls_my_act_title_item_one, R.layout.activity_ls_my_act_title_item_two},
                R.id.text);
        mSlidingTabLayout.setIsNeedDrawIndicatorLine(false);
        // Needed by updateTabTitle, which finds a tab's view through getFragmentViewMap().
        mSlidingTabLayout.setIsSaveRelationBetweenFragmentAndTitle(true);
        LsEnrolledActivityFragment enrolledActFragment = new LsEnrolledActivityFragment();
        LsInterestedActivityFragment interestedActFragment = new LsInterestedActivityFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(enrolledActFragment);
        fragments.add(interestedActFragment);
        // The list order fixes page order: index 0 is the enrolled page, index 1 the interested
        // page.
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(myFragmentPagerAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);

    }

    public void updateTabTitle(final Fragment fragment, final String title) {
        // Returns early if onCreate has not built the tabs or the fragment-to-view map is still
        // empty; such a call is dropped, not queued.
        if (mSlidingTabLayout == null || mSlidingTabLayout.getFragmentViewMap().isEmpty()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The map is read when the posted task runs, not when updateTabTitle was called.
                TextView textview = (TextView) mSlidingTabLayout.getFragmentViewMap().get(fragment).findViewById(R.id.text);
                textview.setText(title);
            }
        });

    }

    private void initTitle() {
        titleBack.setText("");
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText("我的活动");
        // This screen has no right-side title action.
        titleButton.setVisibility(View.GONE);
    }
}
