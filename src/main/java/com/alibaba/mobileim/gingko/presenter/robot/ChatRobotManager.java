/*
 * Manages chat-robot contacts and requests as a lazily created singleton. An account event with
 * code 4 for a non-employee account starts a subscription sync: each subscribed bot is added to
 * the contact cache as a robot contact, and each unsubscribed bot's conversation is deleted. When
 * the default robot is among the subscribed bots, a one-time first-install action is sent, and on
 * the first run after installation its message receive setting is changed. Other methods delegate
 * to ChatRobotNetworkRequest, and the robot market result is kept in a field for later reads.
 */
package com.alibaba.mobileim.gingko.presenter.robot;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.robot.market.RobotMarketsResult;
import com.alibaba.mobileim.gingko.model.robot.push.BotsPushResult;
import com.alibaba.mobileim.gingko.model.robot.relation.GetBotRelationResult;
import com.alibaba.mobileim.gingko.model.robot.subscribe.BotsSubscribeResult;
import com.alibaba.mobileim.gingko.model.robot.subscribe.Result;
import com.alibaba.mobileim.gingko.model.settings.YWPeerSettingsModel;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncCacheUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.wxlib.util.FirstTimeUtil;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.Map;

public class ChatRobotManager implements ILoginCallback, IWangXinAccount.IAccountListener{

    private static final java.lang.String TAG = "ChatRobotManager";

    private static Object LOCK = new Object();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance; LOCK serializes the first creation.
     */
    private static volatile ChatRobotManager instance = null;

    /**
     * Last robot market result stored by requestRobotsMarket or setResult; null until one of them
     * runs.
     */
    private RobotMarketsResult robotMarketsResult = null;

    private static final String SPLIT="_";

    ChatRobotManager(){

    }
    public static ChatRobotManager getInstance(){
        if(instance == null){
            synchronized (LOCK){
                if(instance==null){
                    instance = new ChatRobotManager();
                }
            }
        }
        return instance;
    }


    /**
     * Every ILoginCallback method here is empty; only onAccountListener reacts to account changes.
     */
    @Override
    public void onServerAddressNotify(String addr) {

    }

    @Override
    public void onFail(int code) {

    }

    @Override
    public void onVersionNotify(String version, String content) {

    }

    @Override
    public void onForceDisconnect(byte reason, String title, String content) {

    }

    @Override
    public void onOtherPlatformLoginStateChange(int reason, int online, int physicalDivice) {

    }

    @Override
    public void onLoginSuccess(String userid, String userName) {

    }

    @Override
    public void onLogining() {

    }

    @Override
    public void onReLoginSuccess() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onEServiceStatusUpdate(byte status) {

    }

    @Override
    public void onAccountListener(int why, Object result) {
        WxLog.d(TAG, "onAccountListener() called with: code = [" + why + "], obj = [" + result + "]");
        // Only event code 4 is handled, and only for a present account whose isAliEmployee() is
        // false; that account's lid drives the subscription sync.
        if (why == 4) {
            if (WangXinApi.getInstance().getAccount() != null && !WangXinApi.getInstance().getAccount().isAliEmployee()) {
                requestSubscribedBots(WangXinApi.getInstance().getAccount().getLid());
            }
        }
    }

    public void requestFirstInstall(String lid){
        WxLog.d(TAG, "requestFirstInstall() called with: lid = [" + lid + "]");
        if (!IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), "isFirstSeeServerRobot"+lid, false)) {
            // The flag key is "isFirstSeeServerRobot" plus the lid parameter, default false, while
            // the action takes the current account's lid; for lid "abc" the query gets fromId=abc
            // and toId set to CHAT_ROBOT_ID.
            String  action=ChatRobotConstant.FIRST_INSTALL_SERVER_ROBOT_ACTION.replace("$!{receiverWwNick}", WangXinApi.getInstance().getAccount().getLid()).replace("$!{机器人nick}", ChatRobotConstant.CHAT_ROBOT_ID);
            ActionUtils.callSingleAction(IMChannel.getApplication(), action,  WangXinApi.getInstance().getAccount().getWXContext());
            // The flag is set only after the action call, so if callSingleAction throws, the next
            // call tries again.
            IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), "isFirstSeeServerRobot"+lid, true);//设置为只提示一次
        }
    }

    /**
     * 查询用户订阅了机器人
     */
    private void requestSubscribedBots(final String lid){
        // The sync runs through Util.doSomethingInDifferentDay keyed by "requestRobotSubscribe"
        // plus lid, so each account has its own key.
        Util.doSomethingInDifferentDay("requestRobotSubscribe" + lid, new Runnable() {
            @Override
            public void run() {
                // No cache callback is passed, so only the network result reaches onUpdateUI,
                // which returns silently on a null result or null list.
                ChatRobotNetworkRequest.requestSubscribeBotsRelation(new OnAsyncMtopUICallback<BotsSubscribeResult>() {
                    @Override
                    public void onUpdateUI(BotsSubscribeResult botsSubscribeResult) {
                        if (botsSubscribeResult != null && botsSubscribeResult.getResult() != null) {
                            for (Result resultResult : botsSubscribeResult.getResult()) {
                                // Boolean.parseBoolean is true only for "true" in any letter case;
                                // a null or any other status counts as unsubscribed and takes the
                                // delete branch.
                                if (Boolean.parseBoolean(resultResult.getStatus())) {
                                    ChatRobotManager.this.addRobotContact(resultResult.getBotNick());
                                } else {
                                    //取关注取消后，删除机器人会话
                                    try {
                                        // The conversation is looked up with the bot nick as its
                                        // conversation id; a lookup or delete failure is logged
                                        // and the loop goes on to the next entry.
                                        YWConversation ywConversation = WangXinApi.getInstance().getIMKit().getIMCore().getConversationService().getConversationByConversationId(resultResult.getBotNick());
                                        if (ywConversation != null) {
                                            WangXinApi.getInstance().getIMKit().getIMCore().getConversationService().deleteConversation(ywConversation);
                                        }
                                    } catch (Exception e) {
                                        WxLog.d(TAG, "onUpdateUI: delete Conversation error " + resultResult+"  "+e);
                                    }
                                }
                                // Only a subscribed entry whose nick equals CHAT_ROBOT_ID ignoring
                                // case triggers the first-install action, which its own preference
                                // flag limits to once per lid.
                                if (Boolean.parseBoolean(resultResult.getStatus()) && resultResult != null && resultResult.getBotNick() != null && resultResult.getBotNick().equalsIgnoreCase(ChatRobotConstant.CHAT_ROBOT_ID)) {
                                    ChatRobotManager.getInstance().requestFirstInstall(lid);
                                    //机器人如果是首次安装，则修改默认的接收方式
                                    try {
                                        // The receive-mode change is guarded by the
                                        // first-time-after-installation flag for
                                        // CHAT_ROBOT_REC_MODIFY and applied to a freshly built
                                        // default robot contact; exceptions are logged.
                                        if (FirstTimeUtil.isFirstTimeAfterInstallation(FirstTimeUtil.FirstTimeAction.CHAT_ROBOT_REC_MODIFY)) {
                                            ChatRobotManager.getInstance().modifyRecSettings(lid, WangXinApi.getInstance().getAccount().getYWIMCore().getWxAccount(), ChatRobotManager.this.getDefaultRobot());

                                        }
                                    } catch (Exception e) {
                                        WxLog.d(TAG, "onUpdateUI: " + e);
                                    }

                                }
                            }
                        }
                    }
                }, null);
            }
        });
    }


    /**
     * 拉去机器人透传信息列表
     */
    public void requestPushBotsRelation(String botNick, OnAsyncMtopUICallback<BotsPushResult> callback, OnAsyncCacheUICallback cacheUICallback){
        WxLog.d(TAG, "requestPushBotsRelation() called with: botNick = [" + botNick + "], callback = [" + callback + "], cacheUICallback = [" + cacheUICallback + "]");
        // Thin delegate; the bot nick also keys the per-bot cache kept in ChatRobotNetworkRequest.
        ChatRobotNetworkRequest.requestPushBotsRelation(botNick, callback, cacheUICallback);

    }

    /**
     * 第一次产生消息的时候会通知服务器
     */
    public void requestFirstSeeMsg(String botNick){
        WxLog.d(TAG, "requestFirstSeeMsg() called with: conversationId = [" + botNick + "]");
        // Unlike requestFirstInstall there is no once-only flag here, so every call sends the
        // action; for lid "abc" and bot "b1" the query carries fromId=abc&toId=b1.
        String  action=ChatRobotConstant.FIRST_OPEN_SERVER_ROBOT_ACTION.replace("$!{receiverWwNick}", WangXinApi.getInstance().getAccount().getLid()).replace("$!{机器人nick}", botNick);
        ActionUtils.callSingleAction(IMChannel.getApplication(), action, WangXinApi.getInstance().getAccount().getWXContext());
    }

    /**
     * 修改与机器人的消息接收方式
     */
    public void modifyRecSettings(String lid, Account account, Contact contact){
        YWIMPersonalSettings ywimPersonalSettings = YWIMPersonalSettings.getInstance(lid);
        // The contact must be non-null because its app key and user id are read; the values 2 and
        // 10 go straight to configP2PMsgReceiveSettings, and the callback ignores success and
        // errors alike.
        ywimPersonalSettings.configP2PMsgReceiveSettings(account, contact.getAppKey(), contact.getUserId(), 2, 10, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
            }

            @Override
            public void onError(int code, String info) {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * 查询订阅机器人
     */
    public void requestSubscribeBotsRelation( OnAsyncMtopUICallback<BotsSubscribeResult> callback,  OnAsyncCacheUICallback<BotsSubscribeResult> cacheUICallback){
        // Public wrapper that, unlike requestSubscribedBots, lets the caller supply a cache
        // callback.
        ChatRobotNetworkRequest.requestSubscribeBotsRelation(  callback, cacheUICallback);
    }

    /**
     * 添加机器人到联系人
     */
    private void addRobotContact(String botNick) {
        // Adds a fresh contact built by getRobot, which also seeds a peer setting for the bot if
        // none exists.
        Contact contact = ChatRobotManager.getInstance().getRobot(botNick);
        WangXinApi.getInstance().getAccount().getContactManager().getContactsCache().addItem(contact);
    }

    public Contact getRobot(String botNick){
        // A new contact is built on every call; setOnline(0) does nothing on ChatRobotContact, and
        // msgRecFlag 2 matches the receive mode put into a missing peer setting below.
        Contact contact = new ChatRobotContact(botNick);
        contact.setType(1);
        contact.setIconUrl(ChatRobotConstant.CHAT_ROBOT_ICON);
        contact.setUserName(AccountUtils.getShortUserID(botNick));
        contact.setOnline(0);
        contact.setMsgRecFlag(2);
        Map<String, YWPeerSettingsModel> settings = YWIMPersonalSettings.getInstance(WangXinApi.getInstance().getAccount().getLid()).getPeerSettingCache();
        // The current account's shared peer-settings cache gains an entry only when none exists
        // for this nick, so a setting already cached is kept.
        if (settings.get(botNick) == null) {
            YWPeerSettingsModel model = new YWPeerSettingsModel(AccountInfoTools.getAppkeyFromUserId(botNick), AccountInfoTools.getShortUserID(botNick),2);
            settings.put(botNick, model);
        }
        contact.generateSpell();

        return contact;
    }

    public Contact getDefaultRobot(){
        // Same steps as getRobot(CHAT_ROBOT_ID); a change to one builder must be mirrored in the
        // other.
        Contact contact = new ChatRobotContact(ChatRobotConstant.CHAT_ROBOT_ID);
        contact.setType(1);
        contact.setIconUrl(ChatRobotConstant.CHAT_ROBOT_ICON);
        contact.setUserName(AccountUtils.getShortUserID(ChatRobotConstant.CHAT_ROBOT_ID));
        contact.setOnline(0);
        contact.setMsgRecFlag(2);
        Map<String, YWPeerSettingsModel> settings = YWIMPersonalSettings.getInstance(WangXinApi.getInstance().getAccount().getLid()).getPeerSettingCache();
        if (settings.get(ChatRobotConstant.CHAT_ROBOT_ID) == null) {
            YWPeerSettingsModel model = new YWPeerSettingsModel(AccountInfoTools.getAppkeyFromUserId(ChatRobotConstant.CHAT_ROBOT_ID), AccountInfoTools.getShortUserID(ChatRobotConstant.CHAT_ROBOT_ID),2);
            settings.put(ChatRobotConstant.CHAT_ROBOT_ID, model);
        }
        contact.generateSpell();

        return contact;
    }

    /**
     * 查询机器人列表
     */
    public void requestRobotsMarket(OnAsyncMtopUICallback<RobotMarketsResult> callback, OnAsyncCacheUICallback cacheUICallback ){
        // The market query uses the category "robot"; onSuccess keeps result[0] only when it is a
        // RobotMarketsResult, and errors leave the stored field as it was.
        ChatRobotNetworkRequest.requestRobotsMarket("robot",callback, cacheUICallback, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if(result[0] instanceof  RobotMarketsResult){
                    robotMarketsResult = (RobotMarketsResult)result[0];
                }
            }

            @Override
            public void onError(int errCode, String description) {

            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }

    /**
     * 获取机器人广场的机器人列表
     */
    public RobotMarketsResult getRobotMarketResult(){
        // Returns null until requestRobotsMarket succeeds or setResult is called; no request is
        // made here.
        return robotMarketsResult;
    }

    /**
     * 设置机器人广场的查询结果
     */
    public void setResult(RobotMarketsResult result){
        // Overwrites the stored market result, null included, without any network call.
        robotMarketsResult = result;
    }

    /**
     * 查询机器人订阅关系
     */
    protected static void getRobotSubscribeRelation(String hostNick, OnAsyncMtopUICallback<GetBotRelationResult> callback, OnAsyncCacheUICallback cacheUICallback) {
        // Static delegate to the subscription relation query for a host nick.
        ChatRobotNetworkRequest.getRobotSubscribeRelation(hostNick, callback, cacheUICallback);
    }



}
