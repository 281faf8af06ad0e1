/*
 * Pairs the view and presenter roles of the question-asking screen. The presenter creates
 * questions and pages through keyword search results, keeping the result list and a footer marker.
 * The view is told to show success, a failure message or a refreshed list.
 */
package com.alibaba.mobileim.questions.questionask;

import com.alibaba.mobileim.questions.BasePresenter;
import com.alibaba.mobileim.questions.BaseView;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;

import java.util.List;

public interface QuestionAskContract {

    interface View extends BaseView<Presenter> {

        void onAskSuccess();

        void showFailToast(String message);

        void updateSearchList();

        void gotoQuestionDetailActivity(long questionId);

        void refreshListView();
    }

    interface Presenter extends BasePresenter {

        /**
         * The result reaches the view through onAskSuccess followed by gotoQuestionDetailActivity,
         * or through showFailToast.
         */
        void askQuestion(String title, String content, boolean isAnonymous);

        void searchQuestion(int page, String matchKeyword);

        List<Question> getSearchQuestionList();

        /**
         * Returns true only when the footer was newly added.
         */
        boolean addFooter();

        void removeFooter();

        boolean hasMoreQuestions(int page);

        int getTotalPage();

        void registerEventBus();

        void unregisterEventBus();

    }
}
