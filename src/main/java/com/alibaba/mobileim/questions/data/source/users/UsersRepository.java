/*
 * Combines a remote and a local user data source behind the same interface. Follow and profile
 * requests go straight to the remote source. User lists consult the caching strategy: for
 * first-page requests the local copy is emitted first and then the remote result, and each
 * non-null remote result is written back to the local store. The strategy is fixed to DEFAULT at
 * construction. Instances come either from injection or from getInstance, which keeps one static
 * instance until destroyInstance clears it.
 */
package com.alibaba.mobileim.questions.data.source.users;

import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetUsers;
import com.alibaba.mobileim.questions.data.source.Local;
import com.alibaba.mobileim.questions.data.source.Remote;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategy;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategyFactory;
import com.alibaba.mobileim.questions.data.source.strategy.RepositoryStrategyType;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.FollowUser;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.GetProfiles;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.functions.Action1;

@Singleton
public class UsersRepository implements UsersDataSource {

    /**
     * Used only by getInstance and destroyInstance; the injected constructor does not set it.
     */
    private static UsersRepository INSTANCE = null;

    private UsersDataSource mUsersRemoteDataSource;
    private UsersDataSource mUsersLocalDataSource;

    private final RepositoryStrategy mRepositoryStrategy;

    @Inject
    // Dagger 注解的构造函数@Inject.最后实例化的是构造函数相同形参的对象
    public UsersRepository(@Local UsersDataSource mUsersLocalDataSource,
                           @Remote UsersDataSource mUsersRemoteDataSource) {
        this.mUsersRemoteDataSource = mUsersRemoteDataSource;
        this.mUsersLocalDataSource = mUsersLocalDataSource;

        mRepositoryStrategy = RepositoryStrategyFactory.create(RepositoryStrategyType.DEFAULT);
    }

    public static UsersRepository getInstance(UsersDataSource mUsersLocalDataSource,
                                                  UsersDataSource mUsersRemoteDataSource) {
        // Arguments are ignored once an instance exists. Call destroyInstance first to rebuild
        // with different sources.
        if (INSTANCE == null) {
            INSTANCE = new UsersRepository(mUsersLocalDataSource, mUsersRemoteDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Override
    public Observable<FavorX.ResponseValue> followUser(FollowUser.RequestValues requestValues) {
        return mUsersRemoteDataSource.followUser(requestValues);
    }

    @Override
    public Observable<GetProfiles.ResponseValue> getProfiles(GetProfiles.RequestValues requestValues) {
        return mUsersRemoteDataSource.getProfiles(requestValues);
    }

    @Override
    public Observable<GetUsers.ResponseValue> getUsers(final GetUsers.RequestValues requestvalue) {
        Observable<GetUsers.ResponseValue> remote = mUsersRemoteDataSource.getUsers(requestvalue);
        if (mRepositoryStrategy.needCache(requestvalue)) {
            // Cache the remote result, and emit the local copy before it
            remote = remote.doOnNext(new Action1<GetUsers.ResponseValue>() {
                @Override
                public void call(GetUsers.ResponseValue responseValue) {
                    if (responseValue != null) {
                        // Goes through saveUsers, which checks the strategy again, so the write
                        // follows the same page rule.
                        saveUsers(requestvalue, responseValue);
                    }
                }
            });

            Observable<GetUsers.ResponseValue> local = mUsersLocalDataSource.getUsers(requestvalue);
            // concat subscribes to remote only after local completes. If the local Observable
            // never completes, the remote request never starts. An error from local ends the
            // sequence before remote runs.
            return Observable.concat(local, remote);
        }
        return remote;
    }

    @Override
    public void saveUsers(GetUsers.RequestValues requestValues, GetUsers.ResponseValue responseValues) {
        if (mRepositoryStrategy.needCache(requestValues)) {
            mUsersLocalDataSource.saveUsers(requestValues, responseValues);
        }
    }
}
