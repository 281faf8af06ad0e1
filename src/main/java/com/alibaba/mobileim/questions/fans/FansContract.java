/*
 * Declares the two sides of the fans screen. View receives display calls for the fan grid, the
 * title, toast messages, the empty state and the end of the list. Presenter takes paging, follow
 * and unfollow requests keyed by user id, plus navigation, event bus registration and the
 * signed-in user's id.
 */
package com.alibaba.mobileim.questions.fans;

import android.app.Activity;
import android.support.annotation.StringRes;

import com.alibaba.mobileim.questions.BasePresenter;
import com.alibaba.mobileim.questions.BaseView;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface FansContract {

	interface View extends BaseView<Presenter> {

		void setTitle(String title);

		void addFanList(List list);

		void replaceFanList(List list);

		void showMsg(String msg);

		void showMsg(@StringRes int id);

        void showEmptyView();

        void showNoMore();
	}

	interface Presenter extends BasePresenter {

		void getFirstPageFans(long id);

        void getMorePageFans(long id);

        void setMySelfId(long id);

        void favorFans(long id);

        void disfavorFans(long id);

        void openUserDetail(Activity activity, Long userId);

        void registerEventBus();

        void unregisterEventBus();
	}

}
