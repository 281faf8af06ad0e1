/*
 * Drives the question home screen by loading three question lists (hot, help and op) through the
 * GetQuestions use case, keeping their paging counters, and telling the view when to redraw. Each
 * list query runs on the io scheduler and delivers on the Android main thread, then replaces or
 * extends a list that the view reads through the getters. When the numeric user id is not yet
 * known, a query first resolves it with getSelfProfile and replays itself from a Runnable. Clicks
 * turn list positions into screen launches, like and follow toggles change counters only after the
 * server confirms, and events posted to EventBus patch the same cached objects in place.
 */
package com.alibaba.mobileim.questions.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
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
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.questions.QuestionTransGate;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.FavorAnswer;
import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.questions.base.domain.entity.getprofilelist.Profile;
import com.alibaba.mobileim.questions.base.domain.entity.getprofilelist.ProfilesResponse;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.AnswerContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.CardContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.QuestionsResponse;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.VideoUrlObj;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;
import com.alibaba.mobileim.questions.data.source.users.UsersRepository;
import com.alibaba.mobileim.questions.eventbus.event.AddOrDeleteAnswerEvent;
import com.alibaba.mobileim.questions.eventbus.event.AnswerInfoChangedEvent;
import com.alibaba.mobileim.questions.eventbus.event.CommentInfoChangedEvent;
import com.alibaba.mobileim.questions.eventbus.event.QuestionInfoChangedEvent;
import com.alibaba.mobileim.questions.home.domain.usecase.FollowQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;
import com.alibaba.mobileim.questions.player.WxFullScreenPlayerActivity;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.GetProfiles;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.config.StorageConstant;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The list fields are handed straight to the view by the getters, so the view draws the same
 * instances that subscriber callbacks and event handlers change in place; every change therefore
 * has to be followed by one of the view's refresh calls.
 */
public class QuestionHomePresenter implements QuestionHomeContract.Presenter {
    private final AnswersRepository mAnswersRepository;
    private final CommentsRepository mCommentsRepository;
    private final BaseRepository mBaseRepository;
    private final UsersRepository mUsersRepository;
    /**
     * Receives every refresh call; the boolean passed to refreshHotList and refreshHelpList is
     * true only after a list was really replaced or extended.
     */
    private QuestionHomeContract.View mQuestionHomeView;
    private UseCaseHandler mUseCaseHandler;
    private QuestionsRepository mQuestionsRepository;
    /**
     * Used as the Context for every screen this presenter starts, except the share popup, which
     * uses the Activity passed by its caller.
     */
    private Activity mActivity;

    /**
     * Page to request on the next load-more call. Each init resets it to 1 and every successful
     * response sets it to the returned page plus one, so after page "3" arrives it holds 4; if the
     * page string fails to parse, the old value stays.
     */
    private int mNextHotQuestionsPage = 1;
    private int mNextHelpQuestionsPage = 1;
    /**
     * Total page counts parsed from the last init response. Starting at 1 makes the hasMore checks
     * true before any load, since 1 <= 1.
     */
    private int mHotTotalPage = 1;
    private int mHelpTotalPage = 1;

    /**
     * Hot cards, each stamped with source 5 when loaded; init clears it, load-more appends to it,
     * and a delete event can remove a card whose last answer went away.
     */
    private List<Question> mHotQuestionList = new ArrayList<>();
    /**
     * Help cards, each stamped with source 6 when loaded; handled like the hot list, but event
     * handlers only update follow counts here.
     */
    private List<Question> mHelpQuestionList = new ArrayList<>();
    /**
     * Op cards: page 1 only, at most five entries, and never stamped with a source.
     */
    private List<Question> mOpQuestionList = new ArrayList<>();

    /**
     * Holds a single placeholder question with source -100. The hot and help getters return this
     * shared list instead of an empty one, so callers of those getters always get at least one
     * element.
     */
    private List<Question> mEmptyList = new ArrayList<>();

    /**
     * Numeric user id sent with every question query; 0 means not yet resolved, which sends the
     * init queries through getSelfProfile first.
     */
    private long mUserId;

    /**
     * Requested page size, also used by load-more to work out how many items earlier pages should
     * account for.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Stores the injected collaborators, builds the placeholder, and tries to restore the user id
     * from preferences. With no logged-in account mUserId stays 0, so the first query of each list
     * resolves it through a profile lookup instead.
     */
    @Inject
    public QuestionHomePresenter(QuestionHomeContract.View questionHomeView, UseCaseHandler useCaseHandler
            , QuestionsRepository questionsRepository, Activity activity, AnswersRepository answersRepository
            , CommentsRepository commentsRepository, BaseRepository baseRepository, UsersRepository usersRepository) {
        mQuestionHomeView = questionHomeView;
        mUseCaseHandler = useCaseHandler;
        mQuestionsRepository = questionsRepository;
        mActivity = activity;
        mAnswersRepository = answersRepository;
        mCommentsRepository = commentsRepository;
        mBaseRepository = baseRepository;
        mUsersRepository = usersRepository;

        // The placeholder gets source -100, which differs from the 5 and 6 stamped on loaded hot
        // and help questions.
        Question emptyQuestion = new Question();
        emptyQuestion.setSource(-100);
        mEmptyList.add(emptyQuestion);

        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            // The preference key is "AccountLongId_" followed by the short user id, the same key
            // getSelfProfile writes, and the default of 0 keeps the unresolved state when nothing
            // is stored yet.
            String showId = AccountUtils.getShortUserID(account.getLid());
            mUserId = PrefsTools.getLongPrefs(IMChannel.getApplication()
                    , "AccountLongId_" + showId, 0);
        }
    }

    @Inject
    void setupListeners() {
        mQuestionHomeView.setPresenter(this);
    }

    @Override
    public void likeAnswer(int cardIndex, final int answerIndex) {
        if (cardIndex < 0 || cardIndex >= mHotQuestionList.size()) {
            return;
        }
        CardContent cardContent = mHotQuestionList.get(cardIndex).getCardContent();
        if (cardContent == null) {
            return;
        }
        List<Answer> answers = cardContent.getAnswers();
        if (answers != null && answerIndex < answers.size() && answerIndex >= 0) {

            final Answer answer = answers.get(answerIndex);
            // The status before the request is captured and sent along with the answer id; the
            // callback flips from this captured value rather than reading the answer again.
            final boolean oriStatus = answer.getIsCollect();
            FavorAnswer.RequestValues requestValues =
                    new FavorAnswer.RequestValues(answer.getId(), oriStatus);

            FavorAnswer favorAnswer = new FavorAnswer(mBaseRepository);
            // No subscribeOn or observeOn is applied here, so the callbacks run on whatever thread
            // the returned observable emits on.
            mUseCaseHandler.execute(favorAnswer, requestValues)
                    .subscribe(new Subscriber<FavorX.ResponseValue>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onNext(FavorX.ResponseValue responseValue) {
                            if (responseValue == null) {
                                return;
                            }
                            BooleanResponse response = responseValue.getResult();
                            // Only a module equal to the string "true" counts as success; a null
                            // response or any other module leaves the answer as it was.
                            if (response != null && "true".equals(response.getModule())) {
                                // The new status is the opposite of the captured one. Example:
                                // captured false with a count of 7 becomes true with 8; captured
                                // true with 7 becomes false with 6.
                                boolean curStatus = false;
                                if (!oriStatus) {
                                    curStatus = true;
                                }
                                answer.setIsCollect(curStatus);
                                if (curStatus) {
                                    answer.setCollectNu(answer.getCollectNu() + 1);
                                } else {
                                    answer.setCollectNu(answer.getCollectNu() - 1);
                                }

                                mQuestionHomeView.refreshListView();
                            }
                        }
                    });

        }
    }

    @Override
    public void queryInitHotQuestions() {
        if (mUserId != 0) {
            // Reset before the request so the page counter never points past the first page during
            // a fresh load, even if the page string in the response fails to parse.
            mNextHotQuestionsPage = 1;
            // Arguments are page, PAGE_SIZE, "", true, "5", "", "1", the user id and null; the
            // help list differs only in sending "6" instead of "5".
            GetQuestions.RequestValues requestValues =
                    new GetQuestions.RequestValues(mNextHotQuestionsPage, PAGE_SIZE, "", true,
                            "5",
                            "", "1", mUserId, null);

            GetQuestions getQuestions = new GetQuestions(mQuestionsRepository);
            mUseCaseHandler.execute(getQuestions, requestValues)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // On error the existing list is left untouched and the view is told
                            // the refresh failed.
                            mQuestionHomeView.refreshHotList(false);
                        }

                        @Override
                        public void onNext(GetQuestions.ResponseValue responseValue) {
                            if (responseValue == null) {
                                mQuestionHomeView.refreshHotList(false);
                                return;
                            }
                            QuestionsResponse response = responseValue.getQuestions();
                            // A response without a module or without a list is treated as a
                            // failure and leaves both list and counters as they were.
                            if (response.getModule() == null || response.getModule().getList() == null) {
                                mQuestionHomeView.refreshHotList(false);
                                return;
                            }
                            try {
                                // Example: a page of "1" sets the next page to 2; a null or
                                // non-numeric page throws NumberFormatException, which is caught,
                                // keeping the 1 set above.
                                mNextHotQuestionsPage = Integer.parseInt(response.getModule().getPage()) + 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            List<Question> questionList = response.getModule().getList();
                            String totalPage = response.getModule().getTotalPage();
                            // The total is only overwritten when the response carries one and it
                            // parses, otherwise the previous total stays.
                            if (totalPage != null) {
                                try {
                                    mHotTotalPage = Integer.parseInt(totalPage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Clears first so a fresh load never mixes with older pages; each
                            // question is stamped with source 5 as it is copied in.
                            mHotQuestionList.clear();
                            for (Question question : questionList) {
                                question.setSource(5);
                                mHotQuestionList.add(question);
                            }

                            mQuestionHomeView.refreshHotList(true);
                        }
                    });
        } else {
            // The Runnable is run by getSelfProfile only after mUserId has been assigned, so the
            // request built inside it carries the resolved id rather than 0.
            getSelfProfile(new Runnable() {
                @Override
                public void run() {
                    mNextHotQuestionsPage = 1;
                    GetQuestions.RequestValues requestValues =
                            new GetQuestions.RequestValues(mNextHotQuestionsPage, PAGE_SIZE, "", true,
                                    "5",
                                    "", "1", mUserId, null);

                    GetQuestions getQuestions = new GetQuestions(mQuestionsRepository);
                    mUseCaseHandler.execute(getQuestions, requestValues)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    mQuestionHomeView.refreshHotList(false);
                                }

                                @Override
                                public void onNext(GetQuestions.ResponseValue responseValue) {
                                    if (responseValue == null) {
                                        mQuestionHomeView.refreshHotList(false);
                                        return;
                                    }
                                    QuestionsResponse response = responseValue.getQuestions();
                                    if (response.getModule() == null
                                            || response.getModule().getList() == null) {
                                        mQuestionHomeView.refreshHotList(false);
                                        return;
                                    }
                                    List<Question> questionList = response.getModule().getList();
                                    String totalPage = response.getModule().getTotalPage();
                                    if (totalPage != null) {
                                        try {
                                            mHotTotalPage = Integer.parseInt(totalPage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        mNextHotQuestionsPage = Integer.parseInt(response.getModule().getPage()) + 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    mHotQuestionList.clear();
                                    for (Question question : questionList) {
                                        question.setSource(5);
                                        mHotQuestionList.add(question);
                                    }

                                    mQuestionHomeView.refreshHotList(true);
                                }
                            });
                }
            }, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {

                }

                @Override
                public void onError(int errCode, String des) {
                    // A failed profile lookup ends the load the same way as a failed query: the
                    // list is untouched and the view gets false.
                    mQuestionHomeView.refreshHotList(false);
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    @Override
    public void queryInitHelpQuestions() {
        if (mUserId != 0) {
            mNextHelpQuestionsPage = 1;
            GetQuestions.RequestValues requestValues =
                    new GetQuestions.RequestValues(mNextHelpQuestionsPage, PAGE_SIZE, "", true,
                            "6",
                            "", "1", mUserId, null);

            GetQuestions getQuestions = new GetQuestions(mQuestionsRepository);
            mUseCaseHandler.execute(getQuestions, requestValues)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            mQuestionHomeView.refreshHelpList(false);
                        }

                        @Override
                        public void onNext(GetQuestions.ResponseValue responseValue) {
                            if (responseValue == null) {
                                mQuestionHomeView.refreshHelpList(false);
                                return;
                            }
                            QuestionsResponse response = responseValue.getQuestions();
                            if (response.getModule() == null || response.getModule().getList() == null) {
                                mQuestionHomeView.refreshHelpList(false);
                                return;
                            }
                            List<Question> questionList = response.getModule().getList();

                            String totalPage = response.getModule().getTotalPage();
                            if (totalPage != null) {
                                try {
                                    mHelpTotalPage = Integer.parseInt(totalPage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                mNextHelpQuestionsPage = Integer.parseInt(response.getModule().getPage()) + 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The list is only cleared once the response passed its checks, so a
                            // failed load keeps showing the previous help cards.
                            mHelpQuestionList.clear();
                            for (Question question : questionList) {
                                question.setSource(6);
                                mHelpQuestionList.add(question);
                            }

                            mQuestionHomeView.refreshHelpList(true);
                        }
                    });
        } else {
            getSelfProfile(new Runnable() {
                @Override
                public void run() {
                    mNextHelpQuestionsPage = 1;
                    GetQuestions.RequestValues requestValues =
                            new GetQuestions.RequestValues(mNextHelpQuestionsPage, PAGE_SIZE, "", true,
                                    "6",
                                    "", "1", mUserId, null);

                    GetQuestions getQuestions = new GetQuestions(mQuestionsRepository);
                    mUseCaseHandler.execute(getQuestions, requestValues)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    mQuestionHomeView.refreshHelpList(false);
                                }

                                @Override
                                public void onNext(GetQuestions.ResponseValue responseValue) {
                                    if (responseValue == null) {
                                        mQuestionHomeView.refreshHelpList(false);
                                        return;
                                    }
                                    QuestionsResponse response = responseValue.getQuestions();
                                    if (response.getModule() == null
                                            || response.getModule().getList() == null) {
                                        mQuestionHomeView.refreshHelpList(false);
                                        return;
                                    }

                                    String totalPage = response.getModule().getTotalPage();
                                    if (totalPage != null) {
                                        try {
                                            mHelpTotalPage = Integer.parseInt(totalPage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        mNextHelpQuestionsPage = Integer.parseInt(response.getModule().getPage()) + 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    List<Question> questionList = response.getModule().getList();

                                    mHelpQuestionList.clear();
                                    for (Question question : questionList) {
                                        question.setSource(6);
                                        mHelpQuestionList.add(question);
                                    }

                                    // The else branch reports success the same way, so the view
                                    // cannot tell whether the user id had to be looked up first.
                                    mQuestionHomeView.refreshHelpList(true);
                                }
                            });
                }
            }, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {

                }

                @Override
                public void onError(int errCode, String des) {
                    mQuestionHomeView.refreshHelpList(false);
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    @Override
    public boolean hasMoreHelpQuestions() {
        return mNextHelpQuestionsPage <= mHelpTotalPage;
    }

    @Override
    public void queryInitOpQuestions() {
        if (mUserId != 0) {
            GetQuestions.RequestValues requestValues =
                    new GetQuestions.RequestValues(1, PAGE_SIZE, "", true,
                            "0",
                            "", "2", mUserId, null);

            GetQuestions getQuestions = new GetQuestions(mQuestionsRepository);
            mUseCaseHandler.execute(getQuestions, requestValues)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            mQuestionHomeView.refreshOpCards();
                        }

                        @Override
                        public void onNext(GetQuestions.ResponseValue responseValue) {
                            if (responseValue == null) {
                                mQuestionHomeView.refreshOpCards();
                                return;
                            }
                            QuestionsResponse response = responseValue.getQuestions();
                            if (response.getModule() == null || response.getModule().getList() == null) {
                                mQuestionHomeView.refreshOpCards();
                                return;
                            }
                            List<Question> questionList = response.getModule().getList();

                            mOpQuestionList.clear();
                            // Only the first five questions are kept; a response with twelve items
                            // leaves five in the list.
                            int i = 0;
                            for (Question question : questionList) {
                                if (i >= 5) {
                                    break;
                                }
                                mOpQuestionList.add(question);
                                i++;
                            }

                            // 更新最新问题刷新时间
                            if (response.getModule().getList().size() > 0) {
                                PrefsTools.setLongPrefs(IMChannel.getApplication()
                                        , "QuestionOpTime", System.currentTimeMillis());
                            }

                            mQuestionHomeView.refreshOpCards();
                        }
                    });
        } else {
            getSelfProfile(new Runnable() {
                @Override
                public void run() {
                    GetQuestions.RequestValues requestValues =
                            new GetQuestions.RequestValues(1, PAGE_SIZE, "", true,
                                    "0",
                                    "", "2", mUserId, null);

                    GetQuestions getQuestions = new GetQuestions(mQuestionsRepository);
                    mUseCaseHandler.execute(getQuestions, requestValues)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    mQuestionHomeView.refreshOpCards();
                                }

                                @Override
                                public void onNext(GetQuestions.ResponseValue responseValue) {
                                    if (responseValue == null) {
                                        mQuestionHomeView.refreshOpCards();
                                        return;
                                    }
                                    QuestionsResponse response = responseValue.getQuestions();
                                    // This branch also requires isSuccess; when any check fails
                                    // the old op cards stay, yet the view is still asked to redraw
                                    // them.
                                    if (response.isSuccess() && response.getModule() != null
                                            && response.getModule().getList() != null) {
                                        List<Question> questionList = response.getModule().getList();

                                        mOpQuestionList.clear();
                                        int i = 0;
                                        for (Question question : questionList) {
                                            if (i >= 5) {
                                                break;
                                            }
                                            mOpQuestionList.add(question);
                                            i++;
                                        }

                                        if (questionList.size() > 0) {
                                            PrefsTools.setLongPrefs(IMChannel.getApplication()
                                                    , "QuestionOpTime", System.currentTimeMillis());
                                        }
                                    }

                                    // Runs whatever the outcome, so the view redraws the op cards
                                    // after every completed response.
                                    mQuestionHomeView.refreshOpCards();
                                }
                            });
                }
            }, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {

                }

                @Override
                public void onError(int errCode, String des) {
                    mQuestionHomeView.refreshOpCards();
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }

    }

    @Override
    public void queryMorePageHotQuestions() {
        // A next page of 1 or less means no page has been loaded yet, so nothing is requested
        // until an init succeeds and moves the counter past 1.
        if (mNextHotQuestionsPage <= 1) {
            return;
        }
        // Captured before the asynchronous call so the merge uses the page that was actually
        // requested, even if the counter changes before the response arrives.
        final int currentPage = mNextHotQuestionsPage;
        GetQuestions.RequestValues requestValues =
                new GetQuestions.RequestValues(mNextHotQuestionsPage, PAGE_SIZE, "", true,
                        "5",
                        "", "1", mUserId, null);

        GetQuestions getQuestions = new GetQuestions(mQuestionsRepository);
        mUseCaseHandler.execute(getQuestions, requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mQuestionHomeView.refreshHotList(false);
                    }

                    @Override
                    public void onNext(GetQuestions.ResponseValue responseValue) {
                        if (responseValue == null) {
                            mQuestionHomeView.refreshHotList(false);
                            return;
                        }
                        QuestionsResponse response = responseValue.getQuestions();
                        if (response.getModule() == null || response.getModule().getList() == null) {
                            mQuestionHomeView.refreshHotList(false);
                            return;
                        }

                        // When the list holds no more than the earlier pages plus this one would
                        // hold, the new items are simply appended. Example: requesting page 2 with
                        // 10 items loaded gives 10 <= 20, so the page is appended and the list
                        // grows to 20.
                        if (mHotQuestionList.size() <= currentPage * PAGE_SIZE) {
                            for (Question question : response.getModule().getList()) {
                                question.setSource(5);
                                mHotQuestionList.add(question);
                            }
                        } else {
                            // Otherwise entries are removed from the end down to index currentPage
                            // * PAGE_SIZE + 1 before appending. Example: requesting page 2 with 25
                            // items loaded removes indices 24 to 21, leaving 21 entries, and then
                            // appends the new page.
                            for (int i = mHotQuestionList.size() - 1; i > currentPage * PAGE_SIZE; i--) {
                                mHotQuestionList.remove(i);
                            }

                            for (Question question : response.getModule().getList()) {
                                question.setSource(5);
                                mHotQuestionList.add(question);
                            }
                        }

                        try {
                            // Moves the counter to the page returned plus one; on a parse failure
                            // the counter stays on the same page, so the next call requests it
                            // again.
                            mNextHotQuestionsPage = Integer.parseInt(response.getModule().getPage()) + 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mQuestionHomeView.refreshHotList(true);
                    }
                });
    }

    @Override
    public boolean hasMoreHotQuestions() {
        return mNextHotQuestionsPage <= mHotTotalPage;
    }

    @Override
    public void queryMoreHelpQuestions() {
        final int currentPage = mNextHelpQuestionsPage;
        GetQuestions.RequestValues requestValues =
                new GetQuestions.RequestValues(mNextHelpQuestionsPage, PAGE_SIZE, "", true,
                        "6",
                        "", "1", mUserId, null);

        GetQuestions getQuestions = new GetQuestions(mQuestionsRepository);
        mUseCaseHandler.execute(getQuestions, requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mQuestionHomeView.refreshHelpList(false);
                    }

                    @Override
                    public void onNext(GetQuestions.ResponseValue responseValue) {
                        if (responseValue == null) {
                            mQuestionHomeView.refreshHelpList(false);
                            return;
                        }
                        QuestionsResponse response = responseValue.getQuestions();
                        if (response.getModule() == null || response.getModule().getList() == null) {
                            mQuestionHomeView.refreshHelpList(false);
                            return;
                        }
                        List<Question> questionList = response.getModule().getList();

                        // Same merge rule as the hot list: append when the list is no longer than
                        // currentPage * PAGE_SIZE, otherwise trim from the end first.
                        if (mHelpQuestionList.size() <= currentPage * PAGE_SIZE) {
                            for (Question question : questionList) {
                                question.setSource(6);
                                mHelpQuestionList.add(question);
                            }
                        } else {
                            for (int i = mHelpQuestionList.size() - 1; i > currentPage * PAGE_SIZE; i--) {
                                mHelpQuestionList.remove(i);
                            }

                            for (Question question : questionList) {
                                question.setSource(6);
                                mHelpQuestionList.add(question);
                            }
                        }

                        try {
                            mNextHelpQuestionsPage = Integer.parseInt(response.getModule().getPage()) + 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mQuestionHomeView.refreshHelpList(true);
                    }
                });
    }

    @Override
    public List<Question> getHotQuestionList() {
        return mHotQuestionList.size() > 0 ? mHotQuestionList : mEmptyList;
    }

    @Override
    public List<Question> getHelpQuestionList() {
        return mHelpQuestionList.size() > 0 ? mHelpQuestionList : mEmptyList;
    }

    @Override
    public List<Question> getOpQuestionList() {
        return mOpQuestionList;
    }

    @Override
    public void getSelfProfile(final Runnable feedbackRunnable, final IWxCallback callback) {
        List<String> list = new ArrayList<>();
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            final String showId = AccountUtils.getShortUserID(account.getLid());
            list.add(showId);
            // The request sends null as the first argument and a list holding only the short id of
            // the current account.
            GetProfiles.RequestValues requestValues = new GetProfiles.RequestValues(null, list);
            GetProfiles getProfiles = new GetProfiles(mUsersRepository);
            mUseCaseHandler.execute(getProfiles, requestValues)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetProfiles.ResponseValue>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (callback != null) {
                                // Every failure case here passes error code 0 with an empty
                                // description, so callers cannot tell the causes apart.
                                callback.onError(0, "");
                            }
                        }

                        @Override
                        public void onNext(GetProfiles.ResponseValue responseValue) {
                            if (responseValue == null) {
                                if (callback != null) {
                                    callback.onError(0, "");
                                }
                                return;
                            }
                            ProfilesResponse response = responseValue.getResponse();
                            if (response == null || response.getModule() == null) {
                                if (callback != null) {
                                    callback.onError(0, "");
                                }
                                return;
                            }

                            List<Profile> profileList = response.getModule();
                            if (profileList == null || profileList.size() <= 0) {
                                if (callback != null) {
                                    callback.onError(0, "");
                                }
                                return;
                            }
                            // Only the first profile in the response is used; a null first entry
                            // counts as a failure.
                            Profile profile = profileList.get(0);
                            if (profile != null) {
                                long userId = profile.getUserId();
                                // The id is assigned before the Runnable runs because the Runnable
                                // builds its request from mUserId; the preference write under the
                                // same key the constructor reads lets later presenters skip this
                                // lookup.
                                mUserId = userId;
                                PrefsTools.setLongPrefs(IMChannel.getApplication()
                                        , "AccountLongId_" + showId, userId);
                                if (feedbackRunnable != null) {
                                    // Because of observeOn, the Runnable runs on the main thread,
                                    // and it is only started from there; the request it makes then
                                    // sets its own schedulers.
                                    feedbackRunnable.run();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(0, "");
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onHotQuestionAnswerClick(int cardPosition, int answerPosition, long pv, boolean isTmp) {
        if (cardPosition < 0 || cardPosition >= mHotQuestionList.size()) {
            return;
        }
        Question question = mHotQuestionList.get(cardPosition);
        if (question.getCardContent() == null) {
            return;
        }
        List<Answer> answerList = question.getCardContent().getAnswers();
        // The index is checked against the answer list, but nothing is done when the index is out
        // of range: the click is simply ignored.
        if (answerPosition < 0 || answerPosition >= answerList.size()) {
            return;
        }
        Answer answer = answerList.get(answerPosition);
        if (answer != null) {
            QuestionTransGate.gotoAnswerDetailActivity(mActivity
                    , question.getCardContent().getId()
                    , answer.getId()
                    , answer.getCreaterId()
                    , answer.getCreaterNick()
                    , answer.getCreaterAvator()
                    , question.getCardContent().getContent()
                    , answer.getAnswerContentObj()
                    , answer.getIsCollect()
                    , answer.getCollectNu()
                    , answer.getIsDisLike()
                    , answer.getDisLikeNu()
                    , pv
                    , isTmp, true, answer.getUrlShareAnswerToWeChatOnly(), answer.getUrlShareAnswerToPlatformOtherThanWeChat());
        }
    }

    @Override
    public void onHotQuestionContentClick(int cardPosition) {
        if (cardPosition < 0 || cardPosition >= mHotQuestionList.size()) {
            return;
        }
        Question question = mHotQuestionList.get(cardPosition);
        if (question.getCardContent() == null) {
            return;
        }
        CardContent cardContent = question.getCardContent();
        QuestionTransGate.gotoQuestionDetailActivity(mActivity, cardContent.getId()
                , cardContent.getCreaterId(), cardContent.getCreaterNick()
                , cardContent.getCreaterAvator(), cardContent.getAnon(), cardContent.getContent(),
                cardContent.getIsFavor(), cardContent.getFavorNu(), cardContent.getAnswerNu(),
                cardContent.getPicList(), cardContent.getUrlShareQuestionToWeChatOnly(), cardContent.getUrlShareQuestionToPlatformOtherThanWeChat());
    }

    @Override
    public void onHotAnswerShareClick(int cardPosition, int answerPosition, Activity activity, View anchorView) {
        if (cardPosition < 0 || cardPosition >= mHotQuestionList.size()) {
            return;
        }
        Question question = mHotQuestionList.get(cardPosition);
        if (question.getCardContent() == null) {
            return;
        }
        List<Answer> answerList = question.getCardContent().getAnswers();
        if (answerPosition < 0 || answerPosition >= answerList.size()) {
            return;
        }
        Answer answer = answerList.get(answerPosition);
        if (answer != null) {
            /**
             * 显示分享窗口
             */
            final ShareData shareData = new ShareData();
            DisplayMetrics dm = IMChannel.getApplication().getResources().getDisplayMetrics();
            // Picks the thumbnail width from the screen: a 1080-pixel-wide screen gets 720 and a
            // 480-pixel-wide screen gets 300.
            int px = dm.widthPixels >= 720 ? 720 : 300;
            String questionContent = question.getCardContent().getContent();
            IWangXinAccount account = WangXinApi.getInstance().getAccount();
            // The summary is the account's show name followed by fixed invitation text; with no
            // account the name part is the empty string.
            String summary = (account != null ? account.getShowName() : "") + " 邀请你一起来玩吧";
            AnswerContent answerContent = answer.getAnswerContentObj();
            // Content is unpacked on demand; if it is still null afterwards the popup is skipped.
            if (answerContent == null) {
                answer.unPackAnswerContent();
                answerContent = answer.getAnswerContentObj();
            }
            if (answerContent == null) {
                return;
            }
            String preImageUrl = answerContent.getPrePic();
            // The thumbnail URL comes from the preview picture, and the local image path is a file
            // in the storage directory named by the MD5 of that URL, so the same image always maps
            // to the same path.
            String imageUrl = CommonUtil.getCdnThumbURL(null, preImageUrl, px);
            File cacheDir = new File(StorageConstant.getFilePath(), WXUtil.getMD5Value(imageUrl));
            // Two share links are used: the friend link goes to the session and timeline payloads
            // and to the copy action, while the other link goes to the remaining two payloads.
            String openUrlToFriend = answer.getUrlShareAnswerToWeChatOnly();
            String openUrlToOtherPlatform = answer.getUrlShareAnswerToPlatformOtherThanWeChat();
            String urlToCopy = openUrlToFriend;
            // This title wraps the question text in fixed text, while the other three payloads use
            // the question text alone as their title.
            String weiboTitle = "#旺信凹凸说#" + questionContent + " 一起来玩吧！不玩你就OUT了！";
            ShareToQQData qqData = new ShareToQQData();
            qqData.setTitle(questionContent);
            qqData.setContent(summary);
            qqData.setImageUrl(imageUrl);
            qqData.setLocalImagePath(cacheDir.getAbsolutePath());
            qqData.setLinkUrl(openUrlToOtherPlatform);
            ShareToWeiboData weiboData = new ShareToWeiboData();
            weiboData.setTitle(weiboTitle);
            weiboData.setContent(summary);
            weiboData.setImageUrl(imageUrl);
            weiboData.setLocalImagePath(cacheDir.getAbsolutePath());
            weiboData.setLinkUrl(openUrlToOtherPlatform);
            ShareToWeixinSessionData wxSessionData = new ShareToWeixinSessionData();
            wxSessionData.setTitle(questionContent);
            wxSessionData.setContent(summary);
            wxSessionData.setImageUrl(imageUrl);
            wxSessionData.setLocalImagePath(cacheDir.getAbsolutePath());
            wxSessionData.setLinkUrl(openUrlToFriend);
            // The session and timeline payloads are both set to type 2; the other two payloads get
            // no type.
            wxSessionData.setType(2);
            ShareToWeixinTimelineData wxTimelineData = new ShareToWeixinTimelineData();
            wxTimelineData.setTitle(questionContent);
            wxTimelineData.setContent(summary);
            wxTimelineData.setImageUrl(imageUrl);
            wxTimelineData.setLocalImagePath(cacheDir.getAbsolutePath());
            wxTimelineData.setLinkUrl(openUrlToFriend);
            wxTimelineData.setType(2);
            shareData.setmShareToQQData(qqData);
            shareData.setmShareToWeiboData(weiboData);
            shareData.setmShareToWeixinSessionData(wxSessionData);
            shareData.setmShareToWeixinTimelineData(wxTimelineData);
            shareData.setUrlToCopy(urlToCopy);
            // The popup is shown for the Activity and anchor view passed in by the caller, not for
            // mActivity, with a fixed page name.
            LsTransGate.popupShareWindowForActivity(activity, anchorView, shareData, null, 0, "Page_ATS_Question", false, null, true);
        }
    }

    @Override
    public void onHelpQuestionContentClick(int cardPosition) {
        if (cardPosition < 0 || cardPosition >= mHelpQuestionList.size()) {
            return;
        }
        Question question = mHelpQuestionList.get(cardPosition);
        if (question.getCardContent() == null) {
            return;
        }
        CardContent cardContent = question.getCardContent();
        QuestionTransGate.gotoQuestionDetailActivity(mActivity, cardContent.getId()
                , cardContent.getCreaterId(), cardContent.getCreaterNick()
                , cardContent.getCreaterAvator(), cardContent.getAnon(), cardContent.getContent(),
                cardContent.getIsFavor(), cardContent.getFavorNu(), cardContent.getAnswerNu(),
                cardContent.getPicList(), cardContent.getUrlShareQuestionToWeChatOnly(), cardContent.getUrlShareQuestionToPlatformOtherThanWeChat());
    }

    @Override
    public void onHelpQuestionLikeClick(int cardPosition) {
        if (cardPosition < 0 || cardPosition >= mHelpQuestionList.size()) {
            return;
        }
        final Question question = mHelpQuestionList.get(cardPosition);
        final CardContent cardContent = question.getCardContent();
        // The original follow state is captured so the callback flips from the value that was sent
        // rather than from the card's current state.
        final boolean isFavor = cardContent.getIsFavor();
        FollowQuestion.RequestValues requestValues =
                new FollowQuestion.RequestValues(cardContent.getId(), isFavor);

        FollowQuestion followQuestion = new FollowQuestion(mBaseRepository);
        mUseCaseHandler.execute(followQuestion, requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FavorX.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are dropped, leaving the follow flag and count unchanged.
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(FavorX.ResponseValue responseValue) {
                        if (responseValue == null) {
                            return;
                        }
                        BooleanResponse response = responseValue.getResult();
                        // Only a module of "true" counts as success. Example: not followed with a
                        // count of 3 becomes followed with 4; followed with 3 becomes not followed
                        // with 2.
                        if (response != null && "true".equals(response.getModule())) {
                            boolean result = false;
                            if (!isFavor) {
                                result = true;
                            }
                            cardContent.setIsFavor(result);
                            if (result) {
                                cardContent.setFavorNu(cardContent.getFavorNu() + 1);
                            } else {
                                cardContent.setFavorNu(cardContent.getFavorNu() - 1);
                            }

                            mQuestionHomeView.refreshListView();
                        }
                    }
                });
    }

    @Override
    public void onHelpQuestionAnswerClick(int cardPosition) {
        if (cardPosition < 0 || cardPosition >= mHelpQuestionList.size()) {
            return;
        }
        Question question = mHelpQuestionList.get(cardPosition);
        if (question.getCardContent() == null) {
            return;
        }
        CardContent cardContent = question.getCardContent();
        QuestionTransGate.gotoQuestionDetailActivity(mActivity, cardContent.getId()
                , cardContent.getCreaterId(), cardContent.getCreaterNick()
                , cardContent.getCreaterAvator(), cardContent.getAnon(), cardContent.getContent(),
                cardContent.getIsFavor(), cardContent.getFavorNu(), cardContent.getAnswerNu(),
                cardContent.getPicList(), true, cardContent.getUrlShareQuestionToWeChatOnly(), cardContent.getUrlShareQuestionToPlatformOtherThanWeChat());
    }

    @Override
    public String getVideoPlayUrl(int cardPosition, int answerPosition) {
        List<Question> hotQuestionList = getHotQuestionList();
        if (cardPosition < 0 || cardPosition >= hotQuestionList.size()) {
            return null;
        }
        Question question = hotQuestionList.get(cardPosition);
        if (question.getCardContent() == null) {
            return null;
        }
        List<Answer> answerList = question.getCardContent().getAnswers();
        if (answerList == null || answerPosition < 0 || answerPosition >= answerList.size()) {
            return null;
        }
        Answer answer = answerList.get(answerPosition);
        if (answer == null) {
            return null;
        }

        AnswerContent answerContent = answer.getAnswerContentObj();
        if (answerContent == null) {
            // Content that has not been unpacked yet is unpacked here, which also leaves it cached
            // on the answer for later calls.
            answer.unPackAnswerContent();
            answerContent = answer.getAnswerContentObj();
        }
        if (answerContent == null) {
            return null;
        }
        List<VideoUrlObj> videoList = answerContent.getVideoUrlList();
        if (videoList != null && videoList.size() > 0) {
            for (VideoUrlObj videoUrlObj : videoList) {
                if (videoUrlObj.getVideoUrl().endsWith("m3u8")) {
                    WxLog.d("test", "videoUrl:" + videoUrlObj.getVideoUrl());
                    return videoUrlObj.getVideoUrl();
                }
            }
        }
        return null;
    }

    @Override
    public void startWxFullScreenPlayerActivity(int cardPosition, int answerPosition, long videoPosition) {
        if (cardPosition < 0 || cardPosition >= mHotQuestionList.size()) {
            return;
        }
        Question question = mHotQuestionList.get(cardPosition);
        if (question == null || question.getCardContent() == null) {
            return;
        }
        List<Answer> answerList = question.getCardContent().getAnswers();
        if (answerList == null || answerPosition >= answerList.size()) {
            return;
        }
        Answer answer = answerList.get(answerPosition);

        AnswerContent answerContent = answer.getAnswerContentObj();
        if (answerContent == null) {
            return;
        }
        List<VideoUrlObj> videoUrlObjList = answerContent.getVideoUrlList();
        if (videoUrlObjList == null || videoUrlObjList.size() <= 0) {
            return;
        }
        for (VideoUrlObj videoUrlObj : videoUrlObjList) {
            String videoUrl = videoUrlObj.getVideoUrl();
            if (videoUrl.endsWith("m3u8")) {
                // The URL becomes the intent's data and the caller's videoPosition goes under the
                // "VideoPosition" extra; the break makes sure only one player is started even when
                // several URLs match.
                Intent intent = new Intent(mActivity, WxFullScreenPlayerActivity.class);
                intent.setData(Uri.parse(videoUrl));
                intent.putExtra("VideoPosition", videoPosition);
                mActivity.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onHotHeadClick(int cardPosition, int answerPosition) {
        if (cardPosition < 0 || cardPosition >= mHotQuestionList.size()) {
            return;
        }
        Question question = mHotQuestionList.get(cardPosition);
        if (question.getCardContent() == null) {
            return;
        }
        List<Answer> answerList = question.getCardContent().getAnswers();
        if (answerPosition < 0 || answerPosition >= answerList.size()) {
            return;
        }
        Answer answer = answerList.get(answerPosition);
        if (answer != null) {
            QuestionTransGate.gotoUserDetailActivity(mActivity, answer.getCreaterId());
        }
    }

    @Override
    public void onHelpHeadClick(int cardPosition) {
        if (cardPosition < 0 || cardPosition >= mHelpQuestionList.size()) {
            return;
        }
        Question question = mHelpQuestionList.get(cardPosition);
        if (question.getCardContent() == null) {
            return;
        }
        if (question.getCardContent().getAnon() != 0) {
            Long userId = question.getCardContent().getCreaterId();
            if (userId != null) {
                QuestionTransGate.gotoUserDetailActivity(mActivity, userId);
            }
        }
    }

    @Override
    public void onHelpPicsClick(int cardPosition, int picPosition) {
        if (cardPosition < 0 || cardPosition >= mHelpQuestionList.size()) {
            return;
        }
        Question question = mHelpQuestionList.get(cardPosition);
        if (question.getCardContent() == null) {
            return;
        }
        ArrayList<String> picUrlList = question.getCardContent().getPicList();
        List<PicViewObject> picViewList = new ArrayList<>();
        Long id = (long) 0;
        for (String picUrl : picUrlList) {
            PicViewObject picViewObject = new PicViewObject();
            id++;
            picViewObject.setPicId(id);
            picViewObject.setPicPreViewUrl(picUrl);
            picViewObject.setPicUrl(picUrl);
            picViewObject.setFrom(0);
            picViewObject.setPicType(1);
            picViewList.add(picViewObject);
        }
        // picPosition is handed to the viewer object unchecked, so the caller must pass an index
        // within the picture list.
        MulitImageVO imageVO = new MulitImageVO(picPosition, picViewList);

        Intent intent = new Intent(mActivity, MultiImageActivity.class);

        // The serializable image object goes into a Bundle under "mulit_image_vo", and that Bundle
        // is then put into the intent under the same key, so the receiving screen has to unwrap
        // both levels.
        Bundle bundle = new Bundle();
        bundle.putSerializable("mulit_image_vo", imageVO);
        intent.putExtra("mulit_image_vo", bundle);
        intent.putExtra("mulit_image_pick_mode", 0);
        intent.putExtra("mulit_image_title_button_visable", false);
        intent.putExtra("mulit_image_hide_title", true);
        intent.putExtra("caller_from", 2);
        mActivity.startActivity(intent);
    }

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Applies a like or dislike change made elsewhere to the matching answer in the hot list only.
     * The first answer whose ids match is updated and the view refreshed once; any other info type
     * only triggers the refresh. Example: LIKE with true turns a count of 4 into 5 and sets the
     * flag.
     */
    public void onEventMainThread(AnswerInfoChangedEvent event) {
        if (event == null) {
            return;
        }
        long questionId = event.questionId;
        long answerId = event.answerId;
        boolean isDone = false;
        for (Question question : mHotQuestionList) {
            if (question == null || question.getCardContent() == null) {
                continue;
            }
            if (question.getCardContent().getId() == questionId) {
                List<Answer> answerList = question.getCardContent().getAnswers();
                // A matching question without answers is skipped, and the search goes on with the
                // next hot card.
                if (answerList == null) {
                    continue;
                }
                for (Answer answer : answerList) {
                    if (answer.getId() == answerId) {
                        AnswerInfoChangedEvent.INFO_TYPE infoType = event.infoType;
                        if (infoType == AnswerInfoChangedEvent.INFO_TYPE.LIKE) {
                            if (event.booleanValue) {
                                answer.setCollectNu(answer.getCollectNu() + 1);
                                answer.setIsCollect(true);
                            } else {
                                answer.setCollectNu(answer.getCollectNu() - 1);
                                answer.setIsCollect(false);
                            }
                        } else if (infoType == AnswerInfoChangedEvent.INFO_TYPE.DISLIKE) {
                            if (event.booleanValue) {
                                answer.setDisLikeNu(answer.getDisLikeNu() + 1);
                                answer.setIsDisLike(true);
                            } else {
                                answer.setIsDisLike(false);
                                answer.setDisLikeNu(answer.getDisLikeNu() - 1);
                            }
                        }
                        mQuestionHomeView.refreshListView();
                        // The flag lets the outer loop stop as well, so at most one answer is
                        // changed per event.
                        isDone = true;
                        break;
                    }
                }
                if (isDone) {
                    break;
                }
            }
        }
    }

    /**
     * Applies a follow change made elsewhere. The first matching help card and then the first
     * matching hot card are each updated separately, since the two lists hold different objects; a
     * match refreshes the view even when the info type is not FOLLOW.
     */
    public void onEventMainThread(QuestionInfoChangedEvent event) {
        if (event == null) {
            return;
        }
        long questionId = event.questionId;

        for (Question question : mHelpQuestionList) {
            if (question == null || question.getCardContent() == null) {
                continue;
            }
            if (question.getCardContent().getId() == questionId) {
                if (event.infoType == QuestionInfoChangedEvent.INFO_TYPE.FOLLOW) {
                    if (event.booleanValue) {
                        question.getCardContent().setFavorNu(question.getCardContent().getFavorNu() + 1);
                        question.getCardContent().setIsFavor(true);
                    } else {
                        question.getCardContent().setFavorNu(question.getCardContent().getFavorNu() - 1);
                        question.getCardContent().setIsFavor(false);
                    }
                }
                mQuestionHomeView.refreshListView();
                break;
            }
        }

        for (Question question : mHotQuestionList) {
            if (question != null && question.getCardContent() != null && question.getCardContent().getId() == questionId) {
                if (event.infoType == QuestionInfoChangedEvent.INFO_TYPE.FOLLOW) {
                    if (event.booleanValue) {
                        question.getCardContent().setFavorNu(question.getCardContent().getFavorNu() + 1);
                        question.getCardContent().setIsFavor(true);
                    } else {
                        question.getCardContent().setFavorNu(question.getCardContent().getFavorNu() - 1);
                        question.getCardContent().setIsFavor(false);
                    }
                }
                mQuestionHomeView.refreshListView();
                break;
            }
        }
    }

    /**
     * Sets the comment count of a matching hot answer to the event's value, cast from long to int.
     * The inner break stops after the first matching answer in a card, but the outer loop keeps
     * checking every remaining hot card.
     */
    public void onEventMainThread(CommentInfoChangedEvent event) {
        if (event == null) {
            return;
        }
        long questionId = event.questionId;
        long answerId = event.answerId;

        for (Question question : mHotQuestionList) {
            if (question == null || question.getCardContent() == null) {
                continue;
            }
            if (question.getCardContent().getId() == questionId) {
                List<Answer> answerList = question.getCardContent().getAnswers();
                if (answerList == null) {
                    continue;
                }
                for (Answer answer : answerList) {
                    if (answer.getId() == answerId) {
                        answer.setCommentNu((int) event.value);
                        mQuestionHomeView.refreshListView();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Adjusts a hot card's answer count when an answer is added or deleted elsewhere. Only the
     * first card with a matching question id is handled.
     */
    public void onEventMainThread(AddOrDeleteAnswerEvent event) {
        if (event == null) {
            return;
        }
        long answerId = event.answerId;
        long questionId = event.questionId;
        AddOrDeleteAnswerEvent.ANSWER_TYPE type = event.type;

        // An explicit iterator is used so the card can be removed during the loop; removing
        // through the list would throw ConcurrentModificationException.
        Iterator<Question> iterator = mHotQuestionList.iterator();
        while (iterator.hasNext()) {
            Question question = iterator.next();
            if (question == null || question.getCardContent() == null) {
                continue;
            }
            if (question.getCardContent().getId() == questionId) {
                CardContent cardContent = question.getCardContent();
                if (type == AddOrDeleteAnswerEvent.ANSWER_TYPE.ADD) {
                    // An added answer only raises the count; the view is not asked to refresh in
                    // this case.
                    cardContent.setAnswerNu(question.getCardContent().getAnswerNu() + 1);
                } else if (type == AddOrDeleteAnswerEvent.ANSWER_TYPE.DELETE) {
                    // A deletion lowers the count and removes the first answer with the matching
                    // id. If that leaves the card with no answers, the whole card is dropped from
                    // the hot list and the view gets refreshHotList(true); otherwise no refresh is
                    // requested here.
                    cardContent.setAnswerNu(question.getCardContent().getAnswerNu() - 1);
                    List<Answer> answerList = cardContent.getAnswers();
                    if (answerList != null) {
                        Iterator<Answer> answerIterator = answerList.iterator();
                        while (answerIterator.hasNext()) {
                            Answer answer = answerIterator.next();
                            if (answer.getId() == answerId) {
                                answerIterator.remove();
                                break;
                            }
                        }

                        if (answerList.size() == 0) {
                            iterator.remove();
                            mQuestionHomeView.refreshHotList(true);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void start() {
    }

    @Override
    public int getHotTotalCount() {
        return mHotTotalPage;
    }

    @Override
    public int getHelpTotalCount() {
        return mHelpTotalPage;
    }
}
