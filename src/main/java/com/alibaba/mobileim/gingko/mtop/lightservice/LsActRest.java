/*
 * Static entry points for the activity service calls: each method builds a request object from its
 * arguments and hands it to the MtopServiceManager singleton. Methods that return a value call
 * doMtopApi, or doMtopMapApi for the map variant, and give its result straight back to the caller.
 * Methods that take an OnAsyncMtopUICallback wrap it in an OnAsyncMtopDefaultCallback and pass
 * that to doAsynMtopApi, so the caller gets the outcome through the callback rather than a return
 * value. Most wrappers leave the onPreExecute and onUpdateDB hooks empty; getBuyList uses them to
 * show and refresh a locally stored first page of purchase records.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.DaoSession;
import com.alibaba.mobileim.gingko.model.lightservice.LsBuyList;
import com.alibaba.mobileim.gingko.model.lightservice.LsBuyListDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LightServiceCity;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.MTopResult;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.Activityenrolllist;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.artsitfans.ArtistFans;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.BannerList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyList.BuyListResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.StudentListInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.IlifecardlistResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.DeleteAnswerResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionReply;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionsResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.rule.RuleList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList.ServantActListResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tribeList.TribeMemberUpdateResponse;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopDefaultCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields or instance methods; every method is static and shares nothing but the
 * MtopServiceManager singleton.
 */
public class LsActRest {

    /**
     * 活动列表
     * @param page
     * @param pageSize
     * @param categoryId
     * @param district 区名
     * @param longitude 经度
     * @param latitude 纬度
     * @return
     */
    public static IlifecardlistResponse queryIlifeList(int page, int pageSize, int categoryId, String district,
                                                    double latitude, double longitude, String sortType,
                                                    String city) {
        // The signature takes latitude before longitude, while queryIlifeLocation takes longitude
        // first, so each caller must follow the order of the method it calls.
        QueryIlifeList procedure = new QueryIlifeList(page, pageSize, categoryId, district, latitude, longitude, sortType,city);
        return MtopServiceManager.getInstance().doMtopApi(procedure);
    }

    /**
     * 活动列表（参数是集合类型）
     * @param map
     * @return
     */
    public static IlifecardlistResponse queryIlifeListByMap(Map<String, String> map) {
        // The parameters arrive as a string map and go through doMtopMapApi instead of doMtopApi,
        // so the caller decides which keys are sent.
        QueryIlifeListByMap procedure = new QueryIlifeListByMap(map);
        return MtopServiceManager.getInstance().doMtopMapApi(procedure);
    }

    /**
     * 城市检索
     * @param cityKeyword
     * @param longitude
     * @param latitude
     * @return
     */
    public static LightServiceCity queryIlifeLocation(String cityKeyword, double longitude, double latitude) {
        // Returns the lookup result from the manager directly, with no local caching.
        QueryIlifelocation procedure = new QueryIlifelocation(cityKeyword, longitude, latitude);
        return MtopServiceManager.getInstance().doMtopApi(procedure);
    }

    /**
     * 活动详情
     * @param enrollId
     * @return
     */
    public static ActivityDetail queryIlifeActivityDetail(long enrollId) {
        QueryIlifeActivityDetail procedure = new QueryIlifeActivityDetail(enrollId);
        return MtopServiceManager.getInstance().doMtopApi(procedure);
    }

    /**
     * 回顾
     * @return
     */
    public static FeedbackResponse queryIlifeFeedbackList(long enrollId, long userId, long pageSize, long page) {
        // Arguments are forwarded in the order enroll id, user id, page size, then page, with page
        // size before page, unlike queryIlifeInterestedActivityList and the other paged calls
        // here.
        QueryIlifeFeedbackList procedure = new QueryIlifeFeedbackList(enrollId, userId, pageSize, page);
        return MtopServiceManager.getInstance().doMtopApi(procedure);
    }

    /**
     * 关注的活动列表
     * @param page
     * @param pageSize
     * @return
     */
    public static Activityenrolllist queryIlifeInterestedActivityList(long page, long pageSize) {
        QueryIlifeInterestedActivityList procedure = new QueryIlifeInterestedActivityList(page, pageSize);
        return MtopServiceManager.getInstance().doMtopApi(procedure);
    }

    /**
     * 工作台活动列表
     * @param userId
     * @param page
     * @param pageSize
     * @return
     */
    public static ServantActListResponse queryIlifeActivityOfServantList(long userId, long page, long pageSize) {
        QueryIlifeActivityOfServantList procedure = new QueryIlifeActivityOfServantList(userId, page, pageSize);
        return MtopServiceManager.getInstance().doMtopApi(procedure);

    }

    /**
     * 工作台艺人审核列表
     * @param enrollId
     * @param candidateState
     * @param page
     * @param pageSize
     * @return
     */
    public static StudentListInfo queryIlifeArtistCandidateList(long enrollId, String candidateState, long page, long pageSize) {
        QueryIlifeArtistCandidateList procedure = new QueryIlifeArtistCandidateList(enrollId, candidateState, page, pageSize);
        return MtopServiceManager.getInstance().doMtopApi(procedure);

    }

    /**
     * 回顾保存
     * @param userId
     * @param enrollId
     * @param content
     * @param urls
     * @param candidateId
     * @return
     */
    public static MTopResult<Boolean> saveFeedback(long userId, long enrollId, String content, List<String> urls, long candidateId) {
        // Starts as an empty placeholder; it is either replaced by the server result or returned
        // with only its message set when the JSON could not be built.
        MTopResult<Boolean> result = new MTopResult<Boolean>();
        String paramString = null;
        try {
            JSONObject param = new JSONObject();
            // Null and empty content are both sent as an empty string, so the content key is
            // present whenever the JSON is built.
            if(!TextUtils.isEmpty(content)) {
                param.put("content", content);
            } else {
                param.put("content", "");
            }
            // The urls key is left out entirely when the list is null or empty rather than sent as
            // an empty array. Example: content "nice" with urls [a.jpg, b.jpg] gives content
            // "nice" plus a two-element urls array; with an empty urls list only content is sent.
            if(urls != null && !urls.isEmpty()) {
                JSONArray jsonUrls = new JSONArray();
                for (String url : urls) {
                    jsonUrls.put(url);
                }
                param.put("urls", jsonUrls);
            }
            // Reached only when every put succeeded; a JSONException skips this line and leaves
            // paramString null.
            paramString = param.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null paramString means building the JSON failed, so no request is made and the caller
        // gets a result whose message reports a feedback content error.
        if (paramString == null) {
            result.message = "反馈内容出错了";
        } else {
            FeedbackSaveAction procedure = new FeedbackSaveAction(userId, enrollId, paramString, candidateId);

            // Replaces the placeholder result object entirely with whatever the manager returns.
            result = MtopServiceManager.getInstance().doMtopApi(procedure);
        }
        return result;

    }

    /**
     * Sends the decision string and the candidate id as given and returns the manager's string
     * result unchanged.
     */
    public static String servantAuditCandidate(String result, long candidateId) {
        ServantAuditCandidate procedure = new ServantAuditCandidate(result, candidateId);
        return MtopServiceManager.getInstance().doMtopApi(procedure);

    }

    /**
     * 粉丝列表
     * @param userId
     * @param page
     * @param pageSize
     * @return
     */
    public static ArtistFans getFansOfServant(long userId, long page, long pageSize) {
        QueryFansListOfServant procedure = new QueryFansListOfServant(userId, page, pageSize);
        return MtopServiceManager.getInstance().doMtopApi(procedure);

    }

    /**
     * Sends an edit of an activity; the outcome reaches callback. enrollId is a String here while
     * the other calls take a long, and categoryId and countryId are boxed Long values forwarded as
     * given.
     */
    public static void modifyActivityDetail(String enrollId,
                                            String enrollTitle,
                                            String description,
                                            Long categoryId,
                                            String activityStartTimeStr,
                                            String activityEndTimeStr,
                                            String address,
                                            String enrollPicUrl,
                                            double price,
                                            int enrollPersonLimit,
                                            String paiBitCondition,
                                            String city,
                                            Long countryId,
                                            double wgsLongitude,
                                            double wgsLatitude,
                                            OnAsyncMtopUICallback<String> callback) {

        ModifyActivityDetail procedure = new ModifyActivityDetail(enrollId, enrollTitle, description, categoryId,
                activityStartTimeStr, activityEndTimeStr, address, enrollPicUrl, price, enrollPersonLimit,
                paiBitCondition, city, countryId, wgsLongitude, wgsLatitude);

        // Both hooks are no-ops, so this call neither reads from nor writes to the local database.
        OnAsyncMtopDefaultCallback<String> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<String>(callback) {

            @Override
            public void onPreExecute() {}

            @Override
            public void onUpdateDB(String s) {}

        };
        // This method returns nothing; the caller learns the outcome only through callback.
        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);
    }

    /**
     * Cancels an activity with a reason string; like modifyActivityDetail it uses empty hooks and
     * reports only through callback.
     */
    public static void cancelIlifeActivity(long enrollId, String reason, OnAsyncMtopUICallback<Boolean> callback) {

        CancelIlifeActivity procedure = new CancelIlifeActivity(enrollId, reason);

        OnAsyncMtopDefaultCallback<Boolean> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<Boolean>(callback) {

            @Override
            public void onPreExecute() {}

            @Override
            public void onUpdateDB(Boolean s) {}

        };
        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);

    }

    /**
     * 获取区县
     */
    public static void getIlifeDivision(OnAsyncMtopUICallback<List> callback) {

        // Takes no arguments; the raw List result is handed to callback untyped, so callers cast
        // its elements themselves.
        GetDivision procedure = new GetDivision();

        OnAsyncMtopDefaultCallback<List> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<List>(callback) {

            @Override
            public void onPreExecute() {}

            @Override
            public void onUpdateDB(List s) {}

        };

        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);

    }

    /**
     * Loads purchase records for one activity and artist, paged by offset. For the first page
     * (offset 0) it first shows rows stored locally, then replaces those rows with the server
     * response; later pages never touch the local store. The parameters are final because the
     * anonymous callback reads them.
     */
    public static void getBuyList(final long enrollId, final long pickArtistId, final long pageSize, final long offset, final OnAsyncMtopUICallback<BuyListResponse> callback) {

        getBuyList procedure = new getBuyList(enrollId,pickArtistId,pageSize,offset);
        OnAsyncMtopDefaultCallback<BuyListResponse> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<BuyListResponse>(callback) {

            @Override
            public void onPreExecute() {
                // Only the first page is served from the cache; for an offset of 20, say, nothing
                // is shown here and the caller waits for the server.
                if(offset == 0){
                    // Each link of the account, manager and session chain is null-checked; if any
                    // is missing, the cached preview is skipped silently.
                    IWangXinAccount account = WangXinApi.getInstance().getAccount();
                    if(account != null){
                        LightServiceManager lightServiceManager = account.getLightServiceManager();
                        if(lightServiceManager != null){
                            DaoSession daoSession = lightServiceManager.getDaoSession();
                            if(daoSession != null){
                                LsBuyListDao lsBuyListDao = daoSession.getLsBuyListDao();
                                // Matches rows on both activity id and artist id, the same key
                                // that onUpdateDB deletes and re-inserts by.
                                List<LsBuyList> LsBuyLists = lsBuyListDao.queryBuilder().where(LsBuyListDao.Properties.ActivityId.eq(enrollId),
                                        LsBuyListDao.Properties.ArtistId.eq(pickArtistId)).list();
                                if(LsBuyLists != null && LsBuyLists.size() > 0){
                                    final BuyListResponse buyListResponse = new BuyListResponse();
                                    buyListResponse.setmLsBuyList(LsBuyLists);
                                    // hasMore and totalCount are taken from the first cached row
                                    // only.
                                    buyListResponse.setHasMore(LsBuyLists.get(0).getHasMore());
                                    buyListResponse.setTotalCount(LsBuyLists.get(0).getTotalCount());
                                    if(callback != null){
                                        // Posting to the main looper makes onUpdateUI run on the
                                        // UI thread, whichever thread calls onPreExecute.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onUpdateUI(buyListResponse);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onUpdateDB(BuyListResponse buyListResponse) {
                // The store is rewritten only for a non-null first-page response, so it keeps just
                // the first page for each activity and artist pair.
                if(buyListResponse != null && offset == 0){
                    IWangXinAccount account = WangXinApi.getInstance().getAccount();
                    if(account != null){
                        LightServiceManager lightServiceManager = account.getLightServiceManager();
                        if(lightServiceManager != null){
                            DaoSession daoSession = lightServiceManager.getDaoSession();
                            if(daoSession != null){
                                LsBuyListDao lsBuyListDao = daoSession.getLsBuyListDao();
                                //写入前删除该活动和艺人的旧购买记录
                                lsBuyListDao.queryBuilder()
                                        .where(LsBuyListDao.Properties.ActivityId.eq(
                                                enrollId),
                                                LsBuyListDao.Properties.ArtistId.eq(
                                                        pickArtistId)).buildDelete()
                                        .executeDeleteWithoutDetachingEntities();
                                // A null or empty list leaves the pair with no stored rows after
                                // the delete, so the next first-page preview shows nothing.
                                List<LsBuyList> LsBuyLists = buyListResponse.getmLsBuyList();
                                if(LsBuyLists != null && LsBuyLists.size()>0) {
                                    // Rows are inserted in the order the server returned them, one
                                    // insert call each.
                                    for (LsBuyList LsBuyList : LsBuyLists) {
                                        lsBuyListDao.insert(LsBuyList);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        };
        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);
    }

    /**
     * 问答列表
     * @param enrollId
     * @param servantId
     * @param callback
     */
    public static void queryQuestions(long enrollId, long servantId, int page, int pageSize, int queryType, OnAsyncMtopUICallback<QueryQuestionsResponse> callback) {
        // Paging values and queryType are forwarded unchanged, and the empty hooks mean nothing is
        // cached.
        QueryQuestions procedure = new QueryQuestions(enrollId, servantId, page, pageSize, queryType);

        OnAsyncMtopDefaultCallback<QueryQuestionsResponse> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<QueryQuestionsResponse>(callback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(QueryQuestionsResponse s) {

            }

        };
        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);
    }

    /**
     * 提问
     * @param enrollId
     * @param content
     * @param callback
     */
    public static void askQuestion(long enrollId, String content, OnAsyncMtopUICallback<QueryQuestionItem> callback) {
        // Posts a new question for the activity; the callback is typed to receive the created
        // QueryQuestionItem.
        AskQuestion procedure = new AskQuestion(enrollId, content);

        OnAsyncMtopDefaultCallback<QueryQuestionItem> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<QueryQuestionItem>(callback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(QueryQuestionItem s) {

            }

        };
        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);
    }

    /**
     * 艺人回答
     * @param questionId
     * @param answerId
     * @param content
     * @param callback
     */
    public static void actAnswer(long questionId, long answerId, String content, OnAsyncMtopUICallback<QueryQuestionReply> callback) {
        // questionId and answerId together identify what is answered; the callback receives a
        // QueryQuestionReply.
        ActAnswer procedure = new ActAnswer(questionId, answerId, content);

        OnAsyncMtopDefaultCallback<QueryQuestionReply> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<QueryQuestionReply>(callback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(QueryQuestionReply s) {

            }

        };
        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);
    }


    /**
     * 编辑回答
     * @param questionId
     * @param answerId
     * @param content
     * @param callback
     */
    public static void editAnswer(long questionId, long answerId, String content, OnAsyncMtopUICallback<QueryQuestionReply> callback) {
        // Takes the same arguments as actAnswer but builds them into an EditAnswer request.
        EditAnswer procedure = new EditAnswer(questionId, answerId, content);

        OnAsyncMtopDefaultCallback<QueryQuestionReply> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<QueryQuestionReply>(callback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(QueryQuestionReply s) {

            }

        };
        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);
    }


    /**
     * 删除回答
     * @param questionId
     * @param answerId
     * @param content
     * @param callback
     */
    public static void deleteAnswer(long questionId, long answerId, String content, OnAsyncMtopUICallback<DeleteAnswerResponse> callback) {
        // Takes content even for a delete and passes it to DeleteAnswer along with both ids.
        DeleteAnswer procedure = new DeleteAnswer(questionId, answerId, content);

        OnAsyncMtopDefaultCallback<DeleteAnswerResponse> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<DeleteAnswerResponse>(callback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(DeleteAnswerResponse s) {

            }

        };
        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);
    }

    /**
     * 查询Banner
     * @param bannerType
     * @param businessCode
     * @param page
     * @param pageSize
     * @param callback
     */
    public static void queryBanner(String bannerType, String businessCode, long page, long pageSize, OnAsyncMtopUICallback<BannerList> callback) {
        // bannerType and businessCode select the banners; paging is forwarded as given, with no
        // local caching.
        QueryBanner procedure = new QueryBanner(bannerType, businessCode, page, pageSize);

        OnAsyncMtopDefaultCallback<BannerList> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<BannerList>(callback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(BannerList s) {

            }

        };
        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);
    }

    /**
     * 查询Rule
     * @param ruleType
     * @param businessCode
     * @param callback
     */
    public static void queryRule(String ruleType, String businessCode, OnAsyncMtopUICallback<RuleList> callback) {
        // Fetches rules for the given type and business code; the result is not cached.
        QueryRule procedure = new QueryRule(ruleType, businessCode);

        OnAsyncMtopDefaultCallback<RuleList> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<RuleList>(callback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(RuleList s) {

            }

        };
        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);
    }

    /**
     * Sends a tribe membership update for the given tribe and trade; type is an int code forwarded
     * unchanged.
     */
    public static void tribeMemberUpdate(long tribeId, int type, long tradeId, final OnAsyncMtopUICallback<TribeMemberUpdateResponse> callback) {
        TribeMemberUpdate procedure = new TribeMemberUpdate(tribeId, type, tradeId);

        OnAsyncMtopDefaultCallback<TribeMemberUpdateResponse> onAsyncMtopDefaultCallback = new OnAsyncMtopDefaultCallback<TribeMemberUpdateResponse>(callback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(TribeMemberUpdateResponse s) {

            }

        };
        MtopServiceManager.getInstance().doAsynMtopApi(procedure, onAsyncMtopDefaultCallback);
    }
}
