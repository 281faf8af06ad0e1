/*
 * Single entry point for favor and report calls, where every operation forwards its request to the
 * remote source and returns that source's Observable unchanged. Instances come either from the
 * Dagger component, which uses the injected constructor, or from the static getInstance holder.
 * The two paths never share an instance.
 */
package com.alibaba.mobileim.questions.data.source.base;

import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.questions.base.domain.usecase.base.BadReport;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavoredXUsers;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavors;
import com.alibaba.mobileim.questions.data.source.Local;
import com.alibaba.mobileim.questions.data.source.Remote;

import java.util.Map;

import android.support.annotation.NonNull;
import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

/**
 * Base repository; all requests are delegated to the remote data source.
 */
@Singleton
public class BaseRepository implements BaseDataSource {
    /**
     * Set only by getInstance and cleared only by destroyInstance; the injected constructor never
     * touches it.
     */
    private static BaseRepository INSTANCE = null;

    private BaseDataSource mCommonRemoteDataSource = null;
    private BaseDataSource mCommonLocalDataSource = null;

    Map<String, FavorX.ResponseValue> mCachedTasks;

    boolean mCacheIsDirty = false;


    @Inject
    public BaseRepository(@Local BaseDataSource baseLocalDataSource,
                          @Remote BaseDataSource baseRemoteDataSource) {
        mCommonRemoteDataSource = ActivityUtils.checkNotNull(baseRemoteDataSource);

        mCommonLocalDataSource = ActivityUtils.checkNotNull(baseLocalDataSource);
    }


    /**
     * Arguments are used only on the first call after class load or after destroyInstance. Later
     * calls return the held instance and ignore them, so getInstance(a, b) followed by
     * getInstance(c, d) yields the repository built from a and b both times.
     */
    public static BaseRepository getInstance(@NonNull BaseDataSource baseLocalDataSource,
                                             @NonNull BaseDataSource baseRemoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new BaseRepository(baseLocalDataSource, baseRemoteDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Pure delegation with no caching or local fallback. Errors, timing and threading are whatever
     * the remote source's Observable produces.
     */
    @Override
    public Observable<FavorX.ResponseValue> favorX(FavorX.RequestValues params) {
        return mCommonRemoteDataSource.favorX(params);
    }

    @Override
    public Observable<GetFavors.ResponseValue> getFavors(GetFavors.RequestValues params) {
        return mCommonRemoteDataSource.getFavors(params);
    }

    @Override
    public Observable<GetFavors.ResponseValue> getFavoredXUsers(GetFavoredXUsers.RequestValues params) {
        return mCommonRemoteDataSource.getFavoredXUsers(params);
    }

    /**
     * The report is sent only to the remote source; nothing is recorded locally.
     */
    @Override
    public Observable<BadReport.ResponseValue> doBadReport(BadReport.RequestValues params) {
        return mCommonRemoteDataSource.doBadReport(params);
    }
}
