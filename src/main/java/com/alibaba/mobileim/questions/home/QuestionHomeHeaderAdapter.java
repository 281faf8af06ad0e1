/*
 * Feeds a fragment pager with one QuestionHomeHeaderFragment per question, passing each question
 * serialized in the fragment's arguments under QUESTION_KEY.
 */
package com.alibaba.mobileim.questions.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;

import java.util.List;

public class QuestionHomeHeaderAdapter extends FragmentPagerAdapter {

    public static final String QUESTION_KEY = "question_key";

    /**
     * The list is held by reference, not copied. Because getItemPosition returns POSITION_NONE, a
     * data-set change makes the pager rebuild every page from this list.
     */
    private List<Question> mList;

    public QuestionHomeHeaderAdapter(List list , FragmentManager fm) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        int size = mList.size();
        // Wraps any position, including negative ones, into the range 0 to size-1. For example,
        // with size 3, position 7 gives 1 and position -1 gives 2. An empty list throws
        // ArithmeticException.
        int newPosition = (position % size + size) % size;
        bundle.putSerializable(QUESTION_KEY, mList.get(newPosition));
        return QuestionHomeHeaderFragment.newInstance(bundle);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        int size = mList.size();
        int newPosition = (position % size + size) % size;
        if (newPosition >= 0 && newPosition < mList.size()){
            Question question = mList.get(newPosition);
            if (question != null && question.getCardContent() != null){
                Long id = question.getCardContent().getId();
                if (id != null && id != 0){
                    return id * 1000 + position ;
                }
            }
        }

        // If the card or its id is missing, or the id is 0, the wrapped index is used instead.
        return newPosition;
    }
}
