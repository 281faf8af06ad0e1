/*
 * Turns an ordered list of IWxContact items into the section data for an alphabet index. init
 * walks the list once and labels each contact with the upper-cased first letter of its first short
 * pinyin, or with "#". It opens a new section whenever a label differs from the previous contact's
 * and records the label in mSections and the start index in mPositions. The lookups read those two
 * parallel lists, updateIndexer rebuilds them, and clearIndexr empties them but keeps the contact
 * list.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.text.TextUtils;

import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.IAdapterIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FriendsIndexer implements IAdapterIndexer {

    /**
     * Entry k pairs with entry k of mPositions; init only appends, so start indexes ascend and the
     * first is 0 for any non-empty list.
     */
    private List mSections = new ArrayList();
    private List mPositions = new ArrayList();

    private List mContactList;
    private int mCount;

    public FriendsIndexer(List contactList) {
        mContactList = contactList;
        init();
    }

    private void init() {
        if (mContactList != null) {
            mCount = mContactList.size();
            String preFlag = null;
            String flag = null;
            IWxContact wxContact = null;
            for (int i = 0; i < mCount; i++) {
                wxContact = (IWxContact) mContactList.get(i);
                String[] wSegName = wxContact.getShortPinyins();
                flag = null;
                if (wSegName != null) {
                    // Example: "zhang" gives "Z"; an empty array, an empty first string or a first
                    // char that IMUtil rejects as English gives "#".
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
                // Example: starts [0, 3, 7] and position 5 give -3 from binarySearch, so -(-3)-2
                // picks section 1, which starts at 3.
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
        // Fresh lists are needed because init only appends.
        this.mSections = new ArrayList();
        this.mPositions = new ArrayList();
        this.mCount = 0;
        init();
    }

    @Override
    public void clearIndexr() {
        mSections.clear();
        mPositions.clear();
        mCount = 0;
    }

    public void updateIndexer(List mContactList) {
        this.mContactList = mContactList;
        updateIndexer();
    }

    @Override
    public void updateIndexer(Object data) {
        updateIndexer((List) data);
    }
}
