/*
 * Defines the view and presenter contract for the question home screen. The presenter loads the
 * hot, help and op question lists, pages and counts them, and handles taps on heads, content,
 * answers, pictures, likes and shares. The view redraws those lists and reports back which item is
 * most visible, plus playback state, so the presenter can drive video playback and full screen.
 */
package com.alibaba.mobileim.questions.home;

import android.app.Activity;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.questions.BasePresenter;
import com.alibaba.mobileim.questions.BaseView;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;

import java.util.List;

public interface QuestionHomeContract {

    interface View extends BaseView<Presenter> {

        /**
         * 刷新热门问题列表
         **/
        void refreshHotList(boolean morePageFlag);

        /**
         * Same pattern as refreshHotList, applied to the help list.
         */
        void refreshHelpList(boolean morePageFlag);

        void refreshOpCards();

        void refreshListView();

        /**
         * Together with getMostVisibleHorizontalPosition, these let the presenter find the card
         * and the picture slot that video calls are aimed at.
         */
        int getMostVisibleItemPosition();

        int getMostVisibleHorizontalPosition();

        boolean isShowPlayProgress();

        boolean isPlaying();

        void showFullScreenVideo();
    }


    /**
     * Exposes loaded lists and paging state for the view to read, plus query and click handlers
     * for the view to call.
     */
    interface Presenter extends BasePresenter {

        void registerEventBus();

        void unregisterEventBus();

        /**
         * The hot, help and op lists are each read through their own getter. Only hot and help
         * expose a total count and a has-more check.
         */
        List<Question> getHotQuestionList();

        int getHotTotalCount();

        boolean hasMoreHotQuestions();

        List<Question> getHelpQuestionList();

        int getHelpTotalCount();

        boolean hasMoreHelpQuestions();

        List<Question> getOpQuestionList();

        /**
         *  拉取初始化热门问题列表
         **/
        void queryInitHotQuestions();

        /**
         * Loads the first page of the help list, in the same way as queryInitHotQuestions does for
         * the hot list.
         */
        void queryInitHelpQuestions();

        void queryInitOpQuestions();

        /**
         *  拉取更多页热门问题列表
         * */
        void queryMorePageHotQuestions();

        /**
         *  拉取更多页个人问答列表
         * */
        void queryMoreHelpQuestions();

        void onHotHeadClick(int position, int pic_pos);

        void onHotQuestionContentClick(int positon);

        /**
         * Besides the positions, the handler receives the answer id and whether the answer has
         * pictures.
         */
        void onHotQuestionAnswerClick(int positon, int ansPos, long answerId, boolean hasAnsPic);

        /**
         * The caller supplies the Activity and the View that the share action is built from.
         */
        void onHotAnswerShareClick(int positon, int ansPos , Activity activity , android.view.View skuView);

        void onHelpHeadClick(int position);

        void onHelpQuestionContentClick(int position);

        void onHelpQuestionAnswerClick(int position);

        void onHelpQuestionLikeClick(int position);

        void onHelpPicsClick(int quest_pos , int pic_pos);

        /**
         * Takes the same card and picture index pair as startWxFullScreenPlayerActivity, which
         * also receives a playback position.
         */
        String getVideoPlayUrl(int cardPosition, int pic_position);

        void startWxFullScreenPlayerActivity(int cardPositon, int pic_position, long playPos);

        /**
         * Takes both a Runnable and an IWxCallback. The contract does not say which one runs when.
         */
        void getSelfProfile(Runnable runnable, IWxCallback mCall);

        void likeAnswer(int quest_pos, int index);
    }
}
