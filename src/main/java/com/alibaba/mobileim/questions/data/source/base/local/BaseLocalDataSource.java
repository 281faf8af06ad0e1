/*
 * Keeps one local data source per user id in a process-wide static map. It creates the instance on
 * the first request and returns the same object on later ones. Each instance holds only its user
 * id.
 */
package com.alibaba.mobileim.questions.data.source.base.local;

import com.alibaba.mobileim.questions.base.domain.usecase.base.BadReport;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavoredXUsers;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetFavors;
import com.alibaba.mobileim.questions.data.source.base.BaseDataSource;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Local data source, one instance per user id; no operation is backed locally.
 */
public class BaseLocalDataSource implements BaseDataSource {
    /**
     * Entries are never removed, so the map grows by one for each distinct user id. HashMap also
     * accepts a null key, so a null id gets one shared instance.
     */
    private static Map<String, BaseLocalDataSource> store = new HashMap<>();

    private String userId = null;

    private BaseLocalDataSource(String userId) {
        this.userId = userId;
    }

    public static BaseLocalDataSource get(String userId) {
        // Locking on the map makes lookup and insert a single step. Two threads asking for "u1" at
        // once therefore get the same instance, not two.
        synchronized (store) {
            BaseLocalDataSource ret = store.get(userId);
            if (ret == null) {
                ret = new BaseLocalDataSource(userId);
                store.put(userId, ret);
            }
            return ret;
        }
    }

    @Override
    public Observable<FavorX.ResponseValue> favorX(FavorX.RequestValues params) {
        return null;
    }

    @Override
    public Observable<GetFavors.ResponseValue> getFavors(GetFavors.RequestValues params) {
        return null;
    }

    @Override
    public Observable<GetFavors.ResponseValue> getFavoredXUsers(GetFavoredXUsers.RequestValues params) {
        return null;
    }

    @Override
    public Observable<BadReport.ResponseValue> doBadReport(BadReport.RequestValues params) {
        return null;
    }
}
