/*
 * The UI-side object for one account. Its constructor gets or creates the core through YWAPI,
 * registers a disconnect listener that frees caches, subscribes the push listener, prepares the
 * smiley cache off the calling thread and binds action parsers. It builds the intents for the
 * chatting screen, which carry the user context, conversation type and account type as extras.
 * Incoming messages pass through per-type filters into notifyMessage. The top conversation id and
 * the notification intent are plain fields that the app sets.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.extra.action.InviteMsg;
import com.alibaba.mobileim.extra.action.p2pconversation;
import com.alibaba.mobileim.extra.action.p2sconversation;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.plugin.action.ActionRuleManager;
import com.alibaba.mobileim.gingko.plugin.action.api.Multiaction;
import com.alibaba.mobileim.kit.common.IMPushNotificationHandler;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMMessageUtil;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IYWCustomChatActivityListener;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

/**
 * 一个账号的UI层入口，由{@link YWAPI#getIMKitInstance(String, String)}取得：聊天界面的intent、新消息通知。
 * 做的事同{@link YWUIAPI}
 */
public class YWIMKit {

    private final YWAccountType mType;
    private final YWIMCore mIMCore;
    private String mTopConversationId;
    private Intent mNotificationIntent;
    private IYWCustomChatActivityListener mCustomChatActivityListener;

    YWIMKit(String userId, String appKey) {
        // An empty key means wx and a non-empty key means open; this value is later written into
        // the intent extras.
        mType = TextUtils.isEmpty(appKey) ? YWAccountType.wx : YWAccountType.open;
        // For a long id that already has a core, createIMCore returns that existing core.
        mIMCore = YWAPI.createIMCore(userId, appKey);
        mIMCore.addConnectionListener(new IYWConnectionListener() {
            @Override
            public void onDisconnect(int code, String info) {
                // 0为主动退出，-3为被踢
                if (code == 0 || code == -3) {
                    IMBitmapCache.recycleCache();
                    if (code == -3) {
                        IMPushNotificationHandler.recycle(getUserContext());
                    }
                    if (YWAPI.getMultiAccountIMKitMap().isEmpty()) {
                        LocalBroadcastManager.getInstance(YWChannel.getApplication())
                                .sendBroadcast(new Intent("action_clear_activity"));
                    }
                }
            }

            @Override
            public void onReConnecting() {
            }

            @Override
            public void onReConnected() {
            }
        });
        // mPushListener is declared further down, but Java runs all field initializers before the
        // constructor body, so it is already non-null here.
        mIMCore.getConversationManager().addPushListener(mPushListener);
        // Running this on the pool thread keeps smiley-cache preparation out of the constructor;
        // the cache is prepared only if it is not already prepared.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                if (!IMSmilyCache.getInstance().isHasPrepared()) {
                    IMSmilyCache.getInstance().prepare(YWChannel.getApplication());
                }
            }
        });
        // These bindings go onto the process-wide ActionRuleManager every time a kit is
        // constructed, and two of them carry this kit's user.
        ActionRuleManager.getInstance().bindActionParser("p2sconversation", new p2sconversation());
        ActionRuleManager.getInstance().bindActionParser("p2pconversation", new p2pconversation(getUserContext()));
        ActionRuleManager.getInstance().bindActionParser("multiaction", new Multiaction());
        ActionRuleManager.getInstance().bindActionParser("InviteMsg", new InviteMsg(getUserContext().getLongUserId()));
    }

    public YWIMCore getIMCore() {
        return mIMCore;
    }

    @Deprecated
    public YWAccount getAccount() {
        return mIMCore;
    }

    public UserContext getUserContext() {
        return mIMCore.getUserContext();
    }

    public YWConversationManager getConversationService() {
        return mIMCore.getConversationService();
    }

    public IYWContactService getContactService() {
        return mIMCore.getContactService();
    }

    public IYWTribeService getTribeService() {
        return mIMCore.getTribeService();
    }

    public IYWContactHeadClickCallback getContactHeadClickCallback() {
        return mIMCore.getContactService().getContactHeadClickCallback();
    }

    public IYWContactHeadClickListener getContactHeadClickListener() {
        // getContactService on the core returns getContactManager, so the callback above and this
        // listener come from the same object.
        return mIMCore.getContactManager().getContactHeadClickListener();
    }

    /**
     * 聊天界面WxChattingActvity按名字打开
     */
    private Intent newChattingIntent(YWConversationType type) {
        Intent intent = new Intent();
        // The screen is named by a string, with the application's package as its package.
        intent.setClassName(YWChannel.getApplication(), "com.alibaba.mobileim.ui.WxChattingActvity");
        intent.putExtra("user_context", getUserContext());
        intent.putExtra("conversationType", type.getValue());
        // The extra key is the simple class name, "YWAccountType", and the value is 0 for open or
        // 1 for wx.
        intent.putExtra(YWAccountType.class.getSimpleName(), mType.getValue());
        return intent;
    }

    /**
     * @return 打开单聊界面的intent，userId为空时返回null
     */
    public Intent getChattingActivityIntent(String userId) {
        // An empty app key is passed on as the extraAppKey extra.
        return getChattingActivityIntent(userId, "");
    }

    public Intent getChattingActivityIntent(String userId, String appKey) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        Intent intent = newChattingIntent(YWConversationType.P2P);
        // The id is lower-cased, so "Alice" becomes "alice"; an empty or null id has already
        // returned null at 735.
        intent.putExtra("extraUserId", userId.toLowerCase());
        intent.putExtra("extraAppKey", appKey);
        return intent;
    }

    public Intent getTribeChattingActivityIntent(long tribeId) {
        Intent intent = newChattingIntent(YWConversationType.Tribe);
        intent.putExtra("extraTribeId", tribeId);
        // Tribe intents always carry an empty app key.
        intent.putExtra("extraAppKey", "");
        return intent;
    }

    public void setCustomChatActivityListener(IYWCustomChatActivityListener listener) {
        mCustomChatActivityListener = listener;
    }

    /**
     * @return 开发者自己的群聊界面的intent，未设置IYWCustomChatActivityListener或它返回null时为null
     */
    public Intent getTribeCustomChatActivityIntent(long tribeId) {
        if (mCustomChatActivityListener == null) {
            return null;
        }
        // The listener receives the long user id, the tribe id as a string and the Tribe type. The
        // extras are added only to a non-null intent, and they are the same ones newChattingIntent
        // writes, except user_context.
        Intent intent = mCustomChatActivityListener.getCustomChatActivityIntent(getUserContext().getLongUserId(),
                String.valueOf(tribeId), YWConversationType.Tribe);
        if (intent != null) {
            intent.putExtra("extraTribeId", tribeId);
            intent.putExtra("extraAppKey", "");
            intent.putExtra("conversationType", YWConversationType.Tribe.getValue());
            intent.putExtra(YWAccountType.class.getSimpleName(), mType.getValue());
        }
        return intent;
    }

    /**
     * 当前打开着的会话，它的新消息不弹通知
     */
    public void setTopConversationId(String conversationId) {
        // Compared with message conversation ids in notifyMessage and in the tribe push filter.
        mTopConversationId = conversationId;
    }

    public String getTopConversationId() {
        return mTopConversationId;
    }

    /**
     * 点击通知栏消息时打开的intent
     */
    public void setNotificationIntent(Intent intent) {
        mNotificationIntent = intent;
    }

    public Intent getNotificationIntent() {
        return mNotificationIntent;
    }

    private boolean isNotify(YWMessage msg) {
        // Pairs the conversation's read time with the login long id to decide whether this message
        // still needs a notification.
        long readTime = mIMCore.getConversationService().getConversationReadTimeStamp(msg, msg.getConversationId());
        return IMMessageUtil.isNotify(msg, readTime, mIMCore.getLongLoginUserId());
    }

    /**
     * 应用id为100时不弹通知
     */
    private void notifyMessage(YWMessage msg, YWConversationType type) {
        if (YWChannel.getAppId() == 100) {
            return;
        }
        IMPushNotificationHandler handler = IMPushNotificationHandler.getInstance(getUserContext());
        // Set again for every message: false when the message belongs to the top conversation, so
        // that conversation's messages are passed on with showing turned off.
        handler.setNeedShowNotification(!TextUtils.equals(mTopConversationId, msg.getConversationId()));
        // The author is compared with the short login id, while the receiver is set with the long
        // id; the user's own messages never reach showNotification.
        if (!TextUtils.equals(msg.getAuthorUserId(), mIMCore.getLoginUserId())) {
            handler.setMsgReceiverId(mIMCore.getLongLoginUserId());
            handler.showNotification(msg, mIMCore.getConversationService().getConversationByConversationId(msg.getConversationId()),
                    mIMCore.getConversationService().getConversationList(), type, mType);
        }
    }

    /**
     * 新消息到达：子类型7的消息和透传消息不提醒，已读过的不提醒
     */
    private final IYWPushListener mPushListener = new IYWPushListener() {
        @Override
        public void onPushMessage(IYWContact contact, YWMessage msg) {
            // In P2P, a transparent message is skipped unless it is a private image, and subtype 7
            // is always skipped. The top-conversation check is left to notifyMessage.
            boolean transparent = IMMessageUtil.isTransParentMessage(msg) && !IMMessageUtil.isPrivateImageMessage(msg);
            if (msg.getSubType() != 7 && !transparent && isNotify(msg)) {
                notifyMessage(msg, YWConversationType.P2P);
            }
        }

        @Override
        public void onPushMessage(YWTribe tribe, YWMessage msg) {
            // A tribe message counts as transparent only when its subtype is 66 or 17 and its
            // custom body has flag 1. For example, subtype 66 with flag 0 can still notify.
            boolean transparent = (msg.getSubType() == 66 || msg.getSubType() == 17)
                    && msg.getMessageBody() instanceof YWCustomMessageBody
                    && ((YWCustomMessageBody) msg.getMessageBody()).getTransparentFlag() == 1;
            // Tribe messages are also skipped for at-acks, member nick updates and the top
            // conversation. isNotify comes last, so the read-time lookup runs only when every
            // other check passes.
            if (msg.getSubType() != 7 && !transparent && !msg.isAtMsgAck()
                    && msg.getSubType() != WXType.WXTribeMsgType.updateMemberNick.getValue()
                    && !TextUtils.equals(mTopConversationId, msg.getConversationId()) && isNotify(msg)) {
                notifyMessage(msg, YWConversationType.Tribe);
            }
        }
    };
}
