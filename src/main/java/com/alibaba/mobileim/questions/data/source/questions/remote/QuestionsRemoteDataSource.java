/*
 * Sends question create, delete and list requests through the shared MtopServiceManager and
 * exposes each result as an Observable. getInstance hands out one process-wide instance. Each
 * request method wraps a synchronous doMtopApi call in Observable.create, so nothing is sent until
 * someone subscribes, and every new subscription sends the request again. subscribeOn uses the
 * immediate scheduler, so the call runs on whatever thread subscribes. A caller that wants the
 * work off its own thread has to supply its own scheduler.
 */
package com.alibaba.mobileim.questions.data.source.questions.remote;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsDataSource;
import com.alibaba.mobileim.questions.data.source.questions.remote.mtop.MtopCreateQuestion;
import com.alibaba.mobileim.questions.data.source.questions.remote.mtop.MtopDeleteQuestion;
import com.alibaba.mobileim.questions.data.source.questions.remote.mtop.MtopQueryQuestions;
import com.alibaba.mobileim.questions.home.domain.usecase.CreateQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.FollowQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.DeleteQuestion;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Data source backed by mtop remote calls.
 */
public class QuestionsRemoteDataSource implements QuestionsDataSource {

    /**
     * volatile guarantees that a thread seeing a non-null INSTANCE also sees the fully constructed
     * object. The double-checked locking in getInstance depends on this.
     */
    private static volatile QuestionsRemoteDataSource INSTANCE = null;

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * ensures that two threads racing past the first check create only one instance.
     */
    public static QuestionsRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            synchronized (QuestionsRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QuestionsRemoteDataSource();
                }
            }
        }

        return INSTANCE;
    }


    @Override
    public Observable<FavorX.ResponseValue> followQuestion(FollowQuestion.RequestValues values) {
        return null;
    }

    @Override
    public Observable<DeleteQuestion.ResponseValue> deleteQuestion(final DeleteQuestion.RequestValues requestValues) {
        return Observable.create(new Observable.OnSubscribe<DeleteQuestion.ResponseValue>() {
            @Override
            public void call(Subscriber<? super DeleteQuestion.ResponseValue> subscriber) {
                // An exception thrown by doMtopApi escapes call, and RxJava's subscribe delivers
                // it to onError, so onCompleted is not reached.
                subscriber.onNext(MtopServiceManager.getInstance().doMtopApi(new MtopDeleteQuestion(requestValues)));
                subscriber.onCompleted();
            }
        }
        ).subscribeOn(Schedulers.immediate());
    }

    @Override
    public Observable<CreateQuestion.ResponseValue> createQuestion(final CreateQuestion.RequestValues requestValues) {
        return Observable.create(new Observable.OnSubscribe<CreateQuestion.ResponseValue>() {
            @Override
            public void call(Subscriber<? super CreateQuestion.ResponseValue> subscriber) {
                subscriber.onNext(MtopServiceManager.getInstance().doMtopApi(new MtopCreateQuestion(requestValues)));
                subscriber.onCompleted();
            }
        }
        ).subscribeOn(Schedulers.immediate());
    }


    @Override
    public Observable<GetQuestions.ResponseValue> getQuestions(final GetQuestions.RequestValues requestValues) {
        return Observable.create(new Observable.OnSubscribe<GetQuestions.ResponseValue>() {
            @Override
            public void call(Subscriber<? super GetQuestions.ResponseValue> subscriber) {
                // Emits one value and then completes for each subscription. The biz object is
                // built inside call, so it captures requestValues as they stand at subscribe time,
                // not at the time getQuestions was called.
                subscriber.onNext(MtopServiceManager.getInstance().doMtopApi(new MtopQueryQuestions(requestValues)));
                subscriber.onCompleted();
            }
        }
        ).subscribeOn(Schedulers.immediate());

    }

    @Override
    public void saveQuestions(GetQuestions.RequestValues requestValues, GetQuestions.ResponseValue responseValue) {

    }
}
