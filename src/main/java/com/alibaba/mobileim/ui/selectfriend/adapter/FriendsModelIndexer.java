/*
 * Builds a section index over an ordered contact list, where each section key is the uppercased
 * first pinyin initial, or "#" when that initial is not an English letter. mSections and
 * mPositions are parallel lists, and each entry records where its key starts. Keys are compared
 * only with the previous item, so a key that appears again after a different one creates another
 * section, and the list is expected to be sorted by that key. updateIndexer rebuilds everything
 * from mContactList.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.ui.common.IAdapterIndexer;
import com.alibaba.mobileim.utility.IMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FriendsModelIndexer implements IAdapterIndexer<List<AbstractContact>> {
	private List<String> mSections;
	private List<Integer> mPositions;
	private int mCount;
	private List<AbstractContact> mContactList;
	public FriendsModelIndexer(List<AbstractContact> list) {
		mSections = new ArrayList<String>();
		mPositions = new ArrayList<Integer>();
		mContactList = list;
        init();
	}
    private void init() {
        if(mContactList != null){
        	mCount = mContactList.size();
        	String prev = null;
        	for (int i = 0; i < mCount; i++) {
        		AbstractContact wxContact = mContactList.get(i);
       			String[] firstLetters = wxContact.getShortPinyins();
                
       			String firstWord;
       			// A null array, an empty array or an empty first entry all give "#"; {"z","s"}
       			// gives "Z".
       			if (firstLetters != null) {
       				firstWord = 
       						( firstLetters.length != 0 && !TextUtils.isEmpty(firstLetters[0]) && IMUtil.isEnglishOnly(firstLetters[0].charAt(0))) 
       						? firstLetters[0].substring(0, 1).toUpperCase(Locale.ENGLISH) : "#";
       			} else {
       				firstWord = "#";
       			}
       			// A new section starts only where the key differs from the one just before it, so
       			// it begins at the first item that has that key.
       			if (!firstWord.equals(prev)) {
       				prev = firstWord;
       				mSections.add(firstWord);
       				mPositions.add(i);
       			}
       		}
        }
    }

	public int getSectionForItem(String alpha) {
		return mSections.indexOf(alpha);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < 0 || sectionIndex >= mSections.size()) {
			return -1;
		}
		return mPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}

		// Worked example with positions [0,4,9] and position 6: binarySearch returns -3, and
		// -(-3+2) = 1, which is the section starting at 4.
		int index = Collections.binarySearch(mPositions, position);

		if (index < 0) {
			return -(index + 2); // in-between item -> previous section
		}
		return index;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}
	@Override
	public void updateIndexer() {
		mSections = new ArrayList<String>();
		mPositions = new ArrayList<Integer>();
		mCount = 0;
        init();
	}

	@Override
	public void updateIndexer(List<AbstractContact> mT) {
		mContactList = mT;
		updateIndexer();
	}
	@Override
	public void clearIndexr() {
		// mContactList is kept, so a later updateIndexer() rebuilds from the same list.
		mSections.clear();
		mPositions.clear();
		mCount = 0;
	}
}
