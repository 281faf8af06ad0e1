/*
 * Fetches user lists and profiles from the server through MtopServiceManager, wrapping each
 * blocking call in an Observable. One lazily created instance is shared by all callers. Each
 * Observable sends its request only when subscribed, and because Schedulers.immediate() does not
 * switch threads, the work runs on the subscribing thread. It emits the parsed value, which is
 * null when parsing fails, then completes. saveUsers does nothing, so persisting results is left
 * to the local source.
 */
package com.alibaba.mobileim.questions.data.source.users.remote;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetUsers;
import com.alibaba.mobileim.questions.data.source.users.UsersDataSource;
import com.alibaba.mobileim.questions.data.source.users.remote.mtop.MtopQueryProfiles;
import com.alibaba.mobileim.questions.data.source.users.remote.mtop.MtopQueryUsers;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.FollowUser;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.GetProfiles;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class UsersRemoteDataSource implements UsersDataSource {

    /**
     * volatile makes a fully built instance visible to other threads under double-checked locking.
     */
    private static volatile UsersRemoteDataSource INSTANCE = null;

    public static UsersRemoteDataSource getInstance() {

        // The outer check skips locking once the instance exists; the inner one stops two racing
        // threads from each creating one.
        if (INSTANCE == null) {
            synchronized (UsersRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UsersRemoteDataSource();
                }
            }
        }

        return INSTANCE;

    }

    @Override
    public Observable<FavorX.ResponseValue> followUser(final FollowUser.RequestValues requestValues) {
        return null;
    }

    @Override
    public Observable<GetProfiles.ResponseValue> getProfiles(final GetProfiles.RequestValues requestValues) {

        return Observable.create(new Observable.OnSubscribe<GetProfiles.ResponseValue>() {

            @Override
            public void call(Subscriber<? super GetProfiles.ResponseValue> subscriber) {

                GetProfiles.ResponseValue responseValue = null;
                // The request is sent inside call, so every subscription, including a resubscribe,
                // sends a fresh request.
                responseValue = MtopServiceManager.getInstance().doMtopApi(new MtopQueryProfiles(requestValues));

                // A null result from MtopQueryProfiles.onApiResponse is passed to onNext as is.
                subscriber.onNext(responseValue);
                subscriber.onCompleted();

            }

        }).subscribeOn(Schedulers.immediate());

    }

    @Override
    public Observable<GetUsers.ResponseValue> getUsers(final GetUsers.RequestValues requestValues) {

        return Observable.create(new Observable.OnSubscribe<GetUsers.ResponseValue>() {

            @Override
            public void call(Subscriber<? super GetUsers.ResponseValue> subscriber) {

                GetUsers.ResponseValue responseValue = null;
                // Same per-subscription pattern as getProfiles, using MtopQueryUsers to build the
                // request and parse the reply.
                responseValue = MtopServiceManager.getInstance().doMtopApi(new MtopQueryUsers(requestValues));

                subscriber.onNext(responseValue);
                subscriber.onCompleted();

            }

        }).subscribeOn(Schedulers.immediate());

    }

    @Override
    public void saveUsers(GetUsers.RequestValues requestValues, GetUsers.ResponseValue responseValue) {

    }

}
