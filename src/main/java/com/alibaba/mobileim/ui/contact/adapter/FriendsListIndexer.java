/*
 * Builds the section labels and section start positions that an alphabet index needs from an
 * ordered list of IContact items, splitting the list into runs of contacts that share a label. A
 * contact whose first short pinyin is missing, empty or starts with a char IMUtil does not accept
 * as English is labelled "#". The constructor indexes through init(List), while every
 * updateIndexer call rebuilds through init() from the stored list. The lookup methods then read
 * mSections and mPositions, two parallel lists where entry k of each describes section k.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.text.TextUtils;

import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.ui.common.IAdapterIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Groups adjacent contacts by the upper-cased first character of getShortPinyins()[0]. A letter that shows up in
 * two separate runs gets two section entries.
 */
public class FriendsListIndexer implements IAdapterIndexer {

    /**
     * Section labels in list order; a label can repeat when its contacts are not adjacent.
     */
    private List mSections = new ArrayList();
    /**
     * Start index of each section, ascending, as boxed Integers; getSectionForPosition relies on
     * that order for its binary search.
     */
    private List mPositions = new ArrayList();
    private List list;
    /**
     * Bounds getSectionForPosition; it is 0 while the list is null or after clearIndexr, so every
     * position then maps to -1.
     */
    private int mCount;

    /**
     * The constructor indexes contactList and stores it in list, so updateIndexer() rebuilds
     * from the same contacts.
     */
    public FriendsListIndexer(List contactList) {
        this.list = contactList;
        init(contactList);
    }

    /**
     * Reads the stored list field; every element must be a non-null IContact or the cast or
     * getShortPinyins call fails.
     */
    private void init() {
        if (list != null) {
            mCount = list.size();
            String preFlag = null;
            String flag = null;
            IContact wxContact = null;
            for (int i = 0; i < mCount; i++) {
                wxContact = (IContact) list.get(i);
                String[] wSegName = wxContact.getShortPinyins();
                flag = null;
                if (wSegName != null) {
                    if (wSegName.length == 0 || TextUtils.isEmpty(wSegName[0])
                            || !IMUtil.isEnglishOnly(wSegName[0].charAt(0)))
                        flag = "#";
                    else
                        flag = wSegName[0].substring(0, 1).toUpperCase(
                                Locale.getDefault());
                    if (!flag.equals(preFlag)) {
                        mSections.add(flag);
                        mPositions.add(i);
                    } else {
                        flag = preFlag;
                    }
                } else if (!"#".equals(preFlag)) {
                    // A contact with null pinyins opens a "#" section only if the previous contact
                    // was not already "#".
                    flag = "#";
                    mSections.add(flag);
                    mPositions.add(i);
                } else {
                    flag = preFlag;
                }

                preFlag = flag;
            }
        }
    }

    /**
     * Same walk as init() over an argument instead of the field; the constructor uses this one and
     * updateIndexer the other, so both bodies must change together or rebuilt sections will differ
     * from the first ones.
     */
    private void init(List contactList) {
        if (contactList != null) {
            mCount = contactList.size();
            String preFlag = null;
            String flag = null;
            IContact wxContact = null;
            for (int i = 0; i < mCount; i++) {
                wxContact = (IContact) contactList.get(i);
                String[] wSegName = wxContact.getShortPinyins();
                flag = null;
                if (wSegName != null) {
                    if (wSegName.length == 0 || TextUtils.isEmpty(wSegName[0])
                            || !IMUtil.isEnglishOnly(wSegName[0].charAt(0)))
                        flag = "#";
                    else
                        flag = wSegName[0].substring(0, 1).toUpperCase(
                                Locale.getDefault());
                    if (!flag.equals(preFlag)) {
                        mSections.add(flag);
                        mPositions.add(i);
                    } else {
                        flag = preFlag;
                    }
                } else if (!"#".equals(preFlag)) {
                    flag = "#";
                    mSections.add(flag);
                    mPositions.add(i);
                } else {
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
        // Returns the first section carrying that label, or -1 when no section has it.
        return mSections.indexOf(section);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex >= 0 && sectionIndex < mSections.size()) {
            return (Integer) mPositions.get(sectionIndex);
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        int result = -1;
        if (position >= 0 && position < mCount) {
            // section start positions are ascending; a miss yields the section before the insertion point
            result = Collections.binarySearch(mPositions, position);
            if (result < 0) {
                // Example: starts [0, 2, 5] and position 4 give -3, so -(-3)-2 gives section 1,
                // which starts at 2.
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
    public void clearIndexr() {
        // Only the index is emptied; list is kept, so a later updateIndexer() rebuilds it.
        mSections.clear();
        mPositions.clear();
        mCount = 0;
    }

    public void updateIndexer(List contactList) {
        this.list = contactList;
        updateIndexer();
    }

    @Override
    public void updateIndexer(Object data) {
        // data must be a List, else the cast throws ClassCastException.
        updateIndexer((List) data);
    }
}
