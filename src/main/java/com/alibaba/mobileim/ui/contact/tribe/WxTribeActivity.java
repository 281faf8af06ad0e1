/*
 * Hosts three tribe-list fragments in a ViewPager under a sliding tab strip, with a title bar
 * whose back and create-tribe buttons, together with the search bar, all route through onClick.
 * onCreate inflates the layout, sets up the title, styles the tab strip, builds the pager adapter
 * with the chat-group, created and joined fragments in that order, and finally links the strip to
 * the pager.
 */
package com.alibaba.mobileim.ui.contact.tribe;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.slidingtab.SlidingTabLayout;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.tribeinfo.TribeInfoUtils;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.ui.search.WxFTSSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class WxTribeActivity extends BaseFragmentActivity implements View.OnClickListener{

    private TextView titleBack;
    private TextView titleButton;
    private TextView titleText;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private FragmentPagerAdapter myFragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_tribe);

        initAndSetTitle();

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // One custom tab layout per page, each showing its title in R.id.text; this order has to
        // match the fragment order added to the pager below.
        mSlidingTabLayout.setCustomTabView(new int[]{R.layout.activity_wx_tribe_one, R.layout.activity_wx_tribe_two, R.layout.activity_wx_tribe_three}, R.id.text);

        mSlidingTabLayout.setIsNeedDrawIndicatorLine(true);
        mSlidingTabLayout.setIsSaveRelationBetweenFragmentAndTitle(true);
        // Each tab is four times the pixel size of 14sp, for example 14sp at a scale of 3 gives
        // 42px, so each tab is 168px.
        int[] tabWidths = new int[3];
        tabWidths[0] = CommonUtil.sp2px(this, 14) * 4;
        tabWidths[1] = CommonUtil.sp2px(this, 14) * 4;
        tabWidths[2] = CommonUtil.sp2px(this, 14) * 4;
        mSlidingTabLayout.setTabViewWidths(tabWidths);
        mSlidingTabLayout.setBottomBorderThickness(1);
        // The selected indicator is converted from 1dp, while the bottom border thickness is
        // passed as the raw value 1.
        mSlidingTabLayout.setSelectedIndicatorThickness(CommonUtil.dip2px(this, 1));
        mSlidingTabLayout.setDefaultBottomBorderColor(Color.parseColor("#dcdde3"));

        mSlidingTabLayout.setDividerColors(Color.TRANSPARENT);
        mSlidingTabLayout.setSelectedIndicatorColors(Color.parseColor("#1a92ed"));

        MyChatGroupFragment myChatGroupFragment = new MyChatGroupFragment();
        MyCreatedTribeFragment myCreatedTribeFragment = new MyCreatedTribeFragment();
        MyJoinedTribeFragment myJoinedTribeFragment = new MyJoinedTribeFragment();
        // List position sets page position: 0 is chat groups, 1 created tribes, 2 joined tribes.
        List<Fragment> list = new ArrayList<>();
        list.add(myChatGroupFragment);
        list.add(myCreatedTribeFragment);
        list.add(myJoinedTribeFragment);
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(myFragmentPagerAdapter);

        // Linking is done after the pager has its adapter so the strip can build one tab per page.
        mSlidingTabLayout.setViewPager(mViewPager);

        findViewById(R.id.search_layout).setOnClickListener(this);
    }

    private void initAndSetTitle() {
        FrameLayout f = (FrameLayout) findViewById(R.id.title);
        // Gives the title bar a minimum height of 45dp converted to pixels.
        f.setMinimumHeight(CommonUtil.dip2px(this, 45));

        titleBack = (TextView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        titleButton = (TextView) findViewById(R.id.title_button);

        // The back control keeps its click handling but shows no text.
        titleBack.setText("");
        titleBack.setOnClickListener(this);
        titleText.setText("我的群组");
        titleButton.setText("建群");
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setOnClickListener(this);
        findViewById(R.id.title_line).setBackgroundColor(Color.parseColor("#B2B2B2"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            finish();
        } else if (id == R.id.title_button) {
            // Accounts flagged as employees get the create-tribe dialog; all others get
            // showCreateTribe with the extra argument 0.
            if (WangXinApi.getInstance().getAccount().isAliEmployee()) {
                TribeInfoUtils.showCreateTribeDialog(this, true, null, WangXinApi.getInstance().getIMKit().getUserContext());
            } else {
                TribeInfoUtils.showCreateTribe(this, true, null, WangXinApi.getInstance().getIMKit().getUserContext(), 0);
            }
        } else if (id == R.id.search_layout) {
            // The search activity is given the user context, a source tag and a taskIdTag of 2.
            Intent searchIntent = new Intent(this, WxFTSSearchActivity.class);
            searchIntent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
            searchIntent.putExtra("from", "Page_WangXin_FTS_Search_From_Contact");
            searchIntent.putExtra("taskIdTag", 2);
            startActivity(searchIntent);
        }
    }

}
