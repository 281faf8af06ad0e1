/*
 * Groups message positions into time sections for a chat list: a message opens a new section when
 * its time exceeds the previous section's start time by more than SPAN_TIME. mSections holds
 * formatted time labels and mPositions the matching start positions, in parallel and in ascending
 * order. mIndexTime carries the last section start between calls, so appends continue the same gap
 * rule, and mCount is the total item count used to bound lookups. The updateIndexer variants
 * rebuild everything, while the addIndexer methods only append.
 */
package com.alibaba.mobileim.ui.chat;

import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.IAdapterIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 定义消息列表的索引,只做一层标签的索引类
 * 
 */
public final class MessageIndexer implements IAdapterIndexer {

    /**
     * New section threshold, in the units of msg.getTime(). A section opens only when the gap exceeds
     * this value.
     */
    private static final long SPAN_TIME = 300;

    private List mList;

    private List mSections; // 存储标签的容器

    private List mPositions; // 存储下标的容器，序列一一对应

    private long mIndexTime;

    private int mCount; // 消息条目的总数

    private IWangXinAccount mAccount;

    public MessageIndexer(List objects, IWangXinAccount account) {
        mAccount = account;
        // Allocates the section lists before init appends to them.
        updateIndexer(objects);
    }

    private void init(List objects) {
        mList = objects;
        if (objects != null) {
            mCount = objects.size();

            int count = mCount;

            // Starting from 0 means the first message opens a section whenever its time exceeds
            // 300; times 1000, 1100, 1400 give sections at positions 0 and 2.
            mIndexTime = 0;
            for (int i = 0; i < count; i++) {
                addIndexerToList((com.alibaba.mobileim.gingko.model.message.IMessage) objects.get(i), i);
            }
        }
    }

    public int getSectionForItem(String s) {
        return mSections.indexOf(s);
    }

    @Override
    public int getPositionForSection(int section) {

        // Out-of-range sections, including any section when the indexer is empty, return -1.
        if (section < 0 || section >= mSections.size()) {
            return -1;
        }

        return (Integer) mPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        int sectionPos = -1;
        if (position >= 0 && position < mCount) {
            // With starts [0, 2, 5], position 3 misses with -3 and maps to section 1; with no
            // sections, any position gives -1.
            sectionPos = Collections.binarySearch(mPositions, position);
            if (sectionPos < 0) {
                // A miss gives -(insertion point) - 1, so a non-start position maps to the section
                // that contains it.
                sectionPos = -sectionPos - 1 - 1;
            }
        }
        return sectionPos;
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    private void addIndexerToList(com.alibaba.mobileim.gingko.model.message.IMessage msg, int position) {
        long spanTime = msg.getTime() - mIndexTime;
        if (spanTime > SPAN_TIME) {
            // The time is scaled by 1000 before formatting and is shown relative to the account's
            // server time.
            mSections.add(com.alibaba.mobileim.utility.Util.getFormatTime(msg.getTime() * 1000, mAccount.getServerTime()));
            mPositions.add(position);
            mIndexTime = msg.getTime();
        }
    }

    public void addIndexer(com.alibaba.mobileim.gingko.model.message.IMessage msg, int position) {
        addIndexerToList(msg, position);
        // mCount grows even when no section opens; the caller must pass the message's real
        // position.
        mCount++;
    }

    public void addIndexer(List objects) {
        if (objects != null) {
            int count = objects.size();
            for (int i = 0; i < count; i++) {
                // Appended items are numbered from the current mCount, so they must follow the
                // existing items in the list.
                addIndexerToList((com.alibaba.mobileim.gingko.model.message.IMessage) objects.get(i), mCount + i);
            }
            mCount += count;
        }
    }

    public void updateIndexer(List objects) {
        mSections = new ArrayList();
        mPositions = new ArrayList();
        init(objects);
    }

    /**
     * 用list重建indexer数据，position处的消息总是作为一个索引.
     * @param objects
     * @param position 索引在list中的position
     */
    public void updateIndexer(List objects, int position) {
        mSections = new ArrayList();
        mPositions = new ArrayList();
        if (objects != null) {
            mCount = objects.size();

            int count = mCount;
            mIndexTime = 0;
            for (int i = 0; i < count; i++) {
                // The message at position always opens a section regardless of the gap, and later
                // gaps are measured from its time.
                if(i!=position){
                    addIndexerToList((com.alibaba.mobileim.gingko.model.message.IMessage) objects.get(i), i);
                }else{
                    com.alibaba.mobileim.gingko.model.message.IMessage msg = (com.alibaba.mobileim.gingko.model.message.IMessage)objects.get(i);
                    mSections.add(com.alibaba.mobileim.utility.Util.getFormatTime(msg.getTime() * 1000, mAccount.getServerTime()));
                    mPositions.add(i);
                    mIndexTime = msg.getTime();
                }
            }
        }
    }
    
    
    @Override
    public void updateIndexer() {
        mSections = new ArrayList();
        mPositions = new ArrayList();
        // Rebuilds from the last list passed in; if that list was null, mCount keeps its previous
        // value.
        init(mList);
    }

    @Override
    public void clearIndexr() {
        // mList and mIndexTime are kept, so later appends still compare against the last section
        // time.
        mSections.clear();
        mPositions.clear();
        mCount = 0;
    }

    @Override
    public void updateIndexer(Object object) {
        updateIndexer((List) object);
    }
}
