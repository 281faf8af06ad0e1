/*
 * Splits an ordered contact list into runs of contacts that share one label: the upper-cased first
 * letter of the contact's first short pinyin. The label is "#" when a contact has no pinyin or its
 * first character is not an English letter. mSections holds each run's label, and mPositions
 * holds, in the same order, the index where that run starts. Only neighbouring contacts are
 * grouped, so a label that appears again later starts a second section with the same label.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.ui.common.IAdapterIndexer;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FriendsModelIndexer implements IAdapterIndexer<List<AbstractContact>> {

	private List<AbstractContact> mContactList;
	private List<String> mSections = new ArrayList<String>();
	private List<Integer> mPositions = new ArrayList<Integer>();
	/**
	 * Number of contacts seen in the last build; positions at or beyond it belong to no section.
	 */
	private int mCount;

	
	public FriendsModelIndexer(List<AbstractContact> contactlist) {
		mContactList = contactlist;
		init();
	}
	
	
	/**
	 * Example: first pinyins "an", "bo", "bi" and null give sections A, B, # starting at 0, 1 and
	 * 3; the first contact always opens a section because previousLetter starts as null.
	 */
	private void init() {
		if (mContactList == null) {
			return;
		}
		int i = 0;
		mCount = mContactList.size();
		String previousLetter = null;
		while (i < mCount) {
			String[] pys = (mContactList.get(i)).getShortPinyins();
			String label;
			if (pys!=null) {
			    if(pys.length == 0 || TextUtils.isEmpty(pys[0])||!Util.isEnglishOnly(pys[0].charAt(0))){ 
                    label = "#";
                }else{
                	label = pys[0].substring(0, 1)
                            .toUpperCase(Locale.ENGLISH);
                }
			    
				if (!label.equals(previousLetter)) {
					mSections.add(label);
					mPositions.add(i);
					previousLetter = label;
				}
			} else {
				label = "#";
				if (!"#".equals(previousLetter)) {
					mSections.add("#");
					mPositions.add(i);
					previousLetter = "#";
				}
			}
			i++;
		}
	}

	/**
	 * True when the next position starts a section; with starts 0, 1 and 3, position 2 is the last
	 * one in B. The final row of the list never matches, because no section starts after it.
	 */
	public boolean isLastPositionInSection(int position) {
		return mPositions.contains(position+1);
	}
	
    /**
     * indexOf gives the first section with that label, or -1 when there is none.
     */
    public int getSectionForItem(String str) {
        return mSections.indexOf(str);
    }
	
	@Override
	public int getPositionForSection(int section) {
		return (section >= 0 && section < mSections.size()) ? mPositions.get(section) : -1;
	}

	
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		// mPositions is ascending; a miss yields the section that starts before position
		int index = Arrays.binarySearch(mPositions.toArray(), position);
		// Worked example with starts 0, 2 and 3: position 1 is not found, binarySearch returns
		// -(1)-1 = -2, and -(-2)-2 = 0, which is section A.
		return index >= 0 ? index : -index - 2;
	}

	
	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	
	@Override
	public void updateIndexer() {
		// Resets all state, then rebuilds from mContactList; if that list is null the indexer
		// stays empty.
		mSections = new ArrayList<String>();
		mPositions = new ArrayList<Integer>();
		mCount = 0;
		init();
	}

	@Override
	public void clearIndexr() {
		mSections.clear();
		mPositions.clear();
		mCount = 0;
	}

	@Override
	public void updateIndexer(List<AbstractContact> list) {
		mContactList = list;
		updateIndexer();
	}
}
