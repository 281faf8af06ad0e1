/*
 * Presenter for asking a question and searching for similar ones. askQuestion and searchQuestion
 * run use cases through the UseCaseHandler and report back to the view. Search results build up in
 * mQuestionList page by page: page 1 replaces the list, later pages append to it, and mTotalPage
 * is updated from each response. A single sentinel Question marks the footer row and is added or
 * removed through addFooter and removeFooter. While registered on the EventBus, the presenter
 * updates follow and answer counts in the cached list when change events are posted, so
 * registerEventBus and unregisterEventBus must be called in pairs.
 */
package com.alibaba.mobileim.questions.questionask;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.questions.base.domain.entity.base.LongResponse;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.CardContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.QuestionsResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;
import com.alibaba.mobileim.questions.eventbus.event.AddOrDeleteAnswerEvent;
import com.alibaba.mobileim.questions.eventbus.event.QuestionInfoChangedEvent;
import com.alibaba.mobileim.questions.home.domain.usecase.CreateQuestion;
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

public class QuestionAskPresenter implements QuestionAskContract.Presenter {
    /**
     * Source value that marks the footer sentinel; the adapter compares against it to choose the
     * footer layout.
     */
    public final static int Footer = -123;
    private QuestionAskContract.View mQuestionAskView;
    private UseCaseHandler mUseCaseHandler;
    private QuestionsRepository mQuestionsRepository;
    /**
     * Numeric user id read from preferences under a key built from the short account id. It stays
     * 0 when there is no current account or no stored value.
     */
    private long mUserId;
    /**
     * Total page count last parsed from a search response. It is 0 until one arrives, so
     * hasMoreQuestions(1) returns false before the first search.
     */
    private int mTotalPage;
    /**
     * Null until the first search response arrives. Page 1 replaces it and later pages append to
     * it.
     */
    private List<Question> mQuestionList;
    /**
     * One shared instance, so addFooter and removeFooter add and remove this same object.
     */
    private Question mFooterQuestion;
    private static final int PAGE_SIZE = 10;

    @Inject
    public QuestionAskPresenter(QuestionAskContract.View view, UseCaseHandler handler,
                          QuestionsRepository repository) {
        mQuestionAskView = view;
        mUseCaseHandler = handler;
        mQuestionsRepository = repository;

        IWangXinAccount currentAccount = WangXinApi.getInstance().getAccount();
        if (currentAccount != null){
            String userId = AccountUtils.getShortUserID(currentAccount.getLid());
            mUserId = PrefsTools.getLongPrefs(IMChannel.getApplication(), "AccountLongId_" + userId, 0L);
        }
        // The footer is a blank Question whose only set field is its source.
        mFooterQuestion = new Question();
        mFooterQuestion.setSource(Footer);
    }

    /**
     * Runs after construction through the members injector, so the view receives a fully built
     * presenter.
     */
    @Inject
    void setupListeners() {
        mQuestionAskView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void askQuestion(String question, String reason, boolean isAnonymous) {
        CreateQuestion.RequestValues requestValues = new CreateQuestion.RequestValues(question,reason,isAnonymous);
        mUseCaseHandler.execute(new CreateQuestion(mQuestionsRepository), requestValues)
                .subscribe(new Subscriber<CreateQuestion.ResponseValue>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mQuestionAskView.showFailToast("网络问题，问题需要重新发布，怪我咯");
                    }

                    @Override
                    public void onNext(CreateQuestion.ResponseValue rs) {
                        // Success needs a module id above 0. A null response, a null result, or an
                        // id of 0 or below shows the same failure message as an error.
                        if (rs != null) {
                           LongResponse response = rs.getResult();
                            if (response != null){
                                long questionId =response.getModule();
                                if (questionId > 0){
                                    mQuestionAskView.onAskSuccess();
                                    mQuestionAskView.gotoQuestionDetailActivity(response.getModule());
                                    return;
                                }
                            }
                        }
                        mQuestionAskView.showFailToast("网络问题，问题需要重新发布，怪我咯");
                    }
                });
    }

    @Override
    public void searchQuestion(final int pageNum, String matchKeyword) {
        // Each request asks for PAGE_SIZE (10) results for the given page and keyword and passes
        // the stored user id. The other constant arguments are the same for every search.
        GetQuestions.RequestValues requestValues = new GetQuestions.RequestValues(pageNum, PAGE_SIZE, matchKeyword, true, "0", "", "1",mUserId, null);
        // Work runs on the io scheduler and results arrive on the main thread, so the list and the
        // view are only touched there.
        mUseCaseHandler.execute(new GetQuestions(mQuestionsRepository), requestValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GetQuestions.ResponseValue>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On error the list is left as it was and the view refreshes from it.
                mQuestionAskView.updateSearchList();
            }

            @Override
            public void onNext(GetQuestions.ResponseValue rs) {
                if (rs != null) {
                    QuestionsResponse response = rs.getQuestions();
                    // A non-empty page 1 replaces the list object, and pages above 1 append to it;
                    // a page of 0 or below changes nothing here.
                    if (response.getModule() != null && response.getModule().getList() != null && response.getModule().getList().size() > 0) {
                        if (pageNum == 1) {
                            mQuestionList = response.getModule().getList();
                        }else if (pageNum > 1){
                            mQuestionList.addAll(response.getModule().getList());
                        }

                    }else {
                        // An empty page 1 becomes a new empty list, while an empty later page
                        // keeps the results gathered so far.
                        if (pageNum == 1){
                            mQuestionList = new ArrayList<>();
                        }
                    }
                    if (response != null && response.getModule() != null) {
                        // The total page count arrives as a string; for example, "5" sets 5. A
                        // value that fails to parse leaves the previous total in place.
                        String totalPage = response.getModule().getTotalPage();
                        if (totalPage != null) {
                            try {
                                mTotalPage = Integer.parseInt(totalPage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    if (pageNum == 1){
                        mQuestionList = new ArrayList<>();
                    }
                }
                mQuestionAskView.updateSearchList();
            }
        });
    }

    @Override
    public boolean hasMoreQuestions(int pageNum) {
        // Pages are 1-based and the count is inclusive: with a total of 3, hasMoreQuestions(3) is
        // true and hasMoreQuestions(4) is false.
        if (pageNum > mTotalPage){
            return false;
        }
        return true;
    }

    @Override
    public List<Question> getSearchQuestionList() {
        // Returns the live list, not a copy, so callers see later appends and footer changes.
        return mQuestionList;
    }

    @Override
    public boolean addFooter() {
        // Adds the footer at the end only when it is absent, so repeated calls leave a single
        // footer. Returns false when no search has set a list yet or the footer is already there.
        if (mQuestionList != null) {
            if (!mQuestionList.contains(mFooterQuestion)) {
                mQuestionList.add(mFooterQuestion);
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeFooter(){
        if (mQuestionList != null){
            // Removing a footer that is not in the list leaves the list unchanged.
            mQuestionList.remove(mFooterQuestion);
        }
    }

    @Override
    public int getTotalPage() {
        return mTotalPage;
    }

    /**
     * Called on the main thread by EventBus while the presenter is registered. It finds the first
     * cached question whose card id matches. A FOLLOW event moves that card's favor count by one
     * and sets isFavor to match; for example, 4 becomes 5 when booleanValue is true and 3 when it
     * is false. Any matching event, of any info type, refreshes the list.
     */
    public void onEventMainThread(QuestionInfoChangedEvent event) {
        if (event != null && mQuestionList != null && mQuestionList.size() > 0) {
            long questionId = event.questionId;
            for (Question question : mQuestionList) {
                if (question != null && question.getCardContent() != null) {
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
                        mQuestionAskView.refreshListView();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Updates the first cached question whose card id matches. ADD raises the answer count and
     * refreshes the view. DELETE lowers the count and removes the answer with the given id from
     * the card's answer list. It walks an explicit iterator so the question itself can be removed
     * during the loop.
     */
    public void onEventMainThread(AddOrDeleteAnswerEvent event) {
        if (event != null && mQuestionList != null && mQuestionList.size() > 0) {
            long answerId = event.answerId;
            long questionId = event.questionId;
            AddOrDeleteAnswerEvent.ANSWER_TYPE answerType = event.type;
            Iterator<Question> itr = mQuestionList.iterator();
            while (itr.hasNext()){
                Question question = itr.next();
                if (question != null && question.getCardContent() != null) {
                    if (question.getCardContent().getId() == questionId) {
                        CardContent cardContent = question.getCardContent();
                        if (answerType == AddOrDeleteAnswerEvent.ANSWER_TYPE.ADD) {
                            cardContent.setAnswerNu(question.getCardContent().getAnswerNu() + 1);
                            mQuestionAskView.refreshListView();
                        } else if (answerType == AddOrDeleteAnswerEvent.ANSWER_TYPE.DELETE) {
                            cardContent.setAnswerNu(question.getCardContent().getAnswerNu() - 1);
                            List<Answer> answerList = cardContent.getAnswers();
                            if (answerList != null) {
                                Iterator<Answer> it = answerList.iterator();
                                while (it.hasNext()){
                                    Answer answer = it.next();
                                if (answer.getId() == answerId) {
                                    it.remove();
                                    break;
                                }
                            }
                            // When the card has no answers left, the question leaves the search
                            // results. For deletions, the view is refreshed only in this case.
                            if (answerList.size() == 0) {
                                itr.remove();
                                mQuestionAskView.refreshListView();
                            }
                            }
                        }
                        // Only the first matching question is updated.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void registerEventBus() {
        // Once registered, both onEventMainThread methods receive events. Delivery continues until
        // unregisterEventBus is called.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
