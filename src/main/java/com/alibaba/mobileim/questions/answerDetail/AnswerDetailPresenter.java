/*
 * Presenter for the answer detail screen. Every user action checks whether the network is
 * available, runs a domain use case through the UseCaseHandler on the io scheduler, and handles
 * the result on the Android main thread by updating the view and the presenter's own fields.
 * Several calls share state: the cached comment list, the total comment count, the paging cursor,
 * the loaded answer, the author's profile, and the question id that each posted event carries.
 * queryAnswerDetail loads the answer, records its question id and then calls getUserProfile.
 * Comment paging expects getFirstPageCommentList to run before getMorePageCommentList. Successful
 * changes are posted on the default EventBus, and FollowUserEvent is received only between
 * registerEventBus and unregisterEventBus.
 */
package com.alibaba.mobileim.questions.answerDetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.sharesdk.ShareToQQData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeiboData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinSessionData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinTimelineData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.questions.QuestionTransGate;
import com.alibaba.mobileim.questions.Util.QuestionUtils;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.FavorAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.GetAnswers;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.OpposeAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.CreateComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.FavorComment;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.GetComments;
import com.alibaba.mobileim.questions.base.domain.entity.getcommentlist.Comment;
import com.alibaba.mobileim.questions.base.domain.entity.getprofilelist.Profile;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.AnswerContent;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.base.domain.usecase.base.BadReport;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;
import com.alibaba.mobileim.questions.eventbus.event.AddOrDeleteAnswerEvent;
import com.alibaba.mobileim.questions.eventbus.event.AnswerInfoChangedEvent;
import com.alibaba.mobileim.questions.eventbus.event.CommentInfoChangedEvent;
import com.alibaba.mobileim.questions.eventbus.event.FollowUserEvent;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.FollowUser;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.GetProfiles;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.StringUtils;
import com.alibaba.wxlib.config.StorageConstant;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Every subscriber callback below runs on the main thread through observeOn, so the mutable fields
 * are changed only from that thread.
 */
public class AnswerDetailPresenter implements AnswerDetailContract.Presenter {
    private static final String TAG = "AnswerDetailPresenter";

    private final AnswersRepository mAnswersRepository;

    private final CommentsRepository mCommentsRepository;

    private final BaseRepository mBaseRepository;

    private final UsersRepository mUsersRepository;

    /**
     * Turns each use case and its request values into an observable. Each call site applies
     * subscribeOn(io) and observeOn(main) itself, so a new call must repeat both to keep view
     * updates on the main thread.
     */
    private UseCaseHandler mUseCaseHandler;

    private AnswerDetailContract.View mAnswerDetailView;

    /**
     * 1-based number of the next page that getMorePageCommentList will request. A non-empty
     * first-page load sets it to 2, and each non-empty later page adds one.
     */
    private int mCurrentPage = 1;

    /**
     * Page size used by both the first-page and the later-page comment requests.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Local copy of the comments the view shows. Delete, like and publish change this list and
     * then push the whole list back with replaceCommentList, so it must stay in the same order as
     * the view's list.
     */
    private List<Comment> mCommentList = new ArrayList<>();

    /**
     * Comment total reported by the server. Publish and delete change it by one locally, so the
     * count display and the CommentInfoChangedEvent can be updated without another fetch.
     */
    private long mTotalComment = 0;

    /**
     * Page count from the last comment response. getMorePageCommentList compares it with
     * mCurrentPage to decide when no pages are left.
     */
    private long totalCommentPage = 1;

    /**
     * Answer loaded by queryAnswerDetail. share uses it only when no arguments bundle has been
     * set.
     */
    private Answer mAnswer;

    /**
     * Optional bundle from setArguments. When present, share reads its title, preview image and
     * links from it instead of from mAnswer.
     */
    private Bundle mArgument;

    /**
     * Author profile from getUserProfile. onEventMainThread updates its follow flag when a
     * matching FollowUserEvent comes from another origin.
     */
    private Profile profile;

    /**
     * Stops getMorePageCommentList from starting a second request while one is running. It is set
     * just before the request and cleared on every way the request can end.
     */
    private boolean isLoadingComment = false;

    /**
     * Question id attached to every posted event. setQuestionId sets it, and queryAnswerDetail
     * overwrites it with the loaded answer's question id.
     */
    private long mQuestionId;

    @Inject
    public AnswerDetailPresenter(UseCaseHandler useCaseHandler,
                                 AnswerDetailContract.View answerDetailView,
                                 AnswersRepository answersRepository,
                                 CommentsRepository commentsRepository,
                                 BaseRepository baseRepository,
                                 UsersRepository usersRepository) {
        // The constructor only stores collaborators. No request starts until one of the load
        // methods is called.
        mUseCaseHandler = useCaseHandler;
        mAnswerDetailView = answerDetailView;
        mAnswersRepository = answersRepository;
        mCommentsRepository = commentsRepository;
        mBaseRepository = baseRepository;
        mUsersRepository = usersRepository;
    }

    @Inject
    void setupListeners() {
        mAnswerDetailView.setPresenter(this);
    }

    /**
     * Left empty. Loading is driven by the explicit query and comment methods instead.
     */
    @Override
    public void start() {

    }

    @Override
    public void setArguments(Bundle arguments) {
        // Stored only for share. The bundle must hold the description, videoContent and both share
        // URL keys that share reads.
        mArgument = arguments;
    }

    @Override
    public void openUserDetail(Activity mContext, long userId) {
        QuestionTransGate.gotoUserDetailActivity(mContext, userId);
    }

    @Override
    public void getFirstPageCommentList(long answerId) {
        // When offline, shows the no-network message and sends no request. Every network method in
        // this class starts with the same check.
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        GetComments.RequestValues requestValues =
                new GetComments.RequestValues(answerId, 1, PAGE_SIZE);
        mUseCaseHandler.execute(new GetComments(mCommentsRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetComments.ResponseValue>() {


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg(R.string.question_load_error);
                        WxLog.w(TAG, "onError: ", e);

                    }

                    @Override
                    public void onNext(GetComments.ResponseValue value) {
                        try {
                            // A non-empty first page replaces both the view's list and the cache,
                            // records the total, and moves the cursor to 2 so the next later-page
                            // call asks for page 2.
                            if (!value.getComments().getModule().getList().isEmpty()) {
                                //第一页数据
                                mAnswerDetailView.replaceCommentList(value.getComments().getModule().getList());

                                mCommentList.clear();
                                mCommentList.addAll(value.getComments().getModule().getList());
                                mAnswerDetailView.setTotalCommentCount(Long.valueOf(value.getComments()
                                        .getModule().getTotalRecord()));
                                mTotalComment = Long.valueOf(value.getComments().getModule().getTotalRecord());
                                mCurrentPage = 2;
                            } else if (value.getComments().getModule().getList().isEmpty()) {
                                //第一页无数据
                                mCommentList.clear();
                                // An empty first page still clears the cache and hands the empty
                                // list to the view, so old comments disappear. mCurrentPage keeps
                                // its previous value in this branch.
                                mTotalComment = Long.valueOf(value.getComments().getModule().getTotalRecord());
                                mAnswerDetailView.replaceCommentList(value.getComments().getModule().getList());
                                mAnswerDetailView.setTotalCommentCount(Long.valueOf(value.getComments()
                                        .getModule().getTotalRecord()));
                            }
                            // Recorded in both branches. If the server reports 3 pages, later-page
                            // loads request pages 2 and 3, and then a cursor of 4 exceeds it.
                            totalCommentPage = Long.valueOf(value.getComments().getModule().getTotalPage());

                        } catch (Exception e) {
                            // Any exception while reading the nested response, such as a missing
                            // module or a total that Long.valueOf cannot parse, ends here with the
                            // load-error message.
                            WxLog.w(TAG, "onNext: ", e);
                            mAnswerDetailView.showMsg(R.string.question_load_error);
                        }


                    }
                });

    }

    @Override
    public void getMorePageCommentList(long answerId) {
        // Ignores the call while a previous page request is still running, so repeated scroll
        // triggers cannot request the same page twice.
        if (isLoadingComment) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // Example: after a first page with totalCommentPage 3, mCurrentPage is 2. Loading pages 2
        // and 3 raises it to 4, and the next call shows no-more without sending a request.
        if (mCurrentPage > totalCommentPage) {
            mAnswerDetailView.showNoMore();
            return;
        }

        // Set only after all the early returns, so a call that is turned away never leaves the
        // flag set.
        isLoadingComment = true;
        GetComments.RequestValues requestValues =
                new GetComments.RequestValues(answerId, mCurrentPage, PAGE_SIZE);
        mUseCaseHandler.execute(new GetComments(mCommentsRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetComments.ResponseValue>() {


                    @Override
                    public void onCompleted() {
                        // Cleared again on completion; clearing it twice has no further effect.
                        isLoadingComment = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg(R.string.question_load_error);
                        WxLog.w(TAG, "onError: ", e);
                        // Also cleared here, because an error ends the stream without calling
                        // onCompleted.
                        isLoadingComment = false;

                    }

                    @Override
                    public void onNext(GetComments.ResponseValue value) {
                        try {
                            if (!value.getComments().getModule().getList().isEmpty()) {
                                // Reached only when no first-page load has moved the cursor past
                                // 1. The page then replaces the list instead of being appended.
                                if (mCurrentPage == 1) {
                                    mCommentList.clear();
                                    mCommentList.addAll(value.getComments().getModule().getList());
                                    mAnswerDetailView.replaceCommentList(mCommentList);
                                } else {
                                    // Later pages are appended to the view and to the cache in the
                                    // same order, which keeps the two lists aligned for delete and
                                    // like lookups.
                                    mAnswerDetailView.addCommentList(
                                            value.getComments().getModule().getList());
                                    mCommentList.addAll(value.getComments().getModule().getList());
                                }

                                mAnswerDetailView.setTotalCommentCount(Long.valueOf(value.getComments()
                                        .getModule().getTotalRecord()));
                                mTotalComment =
                                        Long.valueOf(value.getComments().getModule().getTotalRecord());


                                // Advanced only after a non-empty page. An empty page leaves the
                                // cursor as it is, so the next call asks for the same page again
                                // unless the new totalCommentPage rules it out.
                                mCurrentPage++;

                            } else if (value.getComments().getModule().getList().isEmpty()) {

                            }
                            totalCommentPage = Long.valueOf(value.getComments().getModule().getTotalPage());

                        } catch (Exception e) {
                            WxLog.w(TAG, "onNext: ", e);
                            mAnswerDetailView.showMsg(R.string.question_load_error);
                        } finally {
                            // Cleared in finally, so the flag resets even when reading the
                            // response throws.
                            isLoadingComment = false;
                        }


                    }
                });

    }

    @Override
    public void getUserProfile(long answerCreatorId) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // GetProfiles takes a list of ids, so the single author id is wrapped in a one-element
        // list. The null second argument is passed as-is.
        List<Long> userIds = new ArrayList<Long>();
        userIds.add(Long.valueOf(answerCreatorId));
        GetProfiles.RequestValues requestValues = new GetProfiles.RequestValues(userIds, null);
        mUseCaseHandler.execute(new GetProfiles(mUsersRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetProfiles.ResponseValue>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg(R.string.fail_with_system_error);
                    }

                    @Override
                    public void onNext(GetProfiles.ResponseValue value) {
                        // Only the first profile is read, since exactly one id was requested. Its
                        // follow flag sets the follow button.
                        if (value.getResponse().getModule().get(0) != null) {
                            // Kept so that onEventMainThread can later match follow events by this
                            // profile's user id.
                            profile = (Profile) value.getResponse().getModule().get(0);
                            mAnswerDetailView.setFavorButtonStatus(profile.getIsFavor());
                        } else {
                            mAnswerDetailView.showMsg(R.string.fail_with_system_error);
                        }
                    }
                });
    }

    @Override
    public void deleteComment(final long commentId, final long answerId) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        DeleteComment.RequestValues requestValues =
                new DeleteComment.RequestValues(commentId, answerId);
        mUseCaseHandler.execute(new DeleteComment(mCommentsRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeleteComment.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg(R.string.fail_with_system_error);
                    }

                    @Override
                    public void onNext(DeleteComment.ResponseValue value) {
                        // The result module is parsed with Boolean.valueOf, so any text other than
                        // "true" (case ignored) counts as failure, and so does a null response.
                        if (value != null && Boolean.valueOf(value.getResult().getModule())) {
                            Comment requiredComment = null;
                            // Scans the whole list and keeps the last comment whose id matches
                            // commentId.
                            for (Comment comment : mCommentList) {
                                if (comment.getId() == commentId) {
                                    requiredComment = comment;
                                }
                            }
                            // If the comment is not in the cache, nothing changes locally and no
                            // event is posted, even though the server reported success.
                            if (requiredComment != null) {
                                mCommentList.remove(requiredComment);
                                mAnswerDetailView.replaceCommentList(mCommentList);
                                // Clamped at zero, so a count of 0 stays 0 instead of becoming -1.
                                mTotalComment = Math.max(0, mTotalComment - 1);

                                // Listeners receive the new total along with mQuestionId and the
                                // answer id.
                                EventBus.getDefault().post(
                                        new CommentInfoChangedEvent(mQuestionId, answerId,
                                                mTotalComment));

                                mAnswerDetailView.setTotalCommentCount(mTotalComment);
                            }
                        } else {
                            mAnswerDetailView.showMsg(R.string.fail_with_net_error);
                        }
                    }
                });
    }

    @Override
    public void likeComment(final long commentId) {
        likeOrCancelLikeComment(commentId, false);
    }

    /**
     * Shared by likeComment and cancelLikeComment. doCancel is sent to the server and also decides
     * whether the cached favour count goes up or down.
     */
    private void likeOrCancelLikeComment(final long commentId, final boolean doCancel) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        FavorComment.RequestValues requestValues =
                new FavorComment.RequestValues(commentId, doCancel);
        mUseCaseHandler.execute(new FavorComment(mBaseRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavorX.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg(R.string.fail_with_system_error);
                    }

                    @Override
                    public void onNext(FavorX.ResponseValue value) {
                        // Success is the module text parsed with Boolean.valueOf, the same rule
                        // used for the answer and follow results.
                        if (Boolean.valueOf(value.getResult().getModule())) {
                            for (Comment comment : mCommentList) {
                                if (comment.getId() == commentId) {
                                    if (doCancel) {
                                        // A cancel is floored at zero: a count of 5 becomes 4, and
                                        // a count of 0 stays 0.
                                        comment.setFavour_count(
                                                Math.max(0L, comment.getFavour_count() - 1L));
                                    } else {
                                        comment.setFavour_count(comment.getFavour_count() + 1L);
                                    }

                                    // The liked flag is the opposite of doCancel, so it is true
                                    // after a like and false after a cancel.
                                    comment.setHasFavoured(!doCancel);
                                    // Stops at the first matching id, since only one cached
                                    // comment needs to change.
                                    break;
                                }
                            }

                            // The whole cached list is pushed back so the view redraws the changed
                            // count and liked state. If no comment matched, the list is unchanged.
                            mAnswerDetailView.replaceCommentList(mCommentList);
                        } else {
                            // On failure, the server's own error message is shown as it is.
                            mAnswerDetailView.showMsg(value.getResult().getErrMsg());

                        }
                    }
                });
    }

    @Override
    public void cancelLikeComment(long commentId) {
        likeOrCancelLikeComment(commentId, true);
    }

    @Override
    public void likeAnswer(long answerId) {
        likeOrCancelLikeAnswer(answerId, false);
    }

    @Override
    public void cancelLikeAnswer(long answerId) {
        likeOrCancelLikeAnswer(answerId, true);
    }

    /**
     * Package-private helper shared by likeAnswer and cancelLikeAnswer. It leaves mAnswer
     * unchanged and only updates the view and posts an event.
     */
    void likeOrCancelLikeAnswer(final long answerId, final boolean isCancel) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        FavorAnswer.RequestValues requestValues = new FavorAnswer.RequestValues(answerId, isCancel);
        mUseCaseHandler.execute(new FavorAnswer(mBaseRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavorX.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg(R.string.fail_with_system_error);
                    }

                    @Override
                    public void onNext(FavorX.ResponseValue value) {
                        if (Boolean.valueOf(value.getResult().getModule())) {

                            // After a like the view gets true, and after a cancel it gets false.
                            mAnswerDetailView.setAnswerLiked(!isCancel);

                            // The event is tagged with the LIKE type and the ANSWER_DETAIL origin,
                            // and carries the new liked state.
                            EventBus.getDefault().post(
                                    new AnswerInfoChangedEvent(mQuestionId, answerId,
                                            AnswerInfoChangedEvent.INFO_TYPE.LIKE,
                                            isCancel ? false : true,
                                            AnswerInfoChangedEvent.FROM_TYPE.ANSWER_DETAIL));

                        } else {
                            mAnswerDetailView.showMsg(R.string.fail_with_net_error);
                        }
                    }
                });

    }

    @Override
    public void dislikeAnswer(long answerId) {
        dislikeOrCancelDislikeAnswer(answerId, false);
    }

    @Override
    public void cancelDislikeAnswer(long answerId) {
        dislikeOrCancelDislikeAnswer(answerId, true);
    }

    /**
     * Works like the like helper but through OpposeAnswer. On failure it shows the server's error
     * message instead of the fixed network-error text.
     */
    private void dislikeOrCancelDislikeAnswer(final long answerId, final boolean doCancel) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        OpposeAnswer.RequestValues requestValues =
                new OpposeAnswer.RequestValues(answerId, doCancel);
        mUseCaseHandler.execute(new OpposeAnswer(mBaseRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavorX.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg(R.string.fail_with_system_error);
                    }

                    @Override
                    public void onNext(FavorX.ResponseValue value) {
                        if (Boolean.valueOf(value.getResult().getModule())) {
                            mAnswerDetailView.setAnswerDisliked(!doCancel);

                            // The same event shape as the like case, with the DISLIKE type.
                            EventBus.getDefault().post(
                                    new AnswerInfoChangedEvent(mQuestionId, answerId,
                                            AnswerInfoChangedEvent.INFO_TYPE.DISLIKE,
                                            doCancel ? false : true,
                                            AnswerInfoChangedEvent.FROM_TYPE.ANSWER_DETAIL));

                        } else {
                            mAnswerDetailView.showMsg(value.getResult().getErrMsg());
                        }
                    }
                });
    }

    @Override
    public void publishCommentToAnswer(final long answerId, String content) {
        // Passes 0 as the parent comment id, which is the only difference from
        // publishCommentToComment.
        publishComment(answerId, content, 0L);
    }

    /**
     * Blank input is rejected before the network check, so an empty comment gets the
     * cannot-be-empty message even when offline.
     */
    private void publishComment(final long mAnswerId, String content, long parentCommentId) {

        // 首先判断输入是否合法
        if (StringUtils.isBlank(content)) {
            mAnswerDetailView.showMsg(R.string.comment_cannot_be_null);
            return;
        }

        // 判断网络是否可用
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // 发起网络请求
        CreateComment.RequestValues requestValues = new CreateComment.RequestValues(mAnswerId,
                content, parentCommentId);
        mUseCaseHandler.execute(new CreateComment(mCommentsRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CreateComment.ResponseValue>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg(R.string.fail_with_system_error);
                    }

                    @Override
                    public void onNext(CreateComment.ResponseValue value) {
                        try {


                            // A non-null module is the comment the server created. It is inserted
                            // at index 0 of the cache, so the newest comment shows first.
                            if (value.getResult().getModule() != null) {
                                Comment newComment = value.getResult().getModule();
                                mCommentList.add(0, newComment);

                                // Only after a successful send is the input cleared and
                                // setReplyAnswerMode called. A failed send leaves the text in
                                // place so it can be retried.
                                mAnswerDetailView.clearEditText();
                                mAnswerDetailView.setReplyAnswerMode();
                                mAnswerDetailView.replaceCommentList(mCommentList);
                                // The local total goes up by one instead of being refetched; for
                                // example, 12 becomes 13. The new total is shown and posted.
                                mTotalComment = mTotalComment + 1;
                                mAnswerDetailView.setTotalCommentCount(mTotalComment);

                                EventBus.getDefault().post(
                                        new CommentInfoChangedEvent(mQuestionId, mAnswerId,
                                                mTotalComment));
                            } else {
                                // Uses the message that QuestionUtils.resolveMtopErrorMsg maps
                                // from the server error. If the error is null or maps to null, it
                                // falls back to the generic network-error text.
                                if (value.getResult().getErrMsg() != null && QuestionUtils.resolveMtopErrorMsg(value.getResult().getErrMsg()) != null) {
                                    mAnswerDetailView.showMsg(QuestionUtils.resolveMtopErrorMsg(value.getResult().getErrMsg()));
                                } else {
                                    mAnswerDetailView.showMsg(R.string.fail_with_net_error);
                                }

                            }
                        } catch (Exception e) {

                            // Any exception while reading the response shows the network-error
                            // message.
                            mAnswerDetailView.showMsg(R.string.fail_with_net_error);
                        }
                    }
                });
    }

    @Override
    public void publishCommentToComment(long answerId, String content, long parentCommentId) {
        publishComment(answerId, content, parentCommentId);
    }

    @Override
    public void share(Activity activity, View rootLayout) {

        ShareData shareData = new ShareData();
        String title;
        String content;
        String imageUrl;
        String urlForWeixin;
        String urlForNotWeixin;
        // The arguments bundle takes priority over mAnswer. Its videoContent entry is cast
        // directly to AnswerContent, so it must hold that type.
        if (mArgument != null) {
            title = mArgument.getString("description");
            // The body text is the current account's display name followed by a space and a fixed
            // invitation phrase. Both branches build it the same way.
            content = WangXinApi.getInstance().getAccount()
                    .getShowName() + " " + "邀请你一起来玩吧";
            imageUrl = ((AnswerContent) mArgument
                    .getSerializable("videoContent")).getPrePic();
            urlForWeixin = mArgument.getString("shareUrlForWeixin");
            urlForNotWeixin = mArgument.getString("shareUrlForNotWeixin");
        } else if(mAnswer != null) {
            title = mAnswer.getQuestionContent().getContent();
            content = WangXinApi.getInstance().getAccount().getShowName() + " " + "邀请你一起来玩吧";
            imageUrl = mAnswer.getAnswerContentObj().getPrePic();
            urlForWeixin = mAnswer.getUrlShareAnswerToWeChatOnly();
            urlForNotWeixin = mAnswer.getUrlShareAnswerToPlatformOtherThanWeChat();
        } else {
            // No source data, so the method returns without showing any message.
            return;
        }
        // Only the ShareToWeiboData payload uses this longer text, and it uses it as the title.
        String contentInWeiboShare = "#旺信凹凸说#" + title + " 一起来玩吧！不玩你就OUT了！";

        // The local image path is the storage directory plus the MD5 of the image URL, so the same
        // URL always gives the same file name.
        File imageFile = new File(StorageConstant.getFilePath(), WXUtil.getMD5Value(imageUrl));


        // The ShareToQQData and ShareToWeiboData payloads link to urlForNotWeixin. Both Weixin
        // payloads link to urlForWeixin.
        ShareToQQData shareToQQData = new ShareToQQData();
        shareToQQData.setTitle(title);
        shareToQQData.setContent(content);
        shareToQQData.setImageUrl(imageUrl);
        shareToQQData.setLocalImagePath(imageFile.getAbsolutePath());
        shareToQQData.setLinkUrl(urlForNotWeixin);

        //微博分享
        ShareToWeiboData shareToWeiboData = new ShareToWeiboData();
        shareToWeiboData.setTitle(contentInWeiboShare);
        shareToWeiboData.setContent(content);
        shareToWeiboData.setImageUrl(imageUrl);
        shareToWeiboData.setLocalImagePath(imageFile.getAbsolutePath());
        shareToWeiboData.setLinkUrl(urlForNotWeixin);


        //微信分享
        ShareToWeixinSessionData shareToWeixinSession = new ShareToWeixinSessionData();
        shareToWeixinSession.setTitle(title);
        shareToWeixinSession.setContent(content);
        shareToWeixinSession.setImageUrl(imageUrl);
        shareToWeixinSession.setLocalImagePath(imageFile.getAbsolutePath());
        shareToWeixinSession.setLinkUrl(urlForWeixin);
        // The type value 2 is passed unchanged to both Weixin payloads.
        shareToWeixinSession.setType(2);

        //微信朋友圈分享
        ShareToWeixinTimelineData shareToWeixinTimeline = new ShareToWeixinTimelineData();
        shareToWeixinTimeline.setTitle(title);
        shareToWeixinTimeline.setContent(content);
        shareToWeixinTimeline.setImageUrl(imageUrl);
        shareToWeixinTimeline.setLocalImagePath(imageFile.getAbsolutePath());
        shareToWeixinTimeline.setLinkUrl(urlForWeixin);
        shareToWeixinTimeline.setType(2);


        shareData.setmShareToQQData(shareToQQData);
        shareData.setmShareToWeiboData(shareToWeiboData);
        shareData.setmShareToWeixinSessionData(shareToWeixinSession);
        shareData.setmShareToWeixinTimelineData(shareToWeixinTimeline);

        // The copy-link option uses the Weixin URL.
        shareData.setUrlToCopy(urlForWeixin);

        // The arguments after shareData, including the page name string and the flags, are passed
        // to LsTransGate exactly as written.
        LsTransGate.popupShareWindowForActivity(
                activity,
                rootLayout,
                shareData,
                null,
                0,
                "Page_ATS_Answer",
                false,
                null,
                true
        );
    }

    @Override
    public void favorUser(long favorUserId) {
        // Both follow methods go through favorOrDisfavorUser. The boolean is the cancel flag,
        // false here and true for disFavorUser.
        favorOrDisfavorUser(favorUserId, false);
    }

    @Override
    public void disFavorUser(long favorUserId) {

        favorOrDisfavorUser(favorUserId, true);
    }

    @Override
    public void deleteAnswer(final long mAnswerId) {
        // 判断网络是否可用
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // 发起网络请求
        DeleteAnswer.RequestValues requestValues = new DeleteAnswer.RequestValues(mAnswerId);
        mUseCaseHandler.execute(new DeleteAnswer(mAnswersRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeleteAnswer.ResponseValue>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg("系统异常，删除失败");
                    }

                    @Override
                    public void onNext(DeleteAnswer.ResponseValue value) {
                        // Success uses the same Boolean.valueOf rule on the module text, and a
                        // null response counts as failure.
                        if (value != null && Boolean.valueOf(value.getResult().getModule())) {
                            mAnswerDetailView.showMsg("删除成功");
                            EventBus.getDefault().post(
                                    new AddOrDeleteAnswerEvent(mQuestionId,
                                            AddOrDeleteAnswerEvent.ANSWER_TYPE.DELETE,
                                            mAnswerId));
                            // Closing the screen comes last, after the success message and the
                            // event.
                            mAnswerDetailView.finish();
                        } else {
                            mAnswerDetailView.showMsg("网络异常，删除失败");
                        }
                    }
                });
    }

    @Override
    public void doBadReport(final long answerId) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // The second argument 2 is passed to BadReport unchanged.
        BadReport.RequestValues requestValues = new BadReport.RequestValues(answerId, 2);

        mUseCaseHandler.execute(new BadReport(mBaseRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BadReport.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg(R.string.fail_with_system_error);
                    }

                    @Override
                    public void onNext(BadReport.ResponseValue value) {
                        // Unlike the other handlers, success is read through getModuleBoolean
                        // instead of parsing the module text.
                        if (value.getResult().getModuleBoolean()) {
                            mAnswerDetailView.showMsg(R.string.do_bad_report_success);
                        } else {
                            mAnswerDetailView.showMsg(R.string.fail_with_system_error);
                        }
                    }
                });
    }

    @Override
    public void setQuestionId(long questionId) {
        mQuestionId = questionId;
    }

    @Override
    public void queryAnswerDetail(long answerId) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        List<Long> answerIds = new ArrayList<>();
        answerIds.add(answerId);
        GetAnswers.RequestValues requestValues =
                new GetAnswers.RequestValues(0L, 0, 1, 1, true, answerIds);
        mUseCaseHandler.execute(new GetAnswers(mAnswersRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetAnswers.ResponseValue>() {


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg(R.string.question_load_error);
                        WxLog.w(TAG, "onError: ", e);
                    }

                    @Override
                    public void onNext(GetAnswers.ResponseValue value) {
                        try {
                            if (!value.getAnswers().getModule().getList().isEmpty()) {
                                // The first entry is taken as the answer, and its question id
                                // replaces whatever setQuestionId stored.
                                mAnswer = (Answer) value.getAnswers().getModule().getList().get(0);
                                mQuestionId = mAnswer.getQuestionId();
                                mAnswerDetailView.updateAnswerUI(mAnswer);
                                // The author profile is fetched only after the answer arrives,
                                // because the creator id comes from the answer.
                                getUserProfile(mAnswer.getCreaterId());
                            } else if (value.getAnswers().getModule().getList().isEmpty()) {
                                // An empty list shows the view's not-exist state.
                                mAnswerDetailView.showAnswerNotExist();
                            }

                        } catch (Exception e) {
                            // Failures here are only logged, with no message to the user, unlike
                            // in the comment loaders.
                            WxLog.w(TAG, "onNext: ", e);
                        }


                    }

                });
    }

    @Override
    public void openQuestionDetail(long questionId, Activity mContext) {
        QuestionTransGate.gotoQuestionDetailActivity(mContext, questionId);
    }

    /**
     * EventBus calls this on the main thread while the presenter is registered, because of the
     * onEventMainThread name. Events whose origin is ANSWER_DETAIL are ignored: this presenter's
     * own follow calls post with that origin and have already set the button.
     */
    public void onEventMainThread(FollowUserEvent event) {
        if (event != null && event.type != FollowUserEvent.FROM_TYPE.ANSWER_DETAIL) {
            long targetId = event.targetId;
            boolean isFavor = event.isFavor;
            // Applies only when the event is about the author whose profile is loaded. Before
            // getUserProfile finishes, profile is null and the event is dropped.
            if (profile != null && profile.getUserId() == targetId) {
                profile.setIsFavor(isFavor);
                mAnswerDetailView.setFavorButtonStatus(isFavor);
            }
        }
    }

    @Override
    public void registerEventBus() {
        // Must be paired with unregisterEventBus, since the default bus keeps a reference to this
        // presenter while it is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 关注或取消关注用户
     *
     * @param targetUserId 要关注或取消关注的用户Id
     * @param doCancel     true - 取消关注； false - 关注
     */
    private void favorOrDisfavorUser(final long targetUserId, final boolean doCancel) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mAnswerDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // The profile field is not updated on success here; only the button and the posted event
        // reflect the change.
        FollowUser.RequestValues requestValue =
                new FollowUser.RequestValues(targetUserId, doCancel);
        mUseCaseHandler.execute(new FollowUser(mBaseRepository), requestValue)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavorX.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAnswerDetailView.showMsg(R.string.fail_with_system_error);
                    }

                    @Override
                    public void onNext(FavorX.ResponseValue value) {
                        if (Boolean.valueOf(value.getResult().getModule())) {
                            // The button shows the opposite of doCancel: followed after a follow,
                            // not followed after a cancel.
                            mAnswerDetailView.setFavorButtonStatus(!doCancel);
                            // The first argument -1L is passed as-is. The ANSWER_DETAIL origin
                            // makes onEventMainThread skip this event when it comes back to this
                            // presenter.
                            EventBus.getDefault().post(
                                    new FollowUserEvent(-1L, targetUserId, FollowUserEvent.FROM_TYPE.ANSWER_DETAIL, doCancel ? false : true));

                        } else {
                            mAnswerDetailView.showMsg(R.string.fail_with_net_error);
                        }
                    }
                });
    }

}
