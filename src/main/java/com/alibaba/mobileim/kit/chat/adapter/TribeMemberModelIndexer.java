/*
 * Builds an alphabetical section index over tribe members for a list's fast scroller. init walks
 * the contact list once and opens a new section whenever a contact's first-letter key differs from
 * the previous one. It records each label and start position in parallel lists, which the lookup
 * methods then map between. updateIndexer rebuilds from scratch, and clearIndexr empties the index
 * but keeps the contact list.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.ComparableContact;
import com.alibaba.mobileim.ui.common.IAdapterIndexer;
import com.alibaba.mobileim.utility.IMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TribeMemberModelIndexer implements IAdapterIndexer<List<ComparableContact>>{
	private int mCount;
	private List<String> mSections;
	private List<Integer> mPositions;
	private List<ComparableContact> mContactList;
	public TribeMemberModelIndexer(List<ComparableContact> contactlist){
		super();
		mSections = new ArrayList<String>();
		mPositions = new ArrayList<Integer>();
		mContactList = contactlist;
		init();
	}
	
	private void init(){
		if(mContactList != null){
			mCount = mContactList.size();
			String lastShort = null;
			String curShort = null;
			for(int i = 0;i<mCount;i++){
				ComparableContact contact = mContactList.get(i);
				String[] pinyins = contact.getShortPinyins();
				if(pinyins != null){
					if(pinyins.length == 0 || TextUtils.isEmpty(pinyins[0])){
						curShort = "#";
					} else{
						// The key is the uppercased first char of the first short pinyin when
						// IMUtil.isEnglishOnly accepts it. A null or empty array, an empty first
						// pinyin or any other first char all become "#".
						if (IMUtil.isEnglishOnly(pinyins[0].charAt(0))) {
							curShort = pinyins[0].substring(0, 1).toUpperCase(Locale.ENGLISH);
						}else{
							curShort = "#";
						}
					}
					// Only adjacent runs merge, so the list must already be sorted by key. For
					// example, keys A, A, B, #, C give sections [A, B, #, C] at positions [0, 2,
					// 3, 4].
					if (!curShort.equals(lastShort)) {
						mSections.add(curShort);
						mPositions.add(i);
						lastShort = curShort;
					}  
				}else{
					if(!"#".equals(lastShort)){
						mSections.add("#");
						mPositions.add(i);
						lastShort = "#";
					}
				}
			}
		}
	}

	public int getSectionForItem(String shortPinyin) {
		int pos = mSections.indexOf(shortPinyin);
		return pos;
	}

	@Override
	public int getPositionForSection(int section) {
		if(section < 0 || section >= mSections.size())
			return -1;
		return mPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if(position < 0 || position >= mCount)
			return -1;
		// section start positions are ascending; a miss maps to the section before the insertion point
		int pos = Collections.binarySearch(mPositions, position);
		if(pos < 0 ){
			// With positions [0, 2, 3, 4], position 1 makes binarySearch return -2, so -(-2)-2 =
			// 0, which is section A.
			pos = -pos - 2;
		}
		return pos;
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
	public void clearIndexr() {
		mSections.clear();
		mPositions.clear();
		mCount = 0;
	}
	
	@Override
	public void updateIndexer(List<ComparableContact> items) {
		mContactList = items;
		updateIndexer();
	}


}
