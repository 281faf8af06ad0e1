/*
 * Declares the two sides of the interested-people screen. The View lists what the presenter can
 * ask it to display: messages, an empty state, a no-more state, a title, and lists to replace or
 * append. The Presenter lists the calls the view makes, which cover paging by question id,
 * favoriting, opening a user's detail, and event bus registration.
 */
package com.alibaba.mobileim.questions.interestedPeople;

import android.app.Activity;
import android.support.annotation.StringRes;

import com.alibaba.mobileim.questions.BasePresenter;
import com.alibaba.mobileim.questions.BaseView;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface InterestedPeopleContract {
    interface View extends BaseView<Presenter> {


        void showMsg(String msg);
        void showMsg(@StringRes int rstId);

        void showEmptyView();

        /**
         * The lists are raw, so this contract does not fix their element type.
         */
        void replaceInterestedPeople(List list);

        void addInterestedPeople(List list);

        void showNoMore();

        void setTitle(String title);
    }

    interface Presenter extends BasePresenter {
        /**
         * Takes a boxed Long, so callers can pass null, unlike the primitive ids below.
         */
        void favorInterestedPeople(Long userId);
        void disfavorInterestedPeople(Long originUserId);
        void openUserDetail(Activity context, Long originUserId);
        void getFirstPageInterested(long questionId);
        void getMorePageInterested(long questionId);
        void setMySelfId(long id);
        /**
         * Intended to be paired with unregisterEventBus.
         */
        void registerEventBus();
        void unregisterEventBus();
    }
}
