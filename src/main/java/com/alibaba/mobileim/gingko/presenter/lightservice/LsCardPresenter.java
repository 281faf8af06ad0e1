/*
 * Fetches light-service card lists, activity details, banners and quick entries through one
 * eagerly created shared instance. It keeps the first page of cards in an in-memory list shared by
 * all callers. Each card and detail query runs on a WXThreadPoolMgr worker, reads the stored city
 * and the current map location, and calls LsActRest synchronously. The outcome goes back through
 * IWxCallback as onSuccess(response) or onError(0, ""). First-page results replace the in-memory
 * list, and two of the query methods also write them to the account's card table on the
 * DataBaseUtils handler, which initCardList reads back after login. Database and caching steps run
 * only while LightServiceManager has a DAO session, and clear empties the list on logout.
 */
package com.alibaba.mobileim.gingko.presenter.lightservice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.lightservice.DaoSession;
import com.alibaba.mobileim.gingko.model.lightservice.LsActDetail;
import com.alibaba.mobileim.gingko.model.lightservice.LsActDetailDao;
import com.alibaba.mobileim.gingko.model.lightservice.LsCardlist;
import com.alibaba.mobileim.gingko.model.lightservice.LsCardlistDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.BannerList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.CardData;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.IlifecardlistResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.rule.RuleList;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.ui.lightservice.LightServiceEnableManager;
import com.alibaba.mobileim.utility.JSONUtil;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.amap.api.location.AMapLocation;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LsCardPresenter {

    /**
     * Preference key for the city sent with card queries; a missing value sends an empty string.
     */
    public static final String LS_CITY_KEY = "ls_city";
    public static final String LS_RANK_KEY = "ls_rank";
    public static final String LS_QUERY_CONDITION_KEY = "ls_query_condition";
    public static final String LS_QUERY_CONDITION_KEY_NAME = "ls_query_condition_name";
    public static final String LS_QUERY_TYPE = "ls_query_type";
    /**
     * Shared preferences file name, also used by LightServiceManager for its profile refresh time.
     */
    public static final String LS_PREF_FILE = "lightServiceNewFile";
    /**
     * Broadcast through LocalBroadcastManager when a first-page refresh has no listener to notify.
     */
    public static final String ACTION_REFRESH_CARD_LIST = "action_refresh_card_list";
    /**
     * Card type for which queryCardList sends an empty condition instead of the caller's.
     */
    public static final String SERVENT_TYPE = "3";
    public static final int PAGE_SIZE = 10;

    /**
     * Created at class load; the private constructor makes this the only instance.
     */
    private static LsCardPresenter mLsCardPresenter = new LsCardPresenter();
    /**
     * Copy-on-write, so getCardDataList readers can iterate while a worker replaces the contents.
     * It holds the cards from the last first-page load or table restore.
     */
    private List<CardData> mCardDataList = new CopyOnWriteArrayList<CardData>();

    private LsCardPresenter() {

    }

    public static LsCardPresenter getInstance() {
        return mLsCardPresenter;
    }

    /**
     * The lock stops two concurrent replacements from interleaving their clear and addAll.
     * getCardDataList readers do not take it.
     */
    private void replaceCardDataList(List<CardData> cardDataList) {
        synchronized (mCardDataList) {
            mCardDataList.clear();
            mCardDataList.addAll(cardDataList);
        }
    }

    /**
     * Page 1 results refresh both the card table and the in-memory list, while other pages go only
     * to the listener. An empty but non-null card list still counts as success and touches neither
     * cache.
     */
    public void queryCardList(final int currentPage, final int pageSize, final int rank, final String condition, final String cardTypes, final IWxCallback listener) {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {
                // The account is looked up when the task runs, so a logout between submission and
                // execution leads to onError.
                IWangXinAccount account = WangXinApi.getInstance().getAccount();
                if (account != null) {
                    LightServiceManager lightServiceManager = account.getLightServiceManager();
                    SharedPreferences sp = PrefsTools.getPreferences(IMChannel.getApplication(), LsCardPresenter.LS_PREF_FILE);
                    String currentCity = sp.getString(LsCardPresenter.LS_CITY_KEY, "");
                	double currentLatitude=0;
                	// Latitude and longitude stay 0 when LBSManager has no current location.
                	double currentLongitude=0;
                	AMapLocation location = LBSManager.getInstance().getCurrentLocation();
                	if(location != null){
                		currentLatitude =location.getLatitude();
                		currentLongitude=location.getLongitude();
                	}
                    String queryCard = condition;
                    // For example, cardTypes "3" with condition "x" sends an empty condition; any
                    // other cardTypes sends "x" unchanged.
                    if(SERVENT_TYPE.equals(cardTypes)){
                        queryCard="";
                    }
                    // LsActRest is called synchronously on this worker thread, which is why the
                    // body is wrapped in doAsyncRun.
                    IlifecardlistResponse response = LsActRest.queryIlifeList(currentPage, pageSize, rank, queryCard, currentLatitude,
                            currentLongitude, currentCity, cardTypes);
                    if (response != null && response.getCardDataList() != null) {
                        final List<CardData> cardDataList = response.getCardDataList();
                        final List<LsCardlist> lsCardlist = new ArrayList<LsCardlist>();
                        // Each card is stored as its type, target id and content string so
                        // initCardList can rebuild it later.
                        for (CardData cardData : cardDataList) {
                            LsCardlist card = new LsCardlist();
                            card.setType(cardData.getType());
                            card.setTargetId(cardData.getTargetId());
                            card.setContent(cardData.getCard().getContentStr());
                            lsCardlist.add(card);
                        }

                        if (lsCardlist.size() > 0) {
                            // Without a DAO session nothing is cached, not even in memory, and
                            // control falls through to the listener.
                            if (lightServiceManager != null && lightServiceManager.getDaoSession() != null) {
                                if (currentPage == 1) {
                                    final LsCardlistDao lsCardlistDao = lightServiceManager.getDaoSession().getLsCardlistDao();
                                    // The delete and insert run later on the database handler, so
                                    // the in-memory list below is replaced before the table. The
                                    // table ends up holding only this page.
                                    DataBaseUtils.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            lsCardlistDao.deleteAll();
                                            lsCardlistDao.insertOrReplaceInTx(lsCardlist);
                                        }
                                    });

                                    replaceCardDataList(cardDataList);
                                    // With no listener, page 1 is announced by broadcasting
                                    // ACTION_REFRESH_CARD_LIST and the method returns.
                                    if (listener == null) {
                                        Intent intent = new Intent();
                                        intent.setAction(ACTION_REFRESH_CARD_LIST);
                                        LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                                        return;
                                    }
                                }
                            }
                        }

                        // 成功
                        if (listener != null) {
                            // Reached for pages after the first, for empty results and when no
                            // session exists. With a null listener outside the broadcast case,
                            // nothing is reported.
                            listener.onSuccess(response);
                            return;
                        }
                    }
                }
                // 失败
                if (listener != null) {
                    // Failure means no account, a null response, or a response without a card
                    // list. The code is always 0 and the message is empty.
                    listener.onError(0, "");
                }
            }
        }, true);
    }

    /**
     * Same flow as queryCardList, but it sends a key/value map, and the condition is sent as given
     * even for card type 3.
     */
    public void queryCardListByMap(final int currentPage, final int pageSize, final int rank, final String condition, final String cardTypes, final Map<String, String> parametersMap,
            final IWxCallback listener) {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {
                Map<String, String> queryMap = new HashMap<String, String>();
                IWangXinAccount account = WangXinApi.getInstance().getAccount();
                if (account != null) {
                    LightServiceManager lightServiceManager = account.getLightServiceManager();
                    SharedPreferences sp = PrefsTools.getPreferences(IMChannel.getApplication(), LsCardPresenter.LS_PREF_FILE);
                    String currentCity = sp.getString(LsCardPresenter.LS_CITY_KEY, "");
                	double currentLatitude=0;
                	double currentLongitude=0;
                	AMapLocation location = LBSManager.getInstance().getCurrentLocation();
                	if(location != null){
                		currentLatitude =location.getLatitude();
                		currentLongitude=location.getLongitude();
                	}
                	queryMap.put("page", String.valueOf(currentPage));
                	queryMap.put("page_size", String.valueOf(pageSize));
                	queryMap.put("rank", String.valueOf(rank));
                	queryMap.put("lat", String.valueOf(currentLatitude));
                	queryMap.put("lng", String.valueOf(currentLongitude));
                	queryMap.put("condition", condition);
                	queryMap.put("card_types", cardTypes);
                	if(parametersMap!=null){
                		// Caller parameters are added after the defaults, so they can override
                		// page, page_size, rank, lat, lng, condition and card_types.
                		queryMap.putAll(parametersMap);
                	}
                	// City is put last, so a city in parametersMap is always replaced by the
                	// stored one. For example, parametersMap {rank=2, city=X} sends rank 2 and the
                	// prefs city.
                	queryMap.put("city", currentCity);
                    IlifecardlistResponse response = LsActRest.queryIlifeListByMap(queryMap);
                    if (response != null && response.getCardDataList() != null) {
                        final List<CardData> cardDataList = response.getCardDataList();
                        final List<LsCardlist> lsCardlist = new ArrayList<LsCardlist>();
                        for (CardData cardData : cardDataList) {
                            LsCardlist card = new LsCardlist();
                            card.setType(cardData.getType());
                            card.setTargetId(cardData.getTargetId());
                            card.setContent(cardData.getCard().getContentStr());
                            lsCardlist.add(card);
                        }

                        if (lsCardlist.size() > 0) {
                            if (lightServiceManager != null && lightServiceManager.getDaoSession() != null) {
                                if (currentPage == 1) {
                                    final LsCardlistDao lsCardlistDao = lightServiceManager.getDaoSession().getLsCardlistDao();
                                    // As in queryCardList, page 1 rewrites the card table
                                    // asynchronously and replaces the in-memory list.
                                    DataBaseUtils.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            lsCardlistDao.deleteAll();
                                            lsCardlistDao.insertOrReplaceInTx(lsCardlist);
                                        }
                                    });
                                    replaceCardDataList(cardDataList);
                                    if (listener == null) {
                                        Intent intent = new Intent();
                                        intent.setAction(ACTION_REFRESH_CARD_LIST);
                                        LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                                        return;
                                    }
                                }
                            }
                        }
                        // 成功
                        if (listener != null) {
                            listener.onSuccess(response);
                            return;
                        }
                    }
                }
                // 失败
                if (listener != null) {
                    listener.onError(0, "");
                }
            }
        }, true);
    }
    
    /**
     * 获取上一次刷新之后未读活动
     */
	public void queryUnreadActivityAfterLastRefresh(final long publishTime,
			final IWxCallback listener) {
		// Asks for a single card of type "4" on page 1 with rank 0, filtered by publishTime and
		// with filter_keeping_rank set to true. The response goes to the listener as is, and
		// neither cache changes.
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			
			@Override
			public void run() {
				Map<String,String> queryMap = new HashMap<String,String>();
				IWangXinAccount account = WangXinApi.getInstance().getAccount();
				if (account != null) {
					SharedPreferences sp = PrefsTools.getPreferences(IMChannel.getApplication(), LsCardPresenter.LS_PREF_FILE);
					String currentCity = sp.getString(LsCardPresenter.LS_CITY_KEY, "");
					double currentLatitude = 0;
					double currentLongitude = 0;
					AMapLocation location = LBSManager.getInstance().getCurrentLocation();
					if (location != null) {
						currentLatitude = location.getLatitude();
						currentLongitude = location.getLongitude();
					}
					queryMap.put("page", String.valueOf(1));
					queryMap.put("page_size", String.valueOf(1));
					queryMap.put("rank", String.valueOf(0));
					queryMap.put("lat", String.valueOf(currentLatitude));
					queryMap.put("lng", String.valueOf(currentLongitude));
					queryMap.put("city", currentCity);
					queryMap.put("card_types", "4");
					queryMap.put("publish_time", String.valueOf(publishTime));
					queryMap.put("filter_keeping_rank", String.valueOf(true));
					IlifecardlistResponse response = LsActRest
							.queryIlifeListByMap(queryMap);
					// Success only requires a non-null card list, so an empty list is also
					// reported as success and the listener must inspect it.
					if (response != null && response.getCardDataList() != null) {
						// 成功
						if (listener != null) {
							listener.onSuccess(response);
							return;
						}
					}
				}
				// 失败
				if (listener != null) {
					listener.onError(0, "");
				}
			}
		}, true);
    }
    
    /**
     * 获取快速入口的卡片列表
     */
    public void queryCardListForQuickEntry(final int currentPage, final int pageSize, final int rank, final Map<String, String> parametersMap,
        final IWxCallback listener) {
            // Sends no condition or card_types unless parametersMap supplies them. Page 1 replaces
            // only the in-memory list, with no table write and no broadcast, so a null listener
            // hears nothing.
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

                @Override
                public void run() {
                    Map<String, String> queryMap = new HashMap<String, String>();
                    IWangXinAccount account = WangXinApi.getInstance().getAccount();
                    if (account != null) {
                        LightServiceManager lightServiceManager = account.getLightServiceManager();
                        SharedPreferences sp = PrefsTools.getPreferences(IMChannel.getApplication(), LsCardPresenter.LS_PREF_FILE);
                        String currentCity = sp.getString(LsCardPresenter.LS_CITY_KEY, "");
                    	double currentLatitude=0;
                    	double currentLongitude=0;
                    	AMapLocation location = LBSManager.getInstance().getCurrentLocation();
                    	if(location != null){
                    		currentLatitude =location.getLatitude();
                    		currentLongitude=location.getLongitude();
                    	}
                    	queryMap.put("page", String.valueOf(currentPage));
                    	queryMap.put("page_size", String.valueOf(pageSize));
                    	queryMap.put("rank", String.valueOf(rank));
                    	queryMap.put("lat", String.valueOf(currentLatitude));
                    	queryMap.put("lng", String.valueOf(currentLongitude));
                    	queryMap.put("city", currentCity);
                    	// Added after city, so here a caller can override every default, city
                    	// included.
                    	if(parametersMap!=null){
                    		queryMap.putAll(parametersMap);
                    	}
                        IlifecardlistResponse response = LsActRest.queryIlifeListByMap(queryMap);
                        if (response != null && response.getCardDataList() != null) {
                            final List<CardData> cardDataList = response.getCardDataList();
                            final List<LsCardlist> lsCardlist = new ArrayList<LsCardlist>();
                            for (CardData cardData : cardDataList) {
                                LsCardlist card = new LsCardlist();
                                card.setType(cardData.getType());
                                card.setTargetId(cardData.getTargetId());
                                card.setContent(cardData.getCard().getContentStr());
                                lsCardlist.add(card);
                            }

                            if (lsCardlist.size() > 0) {
                                if (lightServiceManager != null && lightServiceManager.getDaoSession() != null) {
                                    // A DAO session is still required here even though no database
                                    // work follows.
                                    if (currentPage == 1) {
                                        replaceCardDataList(cardDataList);
                                    }
                                }
                            }
                            // 成功
                            if (listener != null) {
                                listener.onSuccess(response);
                                return;
                            }
                        }
                    }
                    // 失败
                    if (listener != null) {
                        listener.onError(0, "");
                    }
                }
            }, true);
        }

    /**
     * Restores up to 10 cards from the table into the in-memory list. LightServiceManager calls
     * this once its session exists.
     */
    public void initCardList() {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {
                // Returns without touching the list while light service is disabled.
                if (LightServiceEnableManager.getInstance().isLightServiceEnabled() == false) {
                    return;
                }
                try {
                    IWangXinAccount account = WangXinApi.getInstance().getAccount();
                    if (account != null) {
                        LightServiceManager lightServiceManager = account.getLightServiceManager();
                        if (lightServiceManager != null && lightServiceManager.getDaoSession() != null) {
                            final LsCardlistDao lsCardlistDao = lightServiceManager.getDaoSession().getLsCardlistDao();
                            // Takes the first 10 rows without an explicit ordering, so the order
                            // is whatever SQLite returns.
                            Query<LsCardlist> query = lsCardlistDao.queryBuilder().limit(10)
                                    .offset(0).build().forCurrentThread();
                            if (query != null) {
                                List<LsCardlist> list = query.list();
                                List<CardData> cardDataList = new ArrayList<CardData>();
                                // An empty table yields an empty list, which still replaces and so
                                // empties the in-memory cards.
                                if (list != null) {
                                    for (LsCardlist cardlist : list) {
                                        CardData cardData = new CardData();
                                        cardData.setType(cardlist.getType());
                                        cardData.setTargetId(cardlist.getTargetId());
                                        // setCard receives the stored content together with its
                                        // type, matching the content string and type saved by the
                                        // query methods.
                                        cardData.setCard(cardlist.getContent(),cardlist.getType());
                                        cardDataList.add(cardData);
                                    }
                                    replaceCardDataList(cardDataList);
                                    WxLog.d("test", "Query init");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a database error, is only logged, since this method
                    // has no callback to report it.
                    WxLog.e("Exception", e.getMessage(), e);
                }
            }
        }, true);
    }

    /**
     * 拉取活动详情
     */
    public void queryIlifeActivityDetail(final String activityId, final IWxCallback listener) {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {
                IWangXinAccount account = WangXinApi.getInstance().getAccount();
                if (account != null) {
                    LightServiceManager lightServiceManager = account.getLightServiceManager();
                    if (lightServiceManager != null) {
                        DaoSession daoSession = lightServiceManager.getDaoSession();
                        // With no DAO session the detail is still fetched and returned, just not
                        // stored.
                        final LsActDetailDao actDetailDao = daoSession != null ? daoSession.getLsActDetailDao()
                                : null;
                        try {
                            // A non-numeric activityId throws NumberFormatException here, and the
                            // catch below turns it into onError.
                            ActivityDetail activityDetail = LsActRest
                                    .queryIlifeActivityDetail(Long.parseLong(activityId));
                            if (activityDetail != null && activityDetail.getBaseInfo() != null) {
                                // The stored row is keyed by the id taken from the response, which
                                // shadows the parameter of the same name.
                                String activityId = activityDetail.getBaseInfo().getActivityId();
                                final LsActDetail detail = new LsActDetail();
                                detail.setActivityId(activityId);
                                detail.setContent(activityDetail.getContentStr());
                                // insertOrReplace runs later on the database handler, so an
                                // existing row for the same id is overwritten, possibly after the
                                // listener has already been called.
                                DataBaseUtils.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (actDetailDao != null) {
                                            actDetailDao.insertOrReplace(detail);
                                        }
                                    }
                                });
                                if (listener != null) {
                                    listener.onSuccess(activityDetail);
                                    return;
                                }
                            } else if (activityDetail != null && !TextUtils.isEmpty(activityDetail.getError())
                                    && "FAIL_BIZ_ACTIVITY_FROZEN".equals(activityDetail.getError())) {
                                // 活动已冻结：不入库，直接返回
                                if (listener != null) {
                                    listener.onSuccess(activityDetail);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            WxLog.d("test", e.getMessage(), e);
                        }
                    }
                }
                // Reached when the manager is missing, on any exception, or when a detail has
                // neither base info nor the frozen error.
                if (listener != null) {
                    listener.onError(0, "");
                }
            }
        });
    }

    /**
     * 拉取本地活动详情
     */
    public void queryLocalIlifeActivityDetail(final String activityId, final IWxCallback listener) {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {
                // Reads only the copy stored by queryIlifeActivityDetail; no network call is made.
                IWangXinAccount account = WangXinApi.getInstance().getAccount();
                if (account != null) {
                    LightServiceManager lightServiceManager = account.getLightServiceManager();
                    if (lightServiceManager != null) {
                        DaoSession daoSession = lightServiceManager.getDaoSession();
                        if (daoSession != null) {
                            List<LsActDetail> details = daoSession
                                    .getLsActDetailDao()
                                    .queryBuilder()
                                    .where(LsActDetailDao.Properties.ActivityId.eq(String
                                            .valueOf(activityId))).build().forCurrentThread().list();
                            if (details != null && details.size() > 0) {
                                // The first matching row's content is parsed back from JSON into
                                // an ActivityDetail.
                                ActivityDetail activityDetail = JSONUtil.make(details.get(0).getContent(),
                                        ActivityDetail.class);
                                if (listener != null) {
                                    listener.onSuccess(activityDetail);
                                    return;
                                }
                            }
                        }
                    }
                    // onError is sent only when an account exists; with no account, neither
                    // callback fires.
                    if (listener != null) {
                        listener.onError(0, "");
                    }
                }
            }
        }, true);
    }

    public List<CardData> getCardDataList() {
        // Returns the live shared list, not a copy. Its contents change whenever a first-page
        // load, initCardList or clear runs.
        return mCardDataList;
    }

    public void clear() {
        // Called from LightServiceManager.onLogout; only the in-memory list is emptied and the
        // card table keeps its rows.
        if (mCardDataList != null) {
            mCardDataList.clear();
        }
    }

    /**
     * 请求轮播图列表
     */
    public void queryBannerList(String startTime, String endTime, long pageNum, long pageSize,
            final OnAsyncMtopUICallback<BannerList> callback) {
        // Passes straight through to LsActRest with the caller's callback; nothing is cached here.
        LsActRest.queryBanner(startTime, endTime, pageNum, pageSize, callback);
    }

    /**
     * 请求快速入口列表
     */
    public void queryQuickEntry(String startTime, String endTime, final OnAsyncMtopUICallback<RuleList> callback) {
        // Same pass-through for the rule list used by quick entries; results are not stored.
        LsActRest.queryRule(startTime, endTime, callback);
    }
}
