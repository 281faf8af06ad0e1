/*
 * Caches user-list responses per account in a local database table, stored as JSON text under a
 * request key. get hands out one shared instance per userId from a synchronized static map, and
 * that userId picks the database session used by every read and write. getUsers parses the first
 * row matching the key back into a response, while saveUsers writes the current response under the
 * key together with the write time.
 */
package com.alibaba.mobileim.questions.data.source.users.local;

import com.alibaba.mobileim.questions.base.domain.entity.getfanlist.UsersResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetUsers;
import com.alibaba.mobileim.questions.data.source.dao.DaoSession;
import com.alibaba.mobileim.questions.data.source.dao.DaoUtil;
import com.alibaba.mobileim.questions.data.source.dao.Users;
import com.alibaba.mobileim.questions.data.source.dao.UsersDao;
import com.alibaba.mobileim.questions.data.source.users.UsersDataSource;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.FollowUser;
import com.alibaba.mobileim.questions.userDetail.domain.usecase.GetProfiles;
import com.alibaba.mobileim.utility.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class UsersLocalDataSource implements UsersDataSource{
    /**
     * Guarded by synchronizing on the map itself; nothing in this class removes entries, so each
     * userId keeps its instance for the life of the process.
     */
    private static Map<String, UsersLocalDataSource> store = new HashMap<>();
    private String userId;

    private UsersLocalDataSource(String userId){
        this.userId = userId;
    }

    public static UsersLocalDataSource get(String userId){
        // Lookup and insert share one lock, so two threads asking for the same userId get the same
        // instance.
        synchronized(store){
            UsersLocalDataSource data = store.get(userId);
            if(data == null){
                data = new UsersLocalDataSource(userId);
                store.put(userId, data);
            }
            return data;
        }
    }

    @Override
    public Observable<FavorX.ResponseValue> followUser(FollowUser.RequestValues requestValues) {
        return null;
    }

    @Override
    public Observable<GetProfiles.ResponseValue> getProfiles(GetProfiles.RequestValues requestValues) {
        return null;
    }

    @Override
    public Observable<GetUsers.ResponseValue> getUsers(GetUsers.RequestValues requestValues) {
        GetUsers.ResponseValue reponseValue;
        try {
            DaoSession daosession = DaoUtil.getQuestionsDaosession(userId);
            String key = requestValues.getKey();
            List<Users> list = daosession.getUsersDao().queryBuilder()
                    .where(UsersDao.Properties.Key.eq(key))
                    .build().list();
            // Only the first matching row is parsed; any extra rows with the same key are ignored.
            if(list!=null && list.size()>0) {
                UsersResponse usersResponse = JSONUtil.make(list.get(0).getValue(), UsersResponse.class);
                reponseValue = new GetUsers.ResponseValue(usersResponse);
            }else{
                // With no stored row the caller still gets a value holding an empty UsersResponse
                // rather than null.
                reponseValue = new GetUsers.ResponseValue(new UsersResponse());
            }
        }catch(Exception e){
            // Any failure, such as opening the session or parsing bad JSON, also falls back to an
            // empty UsersResponse.
            reponseValue = new GetUsers.ResponseValue(new UsersResponse());
        }
        // The query has already run by now, at call time rather than on subscription, and just
        // emits that one value.
        return Observable.just(reponseValue);
    }

    @Override
    public void saveUsers(GetUsers.RequestValues requestValues, GetUsers.ResponseValue responseValue) {
        // No exception handling here, so database or serialization failures reach the caller.
        DaoSession daosession = DaoUtil.getQuestionsDaosession(userId);
        String key = requestValues.getKey();
        String usersResponse = JSONUtil.toString(responseValue.getUsersResponse());
        Users users = new Users();
        users.setKey(key);
        users.setValue(usersResponse);
        users.setTime(System.currentTimeMillis());
        // insertOrReplace overwrites an existing row when the new entity's primary key clashes
        // with it.
        daosession.getUsersDao().insertOrReplace(users);
    }
}
