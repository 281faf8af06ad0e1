/*
 * Splits a TimeList into time sections for a list index by walking items in order and starting a
 * section whenever an item's time is more than 300 past the time that opened the current section;
 * each section is labelled with the formatted time. mSections and mPositions are parallel lists of
 * labels and start positions in ascending order, which lets getSectionForPosition binary-search
 * them. addIndexer appends items and continues from the last section's time, while updateIndexer
 * rebuilds everything.
 */
package com.alibaba.mobileim.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.TimeList;
import unnamed.TimeUtil;

public final class TimeIndexer implements IAdapterIndexer {

	private List mSections;
	private List mPositions;
	private int mCount;
	private TimeList list;
	private long indexTime;

	@Override
	public void updateIndexer(Object list) {
		updateIndexer((TimeList) list);
	}

	public TimeIndexer(TimeList list) {
		this.list = list;
		updateIndexer(list);
	}

	private void init(TimeList list) {
		if (list != null) {
			mCount = list.size();
			// Starting from 0 means the first item opens a section whenever its time is above 300.
			indexTime = 0;
			for (int i = 0; i < mCount; i++) {
				addIndexerToList(list.getTime(i), i);
			}
		}
	}

	/**
	 * Returns -1 when no section has exactly this label.
	 */
	public int getSectionForItem(String sectionName) {
		return mSections.indexOf(sectionName);
	}

	@Override
	public int getPositionForSection(int section) {
		if (section >= 0 && section < mSections.size()) {
			return (Integer) mPositions.get(section);
		} else {
			return -1;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = -1;
		if (position >= 0 && position < mCount) {
			// A position that starts a section returns its index. Any other position gives the
			// section that contains it, since binarySearch returns -(insertion point) - 1.
			section = Collections.binarySearch(mPositions, position);
			// For example, with section starts 0, 5 and 9, position 7 makes binarySearch return
			// -3, which gives section 1.
			if (section < 0)
				section = -section - 2;
		}
		return section;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	private void addIndexerToList(long time, int position) {
		// The gap is measured from the time that opened the current section, not from the previous
		// item: times 1000, 1200 and 1400 give sections at positions 0 and 2, because 1400 - 1000
		// is 400.
		if (time - indexTime > 300) {
			mSections.add(TimeUtil.formatTime(time * 1000));
			mPositions.add(position);
			indexTime = time;
		}
	}

	public void addIndexer(long time, int position) {
		addIndexerToList(time, position);
		// mCount grows even when no section is added, so getSectionForPosition still accepts the
		// new position.
		mCount++;
	}

	public void addIndexer(TimeList list) {
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				// New items are numbered after the current mCount; indexTime is not reset, so the
				// gap test continues from the last section.
				addIndexerToList(list.getTime(i), mCount + i);
			}
			mCount += size;
		}
	}

	public void updateIndexer(TimeList list) {
		mSections = new ArrayList();
		mPositions = new ArrayList();
		init(list);
	}

	/**
	 * Same rebuild as updateIndexer(TimeList), except that exceptPos always starts a section
	 * whatever the gap, and later items are measured from its time.
	 */
	public void updateIndexer(TimeList list, int exceptPos) {
		mSections = new ArrayList();
		mPositions = new ArrayList();
		if (list != null) {
			mCount = list.size();
			indexTime = 0;
			for (int i = 0; i < mCount; i++) {
				if (i != exceptPos) {
					addIndexerToList(list.getTime(i), i);
				} else {
					// 保证此项一定为位置
					long time = list.getTime(i);
					mSections.add(TimeUtil.formatTime(time * 1000));
					mPositions.add(i);
					indexTime = time;
				}
			}
		}
	}

	@Override
	public void updateIndexer() {
		mSections = new ArrayList();
		mPositions = new ArrayList();
		init(list);
	}

	@Override
	public void clearIndexr() {
		// indexTime is kept, so a later addIndexer still measures from the old section time.
		mSections.clear();
		mPositions.clear();
		mCount = 0;
	}
}
