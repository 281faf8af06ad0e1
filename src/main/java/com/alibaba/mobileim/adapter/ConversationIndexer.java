/*
 * Groups a time-ordered conversation list into sections for yesterday, the day before yesterday, a
 * week ago and a month ago. SectionIndexer queries are answered from two parallel lists: section
 * titles and the list position where each section starts. updateIndexer resets those lists and
 * four flags and rebuilds from a full list, while the public addIndexer overloads extend the same
 * state for appended items, using mCount as the next position. Each section is added at most once,
 * at the first conversation that falls into it, and conversations from after today's midnight fall
 * into no section.
 */
package com.alibaba.mobileim.adapter;

import android.content.res.Resources;
import android.widget.SectionIndexer;

import com.alibaba.mobileim.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import unnamed.Conversation;

/**
 * 会话需要按时间分组，根据昨天、前天、一周前、一个月前作为分组。
 */
public final class ConversationIndexer implements SectionIndexer {

    private Resources resources;
    private List mSections;    //分组（即时间段：昨天、前天、一周前、一个月前）

    private List mPositions;//每个分组在整个列表中的位置角标

    /**
     * Number of conversations indexed so far; it bounds getSectionForPosition and gives the
     * position of the next appended item.
     */
    private int mCount;

    /**
     * Each flag records that its section already has a start position, so later items of the same
     * age add nothing.
     */
    private boolean oneDayIndexed = false;
    private boolean twoDayIndexed = false;
    private boolean weekIndexed = false;
    private boolean monthIndexed = false;

    protected ConversationIndexer(List list, Resources resources) {
        this.resources = resources;
        updateIndexer(list);
    }

    private void init(List list) {
        if (list != null) {
            mCount = list.size();
            Calendar today = getTodayCd();
            Calendar month = getMonthCd();
            for (int i = 0; i < mCount; i++) {
                // A false return means the month section was just added; the loop stops there
                // since no later section exists.
                if(!addIndexer((Conversation)list.get(i), i, today, month))
                    break;
            }
        }
    }

    private Calendar getTodayCd() {
        Calendar todayCd;
        // This is midnight of the current day in the device time zone.
        todayCd = Calendar.getInstance();
        if (todayCd != null) {
            todayCd.set(Calendar.HOUR_OF_DAY, 0);
            todayCd.set(Calendar.SECOND, 0);
            todayCd.set(Calendar.MINUTE, 0);
            todayCd.set(Calendar.MILLISECOND, 0);
        }
        return todayCd;
    }

    /**
     * Day 0 rolls back to the last day of the previous month under the lenient Calendar, so the
     * cutoff is midnight GMT on that day; conversations at or before it count as a month ago.
     */
    private Calendar getMonthCd() {
        Calendar monthCd;
        monthCd = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        if (monthCd != null) {
            monthCd.set(Calendar.DAY_OF_MONTH, 0);
            monthCd.set(Calendar.HOUR_OF_DAY, 0);
            monthCd.set(Calendar.SECOND, 0);
            monthCd.set(Calendar.MINUTE, 0);
            monthCd.set(Calendar.MILLISECOND, 0);
        }
        return monthCd;
    }

    public int getSectionForItem(String str) {
        return mSections.indexOf(str);
    }

    @Override
    public int getPositionForSection(int section) {
        return (section >= 0 && section < mSections.size() ? ((Integer) (mPositions
                .get(section))).intValue() : -1);
    }

    /**
     * Worked case: with starts [3, 7], position 5 is not found and binarySearch returns -2, so
     * -(-2) - 2 gives section 0; position 1 returns -1, which gives -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        // Positions that start a section return its index. Any other position returns the section
        // that contains it, or -1 before the first section.
        return position >= 0 && position < mCount ?
                (Collections.binarySearch(mPositions, position) >= 0 ?
                        Collections.binarySearch(mPositions, position) : -Collections.binarySearch(mPositions, position) - 2)
                : -1;
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    private boolean addIndexer(Conversation conversation, int position, Calendar today, Calendar month) {
        if (today == null || month == null)
            return true;

        // getLastTime is in seconds, hence the factor 1000, and a positive difference means the
        // conversation is older than today's midnight. For example, 36 hours before midnight gives
        // 129,600,000 ms, which is past one day and within six, so it starts the
        // day-before-yesterday section.
        long differTime = (today.getTimeInMillis() - conversation.getLastTime() * 1000L);
        if (differTime > 0 && differTime <= 24 * 60 * 60 * 1000) {        // 1天内
            if (!oneDayIndexed) {
                String section = resources.getString(R.string.yesterday);
                mSections.add(section);
                mPositions.add(position);
                oneDayIndexed = true;
            }
        } else if(differTime > (24 * 60 * 60 * 1000)
                && differTime <= (6 * 24 * 60 * 60 * 1000)){//1天以上～1周
                        if(!twoDayIndexed){
                            String section = resources.getString(R.string.thedaybeforeyesterday);
                            mSections.add(section);
                            mPositions.add(position);
                            twoDayIndexed = true;
                        }
                    }else if(differTime > (6 * 24 * 60 * 60 * 1000)
                            && (month.getTimeInMillis() - conversation.getLastTime() * 1000L) < 0){         //1周
                        if(!weekIndexed){
                            String  section = resources.getString(R.string.weekago);
                            mSections.add(section);
                            mPositions.add(position);
                            weekIndexed = true;
                        }
                    }else if((month.getTimeInMillis() - conversation.getLastTime() * 1000L) >= 0){//1个月
                        if(!monthIndexed){
                            String  section = resources.getString(R.string.monthago);
                    mSections.add(section);
                    mPositions.add(position);
                    monthIndexed = true;
                    return false;//无需继续指示了
                }
            }

        return true;
    }

    /**
     * 增加一条记录后的分组更新
     * @param conversation
     * @param position
     */
    public void addIndexer(Conversation conversation, int position) {
        Calendar today = getTodayCd();
        Calendar month = getMonthCd();
        addIndexer(conversation, position, today, month);
        mCount++;
    }


    /**
     * 追加一批队列后的分组更新
     * @param list
     */
    public void addIndexer(List list) {//追加的队列分组
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                // Each appended item takes the current count as its position, which the call then
                // advances, so positions continue from the existing list.
                addIndexer((Conversation)list.get(i), mCount);
            }
        }
    }

    /**
     * Starts over with fresh lists and cleared flags, then indexes the given list; a null list
     * leaves the sections empty and mCount unchanged.
     */
    public void updateIndexer(List list) {
        mSections = new ArrayList();
        mPositions = new ArrayList();
        oneDayIndexed = false;
        twoDayIndexed = false;
        weekIndexed = false;
        monthIndexed = false;

        init(list);
    }

}
