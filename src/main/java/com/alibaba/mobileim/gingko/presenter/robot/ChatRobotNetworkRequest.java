/*
 * Sends the robot MTOP requests: each method builds a request object and runs it through
 * MtopServiceManager.doAsynMtopApi with an OnAsyncMtopDefaultCallback wrapping the caller's UI
 * callback. The subscription and push requests read cached JSON from preferences in onPreExecute
 * and pass it to the optional cache callback. They then store the fresh result as JSON in
 * onUpdateDB under the same key, built from the current account lid. The market request forwards
 * its result to a result callback and persists it; the save and relation requests cache nothing.
 */
package com.alibaba.mobileim.gingko.presenter.robot;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.robot.SubscribeResult;
import com.alibaba.mobileim.gingko.model.robot.market.RobotMarketsResult;
import com.alibaba.mobileim.gingko.model.robot.push.BotsPushResult;
import com.alibaba.mobileim.gingko.model.robot.relation.GetBotRelationResult;
import com.alibaba.mobileim.gingko.model.robot.subscribe.BotsSubscribeResult;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncCacheUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopDefaultCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.GetBotsMarketBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.GetBotsPushChannelBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.GetBotsRelationsBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.GetSubscribeBotsBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.SaveBotsRelationsBiz;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class ChatRobotNetworkRequest {
    private static final String TAG = "ChatRobotNetworkRequest";


    /**
     * 拉取用户订阅的机器人
     */
    protected static void requestSubscribeBotsRelation( OnAsyncMtopUICallback<BotsSubscribeResult> callback, final OnAsyncCacheUICallback<BotsSubscribeResult> resultOnAsyncCacheUICallback){
        WxLog.d(TAG, "requestSubscribeBotsRelation: ");
        GetSubscribeBotsBiz biz = new GetSubscribeBotsBiz();

        // The default callback receives the caller's UI callback, and the overridden hooks add
        // caching around it.
        MtopServiceManager.getInstance().doAsynMtopApi(biz, new OnAsyncMtopDefaultCallback<BotsSubscribeResult>(callback){

            @Override
            public void onPreExecute() {
                // Without a cache callback the stored copy is not read at all.
                if (resultOnAsyncCacheUICallback != null) {
                    try {
                        // The key "SubscribeBotsRelation" plus lid must match the one written in
                        // onUpdateDB; a parse or lookup failure is only logged, so the cache
                        // callback is then skipped.
                        BotsSubscribeResult botRelationResult = JSONWrapper.fromJson(IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "SubscribeBotsRelation" + WangXinApi.getInstance().getAccount().getLid()), BotsSubscribeResult.class);
                        resultOnAsyncCacheUICallback.onCacheUpdateUI(botRelationResult);
                    } catch (Exception e) {
                        WxLog.d(TAG, "onPreExecute: " + e);
                    }
                }
            }

            @Override
            public void onUpdateDB(BotsSubscribeResult botRelationResult) {
                try {
                    // Each fresh result overwrites the previous cached JSON, and the lid is read
                    // when this runs, so the entry belongs to whichever account is current then;
                    // failures are only logged.
                    String result = JSONWrapper.toJson(botRelationResult);
                    IMPrefsTools.setStringPrefs(IMChannel.getApplication(), "SubscribeBotsRelation" + WangXinApi.getInstance().getAccount().getLid(), result);
                } catch (Exception e) {
                    WxLog.d(TAG, "onUpdateDB: " + e);
                }
            }

        });
    }

    /**
     * 拉取所有的机器人推送消息
     */
    protected static void requestPushBotsRelation(final String botNick, OnAsyncMtopUICallback<BotsPushResult> callback, final OnAsyncCacheUICallback cacheUICallback) {
        // The bot nick goes into the request and is also captured for the cache key below.
        GetBotsPushChannelBiz biz = new GetBotsPushChannelBiz(botNick);

        MtopServiceManager.getInstance().doAsynMtopApi(biz, new OnAsyncMtopDefaultCallback<BotsPushResult>(callback){

            @Override
            public void onPreExecute() {
                if (cacheUICallback != null) {
                    try {
                        // The key includes botNick, so each bot has its own cached entry
                        // per account.
                        BotsPushResult botPushResult = JSONWrapper.fromJson(IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "PushBotsRelation" + WangXinApi.getInstance().getAccount().getLid() + botNick), BotsPushResult.class);
                        // A failure reading the per-bot cache is logged and the cache callback is
                        // not called.
                        cacheUICallback.onCacheUpdateUI(botPushResult);
                    } catch (Exception e) {
                        WxLog.d(TAG, "requestPushBotsRelation onPreExecute: " + e);
                    }
                }
            }

            @Override
            public void onUpdateDB(BotsPushResult botPushResult) {
                try {
                    String result = JSONWrapper.toJson(botPushResult);
                    // Written under the same per-account, per-bot key that onPreExecute reads.
                    IMPrefsTools.setStringPrefs(IMChannel.getApplication(), "PushBotsRelation" + WangXinApi.getInstance().getAccount().getLid() + botNick, result);
                } catch (Exception e) {
                    WxLog.d(TAG, "requestPushBotsRelation onUpdateDB: " + e);
                }
            }

        });
    }

    /**
     *  查询所有的机器人列表
     */
    protected static void requestRobotsMarket(String BotsCata, OnAsyncMtopUICallback<RobotMarketsResult> callback, OnAsyncCacheUICallback cacheUICallback, final IWxCallback resultCallBack) {
        GetBotsMarketBiz biz = new GetBotsMarketBiz(BotsCata);

        MtopServiceManager.getInstance().doAsynMtopApi(biz, new OnAsyncMtopDefaultCallback<RobotMarketsResult>(callback){

            // No cached market list is read before the request.
            @Override
            public void onPreExecute() {


            }

            @Override
            public void onUpdateDB(RobotMarketsResult marketsResult) {
                // Without resultCallBack nothing is forwarded or stored; with it, the result goes
                // to onSuccess first and is then committed synchronously as JSON under "list" in
                // the "robotMarket" preferences.
                if (resultCallBack != null) {
                    resultCallBack.onSuccess(marketsResult);
                    IMPrefsTools.getPreferences(IMChannel.getApplication(), "robotMarket").edit().putString("list", JSONWrapper.toJson(marketsResult)).commit();
                }
            }

        });
    }

    /**
     * 保存机器人订阅关系
     */
    protected static void saveRobotSubscribe(String botNick ,boolean flag,OnAsyncMtopUICallback<SubscribeResult> callback, OnAsyncCacheUICallback cacheUICallback) {
        // The flag is passed to the save request as given; neither hook caches anything, so only
        // the UI callback sees the result.
        SaveBotsRelationsBiz biz = new SaveBotsRelationsBiz(botNick, flag);

        MtopServiceManager.getInstance().doAsynMtopApi(biz, new OnAsyncMtopDefaultCallback<SubscribeResult>(callback){

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(SubscribeResult result) {
            }

        });
    }

    /**
     * 拉取机器人和用户的关系
     */
    protected static void getRobotSubscribeRelation(String hostNick ,OnAsyncMtopUICallback<GetBotRelationResult> callback, OnAsyncCacheUICallback cacheUICallback) {
        GetBotsRelationsBiz biz = new GetBotsRelationsBiz(hostNick);
        // Same pattern for the host-nick relation query, again with no caching.
        MtopServiceManager.getInstance().doAsynMtopApi(biz, new OnAsyncMtopDefaultCallback<GetBotRelationResult>(callback){
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(GetBotRelationResult relationResult) {
            }

        });
    }

}
