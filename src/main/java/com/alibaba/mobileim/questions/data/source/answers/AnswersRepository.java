/*
 * Combines a remote and a local answers source behind the same interface, with a
 * RepositoryStrategy deciding per request whether local caching applies. Only getAnswers and
 * saveAnswers touch the local source. Create, delete and favor go straight to the remote source.
 * Instances come either from Dagger through the injected constructor or from the static
 * getInstance/destroyInstance pair, which holds one instance in a static field apart from Dagger.
 */
package com.alibaba.mobileim.questions.data.source.answers;

import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.FavorAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.GetAnswers;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.Local;
import com.alibaba.mobileim.questions.data.source.Remote;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategy;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategyFactory;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategyType;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.CreateAnswer;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.functions.Action1;

/**
 * 配置Answers数据仓库的缓存和拉刷新策略
 */
@Singleton
public class AnswersRepository implements AnswersDataSource {

    /**
     * Used only by getInstance and destroyInstance. Repositories built through the injected
     * constructor are not stored here.
     */
    private static AnswersRepository INSTANCE = null;

    /**
     * 这个变量有可能为空
     */
    private AnswersDataSource mAnswersRemoteDataSource = null;

    /**
     * 这个变量有可能为空
     */
    private AnswersDataSource mAnswersLocalDataSource = null;

    /**
     * Fixed to the DEFAULT strategy when constructed. Both getAnswers and saveAnswers consult it
     * for each request.
     */
    private final RepositoryStrategy mRepositoryStrategy;


    @Inject
    public AnswersRepository(@Local AnswersDataSource answersLocalDataSource,
            @Remote AnswersDataSource questionRemoteDataSource) {
        mAnswersRemoteDataSource = ActivityUtils.checkNotNull(questionRemoteDataSource);
        mAnswersLocalDataSource = ActivityUtils.checkNotNull(answersLocalDataSource);
        mRepositoryStrategy = RepositoryStrategyFactory.create(RepositoryStrategyType.DEFAULT);
    }


    public static AnswersRepository getInstance(AnswersDataSource questionsLocalDataSource,
            AnswersDataSource questionsRemoteDataSource) {
        // Arguments are ignored once an instance exists. For example, a second call with different
        // sources still returns the first repository until destroyInstance clears the field.
        if (INSTANCE == null) {
            INSTANCE = new AnswersRepository(questionsLocalDataSource, questionsRemoteDataSource);
        }
        return INSTANCE;
    }

    /**
     * Used to force {@link #getInstance(AnswersDataSource, AnswersDataSource)}
     * to create a new instance next time it's called.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }


    @Override
    public Observable<GetAnswers.ResponseValue> getAnswers(final GetAnswers.RequestValues getAnswers) {
        // When caching applies, emit the local cache first, then the remote result, which is saved to the cache.
        Observable<GetAnswers.ResponseValue> originObservable = mAnswersRemoteDataSource.getAnswers(getAnswers);
        // needCache is evaluated once, when the Observable is assembled, not again on each
        // subscription.
        if (mRepositoryStrategy.needCache(getAnswers)) {
            originObservable = originObservable.doOnNext(
                    new Action1<GetAnswers.ResponseValue>() {
                        @Override
                        public void call(GetAnswers.ResponseValue answers) {
                            if (answers != null) {
                                // Goes through this repository's own saveAnswers, which checks the
                                // strategy again before writing to the local source.
                                saveAnswers(getAnswers, answers);
                            }
                        }
                    }
            );
            // concat subscribes to the remote Observable only after the local one completes.
            // Subscribers therefore receive the cached value first, and an error from the local
            // source ends the stream before the remote fetch starts.
            originObservable = Observable.concat(
                    mAnswersLocalDataSource.getAnswers(getAnswers),
                    originObservable);
        }
        return originObservable;
    }

    @Override
    public Observable<CreateAnswer.ResponseValue> createAnswer(CreateAnswer.RequestValues getAnswers) {
        // Writes bypass the cache entirely, and the remote Observable is returned unchanged.
        return mAnswersRemoteDataSource.createAnswer(getAnswers);
    }

    @Override
    public Observable<DeleteAnswer.ResponseValue> deleteAnswer(DeleteAnswer.RequestValues getAnswers) {
        return mAnswersRemoteDataSource.deleteAnswer(getAnswers);
    }

    @Override
    public Observable<FavorX.ResponseValue> favorAnswer(FavorAnswer.RequestValues getAnswers) {
        return mAnswersRemoteDataSource.favorAnswer(getAnswers);
    }

    @Override
    public void saveAnswers(GetAnswers.RequestValues requestValues, GetAnswers.ResponseValue responseValue)
    {
        // This guard also applies when callers invoke saveAnswers directly, so a request the
        // strategy does not cache is never written locally.
        if (mRepositoryStrategy.needCache(requestValues)) {
            mAnswersLocalDataSource.saveAnswers(requestValues, responseValue);
        }
    }
}
