package com.alibaba.mobileim.questions.questionDetail;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.mobileim.questions.BasePresenter;
import com.alibaba.mobileim.questions.BaseView;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.CardContent;

import java.util.List;

/**
 * 此契约接口指定View层QuestionDetailFragment和QuestionDetailPresenter之间的交互作用
 */
public interface QuestionDetailContract {

    /**
     * The activity passes its QuestionDetailFragment as this view into
     * QuestionDetailPresenterModule, and the presenter receives it through its constructor.
     */
    interface View extends BaseView<Presenter> {
        /**
         * 供Presentert首次设置标题
         *
         * @param title
         */
        void setTitle(String title);

        /**
         * 设置问题详情页面
         *
         * @param questionDetail
         */
        void setQuestionDetail(CardContent questionDetail);

        /**
         * 替换回答列表时调用
         *
         * @param answers
         */
        void replaceAnswerList(List answers);

        /***
         * 添加视频回答时调用, 视频回答单独放一个列表
         * @param answers
         */
        void addVideoAnswers(List answers);

        /**
         * 加载更多回答，没有更多内容时回调
         */
        void showNoMore();

        /**
         * 显示提示信息
         *
         * @param msg
         */
        void showMsg(String msg);

        /**
         * Overload for a string resource id instead of literal text. The StringRes annotation lets
         * lint flag an int that is not a string resource.
         */
        void showMsg(@StringRes int errorMsgId);

        /**
         * 结束问题详情页面
         */
        void finishQuestionActivity();

        /**
         * 设置总回答数value
         *
         * @param totalAnswerNumber
         */
        void setTotalAnswerNumber(Long totalAnswerNumber);

        /**
         * The favored and disfavored setters each take the count with the state, so a single call
         * updates both.
         */
        void setFavorButtonFavored(int favorCount);

        void setFavorButtonDisfavored(int favorCount);

        /**
         * 显示缺省页
         */
        void showEmptyView();

        /***
         * 显示正在加载dialog
         */
        void showLoadingDialog();

        /***
         * 隐藏正在加载dialog
         */
        void hideLoadingDialog();

        /**
         * Counterpart of showEmptyView.
         */
        void hideEmptyView();

        /**
         * 通知listview更新数据
         */
        void notifyDataSetChanged();

        /**
         * 回答数+1
         */
        void addAnswerButtonNumber();

        /**
         * 回答数-1
         */
        void minusAnswerButtonNumber();
        
        /**
         * Adds a single answer at the head of the list. replaceAnswerList, by contrast, swaps the
         * whole list. replaceAnswerList and addVideoAnswers take a raw List, so element types are
         * not checked at compile time.
         */
        void addAnswerToListTop(Answer answer);

        /**
         * 显示自己回答问题tips
         */
        void showAnswerTips();

        /***
         * 设置赞
         * @param clickView
         * @param isLiked
         * @param answerId
         */
        public void setLikeTextView(TextView clickView, boolean isLiked, long answerId);
        /**
         * 设置踩
         * @param clickView
         * @param isDisliked
         * @param answerId
         */
        public void setDislikeTextView(TextView clickView, boolean isDisliked, long answerId);
    }

    /**
     * QuestionDetailActivity forwards onActivityResult to this presenter before calling super. The
     * clicked TextView and answer id in likeAnswer, cancelLikeAnswer, dislikeAnswer and
     * cancelDislikeAnswer match the parameters of View.setLikeTextView and setDislikeTextView.
     * registerEventBus and unregisterEventBus are meant to be called in pairs.
     */
    interface Presenter extends BasePresenter {

        /**
         * 设置其他页面传过来的问题id
         *
         * @param questionId
         */
        void setQuestionId(long questionId);

        /**
         * 设置其他页面传过来的问题描述
         */
        void setQuestionDescription(String questionDescription);

        /**
         * getQuestionDetail
         */
        void getQuestionDetail(long questionId, long answerId);

        /**
         * 获取第一页回答列表
         *
         * @param questionId
         */
        void getFirstPageAnswers(long questionId);

        /**
         * getNextPageAnswers
         */
        void getNextPageAnswers(long questionId);

        /***
         * openAnswerDetail
         * @param answer
         * @param questionId
         * @param questionDescription
         * @param titleImageId
         * @param isUserHeadStleShow
         */
        void openAnswerDetail(Activity activity, Answer answer, long questionId, String questionDescription, long titleImageId,
                              boolean isUserHeadStleShow);

        /**
         * 开启用户界面
         *
         * @param userId
         */
        void openUserDetail(Activity activity, Long userId);


        /**
         * 显示动态图片列表在webviewer 中
         *
         * @param url
         */
        void openImageDetail(Activity activity, List<String> url, int position);

        /**
         * 打开视频
         *
         * @param url
         * @param id
         */
        void openVideoDetail(Activity activity, String url, long id);

        /**
         * 回答问题
         */
        void doAnswerQuestion(Activity activity, Fragment fragment);

        /**
         * 注册EventBus
         */
        void registerEventBus();

        /**
         * 注销EventBus
         */
        void unregisterEventBus();

        /**
         * 举报不良内容
         *
         * @param questionId
         */
        void doBadReport(long questionId);

        /**
         * 收藏问题
         *
         * @param questionId
         * @param isFavored
         */
        void doFavorQuestion(long questionId, boolean isFavored);

        /**
         * 设置是否立即回答
         *
         * @param isAnswerAtOnce
         */
        void setIsAnswerAtOnce(boolean isAnswerAtOnce);

        /**
         * 设置收藏数
         *
         * @param favorNumber
         */
        void setFavorNumber(int favorNumber);

        /***
         * doShareQuestion 分享问题
         * @param activity
         */
        void doShareQuestion(Activity activity, android.view.View postTime, String otherRoleId, String title, String authorNickName, String shareUrl);

        /***
         * doShareAnswers 分享回答的答案
         */
        void doShareAnswers();

        /***
         * 点赞
         * @param clickView
         */
        public void likeAnswer(TextView clickView, long answerId);
        /**
         * 取消点赞
         * @param clickView
         */
        public void cancelLikeAnswer(TextView clickView, long answerId);
        /**
         * 踩
         * @param clickView
         * @param answerId
         */
        public void dislikeAnswer(TextView clickView, long answerId);
        /**
         * 取消踩
         * @param clickView
         * @param answerId
         */
        public void cancelDislikeAnswer(TextView clickView,long answerId);
        /***
         * onActivityResult回调
         * @param activity
         */
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);
    }
}
