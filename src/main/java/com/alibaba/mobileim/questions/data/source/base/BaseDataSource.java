/*
 * Contract for the four favor and report operations. Each one takes a use-case request object and
 * returns an RxJava Observable of its response. The repository and the local and remote sources
 * all implement it.
 */
package com.alibaba.mobileim.questions.data.source.base;

import com.alibaba.mobileim.questions.base.domain.usecase.base.BadReport;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavoredXUsers;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavors;

import rx.Observable;

public interface BaseDataSource {

    Observable<FavorX.ResponseValue> favorX(FavorX.RequestValues params);

    Observable<GetFavors.ResponseValue> getFavors(GetFavors.RequestValues params);

    Observable<GetFavors.ResponseValue> getFavoredXUsers(GetFavoredXUsers.RequestValues params);

    Observable<BadReport.ResponseValue> doBadReport(BadReport.RequestValues params);
}
