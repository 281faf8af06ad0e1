/*
 * Defines the contract between the search screen and its presenter. The presenter runs searches
 * and pagination and owns the result list and footer entry. The view is told when to redraw, what
 * failure text to show, and whether to offer the ask button.
 */
package com.alibaba.mobileim.questions.questionsearch;

import com.alibaba.mobileim.questions.BasePresenter;
import com.alibaba.mobileim.questions.BaseView;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;

import java.util.List;

public interface QuestionSearchContract {
    interface View extends BaseView<Presenter> {

        void updateSearchList();

        void refreshListView();

        void showFail(String text);

        void setEmptyBtn(boolean isQuestionAskActivityInManager);
    }

    /**
     * Pages are numbered from 1 as the fragment counts them. addFooter's result tells the view
     * whether the list changed and needs redrawing.
     */
    interface Presenter extends BasePresenter {

        void registerEventBus();

        void searchQuestion(String keyword);

        void searchMoreQuestion(int pageNum, String keyword);

        List<Question> getSearchQuestionList();

        void unregisterEventBus();

        boolean hasMoreQuestions(int pageNum);

        int getTotalPage();

        boolean addFooter();

        void removeFooter();
    }
}
