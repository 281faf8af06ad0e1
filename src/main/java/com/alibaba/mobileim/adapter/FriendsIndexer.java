/*
 * Builds alphabetical sections for a friends list from each user's short names. One title and one
 * start position are recorded per run of items with the same first letter, and "#" is used for
 * items without a usable letter. One constructor indexes a ContactList kept for later rebuilds;
 * the other indexes a plain list of BaseUser once. Lookups then map between section indices and
 * list positions.
 */
package com.alibaba.mobileim.adapter;

import android.text.TextUtils;

import com.alibaba.mobileim.model.BaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.ContactList;
import unnamed.Contact;
import unnamed.MessengerAppHelper;

public class FriendsIndexer implements IAdapterIndexer {

	private List mSections = new ArrayList();

	private List mPositions = new ArrayList();

	private int mCount;

	/**
	 * Source for updateIndexer(); only the ContactList constructor and updateIndexer(ContactList)
	 * set it.
	 */
	private ContactList list;

	@Override
	public void updateIndexer(Object data) {
		updateIndexer((ContactList) data);

	}

	public FriendsIndexer(ContactList list) {

		this.list = list;
		init();
	}
	public FriendsIndexer(List list) {
		init(list);
	}
	/**
	 * A new section opens whenever an item's letter differs from the previous section's, so the
	 * list must be sorted for each letter to appear once; short names a, a, b and 1 give A at 0, B
	 * at 2 and # at 3.
	 */
	private void init() {
		if (list != null) {
			mCount = list.size();
			String latestIndex = null;
			for (int i = 0; i < mCount; i++) {
				String[] shortNames = ((Contact) list.get(i)).getShortNames();
				String index = null;
				// Items without short names join a "#" section, which is opened here only if the
				// previous section was not already "#".
				if (shortNames == null && (latestIndex == null || !"#".equals(latestIndex))){

                mSections.add("#");
                mPositions.add(i);
                latestIndex = "#";
            }
				if (shortNames != null) {
					if (shortNames.length == 0 || TextUtils.isEmpty(shortNames[0])
							|| !MessengerAppHelper.isLetter((shortNames[0].charAt(0)))) {
						index = "#";
					} else {
						// The first letter is upper-cased in the default locale, so a and A fall
						// into the same section.
						index = shortNames[0].substring(0, 1).toUpperCase(
								Locale.getDefault());
					}
					if (!index.equals(latestIndex)) {
						mSections.add(index);
						mPositions.add(i);
						latestIndex = index;
					}
				}
			}
		}
	}
	/**
	 * Same grouping as init(), but reading BaseUser items from the given list, which is not kept.
	 */
	private void init(List list) {
        if (list != null) {
            mCount = list.size();
            String latestIndex = null;
            for (int i = 0; i < mCount; i++) {
                String[] shortNames = ((BaseUser) list.get(i)).getShortNames();
                String index = null;
                if (shortNames == null && (latestIndex == null || !"#".equals(latestIndex))){

                mSections.add("#");
                mPositions.add(i);
                latestIndex = "#";
            }
                if (shortNames != null) {
                    if (shortNames.length == 0 || TextUtils.isEmpty(shortNames[0])
                            || !MessengerAppHelper.isLetter((shortNames[0].charAt(0)))) {
                        index = "#";
                    } else {
                        index = shortNames[0].substring(0, 1).toUpperCase(
                                Locale.getDefault());
                    }
                    if (!index.equals(latestIndex)) {
                        mSections.add(index);
                        mPositions.add(i);
                        latestIndex = index;
                    }
                }
            }
        }
    }

	/**
	 * Returns the index of the first section with this title, or -1.
	 */
	public int getSectionForItem(String s) {
		return mSections.indexOf(s);
	}

	@Override
	public int getPositionForSection(int section) {
		return section >= 0 && section < mSections.size() ? ((Integer) mPositions
				.get(section)).intValue() : -1;
	}

	/**
	 * A position that starts a section maps to that section and any other position to the nearest
	 * section before it; with starts [0, 2], position 3 gives binarySearch -3 and -(-3) - 2 = 1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return position >= 0 && position < mCount ?
				(Collections.binarySearch(mPositions, position) >= 0 ?
						Collections.binarySearch(mPositions, position) : -Collections.binarySearch(mPositions, position) - 2)
				: -1;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	/**
	 * Rebuilds from the kept ContactList; when that is null, as after the List constructor, the
	 * indexer ends up empty.
	 */
	@Override
	public void updateIndexer() {
		mSections = new ArrayList();
		mPositions = new ArrayList();
		mCount = 0;
		init();
	}

	@Override
	public void clearIndexr() {
		mSections.clear();
		mPositions.clear();
		mCount = 0;
		
	}
	public void updateIndexer(ContactList list) {
		this.list=list;
		updateIndexer();
	}
}
