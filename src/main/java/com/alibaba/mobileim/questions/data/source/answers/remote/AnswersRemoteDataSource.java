/*
 * Fetches, creates and deletes answers over MTOP by wrapping a blocking call to the shared service
 * manager in an Observable. Each operation builds an MTopBiz adapter (query, create or delete);
 * the adapter supplies the request object and parses the reply. The parsed value is emitted once,
 * followed by completion. Work starts only when something subscribes, and Schedulers.immediate()
 * runs it on the subscribing thread, so callers must move the subscription off the main thread
 * themselves. getInstance hands out one process-wide instance.
 */
package com.alibaba.mobileim.questions.data.source.answers.remote;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.FavorAnswer;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.GetAnswers;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.answers.AnswersDataSource;
import com.alibaba.mobileim.questions.data.source.answers.remote.mtop.MtopCreateAnswer;
import com.alibaba.mobileim.questions.data.source.answers.remote.mtop.MtopDeleteAnswer;
import com.alibaba.mobileim.questions.data.source.answers.remote.mtop.MtopQueryAnswers;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.CreateAnswer;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AnswersRemoteDataSource implements AnswersDataSource {

    /**
     * Declared volatile so that the double-checked lock in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile AnswersRemoteDataSource INSTANCE = null;

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, stops two racing threads from each creating one.
     */
    public static AnswersRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            synchronized (AnswersRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AnswersRemoteDataSource();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public Observable<GetAnswers.ResponseValue> getAnswers(final GetAnswers.RequestValues requestValues) {
        // Nothing is sent until subscription, and each new subscription makes a fresh network
        // call.
        Observable<GetAnswers.ResponseValue> responseValueObservable = Observable.create(new Observable.OnSubscribe<GetAnswers.ResponseValue>() {
            @Override
            public void call(Subscriber<? super GetAnswers.ResponseValue> subscriber) {
                // Blocks until the manager returns. MtopQueryAnswers.onApiResponse returns null
                // when parsing fails, and whatever the manager returns goes to onNext without a
                // check.
                GetAnswers.ResponseValue responseValue = MtopServiceManager.getInstance().doMtopApi(new MtopQueryAnswers(requestValues));
                subscriber.onNext(responseValue);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.immediate());
        return responseValueObservable;
    }

    @Override
    public void saveAnswers(GetAnswers.RequestValues requestValues, GetAnswers.ResponseValue responseValue) {
    }

    @Override
    public Observable<CreateAnswer.ResponseValue> createAnswer(final CreateAnswer.RequestValues requestValues) {
        Observable<CreateAnswer.ResponseValue> responseValueObservable = Observable.create(new Observable.OnSubscribe<CreateAnswer.ResponseValue>() {
            @Override
            public void call(Subscriber<? super CreateAnswer.ResponseValue> subscriber) {
                // Follows the same pattern as getAnswers. The emitted value wraps the LongResponse
                // parsed from the create reply, or is null if that parse failed.
                CreateAnswer.ResponseValue responseValue = MtopServiceManager.getInstance().doMtopApi(new MtopCreateAnswer(requestValues));
                subscriber.onNext(responseValue);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.immediate());
        return responseValueObservable;
    }

    @Override
    public Observable<DeleteAnswer.ResponseValue> deleteAnswer(final DeleteAnswer.RequestValues requestValues) {
        Observable<DeleteAnswer.ResponseValue> responseValueObservable = Observable.create(new Observable.OnSubscribe<DeleteAnswer.ResponseValue>() {
            @Override
            public void call(Subscriber<? super DeleteAnswer.ResponseValue> subscriber) {
                // Emits the BooleanResponse wrapper from the delete reply. A failed parse reaches
                // subscribers as a null item, not as an error.
                DeleteAnswer.ResponseValue responseValue = MtopServiceManager.getInstance().doMtopApi(new MtopDeleteAnswer(requestValues));
                subscriber.onNext(responseValue);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.immediate());
        return responseValueObservable;
    }

    @Override
    public Observable<FavorX.ResponseValue> favorAnswer(FavorAnswer.RequestValues requestValues) {
        return null;
    }
}
