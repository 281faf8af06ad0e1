/*
 * Static cache and request helpers for light-service account data. The current user's
 * personal-center record and per-user profiles are kept in memory and backed by the account's
 * key-value and user tables, and asynchronous MTOP calls refresh them. getMyCenter, and
 * getArtistDetail when it is given a callback, start a server request and then answer at once from
 * memory or, on a miss, from the database. When a response is stored, onUpdateDB overwrites the
 * database rows and the memory cache. The last three methods only forward a request and store
 * nothing.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import android.support.v4.util.LongSparseArray;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.LsKeyValue;
import com.alibaba.mobileim.gingko.model.lightservice.LsKeyValueDao;
import com.alibaba.mobileim.gingko.model.lightservice.LsUser;
import com.alibaba.mobileim.gingko.model.lightservice.LsUserDao;
import com.alibaba.mobileim.gingko.model.lightservice.LsUserInfoDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.editArtistInfo.ArtistInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.mycenter.Mycenter;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionsResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList.ServantActListResponse;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopDefaultCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import java.util.List;

public final class LsArtistRest {
    /**
     * Current user's personal-center data: null until it is read from the database, stored from a
     * server response or passed to updateMyCenter; reset sets it back to null.
     */
    private static Mycenter mCenter;

    /**
     * Profiles keyed by user ID, filled from the database on a cache miss and replaced when a
     * detail response is stored.
     */
    private static LongSparseArray<LsUser> mArtists = new LongSparseArray<LsUser>();

    /**
     * 清空服务号缓存
     */
    public static void reset(){
        // Clears only memory; database rows stay and are read again on the next miss.
        mArtists.clear();
        mCenter = null;
    }

    /**
     * 从服务器端请求个人中心资料，并返回缓存或数据库中已有的资料
     *
     * @param cb 服务器返回后的回调
     * @return 缓存或数据库中的资料，没有时为null
     */
    public static Mycenter getMyCenter(OnAsyncMtopUICallback<Mycenter> cb) {
        MycenterBiz biz = new MycenterBiz();
        Mycenter ret = null;
        try {
            IWangXinAccount account = WangXinApi.getInstance().getAccount();
            // With no logged-in account there is no DAO session, so null is returned without
            // sending any request.
            if (account == null) {
                return null;
            }
            final LsKeyValueDao dao = account.getLightServiceManager().getDaoSession().getLsKeyValueDao();
            OnAsyncMtopDefaultCallback<Mycenter> callback = new OnAsyncMtopDefaultCallback<Mycenter>(cb) {

                @Override
                public void onPreExecute() {

                }

                // Stores the parsed server response under the fixed key used by the lookup below.
                @Override
                public void onUpdateDB(Mycenter raw) {
                    // Any existing "mycenter" rows are replaced. With none, a new row is written.
                    List<LsKeyValue> oldValues = dao.queryBuilder().where(LsKeyValueDao.Properties.Key.eq("mycenter")).list();

                    LsKeyValue newValue;
                    if (oldValues != null && oldValues.size() > 0) {
                        for (LsKeyValue oldValue : oldValues) {
                            if (oldValue != null) {
                                dao.deleteByKey(oldValue.getId());
                            }
                        }

                        // The first deleted entity object is reused for the insert, so the new row
                        // keeps that entity's id; for example, rows with ids 3 and 7 end up as one
                        // row with id 3.
                        newValue = oldValues.get(0);
                    } else {
                        newValue = new LsKeyValue();
                    }
                    newValue.setKey("mycenter");
                    newValue.setValue(JSONWrapper.toJson(raw));
                    dao.insert(newValue);

                    // Memory is set after the insert, so later calls return this response without
                    // a database query.
                    mCenter = raw;
                }
            };

            // The request is asynchronous, so the value returned below is the earlier cached or
            // stored data, not this response.
            MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);

            if (mCenter != null) {
                ret = mCenter;
            } else {
                // forCurrentThread binds the built query to the calling thread, where it is run
                // right away.
                List<LsKeyValue> keyValues = dao.queryBuilder().where(LsKeyValueDao.Properties.Key.eq("mycenter")).build().forCurrentThread().list();
                if (keyValues != null && keyValues.size() > 0) {
                    // The decoded object is cached, so later calls skip both the query and the
                    // JSON parsing.
                    mCenter = JSONWrapper.fromJson(keyValues.get(0).getValue(), Mycenter.class);
                    ret = mCenter;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing manager or unparsable stored JSON, is logged, and the
            // method returns null.
            WxLog.e("WXRuntimeException", e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Replaces only the memory copy; the database keeps the older JSON until the next server
     * response is stored.
     */
    public static void updateMyCenter(Mycenter myCenter) {
        mCenter = myCenter;
    }

    /**
     * 从缓存中获取当前用户的个人中心资料
     *
     * @return 缓存的资料，没有时为null
     */
    public static Mycenter getMycenter() {
        return mCenter;
    }

    /**
     * 获取单个用户的基本资料
     *
     * @param userId 用户ID
     * @param cb 不为null时会从服务器端请求最新资料
     * @return 缓存或数据库中的资料，没有时为null
     */
    public static LsUser getArtistDetail(final long userId, OnAsyncMtopUICallback<LsUser> cb) {
        // With a null cb no request is sent, and the result comes only from the cache or the
        // database.
        if (cb != null) {
            LsArtistDetailBiz biz = new LsArtistDetailBiz(userId);
            IWangXinAccount account = WangXinApi.getInstance().getAccount();
            if (account == null) {
                return null;
            }
            final LightServiceManager mgr = account.getLightServiceManager();
            OnAsyncMtopDefaultCallback<LsUser> callback = new OnAsyncMtopDefaultCallback<LsUser>(cb) {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onUpdateDB(LsUser user) {
                    LsUserDao lsUserDao = mgr.getDaoSession().getLsUserDao();
                    // Every row for this user is deleted before the insert, so at most one row per
                    // userId remains.
                    List<LsUser> oldUsers = lsUserDao.queryBuilder().where(LsUserDao.Properties.UserId.eq(userId)).list();
                    if (oldUsers.size() > 0) {
                        for (LsUser old : oldUsers) {
                            lsUserDao.delete(old);
                        }
                    }

                    lsUserDao.insert(user);
                    mArtists.remove(userId);
                    mArtists.put(userId, user);
                }
            };

            MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);
        }

        // Returned synchronously, before any response to the request above arrives.
        LsUser result = mArtists.get(userId);
        if (result == null) {
            try {
                // The account is not checked here; if it is null, the exception is caught below
                // and null is returned.
                List<LsUser> userDetails = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsUserDao().queryBuilder().where(LsUserDao.Properties.UserId.eq(userId)).build().forCurrentThread().list();
                if (userDetails != null && userDetails.size() > 0) {
                    result = userDetails.get(0);
                    // Caches the database row so the next call for this user avoids the query.
                    mArtists.put(userId, result);
                } else {
                    result = null;
                }
            } catch (Exception e) {
                WxLog.w("REST", e);
                result = null;
            }
        }

        return result;
    }

    /**
     * 编辑小二信息
     */
    public static void editArtistInfo(ArtistInfo artistInfo, OnAsyncMtopUICallback<Boolean> cb) {
        LsEditArtistInfoBiz biz = new LsEditArtistInfoBiz(artistInfo);

        OnAsyncMtopDefaultCallback callback = new OnAsyncMtopDefaultCallback<Boolean>(cb) {
            // Nothing is stored locally; the result reaches only cb.
            @Override
            public void onUpdateDB(Boolean raw) {
                return;
            }

            @Override
            public void onPreExecute() {

            }
        };

        MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);
    }

    /**
     * 根据小二ID拉取活动列表
     * @param artistId
     * @param pageNo
     * @param pageSize
     * @param cb
     */
    public static void getServantActListBiz(long artistId, int pageNo, int pageSize, OnAsyncMtopUICallback<ServantActListResponse> cb) {
        ServantActListBiz biz = new ServantActListBiz(artistId, pageNo, pageSize);
        OnAsyncMtopDefaultCallback callback = new OnAsyncMtopDefaultCallback<ServantActListResponse>(cb) {
            @Override
            public void onUpdateDB(ServantActListResponse raw) {
                return;
            }

            @Override
            public void onPreExecute() {

            }
        };

        MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);
    }


    /**
     * 获取我的问题列表
     * @param artistId
     * @param userId
     * @param pageNo
     * @param pageSize
     * @param cb
     */
    public static void queryMyQuestions(long artistId, long userId, int pageNo, int pageSize, OnAsyncMtopUICallback<QueryQuestionsResponse> cb) {
        QueryMyQuestionsBiz biz = new QueryMyQuestionsBiz(artistId, userId, pageNo, pageSize);
        OnAsyncMtopDefaultCallback callback = new OnAsyncMtopDefaultCallback<QueryQuestionsResponse>(cb) {
            @Override
            public void onUpdateDB(QueryQuestionsResponse raw) {
                return;
            }

            @Override
            public void onPreExecute() {

            }
        };

        MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);
    }

}
