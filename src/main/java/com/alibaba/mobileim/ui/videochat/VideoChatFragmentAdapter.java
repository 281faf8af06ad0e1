/*
 * Feeds a two-page pager: position 0 is a VideoChatMainFragment built from an empty Bundle, and
 * every other position gets a blank VideoChatEmptyFragment.
 */
package com.alibaba.mobileim.ui.videochat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class VideoChatFragmentAdapter  extends FragmentPagerAdapter {

    public VideoChatFragmentAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    /**
     * PagerAdapter 生成第几个view
     */
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        if (position == 0) {
            fragment = VideoChatMainFragment.newInstance(new Bundle());
        } else {
            fragment = new VideoChatEmptyFragment();
        }
        return fragment;
    }

    /**
     * PagerAdapter 的总数
     */
    @Override
    public int getCount() {

        // Fixed at two pages; raising it would only add more blank pages.
        return 2;
    }


}
