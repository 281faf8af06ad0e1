/*
 * Common interface for user data, implemented by the repository and by the local and remote
 * sources it combines. It covers user lists, follow actions and profiles. Reads return RxJava
 * Observables, while saveUsers is a plain void write keyed by the same request values.
 */
package com.alibaba.mobileim.questions.data.source.users;

import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetUsers;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.FollowUser;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.GetProfiles;

import rx.Observable;

public interface UsersDataSource {

    Observable<GetUsers.ResponseValue> getUsers(GetUsers.RequestValues requestValues);
    void saveUsers(GetUsers.RequestValues requestValues, GetUsers.ResponseValue responseValues);
    Observable<FavorX.ResponseValue> followUser(FollowUser.RequestValues requestValues);
    Observable<GetProfiles.ResponseValue> getProfiles(GetProfiles.RequestValues requestValues);

}
