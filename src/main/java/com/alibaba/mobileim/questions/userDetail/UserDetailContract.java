/*
 * Declares the two halves of the user-detail screen. View is what the presenter drives with
 * profile data, counts, button states, messages and lists. Presenter is what the view calls for
 * paging, favoring, voting and navigation. Both extend the base interfaces, and View is typed to
 * this Presenter.
 */
package com.alibaba.mobileim.questions.userDetail;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alibaba.mobileim.questions.BasePresenter;
import com.alibaba.mobileim.questions.BaseView;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface UserDetailContract {

    interface View extends BaseView<Presenter> {

		void showNoMore() ;

		void setNick(String nick) ;

		void setIcon(String icon) ;

		void setLikeTextView(TextView view, boolean favored, long count) ;

		void setDislikeTextView(TextView view, boolean favored, long count) ;
		
		void showMsg(String msg) ;

		void showMsg(int resId) ;

		/**
		 * The list parameters are raw List, so the compiler does not check their element type;
		 * each of the four lists has both an add and a replace method.
		 */
		void addQuestionList(List question) ;

		void addFavoredQuestionList(List question) ;

		void replaceQuestionList(List question) ;

		void replaceFavoredQuestionList(List question) ;

		void addAnswerList(List answer) ;

		void addFavoredAnswerList(List answer) ;

		void replaceAnswerList(List answer) ;

		void replaceFavoredAnswerList(List answer) ;

		void setFavorCount(long count) ;

		void setFansCount(long count) ;

		void setFavorButtonStatus(boolean isFavoredUser) ;

		void showEmptyView(String msg) ;

		void hideEmptyView() ;

	}

    interface Presenter extends BasePresenter {

		void disfavorUser(long beFavoredUserId) ;

		void favorUser(long beFavoredUserId) ;

		void getAnotherPageAnswer(long beFavoredUserId) ;

		void getAnotherPageQuestion(long beFavoredUserId) ;

		void getAnotherPageFavoredAnswer(long beFavoredUserId) ;

		void getAnotherPageFavoredQuestion(long beFavoredUserId) ;
		
		/**
		 * Each of the four lists has a first-page request and a next-page request, all keyed by
		 * the user id passed in.
		 */
		void getFirstPageAnswer(long beFavoredUserId) ;

		void getFirstPageQuestion(long beFavoredUserId) ;
		
		void getFirstPageFavoredAnswer(long beFavoredUserId) ;

		void getFirstPageFavoredQuestion(long beFavoredUserId) ;

		void getUserDetail(long beFavoredUserId) ;

		void registerEventBus() ;

		void unregisterEventBus() ;

		void openUserDetail(FragmentActivity aty, Long userId) ;

		/**
		 * These four take the TextView along with the answer id, the same widget type that
		 * setLikeTextView and setDislikeTextView receive.
		 */
		void likeAnswer(TextView tv, long answerId) ;

		void  cancelLikeAnswer(TextView tv, long answerId) ;

		void dislikeAnswer(TextView tv, long answerId) ;

		void cancelDislikeAnswer(TextView tv, long answerId) ;
		
		void favorQuestion(long questionId) ;

		void disFavorQuestion(long questionId) ;

		/**
		 * answerId and questionId are boxed Long, as is userId in openUserDetail, so callers may
		 * pass null, unlike the primitive ids elsewhere.
		 */
		void openQuestionDetail(Activity aty, Long answerId, Long questionId,
					String questionTitle, String questionContent,
					int answerCommentCount, String createDate,
					ArrayList<String> images, boolean onlyOneAnswer,
					int answerDislikeCount, long answerUserId,
					String answerNick, String answerIcon) ;

		void openAnswerDetail(Activity aty, Answer answer,
			   long answerId, String tags, long questionId) ;

		void openImageDetail(Activity aty, List<String> images, int index) ;

		void openVideoDetail(Activity aty, String title, long videoId) ;

		void replyQuestion(Activity aty, Question question) ;

		void openFavored(Activity aty, Long userId) ;

		void openFans(Activity aty, Long userId) ;
	}
}
