/*
 * Runs question searches for the search screen and keeps the result list the view reads through
 * getSearchQuestionList. searchQuestion fetches page 1 and replaces both the list and the total
 * page count. searchMoreQuestion appends later pages, so it needs an earlier searchQuestion
 * response to have left a non-null list. Both run the GetQuestions use case on an IO thread and
 * handle results on the main thread, then tell the view to redraw. Between registerEventBus and
 * unregisterEventBus, EventBus handlers patch follow and answer counts in place when a shown
 * question changes elsewhere.
 */
package com.alibaba.mobileim.questions.questionsearch;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.CardContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.QuestionsResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;
import com.alibaba.mobileim.questions.eventbus.event.AddOrDeleteAnswerEvent;
import com.alibaba.mobileim.questions.eventbus.event.QuestionInfoChangedEvent;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;
import com.alibaba.mobileim.utility.PrefsTools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class QuestionSearchPresenter implements QuestionSearchContract.Presenter {
    private QuestionSearchContract.View mQuestionSearchView;

    private UseCaseHandler mUseCaseHandler;

    private QuestionsRepository mQuestionRepository;

    /**
     * Page size sent with both the first-page and the later-page requests.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Current results shown by the view. It is null until the first searchQuestion response,
     * replaced by each new search, and appended to by searchMoreQuestion.
     */
    private List<Question> mQuestionList;

    /**
     * 当前的总页数
     */
    private int mTotalPage;

    /**
     * 列表底部占位项的 source 值
     */
    public static final int Footer = -123;
    /**
     * One instance is created in the constructor and reused. addFooter never inserts a second
     * copy, and removeFooter removes the copy it added.
     */
    private Question mFooterQuestion;

    /**
     * Sent with every request. It stays 0 when there is no account or no stored value under the
     * account key.
     */
    private long mUserId;

    @Inject
    public QuestionSearchPresenter(QuestionSearchContract.View sview, UseCaseHandler usecaseHand
                                            ,QuestionsRepository questionRes) {
        this.mQuestionSearchView = sview;
        this.mUseCaseHandler = usecaseHand;
        this.mQuestionRepository = questionRes;
        IWangXinAccount accountInfo = WangXinApi.getInstance().getAccount();
        if (accountInfo != null) {
            String shortId = AccountUtils.getShortUserID(accountInfo.getLid());
            // The preference key is the fixed prefix followed by the short form of the account's
            // login ID.
            mUserId = PrefsTools.getLongPrefs(IMChannel.getApplication(),"AccountLongId_"+shortId,0L);
        }
        mFooterQuestion = new Question();
        mFooterQuestion.setSource(Footer);
    }

    @Inject
    void setupListeners() {
        mQuestionSearchView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void searchQuestion(String query) {
        // Always asks for page 1. The remaining literal arguments are the same ones
        // searchMoreQuestion sends.
        GetQuestions.RequestValues requestValues =
                new GetQuestions.RequestValues(1,PAGE_SIZE,query,true,"0","","1",
                        mUserId,null);
        // The work runs on the IO scheduler, and the callbacks are observed on the main thread so
        // they can touch the view directly.
        mUseCaseHandler.execute(new GetQuestions(mQuestionRepository),requestValues)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // With no connection type, the network-failure message is
                                    // shown and the empty-state button is disabled. Otherwise the
                                    // no-results message is shown and the button is enabled.
                                    if (HttpChannel.getInstance().getCommuType() == WXType.WXCommuType.commu_null){
                                        mQuestionSearchView.showFail("网络不给力，连到月球了吗？请检查网络连接");
                                        mQuestionSearchView.setEmptyBtn(false);
                                    } else{
                                        mQuestionSearchView.showFail("没有相关结果，你去提问肯定火");
                                        mQuestionSearchView.setEmptyBtn(true);
                                    }
                                }

                                @Override
                                public void onNext(GetQuestions.ResponseValue value) {
                                    if (value != null) {
                                        QuestionsResponse questionsResponse = value.getQuestions();
                                        if (questionsResponse.getModule() != null) {
                                            String totalPage = questionsResponse.getModule().getTotalPage();
                                            // If parsing fails, mTotalPage keeps its previous
                                            // value rather than being reset.
                                            if (totalPage != null) {
                                                try {
                                                    mTotalPage = Integer.parseInt(totalPage);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        // A non-empty page replaces the list, redraws, and returns
                                        // early, so the failure messages below are skipped.
                                        if (questionsResponse.getModule() != null &&
                                                questionsResponse.getModule().getList() != null
                                                                    &&questionsResponse.getModule()
                                                                        .getList().size() > 0){
                                            mQuestionList = questionsResponse.getModule().getList();
                                            mQuestionSearchView.updateSearchList();
                                            return;
                                        } else {
                                            mQuestionList = new ArrayList<>();
                                        }
                                    } else {
                                        mQuestionList = new ArrayList<>();
                                    }
                                    // An empty or missing result shows the same messages as
                                    // onError. The list is still redrawn below so that old results
                                    // disappear.
                                    if (mQuestionList.size() == 0){
                                        if (HttpChannel.getInstance().getCommuType() == WXType.WXCommuType.commu_null){
                                            mQuestionSearchView.showFail("网络不给力，连到月球了吗？请检查网络连接");
                                            mQuestionSearchView.setEmptyBtn(false);
                                        } else{
                                            mQuestionSearchView.showFail("没有相关结果，你去提问肯定火");
                                            mQuestionSearchView.setEmptyBtn(true);
                                        }
                                    }
                                    mQuestionSearchView.updateSearchList();
                                }
                            });
    }

    @Override
    public void searchMoreQuestion(int page, String query) {
        GetQuestions.RequestValues requestValues =
                new GetQuestions.RequestValues(page,PAGE_SIZE,query,true,"0","","1"
                                                ,mUserId,null);
        mUseCaseHandler.execute(new GetQuestions(mQuestionRepository),requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetQuestions.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors on later pages are ignored, and the list and view stay as they were.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(GetQuestions.ResponseValue value) {
                        if (value != null) {
                            QuestionsResponse response = value.getQuestions();
                            if (response.getModule() != null &&
                                    response.getModule().getList() != null){
                                List<Question> questions = response.getModule().getList();
                                // An empty page adds nothing and does not redraw the view.
                                if (questions != null && questions.size() > 0){
                                    mQuestionList.addAll(questions);
                                    mQuestionSearchView.updateSearchList();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public List<Question> getSearchQuestionList() {
        return mQuestionList;
    }

    @Override
    public boolean hasMoreQuestions(int page) {
        // For example, with mTotalPage 3, page 3 gives true and page 4 gives false. Before any
        // response mTotalPage is 0, so every page from 1 up gives false.
        return page <= mTotalPage;
    }

    @Override
    public boolean addFooter() {
        // Returns true only when the footer was actually appended. It returns false when there is
        // no list yet or the footer is already in it.
        if (mQuestionList != null && !mQuestionList.contains(mFooterQuestion)){
            mQuestionList.add(mFooterQuestion);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void removeFooter() {
        if (mQuestionList != null){
            mQuestionList.remove(mFooterQuestion);
        }
    }

    @Override
    public int getTotalPage() {
        return mTotalPage;
    }

    /**
     * Finds the first question whose card ID matches and stops there. For FOLLOW events, the favor
     * count moves by one and the favor flag is set to match. Other info types only trigger a
     * refresh.
     */
    public void onEventMainThread(QuestionInfoChangedEvent event) {
        if (event == null) {
            return;
        }
        if (mQuestionList != null && mQuestionList.size() > 0){
            long questionId = event.questionId;
            for (Question question : mQuestionList) {
                if (question != null && question.getCardContent() != null &&
                        question.getCardContent().getId() == questionId) {
                    if (event.infoType == QuestionInfoChangedEvent.INFO_TYPE.FOLLOW) {
                        if (event.booleanValue) {
                            question.getCardContent().setFavorNu(question.getCardContent()
                                    .getFavorNu() + 1);
                            question.getCardContent().setIsFavor(true);
                        } else {
                            question.getCardContent().setFavorNu(question.getCardContent()
                                    .getFavorNu() - 1);
                            question.getCardContent().setIsFavor(false);
                        }
                    }
                    mQuestionSearchView.refreshListView();
                    break;
                }
            }
        }
    }

    /**
     * Acts on the first question whose card ID matches. ADD raises the answer count and refreshes
     * the list. DELETE lowers the count and removes the first answer with the event's ID. If the
     * answer list is left empty, the question itself is dropped and the list refreshes. For
     * example, a card holding only answer a1 that gets a DELETE for a1 ends at count minus one,
     * and the question leaves the list.
     */
    public void onEventMainThread(AddOrDeleteAnswerEvent event) {
        if (event == null) {
            return;
        }
        if (mQuestionList != null && mQuestionList.size() > 0){
            long answerId = event.answerId;
            long questionId = event.questionId;
            AddOrDeleteAnswerEvent.ANSWER_TYPE answerType = event.type;
            Iterator<Question> iterator = mQuestionList.iterator();
            while (iterator.hasNext()) {
                Question question = iterator.next();
                if (question != null && question.getCardContent() != null &&
                        question.getCardContent().getId() == questionId) {
                    CardContent cardContent = question.getCardContent();
                    if (answerType == AddOrDeleteAnswerEvent.ANSWER_TYPE.ADD) {
                        cardContent.setAnswerNu(question.getCardContent().getAnswerNu() + 1L);
                        mQuestionSearchView.refreshListView();
                    } else if (answerType == AddOrDeleteAnswerEvent.ANSWER_TYPE.DELETE) {
                        cardContent.setAnswerNu(question.getCardContent().getAnswerNu() - 1L);
                        List<Answer> answers = cardContent.getAnswers();
                        if (answers != null) {
                            Iterator<Answer> iteratorAnswer = answers.iterator();
                            while (iteratorAnswer.hasNext()) {
                                Answer curAnswer = iteratorAnswer.next();
                                if (curAnswer.getId() == answerId) {
                                    iteratorAnswer.remove();
                                    break;
                                }
                            }
                            // 问题下已没有回答时从列表中移除
                            if (answers.size() == 0) {
                                // The removal goes through the list's iterator so it happens
                                // during the loop without a concurrent-modification error.
                                iterator.remove();
                                mQuestionSearchView.refreshListView();
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void registerEventBus() {
        // The presenter must be registered for the two onEventMainThread handlers to receive
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
