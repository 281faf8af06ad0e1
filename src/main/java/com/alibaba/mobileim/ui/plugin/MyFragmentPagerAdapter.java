/*
 * Pages over a caller-supplied list of fragments, with a page count equal to the list's size and
 * numeric tab titles.
 */
package com.alibaba.mobileim.ui.plugin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The logistics detail pages, one fragment a package, titled by their number from 1.
 */
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> mFragments = new ArrayList<Fragment>();

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragmentList(List<Fragment> fragments) {
		// The given list is kept by reference rather than copied, so later changes to it show
		// through getItem and getCount.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles count from 1: position 0 reads "1", position 2 reads "3".
		return String.valueOf(position + 1);
	}
}
