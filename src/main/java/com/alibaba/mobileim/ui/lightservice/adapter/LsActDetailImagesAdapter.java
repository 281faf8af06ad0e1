/*
 * Supplies one detail fragment per cover image to a view pager, handing each fragment its cover,
 * its position and whether it was opened from the activity detail screen through an arguments
 * bundle.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.LsDetailCover;
import com.alibaba.mobileim.ui.lightservice.LsActDetailFragment;

import java.util.ArrayList;

public class LsActDetailImagesAdapter extends FragmentPagerAdapter {
	private ArrayList<LsDetailCover> mLsDetailCovers;
	private boolean fromActDetail = false;
	
	public LsActDetailImagesAdapter(ArrayList<LsDetailCover> lsDetailCovers,FragmentManager fm) {
		super(fm);
		mLsDetailCovers = lsDetailCovers;
	}
	
	public LsActDetailImagesAdapter(ArrayList<LsDetailCover> lsDetailCovers,FragmentManager fm, boolean fromActDetail) {
		super(fm);
		mLsDetailCovers = lsDetailCovers;
		this.fromActDetail = fromActDetail;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle arguments = new Bundle();
		if(mLsDetailCovers != null){
			// A position past the end still yields a fragment, just without a cover in its
			// arguments.
			if(position < mLsDetailCovers.size()){
				LsDetailCover cover = mLsDetailCovers.get(position);
				arguments.putParcelable("LsDetailCover", cover);
			}
		}
		arguments.putInt("position", position);
		arguments.putBoolean("fromActDetail", fromActDetail);
		return LsActDetailFragment.newInstance(arguments);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no pages are created.
		return mLsDetailCovers == null ? 0 : mLsDetailCovers.size();
	}
	
	
}
