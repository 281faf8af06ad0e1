/*
 * Keeps one handler per account in a static registry keyed by long user id. Each handler posts
 * under one notification id derived from that user id, so a newer message replaces the account's
 * earlier notice. showNotification totals unread counts, builds the title, text, ticker and tap
 * intent, and chooses sound and vibration. A registered CustomerNotificationAdvice can override
 * each of these parts. recycle removes the account's handler and cancels its notice.
 */
package com.alibaba.mobileim.kit.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.notification.CustomerNotificationAdvice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.UserContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个账号的新消息通知栏提醒，可由绑定在NOTIFICATION_POINTCUT上的定制类调整
 */
public class IMPushNotificationHandler implements Pointcut {

    /**
     * getInstance and recycle are both synchronized, so the check-then-put on this map is atomic
     * and one account never gets two handlers.
     */
    private static final Map<String, IMPushNotificationHandler> sHandlers = new ConcurrentHashMap<String, IMPushNotificationHandler>();

    private final UserContext mUserContext;
    /**
     * The hash of the long user id; it is also used as the PendingIntent request code.
     */
    private final int mNotificationId;
    /**
     * Set by registerAdvice; it is used only when it is a CustomerNotificationAdvice.
     */
    private Advice mAdvice;
    private boolean mNeedShowNotification = true;
    private String mMsgReceiverId;
    private INotificationSetting mNotificationSetting;

    private IMPushNotificationHandler(UserContext userContext) {
        mUserContext = userContext;
        mNotificationId = userContext.getLongUserId().hashCode();
        AdviceObjectInitUtil.initAdvice(PointCutEnum.NOTIFICATION_POINTCUT, this);
    }

    public static synchronized IMPushNotificationHandler getInstance(UserContext userContext) {
        IMPushNotificationHandler handler = sHandlers.get(userContext.getLongUserId());
        if (handler == null) {
            handler = new IMPushNotificationHandler(userContext);
            sHandlers.put(userContext.getLongUserId(), handler);
        }
        return handler;
    }

    /**
     * 账号退出或被踢时清掉它的通知
     */
    public static synchronized void recycle(UserContext userContext) {
        // Because the handler is removed first, the next getInstance builds a fresh handler with
        // default flags.
        IMPushNotificationHandler handler = sHandlers.remove(userContext.getLongUserId());
        if (handler != null) {
            handler.cancelNotification();
        }
    }

    @Override
    public void registerAdvice(Advice advice) {
        mAdvice = advice;
    }

    private CustomerNotificationAdvice getAdvice() {
        // Advice of any other type is treated as no advice.
        return mAdvice instanceof CustomerNotificationAdvice ? (CustomerNotificationAdvice) mAdvice : null;
    }

    public void setNeedShowNotification(boolean need) {
        mNeedShowNotification = need;
    }

    /**
     * @param receiverId 接收消息的账号（长id）
     */
    public void setMsgReceiverId(String receiverId) {
        mMsgReceiverId = receiverId;
    }

    public void setNotificationSetting(INotificationSetting setting) {
        mNotificationSetting = setting;
    }

    public int getIconResId() {
        CustomerNotificationAdvice advice = getAdvice();
        int resId = advice == null ? 0 : advice.getNotificationIconResID();
        // Falls back to the app's own icon when there is no advice or the advice returns 0.
        return resId != 0 ? resId : YWChannel.getApplication().getApplicationInfo().icon;
    }

    /**
     * 新消息提醒；当前打开着该会话时不提醒
     */
    public void showNotification(YWMessage message, YWConversation conversation, List<YWConversation> conversations,
                                 YWConversationType type, YWAccountType accountType) {
        CustomerNotificationAdvice advice = getAdvice();
        // Nothing is posted when notifications are switched off, the message is null, or the
        // advice rejects this message.
        if (!mNeedShowNotification || message == null
                || (advice != null && !advice.needNotification(conversation, message))) {
            return;
        }
        Context context = YWChannel.getApplication();
        // The unread total over all given conversations, for example 3 + 2 = 5. It becomes the
        // notification's number and is passed to the advice for the tips text.
        int unread = 0;
        if (conversations != null) {
            for (YWConversation c : conversations) {
                unread += c.getUnreadCount();
            }
        }
        String title = advice == null ? null : advice.getAppName();
        if (TextUtils.isEmpty(title)) {
            // With no advice or an empty app name, the title is the application's label.
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String tips = advice == null ? null : advice.getNotificationTips(conversation, message, unread);
        if (TextUtils.isEmpty(tips)) {
            // The default text is the author's name, a colon, and the message content.
            tips = message.getAuthorUserName() + ": " + message.getContent();
        }
        String ticker = advice == null ? null : advice.getTicker(conversation, message, mNotificationId);

        Intent intent = getNotificationIntent(context, message, conversation, type, accountType, advice);
        // The pending intent uses the per-account request code with FLAG_UPDATE_CURRENT, so a
        // matching earlier pending intent has its extras replaced by the newest ones.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getIconResId())
                .setContentTitle(title)
                .setContentText(tips)
                .setTicker(TextUtils.isEmpty(ticker) ? tips : ticker)
                .setNumber(unread)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(context, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Quiet mode silences both sound and vibration, but the notice is still posted.
        boolean quiet = advice != null && advice.needQuiet(conversation, message);
        if (!quiet) {
            // Sound requires the user setting to be on and the advice to allow it; a missing
            // setting or missing advice counts as allowing. A sound resource from the advice
            // replaces the default sound.
            if ((mNotificationSetting == null || mNotificationSetting.isPhoneVoice())
                    && (advice == null || advice.needSound(conversation, message))) {
                int soundResId = advice == null ? 0 : advice.getNotificationSoundResId();
                if (soundResId != 0) {
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId));
                } else {
                    builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                }
            }
            if ((mNotificationSetting == null || mNotificationSetting.isPhoneVibrator())
                    && (advice == null || advice.needVibrator(conversation, message))) {
                // The pattern waits 0 ms, vibrates 200, pauses 100, then vibrates 200.
                builder.setVibrate(new long[]{0, 200, 100, 200});
            }
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id is used every time, so this replaces the account's previous notice.
        manager.notify(mNotificationId, builder.build());
    }

    private Intent getNotificationIntent(Context context, YWMessage message, YWConversation conversation,
                                         YWConversationType type, YWAccountType accountType, CustomerNotificationAdvice advice) {
        // If the advice supplies the whole intent, none of the extras below are added; only
        // FLAG_ACTIVITY_NEW_TASK is.
        Intent intent = advice == null ? null : advice.getCustomNotificationIntent(conversation, message, mNotificationId);
        if (intent == null) {
            intent = mUserContext.getIMKit().getNotificationIntent();
            if (intent == null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            } else {
                // The kit's intent is copied so the extras below are not written into the intent
                // it returned.
                intent = new Intent(intent);
            }
            intent.putExtra("user_context", mUserContext);
            // Uses the message's conversation id when no conversation object is given.
            intent.putExtra("conversationId", conversation == null ? message.getConversationId() : conversation.getConversationId());
            intent.putExtra("conversationType", type.getValue());
            // The account type defaults to open when it is null.
            intent.putExtra(YWAccountType.class.getSimpleName(), accountType == null ? YWAccountType.open.getValue() : accountType.getValue());
            intent.putExtra("msgReceiverId", mMsgReceiverId);
            if (advice != null) {
                // The advice gets a second chance, this time to replace the intent that was just
                // built with all its extras.
                Intent custom = advice.getCustomNotificationIntent(intent, conversation, message, mNotificationId);
                if (custom != null) {
                    intent = custom;
                }
            }
        }
        // The intent is launched with the application context, and starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) YWChannel.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(mNotificationId);
    }

    /**
     * 同cancelNotification，在当前线程完成
     */
    public void syncCancelNotification() {
        cancelNotification();
    }
}
