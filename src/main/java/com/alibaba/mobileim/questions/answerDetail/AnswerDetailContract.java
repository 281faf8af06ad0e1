/*
 * Pairs the screen's view and presenter interfaces. The presenter receives user actions such as
 * liking, commenting, deleting and paging through comments. It responds by calling view methods
 * that replace or extend the comment list, update the answer and toggle buttons.
 * AnswerDetailActivity passes its fragment as the View.
 */
package com.alibaba.mobileim.questions.answerDetail;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.mobileim.questions.BasePresenter;
import com.alibaba.mobileim.questions.BaseView;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;

import java.util.List;

public interface AnswerDetailContract {

    interface View extends BaseView<Presenter> {

        /**
         * Takes a raw List; this interface does not fix the element type.
         */
        void replaceCommentList(List commentList);

        void addCommentList(List commentList);

        void updateAnswerUI(Answer answer);

        void showMsg(String msg);

        /**
         * Overload of showMsg that takes an int id instead of the text itself.
         */
        void showMsg(int id);

        void showAnswerNotExist();

        void clearEditText();

        void setFavorButtonStatus(boolean isFavored);

        void setTotalCommentCount(long totalCommentCount);

        void showSendButton();

        void hideSendButton();

        void showNoMore();

        void hideLikeAnswerButton();

        void showLikeAnswerButton();

        void setReplyAnswerMode();

        void setAnswerLiked(boolean isLiked);

        void hideDislikeAnswerButton();

        void showDislikeAnswerButton();

        void setAnswerDisliked(boolean isDisliked);

        /**
         * Lets the presenter close the screen through the view interface.
         */
        void finish();

    }

    interface Presenter extends BasePresenter {

        void registerEventBus();

        void queryAnswerDetail(long answerId);

        void getFirstPageCommentList(long answerId);

        void getMorePageCommentList(long answerId);

        void publishCommentToAnswer(long answerId, String text);

        /**
         * Unlike publishCommentToAnswer, this also carries comment_id alongside the answer id.
         */
        void publishCommentToComment(long answerId, String text, long comment_id);

        void setQuestionId(long questionId);

        void openUserDetail(Activity activity, long uid);

        void likeComment(long commentId);

        void likeAnswer(long answerId);

        void cancelLikeAnswer(long answerId);

        void cancelLikeComment(long commentId);

        void dislikeAnswer(long answerId);

        void cancelDislikeAnswer(long answerId);

        void deleteAnswer(long answerId);

        void deleteComment(long answerId, long comment_id);

        void openQuestionDetail(long questionId, Activity activity);

        void favorUser(long uid);

        void disFavorUser(long uid);

        /**
         * Takes a framework view alongside the activity. android.view.View is written out in full
         * because View inside this interface means the contract's own View.
         */
        void share(Activity activity, android.view.View view);

        void getUserProfile(long uid);

        void doBadReport(long ansId);

        void unregisterEventBus();

        void setArguments(Bundle arguments);
    }
}
