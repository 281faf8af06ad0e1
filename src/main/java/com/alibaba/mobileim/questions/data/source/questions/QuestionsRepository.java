/*
 * Puts a local and a remote QuestionsDataSource behind the same interface. Create, delete and
 * follow go only to the remote source. Reads also go to the remote source, but when the strategy
 * asks for caching they are preceded by the local copy, and each remote result is written back
 * through saveQuestions. Instances come either from the Dagger component through the constructor
 * or from the static getInstance holder.
 */
package com.alibaba.mobileim.questions.data.source.questions;

import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.Local;
import com.alibaba.mobileim.questions.data.source.Remote;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategy;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategyFactory;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategyType;
import com.alibaba.mobileim.questions.home.domain.usecase.CreateQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.FollowQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.DeleteQuestion;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.functions.Action1;

@Singleton
public class QuestionsRepository implements QuestionsDataSource {

    /**
     * Set only by getInstance and cleared by destroyInstance; instances made through the
     * constructor, as the component does, are not stored here.
     */
    private static QuestionsRepository INSTANCE = null;

    private QuestionsDataSource mQuestionRemoteDataSource;

    private QuestionsDataSource mQuestionLocalDataSource;

    private final RepositoryStrategy mRepositoryStrategy;

    @Inject
    public QuestionsRepository(@Local QuestionsDataSource questionLocalDataSource,
                               @Remote QuestionsDataSource questionRemoteDataSource) {
        mQuestionRemoteDataSource = questionRemoteDataSource;
        mQuestionLocalDataSource = questionLocalDataSource;
        // The strategy is fixed at construction and decides per request whether getQuestions and
        // saveQuestions use the local cache.
        mRepositoryStrategy = RepositoryStrategyFactory.create(RepositoryStrategyType.DEFAULT);
    }

    /**
     * Arguments arrive remote first but are handed to the constructor local first. Once INSTANCE
     * exists, later calls ignore their arguments until destroyInstance runs.
     */
    public static QuestionsRepository getInstance(QuestionsDataSource mQuestionRemoteDataSource,
                                                  QuestionsDataSource mQuestionLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new QuestionsRepository(mQuestionLocalDataSource, mQuestionRemoteDataSource);
        }
        return INSTANCE;
    }

    /**
     * Used to force {@link #getInstance(QuestionsDataSource, QuestionsDataSource)} to create a new
     * instance
     * next time it's called.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Override
    public Observable<FavorX.ResponseValue> followQuestion(FollowQuestion.RequestValues requestValues) {
        return mQuestionRemoteDataSource.followQuestion(requestValues);
    }

    @Override
    public Observable<DeleteQuestion.ResponseValue> deleteQuestion(DeleteQuestion.RequestValues requestValues) {
        return mQuestionRemoteDataSource.deleteQuestion(requestValues);
    }

    @Override
    public Observable<CreateQuestion.ResponseValue> createQuestion(CreateQuestion.RequestValues requestValues) {
        return mQuestionRemoteDataSource.createQuestion(requestValues);
    }

    @Override
    public Observable<GetQuestions.ResponseValue> getQuestions(final GetQuestions.RequestValues requestvalue) {
        // The remote observable is obtained for every request; without caching it is returned as
        // is.
        Observable<GetQuestions.ResponseValue> observable = mQuestionRemoteDataSource.getQuestions(requestvalue);
        if (mRepositoryStrategy.needCache(requestvalue)) {
            // Cache each remote result, and emit the local copy first
            observable = observable.doOnNext(new Action1<GetQuestions.ResponseValue>() {
                @Override
                public void call(GetQuestions.ResponseValue responseValue) {
                    // Null results still reach the subscriber but are not saved.
                    if (responseValue != null) {
                        saveQuestions(requestvalue, responseValue);
                    }
                }
            });
            // concat subscribes to the remote stream only after the local one completes, so cached
            // data comes first. For example, local emits L and completes, then remote emits R,
            // which is saved and then delivered, giving L then R. A local error ends the stream
            // before the remote one is reached.
            observable = Observable.concat(mQuestionLocalDataSource.getQuestions(requestvalue), observable);
        }
        return observable;
    }

    @Override
    public void saveQuestions(GetQuestions.RequestValues requestValues, GetQuestions.ResponseValue responseValue) {
        // Repeats the strategy check for direct callers, so a request not meant for caching is
        // never written locally.
        if (mRepositoryStrategy.needCache(requestValues)) {
            mQuestionLocalDataSource.saveQuestions(requestValues, responseValue);
        }
    }
}
