/*
 * Drives a question detail screen as the presenter behind QuestionDetailContract.View. It loads
 * the question card, pages through the question's video answers and handles follow, like, dislike,
 * report and share actions. It also launches answer recording and publishes the recorded video as
 * a new answer. Most network actions run a use case through UseCaseHandler, do the work on the io
 * scheduler and return results on the main thread, and the result is then pushed to the view.
 * answerList caches the loaded answers so that action results and EventBus events from other
 * screens can patch counts in place. registerEventBus must be called before those events can
 * arrive, and unregisterEventBus when the screen is done.
 */
package com.alibaba.mobileim.questions.questionDetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.sharesdk.ShareToQQData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeiboData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinSessionData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinTimelineData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.questions.QuestionTransGate;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.FavorAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.GetAnswers;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.OpposeAnswer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.AnswerContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.VideoUrlObj;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.base.domain.usecase.base.BadReport;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;
import com.alibaba.mobileim.questions.eventbus.event.AddOrDeleteAnswerEvent;
import com.alibaba.mobileim.questions.eventbus.event.AnswerInfoChangedEvent;
import com.alibaba.mobileim.questions.eventbus.event.CommentInfoChangedEvent;
import com.alibaba.mobileim.questions.eventbus.event.QuestionInfoChangedEvent;
import com.alibaba.mobileim.questions.home.domain.usecase.FollowQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.CreateAnswer;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMMediaTools;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.exception.WXRuntimeException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionDetailPresenter implements QuestionDetailContract.Presenter {
    private static final String TAG = "QuestionDetailPresenter";
    private final AnswersRepository mAnswersRepository;
    private final CommentsRepository mCommentsRepository;
    private final BaseRepository mBaseRepository;
    private QuestionDetailContract.View mQuestionDetailView;
    private UseCaseHandler mUseCaseHandler;
    private QuestionsRepository mQuestionsRepository;

    /**
     * Both answer loaders ask for this many answers per page; the server's total page count, not
     * this size, decides when paging stops.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Request code for the answer detail screen opened after publishing. onActivityResult matches
     * it first and reloads page one, so the new answer appears in the list on return.
     */
    private static final int REQUEST_CODE = 99;
    /**
     * Set by setQuestionId. onActivityResult uses it to reload and to create answers, and it is
     * the question id carried by like and dislike events.
     */
    private long questionId;
    private String questionDescription;
    /**
     * Next page number to request. It starts at 1 and becomes 2 after a non-empty first page. It
     * then grows by one after every next-page response, even an empty one.
     */
    private int mCurrentPage = 1;
    /**
     * Local copy of every answer shown, in page order. Like, dislike, comment and delete updates
     * are applied here first, and then the whole list is handed back to the view.
     */
    private List<Answer> answerList = new ArrayList<>();
    private int showNoMoreTimes = 0;
    /**
     * Follower count shown on the follow button. It is seeded by getQuestionDetail or
     * setFavorNumber and moved by one for each confirmed follow or unfollow.
     */
    private int favorNumber = 0;
    /**
     * When true, the question screen is closed once the recording flow ends, whether it is
     * cancelled, fails or succeeds, and the new answer opens without a result callback.
     */
    private boolean isAnswerAtOnce = false;
    /**
     * Last total page count reported by the server; getNextPageAnswers stops once mCurrentPage
     * passes it.
     */
    private long totalAnswerPage = 1;

    /**
     * Guards against overlapping next-page requests, such as repeated scroll-end triggers. It is
     * set before the request and cleared in onError or after onNext.
     */
    private boolean isLoadingMoreAnswer = false;

    /**
     * Only stores collaborators; the view is told about the presenter in setupListeners, not here.
     */
    @Inject
    public QuestionDetailPresenter(UseCaseHandler useCaseHandler
            , QuestionsRepository homeRepository
            , QuestionDetailContract.View questionDetailView
            , AnswersRepository answersRepository
            , CommentsRepository commentsRepository
            , BaseRepository baseRepository) {
        this.mQuestionDetailView = questionDetailView;
        mUseCaseHandler = useCaseHandler;
        mQuestionsRepository = homeRepository;
        mAnswersRepository = answersRepository;
        mCommentsRepository = commentsRepository;
        mBaseRepository = baseRepository;
    }

    /**
     * As a JSR-330 injectable method this runs after the constructor has finished, so the view
     * receives a fully built presenter rather than a reference leaked from inside the constructor.
     */
    @Inject
    void setupListeners() {
        mQuestionDetailView.setPresenter(this);
    }

    @Override
    public void start() {
        // start loads nothing; answers and the question card come from getFirstPageAnswers and
        // getQuestionDetail.
        if (mQuestionDetailView != null) {
            mQuestionDetailView.setTitle("问答详情");
        }
    }

    @Override
    public void setQuestionId(long id) {
        questionId = id;
    }

    @Override
    public void setQuestionDescription(String questionDescription) {
        this.questionDescription = questionDescription;
    }

    @Override
    public void getFirstPageAnswers(long questionId) {
        // Without a connection only a message is shown; no request is sent and the paging state is
        // untouched.
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mQuestionDetailView.showMsg(R.string.question_net_null);
        } else {
            // Always asks for page 1 regardless of mCurrentPage, so this serves both the initial
            // load and the reload triggered by onActivityResult.
            GetAnswers.RequestValues requestValues = new GetAnswers
                    .RequestValues(questionId, 1, 1, PAGE_SIZE, false, null);
            mUseCaseHandler.execute(new GetAnswers(mAnswersRepository)
                    , requestValues)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetAnswers.ResponseValue>() {
                        @Override
                        public void onCompleted() {
                            WxLog.d(TAG, "onCompleted: ");
                        }

                        @Override
                        public void onError(Throwable e) {
                            WxLog.w(TAG, "onError: ", e);
                            mQuestionDetailView.showMsg(R.string.question_load_error);
                        }

                        @Override
                        public void onNext(GetAnswers.ResponseValue responseValue) {
                            // A missing module or list, or a failure converting the page and
                            // record totals, throws inside this block and is swallowed, leaving
                            // the screen as it was.
                            try {
                                // A non-empty page replaces the cached list instead of appending
                                // to it, so a reload does not duplicate answers. The question card
                                // is taken from the first answer's questionContent.
                                if (responseValue.getAnswers().getModule().getList().size()>0) {
                                    answerList.clear();
                                    answerList.addAll(responseValue.getAnswers().getModule().getList());
                                    mQuestionDetailView.replaceAnswerList(responseValue.getAnswers().getModule().getList());
                                    mQuestionDetailView.setQuestionDetail(responseValue.getAnswers()
                                            .getModule().getList().get(0).getQuestionContent());
                                    // Page 1 is now loaded, so the next load asks for page 2.
                                    // Example: with totalPage 3, getNextPageAnswers fetches pages
                                    // 2 and 3, which leaves mCurrentPage at 4, and the next call
                                    // shows showNoMore.
                                    mCurrentPage = 2;
                                    totalAnswerPage = Long.valueOf(responseValue.getAnswers().getModule().getTotalPage());
                                    mQuestionDetailView.setTotalAnswerNumber(Long.valueOf(responseValue.getAnswers().
                                            getModule().getTotalRecord()));
                                }else if(responseValue.getAnswers().getModule().getList().size() == 0){
                                    // An empty first page shows the empty view and leaves
                                    // mCurrentPage and totalAnswerPage unchanged.
                                    mQuestionDetailView.showEmptyView();
                                }
                            } catch (Exception e) {
                                // an incomplete response is ignored
                            }
                        }
                    });
        }
    }

    @Override
    public void getNextPageAnswers(long questionId) {
        // Returns silently while an earlier next-page request is still in flight.
        if(isLoadingMoreAnswer){
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mQuestionDetailView.showMsg(R.string.question_net_null);
        } else if(mCurrentPage>totalAnswerPage){
            //如果超出数据内容数，就显示 没有更多了
            mQuestionDetailView.showNoMore();
        } else {
            // Set before the request, so a second call arriving during it returns at the guard
            // above.
            isLoadingMoreAnswer = true;
            // mCurrentPage moves only in onNext, so after a failed request the same page is
            // retried on the next call.
            GetAnswers.RequestValues requestValues = new GetAnswers
                    .RequestValues(questionId, 1, mCurrentPage, PAGE_SIZE, false, null);
            mUseCaseHandler.execute(new GetAnswers(mAnswersRepository)
                    , requestValues)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetAnswers.ResponseValue>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            WxLog.w(TAG, "onError: ", e);
                            mQuestionDetailView.showMsg(R.string.question_load_error);
                            isLoadingMoreAnswer = false;
                        }

                        @Override
                        public void onNext(GetAnswers.ResponseValue responseValue) {
                            try {
                                // Non-empty pages are appended both to the view and to answerList,
                                // which keeps the two in the same order.
                                if(responseValue.getAnswers().getModule().getList().size()>0) {
                                    mQuestionDetailView.addVideoAnswers(responseValue.getAnswers().getModule().getList());
                                    answerList.addAll(responseValue.getAnswers().getModule().getList());
                                    ++mCurrentPage;
                                }else if(responseValue.getAnswers().getModule().getList().size() == 0){
                                    // An empty page still advances the counter, so that page is
                                    // not requested again.
                                    ++mCurrentPage;
                                }
                                // Totals are refreshed from every response, so a change in the
                                // server's page count moves the point where showNoMore is reached.
                                totalAnswerPage = Long.valueOf(responseValue.getAnswers().getModule().getTotalPage());
                                mQuestionDetailView.setTotalAnswerNumber(Long.valueOf(responseValue.getAnswers().
                                        getModule().getTotalRecord()));
                            } catch (Exception e) {
                                // an incomplete response is ignored
                            }finally {
                                // Cleared in finally so that a malformed response, swallowed by
                                // the catch, does not leave paging locked.
                                isLoadingMoreAnswer = false;
                            }
                        }
                    });
        }
    }

    @Override
    public void doFavorQuestion(long questionId, boolean isFavor) {
        // Uses the general net_null message rather than the question-specific one used by the
        // answer loaders.
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mQuestionDetailView.showMsg(R.string.net_null);
        } else {
            // The dialog is hidden again in both onError and onNext.
            mQuestionDetailView.showLoadingDialog();

            // The second argument is the negation of isFavor. This matches the cancel flag that
            // the like and dislike requests pass in the same position.
            FollowQuestion.RequestValues requestValues = new FollowQuestion
                    .RequestValues(questionId, !isFavor);
            mUseCaseHandler.execute(new FollowQuestion(mBaseRepository)
                    , requestValues)
                    .subscribe(new Subscriber<FavorX.ResponseValue>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            mQuestionDetailView.hideLoadingDialog();
                            mQuestionDetailView.showMsg(R.string.fail_with_system_error);
                        }

                        @Override
                        public void onNext(FavorX.ResponseValue responseValue) {
                            mQuestionDetailView.hideLoadingDialog();
                            // The module goes through Boolean.valueOf, so anything that does not
                            // come out as true counts as failure and only produces a net-error
                            // message.
                            if (Boolean.valueOf(responseValue.getResult().getModule())) {
                                if (isFavor) {
                                    // The count moves locally by one instead of being refetched.
                                    // Example: favorNumber 7 becomes 8 on follow and goes back to
                                    // 7 on unfollow.
                                    favorNumber++;
                                    mQuestionDetailView.setFavorButtonFavored(favorNumber);
                                } else {
                                    favorNumber--;
                                    mQuestionDetailView.setFavorButtonDisfavored(favorNumber);
                                }
                                // Posted only after the server confirms, so that other screens
                                // showing this question can update their follow state. It carries
                                // the method's questionId parameter.
                                EventBus.getDefault().post(new QuestionInfoChangedEvent(questionId
                                        , QuestionInfoChangedEvent.INFO_TYPE.FOLLOW
                                        , isFavor));
                            } else {
                                mQuestionDetailView.showMsg(R.string.fail_with_net_error);
                            }
                        }
                    });
        }
    }

    @Override
    public void doShareQuestion(final Activity activity, final View anchor,final String title
            , final String imageUrl, final String weixinLink, final String notWeixinLink) {
        // Filled inside onNext once the image is available; the subscriber captures it, so it is
        // declared final.
        final ShareData shareData = new ShareData();
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        // The share text starts with the account's display name, or is just the invitation text
        // when there is no account.
        final String content = (account != null ? account.getShowName() : "") + " 邀请你一起来玩吧";
        // The share window opens only after the cover image is cached locally, because every
        // payload carries a local image path. The download runs on io and the popup is opened on
        // the main thread.
        downLoadPicIfNecessary(imageUrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, including an empty imageUrl or a failed download, ends here
                        // with a retry message and no share window.
                        mQuestionDetailView.showMsg("分享异常，请退出重试~");
                    }

                    @Override
                    public void onNext(Object o) {
                        // downLoadPicIfNecessary emits only a File, so this check mainly narrows
                        // the raw Subscriber's Object.
                        if(o!=null&&o instanceof File){
                            // Only the Weibo payload gets this decorated title; the other three
                            // use the plain title.
                            String weiboTitle = "#旺信凹凸说#"+title+" 一起来玩吧！不玩你就OUT了！";
                            ShareToQQData shareToQQData = new ShareToQQData();
                            shareToQQData.setTitle(title);
                            shareToQQData.setContent(content);
                            shareToQQData.setImageUrl(imageUrl);
                            shareToQQData.setLocalImagePath(((File)o).getAbsolutePath());
                            // The QQ and Weibo payloads link to notWeixinLink, while both WeChat
                            // payloads and the copied URL use weixinLink.
                            shareToQQData.setLinkUrl(notWeixinLink);
                            ShareToWeiboData shareToWeiboData = new ShareToWeiboData();
                            shareToWeiboData.setTitle(weiboTitle);
                            shareToWeiboData.setContent(content);
                            shareToWeiboData.setImageUrl(imageUrl);
                            shareToWeiboData.setLocalImagePath(((File)o).getAbsolutePath());
                            shareToWeiboData.setLinkUrl(notWeixinLink);
                            final ShareToWeixinSessionData shareToWeixinSessionData = new ShareToWeixinSessionData();
                            shareToWeixinSessionData.setTitle(title);
                            shareToWeixinSessionData.setContent(content);
                            shareToWeixinSessionData.setImageUrl(imageUrl);
                            shareToWeixinSessionData.setLocalImagePath(((File)o).getAbsolutePath());
                            shareToWeixinSessionData.setLinkUrl(weixinLink);
                            shareToWeixinSessionData.setType(2);
                            final ShareToWeixinTimelineData shareToWeixinTimelineData = new ShareToWeixinTimelineData();
                            shareToWeixinTimelineData.setTitle(title);
                            shareToWeixinTimelineData.setContent(content);
                            shareToWeixinTimelineData.setImageUrl(imageUrl);
                            shareToWeixinTimelineData.setLocalImagePath(((File)o).getAbsolutePath());
                            shareToWeixinTimelineData.setLinkUrl(weixinLink);
                            shareToWeixinTimelineData.setType(2);
                            shareData.setmShareToQQData(shareToQQData);
                            shareData.setmShareToWeiboData(shareToWeiboData);
                            shareData.setmShareToWeixinSessionData(shareToWeixinSessionData);
                            shareData.setmShareToWeixinTimelineData(shareToWeixinTimelineData);
                            shareData.setUrlToCopy(weixinLink);
                            // Hands all four payloads to the shared share popup, anchored on the
                            // given view.
                            LsTransGate.popupShareWindowForActivity(activity,anchor,shareData,null,0,""
                                    ,false,null,true);
                        }
                    }
                });
    }

    /**
     * 检查图片是否有缓存，若没有缓存则自动下载
     */
    public Observable downLoadPicIfNecessary(final String url) {
        // The cache file is named by the MD5 of the URL under the storage root, so a given image
        // URL always maps to the same file and is downloaded only once.
        return Observable.create(new Observable.OnSubscribe<Subscriber>() {
            @Override
            public void call(Subscriber subscriber) {
                // An empty URL fails at once instead of producing a file.
                if(!TextUtils.isEmpty(url)){
                    File file = new File(StorageConstant.getRootPath(), WXUtil.getMD5Value(url));
                    if (!file.exists()) {
                        // This download blocks the calling thread, which is why doShareQuestion
                        // subscribes on the io scheduler.
                        byte[] data = HttpChannel.getInstance().downloadFile(url, null);
                        if (data != null) {
                            // The bytes are decoded and written back as a bitmap under the same
                            // MD5 name that the existence check looks for, so the next share finds
                            // it in the cache.
                            Bitmap mBitmap = FileTools.decodeBitmap(data);
                            FileTools.writeBitmap(StorageConstant.getRootPath(), WXUtil.getMD5Value(url), mBitmap);
                            subscriber.onNext(file);
                            subscriber.onCompleted();
                        }else{
                            // A null download result surfaces as WXRuntimeException, so the
                            // subscriber shows its error message.
                            subscriber.onError(new WXRuntimeException());
                        }
                    } else {
                        subscriber.onNext(file);
                        subscriber.onCompleted();
                    }
                }else{
                    subscriber.onError(new WXRuntimeException());
                }
            }
        });
    }

    @Override
    public void doAnswerQuestion(Activity activity, Fragment fragment) {
        // userId stays null without an account. String concatenation then gives a key starting
        // with null, so all signed-out uses share one flag.
        String userId = null;
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            userId = account.getUserId();
        }
        boolean answerTipsShown = PrefsTools.getBooleanPrefs(activity
                , userId + "hasAnswerTipsShown", false);
        // The first call per user only shows the tips and records that they were shown; recording
        // starts from the second call onward.
        if (!answerTipsShown) {
            mQuestionDetailView.showAnswerTips();
            PrefsTools.setBooleanPrefs(activity
                    , userId + "hasAnswerTipsShown", true);
        } else {
            // Opens the short video recorder. Its result returns through onActivityResult, where
            // the extras are checked before an answer is created.
            IMMediaTools.startShortVideoActivity(activity,fragment,18,102, null, 0, 0);
        }
    }

    @Override
    public void openAnswerDetail(Activity activity, Answer answer, long questionId
            , String questionDescription,long fromPosition, boolean needComment) {
        // Opens the answer detail screen without expecting a result. Every field is read from the
        // Answer, so a locally built answer needs all of them set.
        QuestionTransGate.gotoAnswerDetailActivity(activity
                , questionId
                , answer.getId()
                , answer.getCreaterId()
                , answer.getCreaterNick()
                , answer.getCreaterAvator()
                , questionDescription
                , answer.getAnswerContentObj()
                , answer.getIsCollect()
                , answer.getCollectNu()
                , answer.getIsDisLike()
                , answer.getDisLikeNu()
                , fromPosition
                ,needComment,false,answer.getUrlShareAnswerToWeChatOnly()
                ,answer.getUrlShareAnswerToPlatformOtherThanWeChat());
    }

    /**
     * Same as openAnswerDetail but started for a result with the given request code. With
     * REQUEST_CODE, onActivityResult reloads page one when that screen returns.
     */
    public void openAnswerDetailForResult(Activity activity, Answer answer, long questionId, String questionDescription, int fromPosition, boolean needComment, int requestCode) {
        QuestionTransGate.gotoAnswerDetailActivityForResult(activity
                , questionId
                , answer.getId()
                , answer.getCreaterId()
                , answer.getCreaterNick()
                , answer.getCreaterAvator()
                , questionDescription
                , answer.getAnswerContentObj()
                , answer.getIsCollect()
                , answer.getCollectNu()
                , answer.getIsDisLike()
                , answer.getDisLikeNu()
                , fromPosition
                ,requestCode
                ,needComment,false,answer.getUrlShareAnswerToWeChatOnly()
                ,answer.getUrlShareAnswerToPlatformOtherThanWeChat());
    }

    @Override
    public void likeAnswer(final TextView likeTextView, long answerId) {
        // isCancel false means like; cancelLikeAnswer passes true for the same helper.
        likeOrCancelLikeAnswer(likeTextView, answerId, false);
    }

    @Override
    public void cancelLikeAnswer(final TextView likeTextView, long answerId) {
        likeOrCancelLikeAnswer(likeTextView, answerId, true);
    }

    /**
     * Shared by like and cancel-like. The server result, not the tap, decides whether the local
     * counts change.
     */
    void likeOrCancelLikeAnswer(final TextView likeTextView, final long answerId, final boolean isCancel) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mQuestionDetailView.showMsg(R.string.question_net_null);
        } else {
            FavorAnswer.RequestValues requestValues = new FavorAnswer
                    .RequestValues(answerId, isCancel);
            mUseCaseHandler.execute(new FavorAnswer(mBaseRepository)
                    , requestValues)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FavorX.ResponseValue>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            mQuestionDetailView.showMsg("系统异常，操作失败");
                        }

                        @Override
                        public void onNext(FavorX.ResponseValue responseValue) {
                            // Only a confirmed result changes anything. The answer is looked up by
                            // id in answerList; if it is not there, no count, event or view update
                            // happens.
                            if (Boolean.valueOf(responseValue.getResult().getModule())) {
                                for (Answer answer : answerList) {
                                    if (answer.getId() == answerId) {
                                        answer.setIsCollect(!isCancel);
                                        if (isCancel) {
                                            // Cancelling subtracts one but never goes below zero:
                                            // collectNu 3 becomes 2, and 0 stays 0.
                                            answer.setCollectNu(Math.max(answer.getCollectNu() - 1, 0));
                                        } else {
                                            answer.setCollectNu(answer.getCollectNu() + 1);
                                        }
                                        // Tagged QUESTION_DETAIL, so this presenter's own
                                        // AnswerInfoChangedEvent handler, which reacts only to
                                        // ANSWER_DETAIL, ignores it and the count is not applied
                                        // twice.
                                        EventBus.getDefault().post(new AnswerInfoChangedEvent(questionId
                                                , answerId
                                                , AnswerInfoChangedEvent.INFO_TYPE.LIKE
                                                , isCancel ? false : true
                                                , AnswerInfoChangedEvent.FROM_TYPE.QUESTION_DETAIL));
                                        // Only the tapped TextView is updated, not the whole list.
                                        mQuestionDetailView.setLikeTextView(likeTextView, answer.getIsCollect(), answer.getCollectNu());
                                        // Ids are treated as unique, so the loop stops at the
                                        // first match.
                                        break;
                                    }
                                }
                            } else {
                                mQuestionDetailView.showMsg("网络异常，操作失败");
                            }
                        }
                    });
        }
    }

    @Override
    public void dislikeAnswer(final TextView dislikeTextView, long answerId) {
        dislikeOrCancelDislikeAnswer(dislikeTextView, answerId, false);
    }

    @Override
    public void cancelDislikeAnswer(final TextView dislikeTextView, long answerId) {
        dislikeOrCancelDislikeAnswer(dislikeTextView, answerId, true);
    }

    /**
     * Mirror of likeOrCancelLikeAnswer that works on the dislike flag and count through
     * OpposeAnswer.
     */
    private void dislikeOrCancelDislikeAnswer(final TextView dislikeTextView, final long answerId, final boolean isCancel) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mQuestionDetailView.showMsg(R.string.question_net_null);
        } else {
            OpposeAnswer.RequestValues requestValues = new OpposeAnswer
                    .RequestValues(answerId, isCancel);
            mUseCaseHandler.execute(new OpposeAnswer(mBaseRepository)
                    , requestValues)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FavorX.ResponseValue>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            mQuestionDetailView.showMsg("系统异常，操作失败");
                        }

                        @Override
                        public void onNext(FavorX.ResponseValue responseValue) {
                            if (Boolean.valueOf(responseValue.getResult().getModule())) {
                                for (Answer answer : answerList) {
                                    if (answer.getId() == answerId) {
                                        answer.setIsDisLike(!isCancel);
                                        if (isCancel) {
                                            // Same zero floor as for likes: disLikeNu 1 becomes 0,
                                            // and 0 stays 0.
                                            answer.setDisLikeNu(Math.max(answer.getDisLikeNu() - 1, 0));
                                        } else {
                                            answer.setDisLikeNu(answer.getDisLikeNu() + 1);
                                        }
                                        // Also tagged QUESTION_DETAIL, so the presenter's own
                                        // handler skips it.
                                        EventBus.getDefault().post(new AnswerInfoChangedEvent(questionId
                                                , answerId
                                                , AnswerInfoChangedEvent.INFO_TYPE.DISLIKE
                                                , isCancel ? false : true
                                                , AnswerInfoChangedEvent.FROM_TYPE.QUESTION_DETAIL));
                                        mQuestionDetailView.setDislikeTextView(dislikeTextView, answer.getIsDisLike(), answer.getDisLikeNu());
                                        break;
                                    }
                                }
                            } else {
                                mQuestionDetailView.showMsg("网络异常，操作失败");
                            }
                        }
                    });
        }
    }

    @Override
    public void doShareAnswers() {

    }

    @Override
    public void openImageDetail(Activity activity, List<String> items , int position) {
        // Builds one PicViewObject per URL, using the same URL as both the preview and the full
        // image.
        List<PicViewObject> picViewObjectList = new ArrayList<>();
        Long index = 0L;
        for(String url : items){
            PicViewObject picViewObject = new PicViewObject();
            // index is pre-incremented, so the ids run 1, 2, 3 in list order.
            picViewObject.setPicId(++index);
            picViewObject.setPicPreViewUrl(url);
            picViewObject.setPicUrl(url);
            picViewObject.setFrom(0);
            picViewObject.setPicType(1);
            picViewObjectList.add(picViewObject);
        }
        // position picks the image shown first and indexes into the same order as items.
        MulitImageVO mulitImageVO = new MulitImageVO(position,picViewObjectList);
        Intent intent = new Intent(activity, MultiImageActivity.class);
        Bundle caWebUrlExtra = new Bundle();
        // The value object is put in a Bundle stored under the same key it has inside that bundle,
        // so the receiving activity must unwrap two levels.
        caWebUrlExtra.putSerializable("mulit_image_vo", mulitImageVO);
        intent.putExtra("mulit_image_vo", caWebUrlExtra);
        intent.putExtra("mulit_image_pick_mode", 0);
        intent.putExtra("mulit_image_title_button_visable", false);
        intent.putExtra("caller_from", 2);
        activity.startActivity(intent);
    }

    @Override
    public void openUserDetail(Activity activity, Long userId) {
        QuestionTransGate.gotoUserDetailActivity(activity, userId);
    }

    @Override
    public void openVideoDetail(Activity activity, String videoUrl, long videoId) {
        QuestionTransGate.gotoPlayerActivity(activity, videoUrl, videoId);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Checked before resultCode, so any return from the answer detail opened with REQUEST_CODE
        // reloads page one, whether it was OK or cancelled.
        if(requestCode==REQUEST_CODE){
            getFirstPageAnswers(questionId);
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // A missing Intent on OK does nothing at all and shows no message.
            if (data != null) {
                String videoPath = data.getStringExtra("videoPath");
                // Each required extra is checked in turn. The first missing, empty or non-file
                // value shows the file-read error and stops, so no request is ever sent with
                // partial data.
                if(TextUtils.isEmpty(videoPath)||!new File(videoPath).isFile()) {mQuestionDetailView.showMsg(R.string.aliwx_file_read_err);return;}

                String  framePicPath = data.getStringExtra("framePicPath");
                if(TextUtils.isEmpty(framePicPath)||!new File(framePicPath).isFile()) {mQuestionDetailView.showMsg(R.string.aliwx_file_read_err);return;}

                // Duration, size and frame dimensions default to 0 when absent, and 0 counts as
                // missing.
                int videoDuration = data.getIntExtra("videoDuration", 0);
                if(videoDuration == 0){mQuestionDetailView.showMsg(R.string.aliwx_file_read_err);return;}

                int videoSize = data.getIntExtra("videoSize", 0);
                if(videoSize == 0){mQuestionDetailView.showMsg(R.string.aliwx_file_read_err);return;}

                int framePicWidth = data.getIntExtra("framePicWidth", 0);
                if(framePicWidth == 0){mQuestionDetailView.showMsg(R.string.aliwx_file_read_err);return;}

                int framePicHeight = data.getIntExtra("framePicHeight", 0);
                if(framePicHeight == 0){mQuestionDetailView.showMsg(R.string.aliwx_file_read_err);return;}

                String netVideoName = data.getStringExtra("netVideoName");
                if(TextUtils.isEmpty(netVideoName)){mQuestionDetailView.showMsg(R.string.aliwx_file_read_err);return;}

                // Only the remote name and paths go into the request; the local files above are
                // just checked to exist.
                String netVideoPath = data.getStringExtra("netVideoPath");
                WxLog.d(TAG, "videoNetUrl:" + netVideoPath);
                if(TextUtils.isEmpty(netVideoPath)){mQuestionDetailView.showMsg(R.string.aliwx_file_read_err);return;}

                String netFramePicPath = data.getStringExtra("netFramePicPath");
                if(TextUtils.isEmpty(netFramePicPath)){mQuestionDetailView.showMsg(R.string.aliwx_file_read_err);return;}

                // Defaults to 101 when absent. Only 102 creates an answer; any other value ends
                // here with no message.
                int situationType = data.getIntExtra("situationType",101);
                if(situationType == 102){
                    // The dialog is hidden again in both callbacks.
                    mQuestionDetailView.showLoadingDialog();
                    CreateAnswer.RequestValues requestValues = new CreateAnswer.RequestValues(netVideoName, netVideoPath , netFramePicPath, questionId, framePicHeight, framePicWidth, videoSize, videoDuration);
                    mUseCaseHandler.execute(new CreateAnswer(mAnswersRepository)
                            , requestValues)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<CreateAnswer.ResponseValue>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    mQuestionDetailView.hideLoadingDialog();
                                    WxLog.d(TAG, "onError: " + e.getMessage());
                                    // In the answer-at-once flow the question screen closes even
                                    // after a failed publish.
                                    if (isAnswerAtOnce) {
                                        mQuestionDetailView.finishQuestionActivity();
                                    }
                                }

                                @Override
                                public void onNext(CreateAnswer.ResponseValue responseValue) {
                                    // A non-zero module is the new answer's id; zero means the
                                    // publish was rejected, which shows a message.
                                    if (responseValue.getResult().getModule() != 0) {
                                        Answer answer = new Answer();
                                        // The creator id stays 0 unless an account is present and
                                        // its long id is stored in preferences under
                                        // AccountLongId_ plus the short user id.
                                        long longPrefs = 0;
                                        IWangXinAccount account = WangXinApi.getInstance().getAccount();
                                        if (account != null) {
                                            String userIDNoSuffix = AccountUtils.getShortUserID(account.getLid());
                                            longPrefs = PrefsTools.getLongPrefs(IMChannel.getApplication(), "AccountLongId_" + userIDNoSuffix, 0);
                                            answer.setCreaterAvator(account.getAvatarPath());
                                            answer.setCreaterNick(account.getShowName());
                                        }
                                        // The locally built answer starts with zero counts and
                                        // neither flag set.
                                        answer.setIsDisLike(false);
                                        answer.setIsCollect(false);
                                        answer.setDisLikeNu(0);
                                        answer.setCollectNu(0);
                                        answer.setCommentNu(0);
                                        answer.setCreaterId(longPrefs);
                                        answer.setQuestionId(questionId);
                                        answer.setId(responseValue.getResult().getModule());
                                        // The video URL and frame size are stored both directly
                                        // and as the single VideoUrlObj entry, so readers of
                                        // either form find the same video.
                                        AnswerContent answerContentObj = new AnswerContent();
                                        answerContentObj.setPrePic(netFramePicPath);
                                        answerContentObj.setVideoHeight(framePicHeight);
                                        answerContentObj.setVideoWidth(framePicWidth);
                                        answerContentObj.setVideoSize(videoSize);
                                        answerContentObj.setVideoTime((float) videoDuration);
                                        answerContentObj.setVideoUrl(netVideoPath);
                                        VideoUrlObj videoUrlObj = new VideoUrlObj();
                                        videoUrlObj.setVideoUrl(netVideoPath);
                                        videoUrlObj.setHeight(framePicHeight);
                                        videoUrlObj.setWidth(framePicWidth);
                                        List<VideoUrlObj> videoUrlObjList = new ArrayList<>();
                                        videoUrlObjList.add(videoUrlObj);
                                        answerContentObj.setVideoUrlObj(videoUrlObjList);
                                        answer.setAnswerContentObj(answerContentObj);
                                        // Announces the new answer to other screens. This
                                        // presenter's own AddOrDeleteAnswerEvent handler acts only
                                        // on DELETE, so it does not react.
                                        EventBus.getDefault().post(new AddOrDeleteAnswerEvent(questionId
                                                , AddOrDeleteAnswerEvent.ANSWER_TYPE.ADD
                                                , answer.getId()));
                                        // In the normal flow the answer is not added to answerList
                                        // here. Instead the detail screen opens for REQUEST_CODE,
                                        // and page one is reloaded when it returns.
                                        if (!isAnswerAtOnce) {
                                            mQuestionDetailView.addAnswerButtonNumber();
                                            mQuestionDetailView.hideEmptyView();
                                            openAnswerDetailForResult(activity, answer, questionId
                                                    , questionDescription, 0, false,REQUEST_CODE);
                                        } else {
                                            // In the answer-at-once flow the detail opens without
                                            // a result, because the question screen is finished
                                            // just below.
                                            openAnswerDetail(activity, answer, questionId
                                                    , questionDescription, 0, false);
                                        }

                                    } else {
                                        mQuestionDetailView.showMsg("发布失败");
                                    }
                                    mQuestionDetailView.hideLoadingDialog();
                                    // Runs after both a successful and a rejected publish.
                                    if (isAnswerAtOnce) {
                                        mQuestionDetailView.finishQuestionActivity();
                                    }
                                }
                            });
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the recorder in the answer-at-once flow closes the question screen too;
            // otherwise nothing happens.
            if (isAnswerAtOnce) {
                mQuestionDetailView.finishQuestionActivity();
            }
        }
    }

    @Override
    public void getQuestionDetail(long questionId,long fromUserId) {
        // The question is fetched through the list use case with a one-element id list, so the
        // result is read from the list's first entry.
        List<Long> questionIdList = new ArrayList();
        questionIdList.add(questionId);
        GetQuestions.RequestValues requestValues = new GetQuestions
                .RequestValues(1 , 1 , null , false , "0" , null
                , "1",fromUserId,questionIdList);
        mUseCaseHandler.execute(new GetQuestions(mQuestionsRepository)
                , requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mQuestionDetailView.showMsg(R.string.fail_with_system_error);
                    }

                    @Override
                    public void onNext(GetQuestions.ResponseValue responseValue) {
                        try {
                            // A null list shows a net-error message. An empty list throws at
                            // get(0) and is swallowed by the catch below, leaving favorNumber
                            // unchanged.
                            if (responseValue.getQuestions().getModule().getList() != null) {
                                // favorNumber is overwritten with the server's value, so later
                                // follows count from it.
                                favorNumber = responseValue.getQuestions().getModule().getList().get(0).getCardContent().getFavorNu();
                                mQuestionDetailView.setQuestionDetail(responseValue.getQuestions().getModule().getList().get(0).getCardContent());
                            } else {
                                mQuestionDetailView.showMsg(R.string.fail_with_net_error);
                            }
                        } catch (Exception e) {
                            // an incomplete response is ignored
                        }
                    }
                });
    }

    @Override
    public void doBadReport(long questionId) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mQuestionDetailView.showMsg(R.string.question_net_null);
        } else {
            BadReport.RequestValues requestValues = new BadReport.RequestValues(this.questionId,1 ); //对这道题目举报
            mUseCaseHandler.execute(new BadReport(mBaseRepository)
                    , requestValues)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BadReport.ResponseValue>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            mQuestionDetailView.showMsg(R.string.fail_with_system_error);
                        }

                        @Override
                        public void onNext(BadReport.ResponseValue responseValue) {
                            // The result only picks between the success and operation-failed
                            // messages; no local state changes.
                            if(responseValue.getResult().getModuleBoolean()) {
                                mQuestionDetailView.showMsg(R.string.do_bad_report_success);
                            }else{
                                mQuestionDetailView.showMsg(R.string.question_operate_error);
                            }
                        }
                    });
        }
    }

    @Override
    public void registerEventBus() {
        // Must be called before the onEventMainThread handlers below can receive anything.
        // EventBus finds them by their name and, for this name, calls them on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterEventBus() {
        // Pair with registerEventBus; until then the default bus keeps a reference to this
        // presenter.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setFavorNumber(int favorNumber) {
        // Overwritten again when getQuestionDetail succeeds.
        this.favorNumber = favorNumber;
    }

    @Override
    public void setIsAnswerAtOnce(boolean isAnswerAtOnce) {
        // Must be set before the recorder returns, because onActivityResult reads it in its error,
        // success and cancel branches.
        this.isAnswerAtOnce = isAnswerAtOnce;
    }

    /**
     * Only DELETE events are handled; ADD events, including the one this presenter posts after
     * publishing, are ignored.
     */
    public void onEventMainThread(AddOrDeleteAnswerEvent event) {
        if (event != null && event.type == AddOrDeleteAnswerEvent.ANSWER_TYPE.DELETE) {
            Answer deletedAnswer = null;
            if(answerList!=null){
                for(Answer answer: answerList){
                    // Matched by id, and only the first match is removed.
                    if(answer.getId()==event.answerId){
                        deletedAnswer = answer;
                        break;
                    }
                }
                if(deletedAnswer!=null){
                    answerList.remove(deletedAnswer);
                    // The list is pushed again and the answer button count lowered by one, but
                    // only when the deleted answer was on this screen.
                    mQuestionDetailView.replaceAnswerList(answerList);
                    mQuestionDetailView.minusAnswerButtonNumber();
                }
            }
        }
    }

    /**
     * Applies like and dislike changes made on the answer detail screen. Events tagged
     * QUESTION_DETAIL come from this presenter's own callbacks, which have already updated
     * answerList.
     */
    public void onEventMainThread(AnswerInfoChangedEvent event) {
        boolean needNotify = false;
        if (event.from == AnswerInfoChangedEvent.FROM_TYPE.ANSWER_DETAIL && event.infoType == AnswerInfoChangedEvent.INFO_TYPE.LIKE) {
            if (event.booleanValue) {
                for(int i=0;i<answerList.size();i++){
                    if(answerList.get(i).getId()==event.answerId){
                        answerList.get(i).setCollectNu(answerList.get(i).getCollectNu()+1);
                        answerList.get(i).setIsCollect(true);
                        // Like and dislike exclude each other here, so liking a disliked answer
                        // also removes the dislike. Example: collectNu 4, disLikeNu 2 and disliked
                        // become collectNu 5, disLikeNu 1, liked and not disliked.
                        if(answerList.get(i).getIsDisLike()){
                            answerList.get(i).setDisLikeNu(Math.max(0,answerList.get(i).getDisLikeNu()-1));
                            answerList.get(i).setIsDisLike(false);
                        }
                        needNotify = true;
                        break;
                    }
                }
            } else {
                for(int i=0;i<answerList.size();i++){
                    if(answerList.get(i).getId()==event.answerId){
                        // The count never drops below zero, so an unlike at 0 stays 0.
                        answerList.get(i).setCollectNu(Math.max(0,answerList.get(i).getCollectNu()-1));
                        answerList.get(i).setIsCollect(false);
                        needNotify = true;
                        break;
                    }
                }
            }
            // The view is refreshed only when the answer was found in this screen's list.
            if(needNotify) {
                mQuestionDetailView.replaceAnswerList(answerList);
            }
        } else if (event.from == AnswerInfoChangedEvent.FROM_TYPE.ANSWER_DETAIL && event.infoType == AnswerInfoChangedEvent.INFO_TYPE.DISLIKE) {
            if (event.booleanValue) {
                for(int i=0;i<answerList.size();i++){
                    if(answerList.get(i).getId()==event.answerId){
                        answerList.get(i).setDisLikeNu(answerList.get(i).getDisLikeNu()+1);
                        answerList.get(i).setIsDisLike(true);
                        // Symmetric to the like case: disliking a liked answer also removes the
                        // like and lowers collectNu by one, floored at zero.
                        if(answerList.get(i).getIsCollect()){
                            answerList.get(i).setCollectNu(Math.max(0,answerList.get(i).getCollectNu()-1));
                            answerList.get(i).setIsCollect(false);
                        }
                        needNotify = true;
                        break;
                    }
                }
            } else {
                for(int i=0;i<answerList.size();i++){
                    if(answerList.get(i).getId()==event.answerId){
                        answerList.get(i).setDisLikeNu(Math.max(0,answerList.get(i).getDisLikeNu()-1));
                        answerList.get(i).setIsDisLike(false);
                        needNotify = true;
                        break;
                    }
                }
            }
            if(needNotify) {
                mQuestionDetailView.replaceAnswerList(answerList);
            }
        }
    }

    /**
     * The comment count arrives as an absolute value, not a change, so it replaces the answer's
     * count. The view is refreshed even when no answer matched.
     */
    public void onEventMainThread(CommentInfoChangedEvent event) {
        for (Answer answer: answerList) {
            if (event.answerId == answer.getId()) {
                answer.setCommentNu((int) event.value);
                break;
            }
        }
        mQuestionDetailView.replaceAnswerList(answerList);
    }
}
