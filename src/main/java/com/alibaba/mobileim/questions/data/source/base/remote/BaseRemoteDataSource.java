/*
 * Remote BaseDataSource that turns each favor and bad-report request into a single-value RxJava
 * Observable. Each method wraps its RequestValues in the matching MTopBiz adapter from the mtop
 * package and passes it to MtopServiceManager.doMtopApi inside the subscribe callback. It then
 * emits the cast result and completes. Nothing runs until someone subscribes, and each new
 * subscription repeats the call.
 */
package com.alibaba.mobileim.questions.data.source.base.remote;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.questions.base.domain.usecase.base.BadReport;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavoredXUsers;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavors;
import com.alibaba.mobileim.questions.data.source.base.BaseDataSource;
import com.alibaba.mobileim.questions.data.source.base.remote.mtop.MtopDoBadReport;
import com.alibaba.mobileim.questions.data.source.base.remote.mtop.MtopFavorX;
import com.alibaba.mobileim.questions.data.source.base.remote.mtop.MtopQueryFavoredXUsers;
import com.alibaba.mobileim.questions.data.source.base.remote.mtop.MtopQueryFavors;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BaseRemoteDataSource implements BaseDataSource {

    /**
     * Created lazily; stays null until the first getInstance call.
     */
    private static BaseRemoteDataSource INSTANCE = null;

    /**
     * Synchronized so two threads making the first call cannot each build an instance; after that
     * every call returns the same object.
     */
    public static synchronized BaseRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BaseRemoteDataSource();
        }
        return INSTANCE;
    }
    @Override
    public Observable<FavorX.ResponseValue> favorX(final FavorX.RequestValues values) {
        // Observable.create defers the work, so this callback runs once per subscription rather
        // than when favorX returns.
        Observable<FavorX.ResponseValue> rspObserver = Observable.create(new Observable.OnSubscribe<FavorX.ResponseValue>() {
            @Override
            public void call(Subscriber<? super FavorX.ResponseValue> subscriber) {
                // A null result passes the cast and reaches onNext unchanged.
                FavorX.ResponseValue rsp = (FavorX.ResponseValue)MtopServiceManager.getInstance().doMtopApi(new MtopFavorX(values));
                FavorX.ResponseValue responseValue = rsp;
                subscriber.onNext(responseValue);
                // This callback never calls onError, so a subscriber gets one value, possibly
                // null, and then completion, unless doMtopApi throws.
                subscriber.onCompleted();
            }
        });
        // Schedulers.immediate runs the callback on whichever thread subscribes, so any outer
        // subscribeOn decides where the remote call happens.
        return rspObserver.subscribeOn(Schedulers.immediate());
    }

    @Override
    public Observable<GetFavors.ResponseValue> getFavors(final GetFavors.RequestValues values) {
        Observable<GetFavors.ResponseValue> rspObserver = Observable.create(new Observable.OnSubscribe<GetFavors.ResponseValue>() {
            @Override
            public void call(Subscriber<? super GetFavors.ResponseValue> subscriber) {
                GetFavors.ResponseValue rsp = (GetFavors.ResponseValue)MtopServiceManager.getInstance().doMtopApi(new MtopQueryFavors(values));
                GetFavors.ResponseValue responseValue = rsp;
                subscriber.onNext(responseValue);
                subscriber.onCompleted();
            }
        });
        return rspObserver.subscribeOn(Schedulers.immediate());
    }

    @Override
    public Observable<GetFavors.ResponseValue> getFavoredXUsers(final GetFavoredXUsers.RequestValues values) {
        Observable<GetFavors.ResponseValue> rspObserver = Observable.create(new Observable.OnSubscribe<GetFavors.ResponseValue>() {
            @Override
            public void call(Subscriber<? super GetFavors.ResponseValue> subscriber) {
                GetFavors.ResponseValue rsp = (GetFavors.ResponseValue)MtopServiceManager.getInstance().doMtopApi(new MtopQueryFavoredXUsers(values));
                GetFavors.ResponseValue responseValue = rsp;
                subscriber.onNext(responseValue);
                subscriber.onCompleted();
            }
        });

        return rspObserver.subscribeOn(Schedulers.immediate());
    }

    @Override
    public Observable<BadReport.ResponseValue> doBadReport(final BadReport.RequestValues requestValues) {
        Observable<BadReport.ResponseValue> rspObserver = Observable.create(new Observable.OnSubscribe<BadReport.ResponseValue>() {
            @Override
            public void call(Subscriber<? super BadReport.ResponseValue> subscriber) {
                BadReport.ResponseValue rsp = (BadReport.ResponseValue)MtopServiceManager.getInstance().doMtopApi(new MtopDoBadReport(requestValues));
                BadReport.ResponseValue responseValue = rsp;
                subscriber.onNext(responseValue);
                subscriber.onCompleted();
            }
        });
        return rspObserver.subscribeOn(Schedulers.immediate());
    }
}
