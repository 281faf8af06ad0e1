/*
 * Drives a user-profile screen: it loads one user's profile and four paged lists (the user's
 * questions, answers, favored questions and favored answers), carries out follow, like and dislike
 * actions, and opens other screens. Each request goes through UseCaseHandler with work on an IO
 * thread and callbacks on the main thread, where the presenter updates the view and keeps its own
 * copy of every list it has shown. Those copies, the page counters and the cached profile are
 * shared state: action callbacks and EventBus handlers patch them in place and push whole lists
 * back to the view, so changes made on other screens show here too. A first-page method should run
 * before its another-page method, since only it sets the counter to 2 and records the total page
 * count that later loads compare against. The EventBus handlers receive events only between
 * registerEventBus and unregisterEventBus.
 */
package com.alibaba.mobileim.questions.userDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.questions.QuestionTransGate;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.FavorAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.GetAnswers;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.OpposeAnswer;
import com.alibaba.mobileim.questions.base.domain.entity.getprofilelist.Profile;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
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
import com.alibaba.mobileim.questions.eventbus.event.FollowUserEvent;
import com.alibaba.mobileim.questions.eventbus.event.QuestionInfoChangedEvent;
import com.alibaba.mobileim.questions.home.domain.usecase.FollowQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.FollowUser;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.GetProfiles;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.wxlib.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class UserDetailPresenter implements UserDetailContract.Presenter{


    public static final int PAGE_SIZE = 10;//列表默认一页10条

    /**
     * The view that every result and message goes to; it is also handed this presenter in
     * setupListeners.
     */
    private final UserDetailContract.View mUserDetailView;
    private UseCaseHandler mUseCaseHandler;
    /**
     * Passed into each GetQuestions use case created by the question loaders and read by no other
     * method.
     */
    private QuestionsRepository mQuestionsRepository;
    /**
     * Passed into each GetAnswers use case created by the answer and favored-answer loaders.
     */
    private final AnswersRepository mAnswersRepository;
    /**
     * Used only by getUserDetail, through GetProfiles.
     */
    private final UsersRepository mUsersRepository;
    /**
     * Shared by the four action use cases (FollowUser, FollowQuestion, OpposeAnswer and
     * FavorAnswer); their callbacks all receive a FavorX.ResponseValue.
     */
    private final BaseRepository mBaseRepository;
    private final CommentsRepository mCommentsRepository;
    /**
     * Set to the same object as mUserDetailView in the constructor, so the two fields can be used
     * interchangeably.
     */
    private UserDetailContract.View mUserDetaiView;

    /**
     * Each counter holds the number of the next page to request for its list. It starts at 1,
     * becomes 2 after a non-empty first page and then grows by one per another-page response, even
     * when that response is empty.
     */
    private int mCurrentQuestionPageNo = 1;
    private int mCurrentAnswerPageNo = 1;
    private int mCurrentFavoredQuestionPageNo = 1;
    private int mCurrentFavoredAnswerPageNo = 1;

    /**
     * Copies of what each list on the view currently shows. Action callbacks and event handlers
     * change entries here and then pass the whole list back to the view with a replace call, so
     * each copy must match the view's contents.
     */
    private List<Answer> answerList = new ArrayList<Answer>();
    private List<Question> questionList = new ArrayList<>();
    private List<Answer> favoredAnswerList = new ArrayList<Answer>();
    private List<Question> favoredQuestionList = new ArrayList<Question>();

    /**
     * The total page count comes from the last response for that list; the default of 1 means
     * that, until a first page answers, another-page loads stop once page 1 is done. Each loading
     * flag is true only while an another-page request for that list is running.
     */
    private long totalQuestionPage=1;
    private boolean isQuestionLoading=false;
    private long totalFavoredQuestionPage=1;
    private boolean isFavoredQuestionLoading=false;
    private long totalAnswerPage=1;
    private boolean isAnswerLoading=false;
    private long totalFavoredAnswerPage=1;
    private boolean isFavoredAnswerLoading=false;

    /**
     * Stays null until getUserDetail gets a non-empty result; the follow callback and the
     * FollowUserEvent handler check for null before changing counts.
     */
    private Profile profile;
    /**
     * Built by the injector; the same view object is stored in both view fields.
     */
    @Inject
    public UserDetailPresenter(UseCaseHandler useCaseHandler,
                                  UserDetailContract.View answersView,
                                  QuestionsRepository questionsRepository,
                                  AnswersRepository answersRepository,
                                  CommentsRepository commentsRepository,
                                  BaseRepository baseRepository,
                                  UsersRepository usersRepository) {
        mUserDetailView = answersView;
        mUseCaseHandler = useCaseHandler;
        this.mUserDetaiView = answersView;
        this.mQuestionsRepository = questionsRepository;
        this.mAnswersRepository = answersRepository;
        mCommentsRepository = commentsRepository;
        this.mBaseRepository = baseRepository;
        mUsersRepository = usersRepository;
    }

    /**
     * Runs through method injection after the constructor, so the view gets this presenter as part
     * of injection without an explicit call.
     */
    @Inject
    void setupListeners() {
        mUserDetailView.setPresenter(this);
    }

    /**
     * Does nothing; each load starts only when the view calls the matching method.
     */
    @Override
    public void start() {

    }

    /**
     * Fetches one profile and fills in nick, avatar, fan count, follow count and follow-button
     * state on the view.
     */
    @Override
    public void getUserDetail(long userId) {
        // Each method here that sends a request first checks the network and shows a message
        // instead of sending when no network is available.
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // GetProfiles takes a list of ids, so the single id is wrapped in a one-element list.
        List<Long> userIds = new ArrayList<>();
        userIds.add(userId);
        GetProfiles.RequestValues requestValues = new GetProfiles.RequestValues(userIds, null);
        // subscribeOn moves the use case work to the IO scheduler and observeOn brings the
        // callbacks back to the main thread, where view calls and changes to the profile field
        // happen.
        mUseCaseHandler.execute(new GetProfiles(mUsersRepository), requestValues).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GetProfiles.ResponseValue>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any error from the request only shows a generic failure message; the view keeps
                // whatever it showed before.
                mUserDetaiView.showMsg(R.string.fail_with_system_error);
            }

            @Override
            public void onNext(GetProfiles.ResponseValue responseValue) {
                // A null or empty module counts as a failed lookup, and profile keeps its previous
                // value.
                if (responseValue.getResponse().getModule() == null || responseValue.getResponse().getModule().isEmpty()) {
                    mUserDetaiView.showMsg(R.string.fail_with_net_error);
                    return;
                }
                // Only the first profile is used, which matches the one id sent. Keeping it lets
                // later follow actions and events adjust the counts without fetching again.
                profile = responseValue.getResponse().getModule().get(0);
                mUserDetaiView.setNick(profile.getUserNick());
                mUserDetaiView.setIcon(profile.getAvater());

                mUserDetaiView.setFansCount(profile.getFavorerNu());
                mUserDetaiView.setFavorCount(profile.getFavorNu());
                mUserDetaiView.setFavorButtonStatus(profile.getIsFavor());
            }
        });
    }

    /**
     * Loads page 1 of the user's questions, replaces the list on the view and resets paging for
     * the another-page loads.
     */
    @Override
    public void getFirstPageQuestion(long userId) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // Page 1 with 10 items; the remaining arguments stay the same in getAnotherPageQuestion,
        // which changes only the page number.
        GetQuestions.RequestValues requestValues = new GetQuestions.RequestValues(1
                ,10
                ,null
                ,false
                ,"3"//数据类型：3-我的问题
                ,null
                ,"1"
                ,userId
                ,null);
        mUseCaseHandler.execute(new GetQuestions(mQuestionsRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable e) {
                        mUserDetaiView.showMsg(R.string.question_load_error);
                    }

                    @Override
                    public void onNext(GetQuestions.ResponseValue responseValue) {
                        try {
                            // Each link of the response chain is checked before use, so a partial
                            // response falls through to the next branch instead of throwing.
                            if (responseValue != null
                                    && responseValue.getQuestions() != null
                                    && responseValue.getQuestions().getModule() != null
                                    && responseValue.getQuestions().getModule().getList() != null
                                    && !responseValue.getQuestions().getModule().getList().isEmpty()) {
                                mUserDetaiView.hideEmptyView();
                                mUserDetaiView.replaceQuestionList(responseValue.getQuestions().getModule().getList());
                                // The local copy is rebuilt from the same list given to the view,
                                // so the event handlers patch exactly what is on screen.
                                questionList.clear();
                                questionList.addAll(responseValue.getQuestions().getModule().getList());
                                // Page 1 is done, so the next another-page call asks for page 2.
                                mCurrentQuestionPageNo = 2;
                            } else if (responseValue != null
                                    && responseValue.getQuestions() != null
                                    && responseValue.getQuestions().getModule() != null
                                    && responseValue.getQuestions().getModule().getList() != null
                                    && responseValue.getQuestions().getModule().getList().isEmpty()) {
                                // An empty first page shows the empty view but leaves the question
                                // list copy and the page counter as they were.
                                mUserDetaiView.showEmptyView("在江湖还没有留下问题的足迹");
                            }

                            // Read after both branches. If the response chain is null here, or the
                            // total cannot be turned into a Long, the exception is dropped by the
                            // empty catch and the old total stays.
                            totalQuestionPage = Long.valueOf(responseValue.getQuestions().getModule().getTotalPage());
                        }catch (Exception e){

                        }

                    }
                });

    }

    /**
     * Loads the next page of the user's questions and appends it to the view and the local copy.
     */
    @Override
    public void getAnotherPageQuestion(long userId) {
        if (isQuestionLoading) {//防止连续加载多页
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // With a total of 3, the first page leaves the counter at 2; loads of pages 2 and 3 move
        // it to 4, and the next call finds 4 > 3 and only shows the no-more hint.
        if (mCurrentQuestionPageNo > totalQuestionPage) {
            mUserDetailView.showNoMore();
            return;
        }
        // The flag is set only after every early return above, so those returns cannot leave it
        // stuck at true.
        isQuestionLoading=true;
        GetQuestions.RequestValues requestValues = new GetQuestions.RequestValues(mCurrentQuestionPageNo
                ,10
                ,null
                ,false
                ,"3"//数据类型：3-我的问题
                ,null
                ,"1"
                ,userId
                ,null);
        mUseCaseHandler.execute(new GetQuestions(mQuestionsRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                    @Override
                    public void onCompleted() {
                        // Clearing the flag here and in onError as well as in the finally below
                        // means it is reset however the stream ends.
                        isQuestionLoading=false;

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUserDetaiView.showMsg(R.string.question_load_error);
                        isQuestionLoading=false;
                    }

                    @Override
                    public void onNext(GetQuestions.ResponseValue responseValue) {
                        try {
                            if (responseValue != null
                                    && responseValue.getQuestions() != null
                                    && responseValue.getQuestions().getModule() != null
                                    && responseValue.getQuestions().getModule().getList() != null
                                    && !responseValue.getQuestions().getModule().getList().isEmpty()) {
                                // Appends rather than replaces, so the view and the local copy
                                // both keep the earlier pages.
                                mUserDetaiView.addQuestionList(responseValue.getQuestions().getModule().getList());
                                questionList.addAll(responseValue.getQuestions().getModule().getList());
                                mCurrentQuestionPageNo++;
                            } else if (responseValue != null
                                    && responseValue.getQuestions() != null
                                    && responseValue.getQuestions().getModule() != null
                                    && responseValue.getQuestions().getModule().getList() != null
                                    && responseValue.getQuestions().getModule().getList().isEmpty()) {
                                // An empty page still moves the counter forward, so the next call
                                // asks for the following page or hits the total-page check.
                                mCurrentQuestionPageNo++;
                            }

                            totalQuestionPage = Long.valueOf(responseValue.getQuestions().getModule().getTotalPage());
                        }catch (Exception e){
                        }finally {
                            // Runs even when the response chain is null and the code above throws,
                            // so a bad response cannot block later loads.
                            isQuestionLoading=false;
                        }

                    }
                });
    }

    /**
     * Loads page 1 of the user's answers and resets answer paging; it mirrors getFirstPageQuestion
     * with the answer use case.
     */
    @Override
    public void getFirstPageAnswer(long userId) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // User id, the value 3, page 1 and PAGE_SIZE items. The favored-answer loaders send the
        // same arguments but 2 in place of 3, and that value alone is what tells the two answer
        // lists apart in the request.
        GetAnswers.RequestValues requestValues = new GetAnswers.RequestValues(userId
                , 3
                , 1
                , PAGE_SIZE
                , true
                , null);
        mUseCaseHandler.execute(new GetAnswers(mAnswersRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetAnswers.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUserDetaiView.showMsg(R.string.question_load_error);
                    }

                    @Override
                    public void onNext(GetAnswers.ResponseValue responseValue) {
                        try {
                            // There are no null checks here: a null response, answers object,
                            // module or list throws inside the try and is dropped by the catch,
                            // leaving the view and paging state unchanged.
                            if (!responseValue.getAnswers().getModule().getList().isEmpty()) {
                                mUserDetaiView.hideEmptyView();
                                mUserDetaiView.replaceAnswerList(responseValue.getAnswers().getModule().getList());
                                answerList.clear();
                                answerList.addAll(responseValue.getAnswers().getModule().getList());
                                // The next another-page call asks for page 2.
                                mCurrentAnswerPageNo = 2;
                            } else if (responseValue.getAnswers().getModule().getList().isEmpty()) {
                                // An empty first page shows the empty view; the answer list copy
                                // and the counter keep their old values.
                                mUserDetaiView.showEmptyView("在江湖还没有回答任何的问题");
                            }
                            // Sets the limit that getAnotherPageAnswer compares
                            // mCurrentAnswerPageNo against.
                            totalAnswerPage=Long.valueOf(responseValue.getAnswers().getModule().getTotalPage());
                        }catch (Exception e){

                        }
                    }
                });
    }

    /**
     * Loads the next page of answers under the same guard order as getAnotherPageQuestion: loading
     * flag, network, then the page limit.
     */
    @Override
    public void getAnotherPageAnswer(long userId) {
        if (isAnswerLoading) {//防止连续加载多页
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // With a total of 1, a successful first page leaves the counter at 2, so the first call
        // here already stops with the no-more hint.
        if (mCurrentAnswerPageNo > totalAnswerPage) {
            mUserDetailView.showNoMore();
            return;
        }
        // Blocks further calls until this request ends; all three callbacks below clear it again.
        isAnswerLoading=true;
        GetAnswers.RequestValues requestValues = new GetAnswers.RequestValues(userId
                ,3
                ,mCurrentAnswerPageNo
                ,PAGE_SIZE
                ,true
                ,null);
        mUseCaseHandler.execute(new GetAnswers(mAnswersRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetAnswers.ResponseValue>() {
                    @Override
                    public void onCompleted() {
                        isAnswerLoading=false;

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUserDetaiView.showMsg(R.string.question_load_error);
                        isAnswerLoading=false;
                    }

                    @Override
                    public void onNext(GetAnswers.ResponseValue responseValue) {
                        try {
                            // Same null-safe check as the question pager; a non-empty list is
                            // appended and moves the counter on.
                            if (responseValue != null
                                    && responseValue.getAnswers() != null
                                    && responseValue.getAnswers().getModule() != null
                                    && responseValue.getAnswers().getModule().getList() != null
                                    && !responseValue.getAnswers().getModule().getList().isEmpty()) {
                                mUserDetaiView.addAnswerList(responseValue.getAnswers().getModule().getList());
                                answerList.addAll(responseValue.getAnswers().getModule().getList());
                                mCurrentAnswerPageNo++;
                            } else if (responseValue != null
                                    && responseValue.getAnswers() != null
                                    && responseValue.getAnswers().getModule() != null
                                    && responseValue.getAnswers().getModule().getList() != null
                                    && responseValue.getAnswers().getModule().getList().isEmpty()) {
                                // An empty page still moves the counter forward so paging cannot
                                // stay stuck on it.
                                mCurrentAnswerPageNo++;
                            }

                            totalAnswerPage = Long.valueOf(responseValue.getAnswers().getModule().getTotalPage());
                        }catch (Exception e){
                        }finally {
                            // Clears the flag even when reading the total page count throws.
                            isAnswerLoading=false;
                        }

                    }
                });
    }

    /**
     * Loads page 1 of the favored questions, using the same use case as the question loaders with
     * a different data type.
     */
    @Override
    public void getFirstPageFavoredQuestion(long userId) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // Apart from the data type these are the same arguments as getFirstPageQuestion.
        GetQuestions.RequestValues requestValues = new GetQuestions.RequestValues(1
                ,10
                ,null
                ,false
                ,"1"//数据类型：1-关注的问题
                ,null
                ,"1"
                ,userId
                ,null);
        mUseCaseHandler.execute(new GetQuestions(mQuestionsRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable e) {
                        mUserDetaiView.showMsg(R.string.question_load_error);
                    }

                    @Override
                    public void onNext(GetQuestions.ResponseValue responseValue) {
                        try {
                            // No null checks; a missing part of the response throws inside the try
                            // and the catch drops it.
                            if (!responseValue.getQuestions().getModule().getList().isEmpty()) {
                                mUserDetaiView.hideEmptyView();
                                mUserDetaiView.replaceFavoredQuestionList(responseValue.getQuestions().getModule().getList());
                                favoredQuestionList.clear();
                                favoredQuestionList.addAll(responseValue.getQuestions().getModule().getList());
                                // The next another-page call asks for page 2 of the favored
                                // questions.
                                mCurrentFavoredQuestionPageNo = 2;
                            } else if (responseValue.getQuestions().getModule().getList().isEmpty()) {
                                mUserDetaiView.showEmptyView("在江湖还没有关注任何的问题");
                            }
                            // Sets the limit for getAnotherPageFavoredQuestion; if this throws,
                            // the previous total stays.
                            totalFavoredQuestionPage=Long.valueOf(responseValue.getQuestions().getModule().getTotalPage());
                        }catch (Exception e){

                        }
                    }
                });
    }

    /**
     * Loads the next page of favored questions and appends it, guarded by its own loading flag so
     * it does not block the other three lists.
     */
    @Override
    public void getAnotherPageFavoredQuestion(long userId) {
        if (isFavoredQuestionLoading) {//防止连续加载多页
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // Stops with the no-more hint once the counter passes the last total page reported.
        if (mCurrentFavoredQuestionPageNo > totalFavoredQuestionPage) {
            mUserDetailView.showNoMore();
            return;
        }
        // Set only after the early returns, and cleared by onCompleted, onError and the finally in
        // onNext.
        isFavoredQuestionLoading=true;
        GetQuestions.RequestValues requestValues = new GetQuestions.RequestValues(mCurrentFavoredQuestionPageNo
                ,10
                ,null
                ,false
                ,"1"//数据类型：1-关注的问题
                ,null
                ,"1"
                ,userId
                ,null);
        mUseCaseHandler.execute(new GetQuestions(mQuestionsRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                    @Override
                    public void onCompleted() {
                        isFavoredQuestionLoading=false;

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUserDetaiView.showMsg(R.string.question_load_error);
                        isFavoredQuestionLoading=false;
                    }

                    @Override
                    public void onNext(GetQuestions.ResponseValue responseValue) {
                        try {
                            if (responseValue != null
                                    && responseValue.getQuestions() != null
                                    && responseValue.getQuestions().getModule() != null
                                    && responseValue.getQuestions().getModule().getList() != null
                                    && !responseValue.getQuestions().getModule().getList().isEmpty()) {
                                // The view and the local copy are extended with the same page so
                                // both stay in step.
                                mUserDetaiView.addFavoredQuestionList(responseValue.getQuestions().getModule().getList());
                                favoredQuestionList.addAll(responseValue.getQuestions().getModule().getList());
                                mCurrentFavoredQuestionPageNo++;
                            } else if (responseValue != null
                                    && responseValue.getQuestions() != null
                                    && responseValue.getQuestions().getModule() != null
                                    && responseValue.getQuestions().getModule().getList() != null
                                    && responseValue.getQuestions().getModule().getList().isEmpty()) {
                                // An empty page moves the counter on as well, so the next call
                                // reaches the page limit.
                                mCurrentFavoredQuestionPageNo++;
                            }
                            totalFavoredQuestionPage = Long.valueOf(responseValue.getQuestions().getModule().getTotalPage());
                        }catch (Exception e){
                        }finally {
                            // Runs whatever happened above, so a null response cannot leave the
                            // favored-question pager locked.
                            isFavoredQuestionLoading=false;
                        }
                    }
                });
    }

    /**
     * Loads page 1 of the favored answers, with the answer use case and 2 as its second argument.
     */
    @Override
    public void getFirstPageFavoredAnswer(long userId) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // Compared with getFirstPageAnswer only the second argument differs, 2 here against 3
        // there.
        GetAnswers.RequestValues requestValues = new GetAnswers.RequestValues(userId
                , 2
                , 1
                , PAGE_SIZE
                , true
                , null);
        mUseCaseHandler.execute(new GetAnswers(mAnswersRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetAnswers.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUserDetaiView.showMsg(R.string.question_load_error);
                    }

                    @Override
                    public void onNext(GetAnswers.ResponseValue responseValue) {
                        try {
                            // No null checks; a missing part of the response throws inside the try
                            // and is dropped.
                            if (!responseValue.getAnswers().getModule().getList().isEmpty()) {
                                mUserDetaiView.hideEmptyView();
                                mUserDetaiView.replaceFavoredAnswerList(responseValue.getAnswers().getModule().getList());
                                favoredAnswerList.clear();
                                favoredAnswerList.addAll(responseValue.getAnswers().getModule().getList());
                                // The next another-page call asks for page 2 of the favored
                                // answers.
                                mCurrentFavoredAnswerPageNo = 2;
                            } else if (responseValue.getAnswers().getModule().getList().isEmpty()) {
                                mUserDetaiView.showEmptyView("在江湖还没有赞过任何的回答");
                            }
                            // Sets the limit for getAnotherPageFavoredAnswer.
                            totalFavoredAnswerPage = Long.valueOf(responseValue.getAnswers().getModule().getTotalPage());
                        }catch (Exception e){
                        }
                    }
                });
    }

    /**
     * Loads the next page of favored answers and appends it; its flag and counter are separate
     * from the answer list's own.
     */
    @Override
    public void getAnotherPageFavoredAnswer(long userId) {
        if (isFavoredAnswerLoading) {//防止连续加载多页
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        // Gives the no-more hint without a request once the counter passes the total.
        if (mCurrentFavoredAnswerPageNo > totalFavoredAnswerPage) {
            mUserDetailView.showNoMore();
            return;
        }
        isFavoredAnswerLoading=true;
        GetAnswers.RequestValues requestValues = new GetAnswers.RequestValues(userId
                ,2
                ,mCurrentFavoredAnswerPageNo
                ,PAGE_SIZE
                ,true
                ,null);
        mUseCaseHandler.execute(new GetAnswers(mAnswersRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetAnswers.ResponseValue>() {
                    @Override
                    public void onCompleted() {
                        isFavoredAnswerLoading=false;

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUserDetaiView.showMsg(R.string.question_load_error);
                        isFavoredAnswerLoading=false;
                    }

                    @Override
                    public void onNext(GetAnswers.ResponseValue responseValue) {
                        try {
                            // Every part except responseValue itself is checked; a null
                            // responseValue throws inside the try and is dropped, and the finally
                            // still clears the flag.
                            if (responseValue.getAnswers() != null
                                    && responseValue.getAnswers().getModule() != null
                                    && responseValue.getAnswers().getModule().getList() != null
                                    && !responseValue.getAnswers().getModule().getList().isEmpty()) {
                                mUserDetaiView.addFavoredAnswerList(responseValue.getAnswers().getModule().getList());
                                favoredAnswerList.addAll(responseValue.getAnswers().getModule().getList());
                                mCurrentFavoredAnswerPageNo++;
                            } else if (responseValue.getAnswers() != null
                                    && responseValue.getAnswers().getModule() != null
                                    && responseValue.getAnswers().getModule().getList() != null
                                    && responseValue.getAnswers().getModule().getList().isEmpty()) {
                                // An empty page still moves the counter forward.
                                mCurrentFavoredAnswerPageNo++;
                            }

                            totalFavoredAnswerPage = Long.valueOf(responseValue.getAnswers().getModule().getTotalPage());
                        }catch (Exception e){
                        }finally {
                            // Reset here as well, in case onCompleted is not reached after a
                            // thrown exception.
                            isFavoredAnswerLoading=false;
                        }
                    }
                });
    }

    /**
     * Following is sent as doCancel = false.
     */
    @Override
    public void favorUser(long userId) {
        favorOrDisfavorUser(userId, false);
    }

    /**
     * Unfollowing is sent as doCancel = true.
     */
    @Override
    public void disfavorUser(long userId) {
        favorOrDisfavorUser(userId, true);
    }

    /**
     * Sends a follow or unfollow for the user, then updates the button, the fan count and the
     * other screens. doCancel is read inside the anonymous subscriber, so it must be effectively
     * final.
     */
    private void favorOrDisfavorUser(long userId,boolean doCancel){
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        FollowUser.RequestValues requestValues = new FollowUser.RequestValues(userId, doCancel);
        // No subscribeOn is applied here, so the use case is subscribed on the calling thread; of
        // the two observeOn calls the last one decides where callbacks run, which is the main
        // thread.
        mUseCaseHandler.execute(new FollowUser(mBaseRepository), requestValues).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FavorX.ResponseValue>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mUserDetaiView.showMsg(R.string.fail_with_system_error);
            }

            @Override
            public void onNext(FavorX.ResponseValue responseValue) {
                // The action counts as done only when the module value converts to true; anything
                // else shows the net-error message and changes nothing.
                if (Boolean.valueOf(responseValue.getResult().getModule())) {
                    // The button shows followed after a follow and not followed after an unfollow.
                    mUserDetaiView.setFavorButtonStatus(!doCancel);
                    boolean isFavor=false;
                    // The fan count is changed locally instead of fetched again; on unfollow it is
                    // floored at 0, so a count of 0 stays 0. Without a loaded profile the count is
                    // left alone.
                    if(doCancel&&profile!=null){
                        profile.setFavorerNu(Math.max(0,profile.getFavorerNu()-1));
                        mUserDetaiView.setFansCount(profile.getFavorerNu());
                    }else if(!doCancel&&profile!=null){
                        profile.setFavorerNu(profile.getFavorerNu()+1);
                        mUserDetaiView.setFansCount(profile.getFavorerNu());
                        // isFavor becomes true only on a follow while profile is loaded.
                        isFavor=true;
                    }

                    // The event carries -1 as operator id and the shown user as target, marked as
                    // coming from USER_DETAIL; this presenter's own FollowUserEvent handler skips
                    // that source, so the count changed above is not changed a second time.
                    FollowUserEvent followUserEvent=new FollowUserEvent(-1,userId, FollowUserEvent.FROM_TYPE.USER_DETAIL,!doCancel? isFavor:false);
                    EventBus.getDefault().post(followUserEvent);
                } else {
                    mUserDetaiView.showMsg(R.string.fail_with_net_error);
                }
            }
        });
    }

    /**
     * Follows a question (doCancel = false).
     */
    @Override
    public void favorQuestion(long questionId) {
        favorOrDisfavorQuestion(questionId, false);
    }

    /**
     * Unfollows a question (doCancel = true).
     */
    @Override
    public void disFavorQuestion(long questionId) {
        favorOrDisfavorQuestion(questionId, true);
    }

    /**
     * Sends a follow or unfollow for a question and, on success, patches the follow flag and count
     * of that question in both question lists before giving them back to the view.
     */
    public void favorOrDisfavorQuestion(long questionId, boolean doCancel) {
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        FollowQuestion.RequestValues requestValues = new FollowQuestion.RequestValues(questionId, doCancel);

        mUseCaseHandler.execute(new FollowQuestion(mBaseRepository), requestValues).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FavorX.ResponseValue>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mUserDetaiView.showMsg(R.string.fail_with_system_error);
            }

            @Override
            public void onNext(FavorX.ResponseValue responseValue) {
                // Only a module value that converts to true updates the lists; anything else shows
                // the net-error message.
                if (Boolean.valueOf(responseValue.getResult().getModule())) {
                    //更新所有列表中 对应id的问题
                    for (Question question:questionList) {
                        // Only the first entry with this id is changed; the break stops the search
                        // there.
                        if(question.getCardContent().getId().longValue()==questionId){
                            question.getCardContent().setIsFavor(!doCancel);
                            if(doCancel){
                                // An unfollow floors the follow count at 0, so 0 stays 0; a follow
                                // adds one.
                                question.getCardContent().setFavorNu(Math.max(0,question.getCardContent().getFavorNu()-1));
                            }else {
                                question.getCardContent().setFavorNu(question.getCardContent().getFavorNu()+1);
                            }
                            break;
                        }
                    }
                    // The list goes back to the view even when no entry matched, so the view is
                    // redrawn either way.
                    mUserDetaiView.replaceQuestionList(questionList);

                    // The favored list gets the same change. An unfollowed question stays in this
                    // list with its flag cleared; nothing removes it.
                    for (Question question:favoredQuestionList) {
                        if(question.getCardContent().getId().longValue()==questionId){
                            question.getCardContent().setIsFavor(!doCancel?true:false);
                            if(doCancel){
                                question.getCardContent().setFavorNu(Math.max(0,question.getCardContent().getFavorNu()-1));
                            }else {
                                question.getCardContent().setFavorNu(question.getCardContent().getFavorNu()+1);
                            }
                            break;
                        }
                    }
                    // Also sent to the view even when nothing in the favored list matched.
                    mUserDetaiView.replaceFavoredQuestionList(favoredQuestionList);
                } else {
                    mUserDetaiView.showMsg(R.string.fail_with_net_error);
                }
            }
        });
    }

    /**
     * Opens the question detail screen with the data held in the question card; the boolean
     * literal true is passed as its twelfth argument, which openQuestionDetail does not pass.
     */
    @Override
    public void replyQuestion(Activity activity, Question question) {
        QuestionTransGate.gotoQuestionDetailActivity(activity,
                question.getCardContent().getId(),
                question.getCardContent().getCreaterId(),
                question.getCardContent().getCreaterNick(),
                question.getCardContent().getCreaterAvator(),
                question.getCardContent().getAnon(),
                question.getCardContent().getContent()
                ,question.getCardContent().getIsFavor()
                ,question.getCardContent().getFavorNu()
                ,question.getCardContent().getAnswerNu()
                ,question.getCardContent().getPicList()
                ,true
                ,question.getCardContent().getUrlShareQuestionToWeChatOnly()
                ,question.getCardContent().getUrlShareQuestionToPlatformOtherThanWeChat());
    }

    /**
     * Likes an answer (doCancel = false); the TextView is the one to refresh after success.
     */
    @Override
    public void likeAnswer(TextView likeTV, long answerId) {
        likeOrCancelLikeAnswer(likeTV, answerId, false);
    }

    /**
     * Cancels a like (doCancel = true).
     */
    @Override
    public void cancelLikeAnswer(TextView likeTV, long answerId) {
        likeOrCancelLikeAnswer(likeTV, answerId, true);
    }

    /**
     * Dislikes an answer (doCancel = false).
     */
    @Override
    public void dislikeAnswer(TextView dislikeTV, long answerId) {
        dislikeOrCancelDislikeAnswer(dislikeTV, answerId, false);
    }

    /**
     * Cancels a dislike (doCancel = true).
     */
    @Override
    public void cancelDislikeAnswer(TextView dislikeTV, long answerId) {
        dislikeOrCancelDislikeAnswer(dislikeTV, answerId, true);
    }

    /**
     * Sends an oppose or cancel for an answer and, on success, patches the dislike flag and count
     * of that answer in both answer lists and refreshes the given TextView.
     */
    private void dislikeOrCancelDislikeAnswer(final TextView dislikeTV,long answerId,boolean doCancel){
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        OpposeAnswer.RequestValues requestValues = new OpposeAnswer.RequestValues(answerId, doCancel);
        mUseCaseHandler.execute(new OpposeAnswer(mBaseRepository), requestValues).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FavorX.ResponseValue>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mUserDetaiView.showMsg(R.string.fail_with_system_error);
            }

            @Override
            public void onNext(FavorX.ResponseValue responseValue) {
                // Only a module value that converts to true applies the change; otherwise the
                // net-error message shows.
                if (Boolean.valueOf(responseValue.getResult().getModule())) {
                    //更新所有列表中 对应id的回答
                    for (Answer answer:answerList) {
                        if(answer.getId().longValue()==answerId){
                            // Only the dislike fields change; an existing like on the same answer
                            // is kept, unlike in the AnswerInfoChangedEvent handler.
                            answer.setIsDisLike(!doCancel?true:false);
                            if (doCancel) {
                                // A cancel floors the count at 0: 1 becomes 0 and 0 stays 0.
                                answer.setDisLikeNu(Math.max(answer.getDisLikeNu() - 1, 0));
                            } else {
                                answer.setDisLikeNu(answer.getDisLikeNu() + 1);
                            }
                            // Only the passed TextView is refreshed, not the whole list; when the
                            // answer is in both lists it is set twice, the second time with the
                            // favored list's values.
                            mUserDetaiView.setDislikeTextView(dislikeTV, answer.getIsDisLike(), answer.getDisLikeNu());
                            break;
                        }
                    }

                    // The favored answer list gets the same change to its first matching entry.
                    for (Answer answer:favoredAnswerList) {
                        if(answer.getId().longValue()==answerId){
                            answer.setIsDisLike(!doCancel?true:false);
                            if (doCancel) {
                                answer.setDisLikeNu(Math.max(answer.getDisLikeNu() - 1, 0));
                            } else {
                                answer.setDisLikeNu(answer.getDisLikeNu() + 1);
                            }
                            mUserDetaiView.setDislikeTextView(dislikeTV, answer.getIsDisLike(), answer.getDisLikeNu());
                            break;
                        }
                    }

                } else {
                    mUserDetaiView.showMsg(R.string.fail_with_net_error);
                }
            }
        });
    }
     /**
      * Sends a favor or cancel for an answer and, on success, updates the collect flag and count
      * of that answer in both answer lists and refreshes the given TextView.
      */
     void  likeOrCancelLikeAnswer(final TextView likeTV,long answerId,boolean doCancel){
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            mUserDetailView.showMsg(R.string.question_net_null);
            return;
        }

        FavorAnswer.RequestValues requestValues = new FavorAnswer.RequestValues(answerId, doCancel);
        mUseCaseHandler.execute(new FavorAnswer(mBaseRepository), requestValues).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FavorX.ResponseValue>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mUserDetaiView.showMsg(R.string.fail_with_system_error);
            }

            @Override
            public void onNext(FavorX.ResponseValue responseValue) {
                if (Boolean.valueOf(responseValue.getResult().getModule())) {
                    //更新所有列表中 对应id的回答

                    for (Answer answer:answerList) {
                        if(answer.getId().longValue()==answerId){
                            // Only the collect fields change; an existing dislike on the same
                            // answer is kept.
                            answer.setIsCollect(!doCancel?true:false);
                            if (doCancel) {
                                // A cancel floors the collect count at 0; a like adds one.
                                answer.setCollectNu(Math.max(answer.getCollectNu() - 1, 0));
                            } else {
                                answer.setCollectNu(answer.getCollectNu() + 1);
                            }
                            // Only the passed TextView is redrawn; the list itself is not given
                            // back to the view.
                            mUserDetailView.setLikeTextView(likeTV, answer.getIsCollect(), answer.getCollectNu());
                            break;
                        }
                    }

                    // Same update for the favored answer list; when the answer is in both lists
                    // the TextView ends up showing this list's values.
                    for (Answer answer:favoredAnswerList) {
                        if(answer.getId().longValue()==answerId){
                            answer.setIsCollect(!doCancel?true:false);
                            if (doCancel) {
                                answer.setCollectNu(Math.max(answer.getCollectNu() - 1, 0));
                            } else {
                                answer.setCollectNu(answer.getCollectNu() + 1);
                            }
                            mUserDetailView.setLikeTextView(likeTV, answer.getIsCollect(), answer.getCollectNu());
                            break;
                        }
                    }
                } else {
                    mUserDetaiView.showMsg(R.string.fail_with_net_error);
                }
            }
        });

    }
    /**
     * Forwards the given fields to the question detail screen, without the extra boolean that
     * replyQuestion passes.
     */
    @Override
    public void openQuestionDetail(Activity activity,Long questionId, Long createrId, String createrNick, String createrAvator, int anon, String content,ArrayList<String> picList, boolean isCollect, int collectNu, long answerNu,String urlShareQuestionToWeChatOnly,String urlShareQuestionToPlatformOtherThanWeChat) {
        QuestionTransGate.gotoQuestionDetailActivity(activity,questionId,createrId, createrNick, createrAvator, anon,content,isCollect,collectNu,answerNu,picList,urlShareQuestionToWeChatOnly,urlShareQuestionToPlatformOtherThanWeChat);
    }

    /**
     * Opens the image viewer on the given URLs with position as the starting index passed into
     * MulitImageVO.
     */
    @Override
    public void openImageDetail(Activity activity,List<String> picList, int position) {
        List<PicViewObject> pics = new ArrayList<>();
        // Picture ids are counted up before each use, so three URLs get ids 1, 2 and 3.
        Long aa = 0l;
        for (String pic : picList) {
            PicViewObject vo = new PicViewObject();
            aa++;
            vo.setPicId(aa);
            // The same URL serves as both preview and full image.
            vo.setPicPreViewUrl(pic);
            vo.setPicUrl(pic);
            vo.setFrom(0);
            vo.setPicType(1);
            pics.add(vo);
        }
        // Pairs the starting position with the built picture list for the viewer.
        MulitImageVO controlVO = new MulitImageVO(position, pics);
        Intent intent = new Intent(activity, MultiImageActivity.class);
        Bundle bundle = new Bundle();
        // The serialized object goes into a Bundle that is stored under the same key as the extra.
        bundle.putSerializable("mulit_image_vo", controlVO);
        intent.putExtra("mulit_image_vo", bundle);
        intent.putExtra("mulit_image_pick_mode", 0);
        intent.putExtra("mulit_image_title_button_visable", false);
        intent.putExtra("mulit_image_hide_title", true);
        intent.putExtra("caller_from", 2);
        activity.startActivity(intent);
    }

    /**
     * Opens the fans screen for the given user.
     */
    @Override
    public void openFans(Activity activity,Long userId) {
        QuestionTransGate.gotoFansActivity(activity,userId);
    }

    /**
     * Opens the list of people the given user follows.
     */
    @Override
    public void openFavored(Activity activity,Long userId) {
        QuestionTransGate.gotoInterestedPeopleActivity(activity,userId);
    }

    /**
     * Opens the video player for the given URL and id.
     */
    @Override
    public void openVideoDetail(Activity activity,String videoUrl, long videoId) {
        QuestionTransGate.gotoPlayerActivity(activity,videoUrl,videoId);
    }

    /**
     * Opens the answer detail screen with the answer's current like and dislike state, so that
     * screen starts from the values shown here; two literal true values are passed in fixed
     * positions.
     */
    @Override
    public void openAnswerDetail(Activity activity,final Answer answer,long questionId, String questionTitle,long answerFrom) {
        QuestionTransGate.gotoAnswerDetailActivity(activity,
                questionId,
                answer.getId(),
                answer.getCreaterId(),
                answer.getCreaterNick(),
                answer.getCreaterAvator(),
                questionTitle,
                answer.getAnswerContentObj(),
                answer.getIsCollect(),
                answer.getCollectNu(),
                answer.getIsDisLike(),
                answer.getDisLikeNu(),
                answerFrom,
                true,
                true,answer.getUrlShareAnswerToWeChatOnly(),answer.getUrlShareAnswerToPlatformOtherThanWeChat());
    }

    /**
     * Opens another user's detail screen.
     */
    @Override
    public void openUserDetail(FragmentActivity activity, Long userId) {
        QuestionTransGate.gotoUserDetailActivity(activity,userId);
    }

    /**
     * After this call EventBus delivers events to the onEventMainThread methods below on the main
     * thread, the same thread the request callbacks use, so the lists are changed from one thread.
     */
    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * After this call the presenter no longer gets events, so its lists stop following changes
     * made elsewhere.
     */
    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Applies like and dislike changes made on other screens to both answer lists and redraws a
     * list only when an entry in it changed.
     */
    public void onEventMainThread(AnswerInfoChangedEvent event){

        boolean  isAnswerChangedInCurrentList=false;
        boolean  isAnswerChangedInFavoredList=false;
        // LIKE events are applied whatever screen they came from; DISLIKE events below are applied
        // only when they come from the answer detail screen.
        if(event.infoType == AnswerInfoChangedEvent.INFO_TYPE.LIKE){
            if(event.booleanValue){
                for (int i = 0; i < answerList.size(); i++) {
                    if(answerList.get(i).getId().longValue() == event.answerId){
                        answerList.get(i).setCollectNu(answerList.get(i).getCollectNu()+1);
                        answerList.get(i).setIsCollect(true);

                        // A like and a dislike cannot both be set: when liking an answer that was
                        // disliked, the dislike is dropped and its count goes down by one, floored
                        // at 0, e.g. 2 dislikes become 1.
                        if(answerList.get(i).getIsDisLike()){
                            answerList.get(i).setDisLikeNu(Math.max(0,answerList.get(i).getDisLikeNu()-1));
                            answerList.get(i).setIsDisLike(false);
                        }
                        isAnswerChangedInCurrentList=true;
                        break;
                    }
                }

                // Only the first matching entry in the favored list is changed, the same as in
                // answerList.
                for (Answer answer:favoredAnswerList) {
                    if(answer.getId().longValue() == event.answerId){
                        answer.setCollectNu(answer.getCollectNu()+1);
                        answer.setIsCollect(true);
                        if(answer.getIsDisLike()){
                            answer.setDisLikeNu(Math.max(0,answer.getDisLikeNu()-1));
                            answer.setIsDisLike(false);
                        }
                        isAnswerChangedInFavoredList=true;
                        break;
                    }
                }
            }else {
                // An unlike lowers the like count floored at 0 and clears the flag; the dislike
                // state is not touched.
                for (int i = 0; i < answerList.size(); i++) {
                    if(answerList.get(i).getId().longValue() == event.answerId){
                        answerList.get(i).setCollectNu(Math.max(0,answerList.get(i).getCollectNu()-1));
                        answerList.get(i).setIsCollect(false);
                        isAnswerChangedInCurrentList=true;
                        break;
                    }
                }

                for (Answer answer:favoredAnswerList) {
                    if(answer.getId().longValue() == event.answerId){
                        answer.setCollectNu(Math.max(0,answer.getCollectNu()-1));
                        answer.setIsCollect(false);
                        isAnswerChangedInFavoredList=true;
                        break;
                    }
                }
            }

            // Lists with no matching answer are not sent to the view, so they are not redrawn.
            if (isAnswerChangedInCurrentList) {
                mUserDetaiView.replaceAnswerList(answerList);
            }
            if (isAnswerChangedInFavoredList) {
                mUserDetaiView.replaceFavoredAnswerList(favoredAnswerList);
            }
        }else if(event.from== AnswerInfoChangedEvent.FROM_TYPE.ANSWER_DETAIL&&event.infoType== AnswerInfoChangedEvent.INFO_TYPE.DISLIKE){
            // A dislike sets the dislike flag, adds one to its count and clears any like, lowering
            // the like count floored at 0.
            if(event.booleanValue){

                for (int i = 0; i < answerList.size(); i++) {
                    if(answerList.get(i).getId().longValue() == event.answerId){
                        answerList.get(i).setDisLikeNu(answerList.get(i).getDisLikeNu()+1);
                        answerList.get(i).setIsDisLike(true);

                        // Same mutual exclusion as the like branch: 3 likes become 2 when a liked
                        // answer gets disliked.
                        if(answerList.get(i).getIsCollect()){
                            answerList.get(i).setCollectNu(Math.max(0,answerList.get(i).getCollectNu()-1));
                            answerList.get(i).setIsCollect(false);
                        }
                        isAnswerChangedInCurrentList=true;
                        break;
                    }
                }

                for (int i = 0; i < favoredAnswerList.size(); i++) {
                    if(favoredAnswerList.get(i).getId().longValue() == event.answerId){
                        favoredAnswerList.get(i).setDisLikeNu(favoredAnswerList.get(i).getDisLikeNu()+1);
                        favoredAnswerList.get(i).setIsDisLike(true);

                        if(favoredAnswerList.get(i).getIsCollect()){
                            favoredAnswerList.get(i).setCollectNu(Math.max(0,favoredAnswerList.get(i).getCollectNu()-1));
                            favoredAnswerList.get(i).setIsCollect(false);
                        }
                        isAnswerChangedInFavoredList=true;
                        break;
                    }
                }

            }else {

                // Cancelling a dislike only lowers the dislike count floored at 0 and clears the
                // flag.
                for (int i = 0; i < answerList.size(); i++) {
                    if(answerList.get(i).getId().longValue() == event.answerId){
                        answerList.get(i).setDisLikeNu(Math.max(0,answerList.get(i).getDisLikeNu()-1));
                        answerList.get(i).setIsDisLike(false);
                        isAnswerChangedInCurrentList=true;
                        break;
                    }
                }

                for (int i = 0; i < favoredAnswerList.size(); i++) {
                    if(favoredAnswerList.get(i).getId().longValue()==event.answerId){
                        favoredAnswerList.get(i).setDisLikeNu(Math.max(0,favoredAnswerList.get(i).getDisLikeNu()-1));
                        favoredAnswerList.get(i).setIsDisLike(false);
                        isAnswerChangedInFavoredList=true;
                        break;
                    }
                }

            }
            // As in the like branch, only lists that changed are redrawn.
            if (isAnswerChangedInCurrentList) {
                mUserDetaiView.replaceAnswerList(answerList);
            }
            if (isAnswerChangedInFavoredList) {
                mUserDetaiView.replaceFavoredAnswerList(favoredAnswerList);
            }
        }
    }

    /**
     * Keeps the profile header in step with follow actions made elsewhere. Events marked
     * USER_DETAIL are skipped, since favorOrDisfavorUser already updated this screen before
     * posting them.
     */
    public void onEventMainThread(FollowUserEvent event){
        // When the shown user is the one who followed or unfollowed, the follow count changes;
        // when the shown user is the target, the button state changes instead. An event matching
        // both only takes the first branch.
        if(profile!=null&&profile.getUserId().longValue()==event.operatorId){
            if(event.type!= FollowUserEvent.FROM_TYPE.USER_DETAIL){
                //修正关注数
                if(event.isFavor){
                    profile.setFavorNu(profile.getFavorNu()+1);
                }else {
                    // This decrement has no floor, so a count of 0 becomes -1.
                    profile.setFavorNu(profile.getFavorNu()-1);
                }
                mUserDetailView.setFavorCount(profile.getFavorNu());
            }
        }else if(profile!=null&&profile.getUserId().longValue()==event.targetId){
            // Copies the follow state from the event into the cached profile and onto the button;
            // the fan count is not changed here.
            if(event.type!= FollowUserEvent.FROM_TYPE.USER_DETAIL) {
                profile.setIsFavor(event.isFavor);
                mUserDetailView.setFavorButtonStatus(event.isFavor);
            }
        }

    }

    /**
     * Writes the comment count from the event into the matching answer of both answer lists and
     * redraws each list that changed.
     */
    public void onEventMainThread(CommentInfoChangedEvent event){
        boolean isChangedInAnswerList=false;
        for (Answer answer:answerList) {
            if(answer.getId().longValue()==event.answerId){
                // The event value is cast to int and replaces the count instead of being added to
                // it.
                answer.setCommentNu((int) event.value);
                isChangedInAnswerList=true;
                break;
            }
        }
        if(isChangedInAnswerList){
            mUserDetaiView.replaceAnswerList(answerList);
        }

        boolean isChangedInFavoredList=false;
        for (Answer answer:favoredAnswerList) {
            if(answer.getId().longValue()==event.answerId){
                answer.setCommentNu((int) event.value);
                isChangedInFavoredList = true;
                break;
            }
        }
        if(isChangedInFavoredList){
            mUserDetaiView.replaceFavoredAnswerList(favoredAnswerList);
        }
    }

    /**
     * Handles only FOLLOW events; any other info type leaves both question lists and the view
     * unchanged.
     */
    public void onEventMainThread(QuestionInfoChangedEvent event){
        //更新status
        if(event.infoType == QuestionInfoChangedEvent.INFO_TYPE.FOLLOW){
            // Only the first question with this id is changed; a follow adds one to its count and
            // an unfollow takes one away, floored at 0.
            boolean isChangedInQustionList=false;
            for (Question question:questionList) {
                if(question.getCardContent().getId().longValue() == event.questionId){
                    question.getCardContent().setIsFavor(event.booleanValue);
                    if(event.booleanValue){
                        question.getCardContent().setFavorNu(question.getCardContent().getFavorNu()+1);
                    }else {
                        question.getCardContent().setFavorNu(Math.max(0,question.getCardContent().getFavorNu() - 1));
                    }
                    isChangedInQustionList=true;
                    break;
                }
            }

            // The favored question list gets the same change; an unfollowed question stays in the
            // list.
            boolean isChangedInFavoredQustionList=false;
            for (Question question:favoredQuestionList) {
                if(question.getCardContent().getId().longValue() == event.questionId){
                    question.getCardContent().setIsFavor(event.booleanValue);
                    if(event.booleanValue){
                        question.getCardContent().setFavorNu(question.getCardContent().getFavorNu()+1);
                    }else {
                        question.getCardContent().setFavorNu(Math.max(0,question.getCardContent().getFavorNu() - 1));
                    }
                    isChangedInFavoredQustionList=true;
                    break;
                }
            }

            // Each list is given back to the view only when an entry in it changed.
            if(isChangedInQustionList){
                mUserDetaiView.replaceQuestionList(questionList);
            }

            if(isChangedInFavoredQustionList){
                mUserDetaiView.replaceFavoredQuestionList(favoredQuestionList);
            }
        }
    }

    /**
     * Keeps the lists in step with answers added or deleted elsewhere: a delete removes the answer
     * from both answer lists, and an add raises the answer count of the matching question in both
     * question lists.
     */
    public void onEventMainThread(AddOrDeleteAnswerEvent event){
        // A null event or any type other than DELETE and ADD does nothing.
        if(event!=null&&event.type== AddOrDeleteAnswerEvent.ANSWER_TYPE.DELETE&&answerList!=null){
            Answer tem=null;
            for (Answer answer:answerList) {
                if(answer.getId().longValue()==event.answerId){
                    tem=answer;
                    break;
                }
            }
            if(tem!=null){
                // The matching entry is removed after the loop ends, since removing it during the
                // for-each would throw ConcurrentModificationException.
                answerList.remove(tem);
                mUserDetaiView.replaceAnswerList(answerList);
            }

            tem=null;
            for (Answer answer:favoredAnswerList) {
                if(answer.getId().longValue()==event.answerId){
                    tem=answer;
                    break;
                }
            }
            // Removed by object, so only the first entry with this id goes, even if the id occurs
            // more than once.
            if(tem!=null){
                favoredAnswerList.remove(tem);
                mUserDetaiView.replaceFavoredAnswerList(favoredAnswerList);
            }
        }else if(event!=null&&event.type== AddOrDeleteAnswerEvent.ANSWER_TYPE.ADD&&answerList!=null){
            // Only the first question with the event's question id gets one more answer.
            for (Question question:questionList) {
                if(question.getCardContent().getId().longValue()==event.questionId){
                    question.getCardContent().setAnswerNu(question.getCardContent().getAnswerNu()+1);
                    break;
                }
            }
            // Both question lists go back to the view even when no question matched.
            mUserDetailView.replaceQuestionList(questionList);

            for (Question question:favoredQuestionList) {
                if(question.getCardContent().getId().longValue()==event.questionId){
                    question.getCardContent().setAnswerNu(question.getCardContent().getAnswerNu()+1);
                    break;
                }
            }
            mUserDetailView.replaceFavoredQuestionList(favoredQuestionList);
        }
    }
}
