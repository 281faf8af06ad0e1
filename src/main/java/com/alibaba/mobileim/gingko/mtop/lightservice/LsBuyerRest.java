/*
 * Wraps the buyer-side light-service MTOP calls. Each public method builds a request object and
 * wraps the caller's UI callback in an OnAsyncMtopDefaultCallback, whose onUpdateDB hook stores or
 * broadcasts the result, then hands both to MtopServiceManager. The three list getters and
 * getBuyerDetail also return cached data at once. That data comes from static fields or, when
 * those are empty, from the greenDAO tables reached through the account's LightServiceManager. The
 * static list caches are shared by all callers and reset clears them. Enrollment and cancellation
 * publish an EnrollActivityEvent on the default EventBus instead of storing anything.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.EnrollActivityEvent;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.DaoSession;
import com.alibaba.mobileim.gingko.model.lightservice.LsActEnrollList;
import com.alibaba.mobileim.gingko.model.lightservice.LsActEnrollListDao;
import com.alibaba.mobileim.gingko.model.lightservice.LsActInterestList;
import com.alibaba.mobileim.gingko.model.lightservice.LsActInterestListDao;
import com.alibaba.mobileim.gingko.model.lightservice.LsArtistFavorList;
import com.alibaba.mobileim.gingko.model.lightservice.LsArtistFavorListDao;
import com.alibaba.mobileim.gingko.model.lightservice.LsBuyerProfile;
import com.alibaba.mobileim.gingko.model.lightservice.LsBuyerProfileDao;
import com.alibaba.mobileim.gingko.model.lightservice.LsUser;
import com.alibaba.mobileim.gingko.model.lightservice.LsUserDao;
import com.alibaba.mobileim.gingko.model.lightservice.LsUserInfoDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.BuyerProfile;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.cancleenrollact.CancleEnrollAct;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.EnrollActivity;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.EnrollResponse;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopDefaultCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 用于买家APIs封装类
 */
public final class LsBuyerRest {
    /**
     * In-memory copies of each list's first page. They are filled from a response or lazily from
     * the single stored row, and the getters return them in preference to a database read.
     */
    private static LsActEnrollList sLsActEnrollList;
    private static LsActInterestList sLsActInterestList;
    private static LsArtistFavorList sLsArtistFavorList;
    /**
     * Last buyer stored or read by getBuyerDetail; reset does not clear it.
     */
    private static LsUser mBuyer;

    /**
     * 重置内存中缓存的对象.
     */
    public static final void reset() {
        // Only the three list caches are dropped; the database rows remain, so the next page-1
        // call reloads them from the tables.
        sLsActEnrollList = null;
        sLsActInterestList = null;
        sLsArtistFavorList = null;
    }

    /**
     * 从服务器获取用户参加的演出列表
     * 
     * @param page
     * @param pageSize
     * @param onDefaultMtopAsyncApi
     * @return 第一次进入或下拉刷新获取到的最相近本地数据库中的缓存数据
     */
    public static LsActEnrollList getActivityEnrollList(int page, int pageSize,
            final OnAsyncMtopUICallback<LsActEnrollList> onDefaultMtopAsyncApi) {
        // Returns null when no account is logged in or when page is not 1. Otherwise it returns
        // the cached first page, which is also null if nothing was ever stored. This request's own
        // result reaches the caller only through the callback.
        LsActEnrollList ret = null;
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            final LightServiceManager mgr = account.getLightServiceManager();
            // 使用MTOP查询API
            LsTradeListBiz biz = new LsTradeListBiz(page, pageSize);
            // 异步查询远端
            OnAsyncMtopDefaultCallback<LsActEnrollList> callback = new OnAsyncMtopDefaultCallback<LsActEnrollList>(
                    onDefaultMtopAsyncApi) {
                @Override
                public void onUpdateDB(LsActEnrollList actList) {
                    // 只保留最新查询的那一页
                    if (actList.mPage == 1) {
                        // With no manager or DaoSession the response is simply not cached.
                        if (mgr != null && mgr.getDaoSession() != null) {
                            LsActEnrollListDao lsActEnrollListDao = mgr.getDaoSession().getLsActEnrollListDao();
                            if (lsActEnrollListDao != null) {
                                // Clearing the table before inserting keeps at most one row, so
                                // the read below can take its first row as the current first page.
                                lsActEnrollListDao.deleteAll();
                                lsActEnrollListDao.insert(actList);
                                sLsActEnrollList = actList;
                            }
                        }
                    }
                }

                @Override
                public void onPreExecute() {
                }
            };
            // The request is started before the local read below; the value this method returns
            // comes from the cache, not from this request.
            MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);
            // 查询本地数据库里最新一页的缓存信息
            if (page == 1) {
                if (mgr != null && mgr.getDaoSession() != null) {
                    // The database is queried only when the memory copy is empty, for example on
                    // the first call after startup or after reset.
                    if (sLsActEnrollList == null) {
                        LsActEnrollListDao lsActEnrollListDao = mgr.getDaoSession().getLsActEnrollListDao();
                        if (lsActEnrollListDao != null) {
                            List<LsActEnrollList> listALSBuyerActEnrollList = lsActEnrollListDao.queryBuilder().build()
                                    .forCurrentThread().list();
                            if (listALSBuyerActEnrollList != null && !listALSBuyerActEnrollList.isEmpty()) {
                                // Takes the first row; as far as this class writes the table,
                                // onUpdateDB above leaves at most one row in it.
                                sLsActEnrollList = listALSBuyerActEnrollList.get(0);
                            }
                        }
                    }
                    ret = sLsActEnrollList;
                }
            }

        }
        return ret;
    }

    /**
     * 从服务器获取用户关注的演出列表
     * 
     * @param page
     * @param pageSize
     * @param onDefaultMtopAsyncApi
     * @return 第一次进入或下拉刷新获取到的最相近本地数据库中的缓存数据
     */
    public static LsActInterestList getActivityInterestList(int page, int pageSize,
            final OnAsyncMtopUICallback<LsActInterestList> onDefaultMtopAsyncApi) {
        LsActInterestList ret = null;
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            final LightServiceManager mgr = account.getLightServiceManager();
            // 使用MTOP查询API
            LsActivityInterestListBiz biz = new LsActivityInterestListBiz(page, pageSize);
            // 异步查询远端
            OnAsyncMtopDefaultCallback<LsActInterestList> callback = new OnAsyncMtopDefaultCallback<LsActInterestList>(
                    onDefaultMtopAsyncApi) {
                @Override
                public void onUpdateDB(LsActInterestList interestList) {
                    // 只保留最新查询的那一页
                    if (interestList.mPage == 1) {
                        // Same single-row replacement as the enroll list: delete all rows, insert
                        // the new first page, then refresh the memory copy.
                        LsActInterestListDao interestListDao = mgr.getDaoSession().getLsActInterestListDao();
                        interestListDao.deleteAll();
                        interestListDao.insert(interestList);
                        sLsActInterestList = interestList;
                    }
                }

                @Override
                public void onPreExecute() {
                }
            };
            MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);
            // 查询本地数据库里最新一页的缓存信息
            if (page == 1) {
                // Loads the stored first page only when nothing is held in memory; for any page
                // other than 1 the method returns null.
                if (sLsActInterestList == null) {
                    LsActInterestListDao interestListDao = mgr.getDaoSession().getLsActInterestListDao();
                    List<LsActInterestList> interestList = interestListDao.queryBuilder().build().forCurrentThread()
                            .list();
                    if (interestList != null && !interestList.isEmpty()) {
                        sLsActInterestList = interestList.get(0);
                    }
                }
                ret = sLsActInterestList;
            }

        }
        return ret;
    }

    /**
     * 从服务器获取用户收藏的艺人列表
     * 
     * @param page
     * @param pageSize
     * @param onDefaultMtopAsyncApi
     * @return 第一次进入或下拉刷新获取到的最相近本地数据库中的缓存数据
     */
    public static LsArtistFavorList getArtistFavorList(int page, int pageSize,
            final OnAsyncMtopUICallback<LsArtistFavorList> onDefaultMtopAsyncApi) {
        LsArtistFavorList ret = null;
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            final LightServiceManager mgr = account.getLightServiceManager();
            // 使用MTOP查询API
            LsArtistFavorListBiz biz = new LsArtistFavorListBiz(page, pageSize);
            // 异步查询远端
            OnAsyncMtopDefaultCallback<LsArtistFavorList> callback = new OnAsyncMtopDefaultCallback<LsArtistFavorList>(
                    onDefaultMtopAsyncApi) {
                @Override
                public void onUpdateDB(LsArtistFavorList artistFavorList) {
                    // 只保留最新查询的那一页
                    if (artistFavorList != null) {
                        // Only page 1 is written to the table, replacing whatever row was there.
                        if (artistFavorList.mPage == 1) {
                            LsArtistFavorListDao artistFavorListDao = mgr.getDaoSession().getLsArtistFavorListDao();
                            artistFavorListDao.deleteAll();
                            artistFavorListDao.insert(artistFavorList);
                        }
                    }
                    // The memory copy is replaced by every result delivered here, whichever page
                    // it is and even when it is null.
                    sLsArtistFavorList = artistFavorList;
                }

                @Override
                public void onPreExecute() {
                }
            };
            MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);
            // 查询本地数据库里最新一页的缓存信息
            if (page == 1) {
                // Falls back to the stored row only when no result is held in memory; without a
                // manager or session the return value stays null unless memory already holds a
                // list.
                if (sLsArtistFavorList == null) {
                    if (mgr != null && mgr.getDaoSession() != null) {
                        LsArtistFavorListDao artistFavorListDao = mgr.getDaoSession().getLsArtistFavorListDao();
                        List<LsArtistFavorList> artistFavorList = artistFavorListDao.queryBuilder().build()
                                .forCurrentThread().list();
                        if (artistFavorList != null && !artistFavorList.isEmpty()) {
                            sLsArtistFavorList = artistFavorList.get(0);
                        }
                    }
                }
                ret = sLsArtistFavorList;
            }

        }
        return ret;
    }

    /**
     * 从服务器获取用户详细信息
     * 
     * @param userId
     * @param onDefaultMtopAsyncApi
     * @return 第一次进入或下拉刷新获取到的最相近本地数据库中的缓存数据
     */
    public static LsUser getBuyerDetail(final long userId, final OnAsyncMtopUICallback<LsUser> onDefaultMtopAsyncApi) {
        LsUser ret = null;
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            final LightServiceManager mgr = account.getLightServiceManager();
            // 使用MTOP查询API
            LsBuyerDetailBiz biz = new LsBuyerDetailBiz(userId);
            // callback
            OnAsyncMtopDefaultCallback<LsUser> callback = new OnAsyncMtopDefaultCallback<LsUser>(
                    onDefaultMtopAsyncApi) {
                @Override
                public void onUpdateDB(LsUser buyer) {
                    if (mgr != null) {
                        // Replaces the stored buyer: every existing row with this userId is
                        // deleted before the new one is inserted, so this method leaves one row
                        // per userId.
                        LsUserDao buyerDao = mgr.getDaoSession().getLsUserDao();
                        List<LsUser> previous = buyerDao.queryBuilder().where(LsUserDao.Properties.UserId.eq(userId))
                                .list();
                        if (previous.size() > 0) {
                            for (LsUser tmp : previous) {
                                buyerDao.delete(tmp);
                            }
                        }
                        buyerDao.insert(buyer);
                        // Keeps the freshly stored buyer in the static field as well.
                        mBuyer = buyer;
                    }
                }

                @Override
                public void onPreExecute() {
                }
            };
            MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);

            // Reads the buyer with this userId from the table. Any exception, including one raised
            // by a missing manager or session, is logged and leaves the return value null.
            try {
                List<LsUser> list = mgr.getDaoSession().getLsUserDao().queryBuilder()
                        .where(LsUserDao.Properties.UserId.eq(userId)).build().forCurrentThread()
                        .list();
                if (list != null && list.size() > 0) {
                    // The stored row also refreshes the static mBuyer.
                    mBuyer = list.get(0);
                    ret = mBuyer;
                }
            } catch (Exception e) {
                WxLog.w("REST", e);
            }

        }
        return ret;

    }

    /**
     * 报名参加某个活动
     * 
     * @param ea
     * @param onDefaultMtopAsyncApi
     */
    public static void enrollActivity(final EnrollActivity ea,
            final OnAsyncMtopUICallback<EnrollResponse> onDefaultMtopAsyncApi) {
        // No account or database is touched; the reply is not stored, only announced through the
        // event below.
        LsEnrollActivityBiz biz = new LsEnrollActivityBiz(ea);
        OnAsyncMtopDefaultCallback<EnrollResponse> callback = new OnAsyncMtopDefaultCallback<EnrollResponse>(
                onDefaultMtopAsyncApi) {
            @Override
            public void onUpdateDB(EnrollResponse t) {
                // The event carries the submitted EnrollActivity so subscribers can tell which
                // activity was enrolled.
                EventBus.getDefault().post(new EnrollActivityEvent(ea));
            }

            @Override
            public void onPreExecute() {
            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);
    }

    /**
     * 取消报名
     * 
     * @param buyerTradeId
     * @param onDefaultMtopAsyncApi
     */
    public static void cancleEnrollActivity(final long buyerTradeId,
            final OnAsyncMtopUICallback<CancleEnrollAct> onDefaultMtopAsyncApi) {
        // The trade id becomes the buyerTradeId field of the cancel request built by
        // LsCancleEnrollActivityBiz.
        LsCancleEnrollActivityBiz biz = new LsCancleEnrollActivityBiz(buyerTradeId);
        OnAsyncMtopDefaultCallback<CancleEnrollAct> callback = new OnAsyncMtopDefaultCallback<CancleEnrollAct>(
                onDefaultMtopAsyncApi) {
            @Override
            public void onUpdateDB(CancleEnrollAct t) {
                // A null payload is posted because no EnrollActivity is at hand for a
                // cancellation.
                EventBus.getDefault().post(new EnrollActivityEvent(null));
            }

            @Override
            public void onPreExecute() {
            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);
    }

    /**
     * Fetches a profile by nick from the server and stores it as the nick plus the raw JSON
     * detail. Its onPreExecute hook also hands any already stored profile for the same nick to the
     * UI callback. When no account is logged in, nothing is requested and the callback is never
     * called.
     */
    public static void getBuyerProfile(final String nick, final OnAsyncMtopUICallback<BuyerProfile> onUICallback) {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            final LightServiceManager mgr = account.getLightServiceManager();

            LsBuyerProfileBiz biz = new LsBuyerProfileBiz(nick);

            OnAsyncMtopDefaultCallback<BuyerProfile> callback = new OnAsyncMtopDefaultCallback<BuyerProfile>(
                    onUICallback) {
                @Override
                public void onUpdateDB(BuyerProfile t) {
                    if (null != t) {
                        // Only the raw JSON string from getData is stored, so readers rebuild a
                        // BuyerProfile with JSONWrapper.
                        String jsonDetail = t.getData();
                        if (null != mgr) {
                            DaoSession daoSession = mgr.getDaoSession();
                            if (null != daoSession) {
                                LsBuyerProfileDao dao = daoSession.getLsBuyerProfileDao();
                                LsBuyerProfile p = new LsBuyerProfile();
                                p.setNick(t.getNick());
                                p.setJsonDetail(jsonDetail);
                                // insertOrReplace overwrites a row with the same key instead of
                                // failing on a duplicate.
                                dao.insertOrReplace(p);// 缓存
                            }
                        }
                    }
                }

                @Override
                public void onPreExecute() {
                    if (null != mgr) {
                        DaoSession daoSession = mgr.getDaoSession();
                        if (null != daoSession) {
                            LsBuyerProfileDao dao = daoSession.getLsBuyerProfileDao();
                            // String.valueOf turns a null nick into the text "null", so a null
                            // nick matches only a row stored under that literal nick.
                            List<LsBuyerProfile> list = dao.queryBuilder()
                                    .where(LsBuyerProfileDao.Properties.Nick.eq(String.valueOf(nick))).build()
                                    .forCurrentThread().list();
                            // Takes the first matching row; with no match the UI callback gets
                            // nothing from the cache.
                            if (null != list && list.size() >= 1) {
                                LsBuyerProfile profile = list.get(0);
                                if (null != profile) {
                                    final BuyerProfile bp = JSONWrapper.fromJson(profile.getJsonDetail(),
                                            BuyerProfile.class);
                                    // The cached profile is posted to the main thread through a
                                    // Handler on the main Looper before onUpdateUI runs.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUICallback.onUpdateUI(bp);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            };
            MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);
        }
    }

    /**
     * Reads the stored profile for nick without any network request, running the query on the
     * WXThreadPoolMgr pool and posting the parsed result to the main thread. If there is no
     * account, manager, session or matching row, the callback is never called.
     */
    public static void getLocalBuyerProfile(final String nick, final OnAsyncMtopUICallback<BuyerProfile> onUICallback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                IWangXinAccount account = WangXinApi.getInstance().getAccount();
                if (null != account) {
                    final LightServiceManager mgr = account.getLightServiceManager();
                    if (null != mgr) {
                        DaoSession daoSession = mgr.getDaoSession();
                        if (null != daoSession) {
                            LsBuyerProfileDao dao = daoSession.getLsBuyerProfileDao();
                            List<LsBuyerProfile> list = dao.queryBuilder()
                                    .where(LsBuyerProfileDao.Properties.Nick.eq(String.valueOf(nick))).build()
                                    .forCurrentThread().list();
                            if (null != list && list.size() >= 1) {
                                LsBuyerProfile profile = list.get(0);
                                if (null != profile) {
                                    final BuyerProfile bp = JSONWrapper.fromJson(profile.getJsonDetail(),
                                            BuyerProfile.class);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUICallback.onUpdateUI(bp);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

            }
        };
        WXThreadPoolMgr.getInstance().doAsyncRun(r);
    }

    /**
     * Sends a profile edit as one JSON string, leaving out null text fields and a birthday of -1
     * so that only supplied fields are sent. For example, name "Ann" with every other text field
     * null and birthday -1 yields {"name":"Ann"}.
     */
    public static void editBuyProfile(String avatar, String gender, String career, String brief, String name,
            String relationshipStatus, long birthday, OnAsyncMtopUICallback<String> onUICallback) {
        JSONObject requestjsonObject = new JSONObject();
        try {
            if (null != avatar) {
                requestjsonObject.put("avatar", avatar);
            }
            if (null != gender) {
                requestjsonObject.put("gender", gender);
            }
            if (null != career) {
                requestjsonObject.put("career", career);
            }
            if (null != brief) {
                requestjsonObject.put("brief", brief);
            }
            if (null != name) {
                requestjsonObject.put("name", name);
            }
            if (-1 != birthday) {
                requestjsonObject.put("birthday", birthday);
            }
            if (null != relationshipStatus) {
                requestjsonObject.put("relationshipStatus", relationshipStatus);
            }

        } catch (Exception e) {
            // A failure while building the JSON is only logged; the request still goes out with
            // the fields added so far.
            WxLog.e("WxRuntimeException", e.getMessage(), e);
        }
        LsLsBuyerProfileEdit con = new LsLsBuyerProfileEdit(requestjsonObject.toString());
        OnAsyncMtopDefaultCallback<String> obj = new OnAsyncMtopDefaultCallback<String>(onUICallback) {

            // Nothing is stored locally for an edit result.
            @Override
            public void onUpdateDB(String t) {
            }

            @Override
            public void onPreExecute() {
            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(con, obj);
    }

}
