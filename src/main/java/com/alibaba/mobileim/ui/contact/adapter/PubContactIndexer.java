/*
 * Computes alphabet-index sections for a list of PubContact items, using the same labelling as the
 * contact indexers: the upper-cased first letter of the first short pinyin, or "#". The
 * constructor and each updateIndexer call run init over mContactList, filling mSections and
 * mPositions side by side. The lookup methods translate between section numbers and list positions
 * from those two lists.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.text.TextUtils;

import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.ui.common.IAdapterIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PubContactIndexer implements IAdapterIndexer{

	private List mSections = new ArrayList();
	private List mPositions = new ArrayList();

	private List mContactList;
	private int mCount;

	public PubContactIndexer(List contactList) {
		mContactList = contactList;
		init();
	}
	
	private void init(){
		if (mContactList != null) {
			mCount = mContactList.size();
			String preFlag = null;
			String flag = null;
			PubContact wxContact = null;
			for (int i = 0; i < mCount; i++) {
				wxContact = (PubContact) mContactList.get(i);
				String[] wSegName = wxContact.getShortPinyins();
				flag = null;
				if(wSegName != null){
					// Example: first pinyin "abc" labels the item "A"; an empty first string
					// labels it "#".
					if (wSegName.length == 0 || TextUtils.isEmpty(wSegName[0]) || !IMUtil.isEnglishOnly(wSegName[0].charAt(0)))
						flag = "#";
					else
						flag = wSegName[0].substring(0, 1).toUpperCase(
								Locale.getDefault());
					// Sections change only when the label does, so separate runs of one letter
					// give two sections.
					if (!flag.equals(preFlag)) {
						mSections.add(flag);
						mPositions.add(i);
					}else{
						flag = preFlag;
					}
				}else if(!"#".equals(preFlag)){
					flag = "#";
					mSections.add(flag);
					mPositions.add(i);
				}else{
					flag = preFlag;
				}

				preFlag = flag;
			}
		}	
	}
	
	/**
	 * 根据首字母索引获取index
	 * 
	 * @param section
	 * @return index
	 */
	public int getSectionForItem(String section) {
		// Returns the first matching section, or -1.
		return mSections.indexOf(section);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex >= 0 && sectionIndex < mSections.size()
				) {
			return (Integer) mPositions.get(sectionIndex);
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		int result = -1;
		if (position >= 0 && position < mCount
				) {
			// section start positions are ascending; a miss yields the section before the insertion point
			result = Collections.binarySearch(mPositions, position);
			if (result < 0) {
				// Example: starts [0, 4] and position 6 give -3, so -(-3)-2 gives section 1.
				result = -result - 2;
			}
		}
		return result;

	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public void updateIndexer() {
		this.mSections = new ArrayList();
		this.mPositions = new ArrayList();
		this.mCount = 0;
		init();
	}
	
	@Override
	public void clearIndexr(){
		// mContactList stays set; a later updateIndexer() rebuilds from it.
		mSections.clear();
		mPositions.clear();
		mCount = 0;
	}

	public void updateIndexer(List contactList) {
		this.mContactList = contactList;
		updateIndexer();
	}
	
	@Override
	public void updateIndexer(Object data) {
		updateIndexer((List)data);
	}
}
