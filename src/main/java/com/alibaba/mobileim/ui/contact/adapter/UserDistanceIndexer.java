/*
 * Builds fast-scroll sections for a list of nearby contacts taken in list order, which suits a
 * list sorted nearest first. Each section's label and the position of its first row are kept in
 * two parallel lists. updateIndexer clears both and rebuilds them from the whole list, and the
 * lookups read them.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.content.res.Resources;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.IAdapterIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sections a list of nearby users, nearest first, by distance: per 100 m under 1 km, per km under
 * 10 km, and one section beyond.
 */
public class UserDistanceIndexer implements IAdapterIndexer<List<AbstractContact>> {

	private final List<String> mSections = new ArrayList<String>();
	private final List<Integer> mPositions = new ArrayList<Integer>();
	private int mCount;
	private int lastDistance = -1;
	private List<AbstractContact> list;
	private final Resources resources;

	public UserDistanceIndexer(List<AbstractContact> list, Resources res) {
		this.resources = res;
		this.list = list;
		updateIndexer();
	}

	@Override
	public int getPositionForSection(int section) {
		// A section outside the built range gives -1 instead of throwing.
		return section >= 0 && section < mSections.size() ? mPositions.get(section) : -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = -1;
		if (position >= 0 && position < mCount) {
			section = Collections.binarySearch(mPositions, position);
			if (section < 0) {
				// A miss from binarySearch returns minus the insertion point minus 1, so
				// -section-2 is the section just before it: with section starts [0, 4, 9],
				// position 6 gives -3 and then 1.
				section = -section - 2;
			}
		}
		return section;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	private void addItem(IWxContact item, int position) {
		// Every contact counts toward mCount, even one that opens no new section, so
		// getSectionForPosition accepts any row index.
		mCount++;
		// Metres are bucketed per 100 m, e.g. 250 m gives bucket 2 and the label "200" plus
		// mile_away; bucket 0 is relabelled as bucket 1, so 40 m shows as 100.
		int distance = item.getDistance() / 100;
		if (lastDistance == distance) {
			return;
		}
		if (distance < 10) {
			if (distance == 0) {
				distance = 1;
				if (lastDistance == distance) {
					return;
				}
			}
			mSections.add(100 * distance + resources.getString(R.string.mile_away));
		} else if (distance < 100) {
			// From 1 km up to 10 km a section starts only when the whole kilometre changes, e.g.
			// 1500 m is bucket 15 and is labelled "1" plus kilo_mile_away.
			if (distance / 10 == lastDistance / 10) {
				return;
			}
			mSections.add(distance / 10 + resources.getString(R.string.kilo_mile_away));
		} else {
			// From 10 km on, the first such contact opens one last section labelled 50 plus
			// kilo_mile_away; every later contact returns here, because lastDistance is then at
			// least 100.
			if (distance / 100 == lastDistance / 100 || (distance / 100 > lastDistance / 100 && lastDistance >= 100)) {
				return;
			}
			mSections.add("50" + resources.getString(R.string.kilo_mile_away));
		}
		mPositions.add(position);
		lastDistance = distance;
	}

	@Override
	public void clearIndexr() {
		mSections.clear();
		mPositions.clear();
		mCount = 0;
		lastDistance = -1;
	}

	@Override
	public void updateIndexer() {
		clearIndexr();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Each element is cast to IWxContact, so the list may hold only such contacts.
				addItem((IWxContact) list.get(i), i);
			}
		}
	}

	@Override
	public void updateIndexer(List<AbstractContact> list) {
		this.list = list;
		updateIndexer();
	}
}
