/*
 * Static launchers that open the question screens. Each method builds an explicit Intent for one
 * target activity, puts its arguments into a Bundle under fixed string keys, and starts the
 * activity from the caller. No state is shared between calls. The key strings are the only link to
 * whatever reads the extras, so renaming a key changes what the target finds. Several parameters
 * are boxed Long values passed to Bundle.putLong, which unboxes them and throws
 * NullPointerException on null. The one exception is the full question-detail launcher, which
 * checks for null first.
 */
package com.alibaba.mobileim.questions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.mobileim.questions.answerDetail.AnswerDetailActivity;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.AnswerContent;
import com.alibaba.mobileim.questions.fans.FansActivity;
import com.alibaba.mobileim.questions.interestedPeople.InterestedPeopleActivity;
import com.alibaba.mobileim.questions.player.WxFullScreenPlayerActivity;
import com.alibaba.mobileim.questions.questionDetail.QuestionDetailActivity;
import com.alibaba.mobileim.questions.questionask.QuestionAskActivity;
import com.alibaba.mobileim.questions.userDetail.UserDetailActivity;

import java.util.ArrayList;

/**
 * 问答Activity 跳转入口 Gate
 */

public class QuestionTransGate {
    /**
     * Delegates to the full overload with showSoftInputAtOnce set to false, so the detail screen
     * opens without requesting the keyboard.
     */
    public static void gotoQuestionDetailActivity(Activity activity, Long questionId, Long user_id, String nick,
                                                  String icon, int anonymity, String questionContent, boolean isFavored,
                                                  int favored_number, long answer_number,
                                                  ArrayList<String> images, String weixinShareLink, String notWeixinShareLink) {
        gotoQuestionDetailActivity(activity, questionId, user_id, nick, icon, anonymity, questionContent, isFavored, favored_number, answer_number, images, false, weixinShareLink, notWeixinShareLink);
    }

    /**
     * Full question-detail launcher. It copies every display field into extras, so the target can
     * render them without loading them first.
     */
    public static void gotoQuestionDetailActivity(Activity activity, Long questionId, Long user_id, String nick,
                                                  String icon, int anonymity, String questionContent, boolean isFavored, int favored_number,
                                                  long answer_number, ArrayList<String> images, boolean showSoftInputAtOnce,
                                                  String weixinShareLink, String notWeixinShareLink) {
        // If either id is null, the method returns without starting anything and without any
        // error, so a caller gets no signal that nothing happened.
        if (questionId != null && user_id != null) {
            Intent intent = new Intent(activity, QuestionDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("userId", user_id);
            bundle.putLong("questionId", questionId);
            bundle.putString("icon", icon);
            bundle.putString("nick", nick);
            bundle.putInt("isAnon", anonymity);
            bundle.putString("description", questionContent);
            bundle.putBoolean("isFavored", isFavored);
            bundle.putInt("favor_number", favored_number);
            bundle.putLong("answer_number", answer_number);
            bundle.putStringArrayList("images",
                    images);
            // The keyboard flag is stored under "answerAtOnce" here, whereas the answer-detail
            // launchers use "showSoftInputAtOnce".
            bundle.putBoolean("answerAtOnce", showSoftInputAtOnce);
            bundle.putString("weixinShareLink", weixinShareLink);
            bundle.putString("notWeixinShareLink", notWeixinShareLink);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Minimal variant that carries only "questionId", so the target gets no user, text or count
     * extras. A null questionId throws NullPointerException when putLong unboxes it.
     */
    public static void gotoQuestionDetailActivity(Activity activity, Long questionId) {
        Intent intent = new Intent(activity, QuestionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("questionId", questionId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Opens answer detail with only the answer id and the flag that says whether to open a new
     * question detail.
     */
    public static void gotoAnswerDetailActivity(Activity activity, Long answerId,
                                                boolean openNewQuestionDetail) {
        Intent intent = new Intent(activity, AnswerDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("answerId", answerId);
        bundle.putBoolean("openNewQuestionDetail", openNewQuestionDetail);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Full answer-detail launcher. questionId, answerId and replier_id must be non-null because
     * putLong unboxes them.
     */
    public static void gotoAnswerDetailActivity(Activity activity, Long questionId, Long answerId, Long replier_id,
                                                String nick, String icon,
                                                String description, AnswerContent content,
                                                boolean like, long likeNumber, boolean dislike, long dislikeNumber,
                                                long videoPosition, boolean showSoftInputAtOnce, boolean openNewQuestionDetail,
                                                String shareUrlForWeixin, String shareUrlForNotWeixin) {
        Intent intent = new Intent(activity, AnswerDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("questionId", questionId);
        bundle.putLong("answerId", answerId);
        bundle.putLong("replier_id", replier_id);
        bundle.putString("nick", nick);
        bundle.putString("icon", icon);
        bundle.putString("description", description);
        // The answer body goes in as a Serializable under "videoContent", not as separate
        // primitive extras.
        bundle.putSerializable("videoContent", content);
        bundle.putBoolean("isDislike", dislike);
        bundle.putLong("dislikeNumber", dislikeNumber);
        bundle.putBoolean("isLike", like);
        bundle.putLong("likeNumber", likeNumber);
        bundle.putLong("videoPosition", videoPosition);
        bundle.putBoolean("showSoftInputAtOnce", showSoftInputAtOnce);
        bundle.putBoolean("openNewQuestionDetail", openNewQuestionDetail);
        bundle.putString("shareUrlForWeixin", shareUrlForWeixin);
        bundle.putString("shareUrlForNotWeixin", shareUrlForNotWeixin);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same extras as the full answer-detail launcher, with identical keys, but it starts the
     * activity so that a result comes back to the caller.
     */
    public static void gotoAnswerDetailActivityForResult(Activity activity, Long questionId, Long answerId, Long replier_id,
                                                         String nick, String icon,
                                                         String description, AnswerContent content,
                                                         boolean like, long likeNumber,
                                                         boolean dislike, long dislikeNumber,
                                                         long videoPosition, int resultType,
                                                         boolean showSoftInputAtOnce, boolean openNewQuestionDetail,
                                                         String shareUrlForWeixin, String shareUrlForNotWeixin) {
        Intent intent = new Intent(activity, AnswerDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("questionId", questionId);
        bundle.putLong("answerId", answerId);
        bundle.putLong("replier_id", replier_id);
        bundle.putString("nick", nick);
        bundle.putString("icon", icon);
        bundle.putString("description", description);
        bundle.putSerializable("videoContent", content);
        bundle.putBoolean("isDislike", dislike);
        bundle.putLong("dislikeNumber", dislikeNumber);
        bundle.putBoolean("isLike", like);
        bundle.putLong("likeNumber", likeNumber);
        bundle.putLong("videoPosition", videoPosition);
        bundle.putBoolean("showSoftInputAtOnce", showSoftInputAtOnce);
        bundle.putBoolean("openNewQuestionDetail", openNewQuestionDetail);
        bundle.putString("shareUrlForWeixin", shareUrlForWeixin);
        bundle.putString("shareUrlForNotWeixin", shareUrlForNotWeixin);
        intent.putExtras(bundle);
        // resultType becomes the request code that Android hands back in the caller's
        // onActivityResult. A negative value makes Android treat the launch like startActivity,
        // with no result delivered.
        activity.startActivityForResult(intent, resultType);
    }

    /**
     * The video URL travels as the intent's data Uri rather than as an extra. The position uses
     * the key "VideoPosition", capitalised, unlike "videoPosition" in the answer-detail bundles.
     */
    public static void gotoPlayerActivity(Activity activity, String videoUrl, long videoPosition) {
        Intent intent = new Intent(activity, WxFullScreenPlayerActivity.class);
        intent.setData(Uri.parse(videoUrl));
        intent.putExtra("VideoPosition", videoPosition);
        activity.startActivity(intent);
    }

    /**
     * No extras are passed, so the ask screen starts empty.
     */
    public static void gotoQuestionAskActivity(Activity activity) {
        Intent intent = new Intent(activity, QuestionAskActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Passes the primitive userId under "userId".
     */
    public static void gotoUserDetailActivity(Activity activity, long userId) {
        Intent intent = new Intent(activity, UserDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same "userId" extra, aimed at the fans screen.
     */
    public static void gotoFansActivity(Activity activity, long userId) {
        Intent intent = new Intent(activity, FansActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same "userId" extra, aimed at the interested-people screen.
     */
    public static void gotoInterestedPeopleActivity(Activity activity, long userId) {
        Intent intent = new Intent(activity, InterestedPeopleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

}
