/*
 * Shows status-bar notifications and toasts, and builds the localized texts of contact-operation
 * system messages. All state is static: a lazily fetched NotificationManager, a UI context for
 * toasts and cancels, one shared Toast, and currentContactId and lastMessageId. The last two
 * record what the notification in the AppManager.sysMessageNotifyId slot belongs to.
 * Contact-message, system-message and send-error notifications all share that slot, so each
 * replaces the one before; the ongoing user notification uses sysUserNotifyId. The show methods
 * fetch the manager through AppManager.appContext. The cancel methods use NotifyManager.context
 * and return silently if neither source has supplied a manager yet.
 */
package com.alibaba.mobileim.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.activity.NotifyHelp;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactMessageModel;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.model.SysHistoryMessageModel;

public class NotifyManager {

    /**
     * Fetched by whichever method needs it first, then reused by all later calls.
     */
    private static NotificationManager notificationManager;

    /**
     * Contact id behind the notification in the message slot, or null when the slot holds
     * something else or nothing. cancelContactNotification acts only while it is set.
     */
    public static String currentContactId = null;
    /**
     * msgId of the system message in the message slot, or 0 when none; compared by
     * cancelMessageNotification.
     */
    public static long lastMessageId = 0;

    /**
     * UI context that the toast helpers and the cancel methods require to be non-null.
     */
    public static Context context = null;
    /**
     * The last toast shown. Each toast helper cancels it before showing a new one, so toasts
     * replace each other instead of queueing.
     */
    public static Toast toast = null;

    /**
     * Loads a string resource and fills its placeholders. With no arguments the varargs array is
     * empty, not null, so String.format still runs, and a literal percent sign in such a template
     * must be written as %%.
     */
    private static String formatResString(int resId, String... format) {
        String res = AppManager.appContext.getString(resId);
        if (res == null) {
            res = "";
        } else {
            if (format != null) {
                res = String.format(res, format);
            }
        }
        return res;
    }

    /**
     * 显示系统消息通知
     */
    public static void showSysMessageNotification(SysHistoryMessageModel sysHistoryMessageModel) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppManager.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (sysHistoryMessageModel != null) {

            String body;
            // Type 4 shows a fixed label instead of the body. Other bodies are parsed as HTML and
            // flattened to plain text for the notification.
            if (sysHistoryMessageModel.type == 4) {
                body = AppManager.appContext.getString(R.string.AliwwMsgNotify);
            } else {
                body = Html.fromHtml(sysHistoryMessageModel.body).toString();
            }
            // Custom layout: notification icon, app title, body, and the current account's
            // unread-count text placed in icon_li_2.
            RemoteViews remoteView = new RemoteViews(AppManager.appContext.getPackageName(), R.layout.notify_item_icon_text_icon);
            remoteView.setImageViewResource(R.id.icon_li_1, R.drawable.msg_notification);
            remoteView.setTextViewText(R.id.text_li_1, AppManager.appContext.getText(R.string.strAliwwTitle));
            remoteView.setTextViewText(R.id.text_li_2, body);

            remoteView.setTextViewText(R.id.icon_li_2, AppManager.aliwwInstance.getmCurrentAccount().getUnreadMsgCountStr());
            Notification notification = new Notification(R.drawable.msg_notification, body, System.currentTimeMillis());

            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.contentView = remoteView;

            Intent notificationIntent = new Intent(AppManager.appContext, NotifyHelp.class);
            // Data unique to each message (title plus msgId) makes each PendingIntent distinct,
            // because Intent matching compares data but not extras. Without it, request code 0
            // with flags 0 would return an earlier PendingIntent still carrying that message's
            // extras.
            notificationIntent.setData(Uri.parse(sysHistoryMessageModel.title + sysHistoryMessageModel.msgId));
            notificationIntent.putExtra("notify_type", 3);
            notificationIntent.putExtra("longarg", sysHistoryMessageModel.msgId);
            AliLog.debug("SysemMessage", sysHistoryMessageModel.msgId + "");

            PendingIntent contentIntent = PendingIntent.getActivity(AppManager.appContext, 0, notificationIntent, 0);

            notification.contentIntent = contentIntent;

            notificationManager.notify(AppManager.sysMessageNotifyId, notification);

            // Recording the id and clearing currentContactId means cancelMessageNotification with
            // this id removes the notification, while cancelContactNotification leaves it alone.
            NotifyManager.lastMessageId = sysHistoryMessageModel.msgId;
            NotifyManager.currentContactId = null;
        }
    }

    /**
     * 获取添加联系人的提示信息（系统消息）
     *
     * @param user
     *            联系人账号
     * @param type
     *            0：添加成功，其他：添加失败
     * @param tag
     *            错误码
     * @return 提示信息
     */
    public static String getAddContactMessage(String user, int type, int tag) {
        // getShowText turns the account into its display form before it goes into the template.
        // Any non-zero type picks the failure text, which also takes the error string for tag.
        String userId = AppManager.aliwwInstance.getShowText(user);
        if (type == 0) {
            return formatResString(R.string.SysText_AddContactScuess, userId);
        } else {
            return formatResString(R.string.SysText_AddContactFailed, userId, LoginErrorParse.getAddErrorMessage(tag));
        }
    }

    /**
     * 获取添加联系人验证信息
     */
    public static String getAddVerifyMessage(String user) {
        String userId = AppManager.aliwwInstance.getShowText(user);
        return formatResString(R.string.SysText_AddContactVerify, userId);
    }

    /**
     * 获取添加联系人被拒绝信息
     */
    public static String getAddContactRejectedMessage(String user, String reason) {
        String userId = AppManager.aliwwInstance.getShowText(user);
        // The reason is inserted as given, after the display name.
        return formatResString(R.string.SysText_AddContactRejected, userId, reason);
    }

    /**
     * 获取别的开始添加自己验证信息
     */
    public static String getBeAddedVerifyMessage(String user, String msg) {
        String userId = AppManager.aliwwInstance.getShowText(user);
        return formatResString(R.string.SysText_BeAddedContactVerify, userId, msg);
    }

    /**
     * 获取服务号订阅信息
     */
    public static String getSubscribeMessage(String msg) {
        // No account lookup here: msg goes straight into the template.
        return formatResString(R.string.SysText_SubscribeMsg, msg);
    }

    /**
     * 获取别人加自己为好友提示信息
     */
    public static String getAddedNotifyMessage(String user) {
        String userId = AppManager.aliwwInstance.getShowText(user);
        return formatResString(R.string.SysText_AddCntNtfAdded, userId);
    }

    /**
     * 获取删除联系人提示信息
     *
     * @param user
     *            联系人账号
     * @param type
     *            0：删除成功，其他：删除失败
     * @return 提示信息
     */
    public static String getRemoveContactMessage(String user, int type) {

        String userId = AppManager.aliwwInstance.getShowText(user);
        // Only type 0 counts as success; the failure template takes the same single argument.
        if (type == 0) {
            return formatResString(R.string.SysText_RemoveContactScuess, userId);
        } else {
            return formatResString(R.string.SysText_RemoveContactFailed, userId);
        }
    }

    /**
     * 获取黑名单增加操作提示信息
     *
     * @param user
     *            联系人账号
     */
    public static String getAddBlackMessage(String user, int reasonCode) {
        String userId = AppManager.aliwwInstance.getShowText(user);
        // reasonCode 0 is success. Any other code gives the generic failure text, which does not
        // include the code.
        if (reasonCode == 0) {
            return formatResString(R.string.SysText_AddBlackScuess, userId);
        } else {
            return formatResString(R.string.SysText_AddBlacktFailed, userId);
        }
    }

    /**
     * 获取黑名单删除操作提示信息
     *
     * @param user
     *            联系人账号
     */
    public static String getRemoveBlackMessage(String user, int reasonCode) {

        String userId = AppManager.aliwwInstance.getShowText(user);

        if (reasonCode == 0) {
            return formatResString(R.string.SysText_RemoveBlackScuess, userId);
        } else {
            return formatResString(R.string.SysText_RemoveBlacktFailed, userId);
        }
    }

    /**
     * 获取挂起操作提示信息
     *
     * @param type
     *            0：成功，其他：失败
     */
    public static String getHangupMessage(boolean hangUp, int type) {

        // Four fixed templates, picked by hangUp and by whether type is 0; none of them take
        // arguments.
        if (hangUp) {
            if (type == 0) {
                return formatResString(R.string.SysText_HangupYesScuess);
            } else {
                return formatResString(R.string.SysText_HangupYesFailed);
            }
        } else {
            if (type == 0) {
                return formatResString(R.string.SysText_HangupNoScuess);
            } else {
                return formatResString(R.string.SysText_HangupNoFailed);
            }
        }
    }

    /**
     * 取消所有通知信息
     */
    public static void cancelAllNotifications() {

        if (notificationManager == null) {
            if (NotifyManager.context == null) {
                return;
            }
            notificationManager = (NotificationManager) NotifyManager.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Clears both slots and resets both tracking fields, so later cancels by id or by contact
        // find nothing to match.
        notificationManager.cancel(AppManager.sysUserNotifyId);
        notificationManager.cancel(AppManager.sysMessageNotifyId);

        currentContactId = null;
        lastMessageId = 0;
    }

    /**
     * 显示用户通知
     *
     * @param resId
     *            图标资源ID
     * @param ticker
     *            提示头信息
     * @param body
     *            内容
     * @param isLongDuration
     *            是否震动
     */
    public static void showUserNotification(int resId, String ticker, String body, boolean isLongDuration, String userId) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppManager.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        }
        Notification notification = new Notification(resId, ticker, System.currentTimeMillis());
        // Vibration is added only when isLongDuration is set; otherwise this method adds no
        // default flags.
        if (isLongDuration) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // 设置震动 [0, 100, 200, 300] 为 延迟0毫秒，震动100毫秒，再延迟200毫秒，再震动300毫秒
            notification.vibrate = new long[] { 0, 100, 200, 300 };

        }

        // No-clear plus ongoing keeps the notification through a clear-all. Among these methods
        // only cancelAllNotifications removes it.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        Intent i = new Intent(AppManager.appContext, NotifyHelp.class);
        // The ticker doubles as intent data, so each distinct ticker gets its own PendingIntent.
        // contactId is attached only when userId is non-null.
        i.setData(Uri.parse(ticker));
        i.putExtra("notify_type", 1);
        if (userId != null) {
            i.putExtra("contactId", userId);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(AppManager.appContext, 0, i, 0);
        // Uses the platform's standard layout, with ticker as the title and body as the text.
        notification.setLatestEventInfo(AppManager.appContext, ticker, body, contentIntent);

        notificationManager.notify(AppManager.sysUserNotifyId, notification);
    }

    /**
     * 没有界面上下文时，用应用上下文显示短暂提示
     *
     * @param message
     *            内容
     * @param useAppContext
     *            是否允许使用应用上下文
     */
    public static void showAppToast(String message, boolean useAppContext) {
        Context toastContext = null;
        // Falls back to the application context only when useAppContext is true and no UI context
        // is set. With a UI context set, with useAppContext false, or with a null message, nothing
        // is shown.
        if (useAppContext && NotifyManager.context == null) {
            toastContext = AppManager.appContext;
        }
        if (toastContext != null && message != null) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(toastContext, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 显示短暂提示
     *
     * @param message
     *            内容
     */
    public static void showShortToast(String message) {
        // Requires the UI context; without it, or with a null message, the call is silently
        // dropped.
        if (NotifyManager.context == null || message == null) {
            return;
        }

        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(NotifyManager.context, message, Toast.LENGTH_SHORT);
        toast.show();

    }

    /**
     * 显示长时间提示
     *
     * @param message
     *            内容
     */
    public static void showLongToast(String message) {
        // Same as showShortToast, except for the long duration.
        if (NotifyManager.context == null || message == null) {
            return;
        }

        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(NotifyManager.context, message, Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * 取消消息提示
     *
     * @param messageId
     *            消息ID，0：不论ID都取消
     */
    public static void cancelMessageNotification(long messageId) {

        if (notificationManager == null) {
            if (NotifyManager.context == null) {
                return;
            }
            notificationManager = (NotificationManager) NotifyManager.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // 0 acts as a wildcard. Example: with lastMessageId 42, ids 42 and 0 cancel the slot and
        // reset the field to 0, while 7 changes nothing. After a contact notification
        // lastMessageId is 0, so here only a 0 call clears it.
        if (messageId == lastMessageId || messageId == 0) {
            notificationManager.cancel(AppManager.sysMessageNotifyId);
            lastMessageId = 0;
        }

    }

    /**
     * 取消联系人提示
     *
     * @param contactId
     *            联系人ID
     */
    public static void cancelContactNotification(String contactId) {
        if (notificationManager == null) {
            if (NotifyManager.context == null) {
                return;
            }
            notificationManager = (NotificationManager) NotifyManager.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Acts only while a contact notification is tracked, and a null contactId matches any
        // contact. Example: with currentContactId "a", calls with "a" or null cancel the slot, and
        // "b" does nothing.
        if (currentContactId != null) {
            if (currentContactId.equals(contactId) || contactId == null) {
                notificationManager.cancel(AppManager.sysMessageNotifyId);
                currentContactId = null;
            }
        }
    }

    /**
     * 显示联系人消息提示
     *
     * @param contactModel
     *            联系人模型
     * @param message
     *            消息模型
     */
    public static void showMessageNotification(ContactModel contactModel, ContactMessageModel message) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppManager.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The manager is fetched before this check, so a null contact still initializes it.
        // message must be non-null, because its body is read.
        if (contactModel == null) {
            return;
        }
        String userName = contactModel.getNickName();
        // The ticker is the formatted header, then ": ", then the raw body. The expanded view
        // shows nickname and body separately, with the contact's unread count.
        String head = String.format(AppManager.appContext.getString(R.string.FMsgNotifyContent), userName);

        RemoteViews remoteView = new RemoteViews(AppManager.appContext.getPackageName(), R.layout.notify_item_icon_text_icon);
        remoteView.setImageViewResource(R.id.icon_li_1, R.drawable.msg_notification);
        remoteView.setTextViewText(R.id.text_li_1, userName);
        remoteView.setTextViewText(R.id.text_li_2, message.body);
        remoteView.setTextViewText(R.id.icon_li_2, contactModel.getUnreadMsgCountStr());

        Notification notification = new Notification(R.drawable.msg_notification, head + ": " + message.body,
                System.currentTimeMillis());
        notification.contentView = remoteView;

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent i = new Intent(AppManager.appContext, NotifyHelp.class);
        // The contact id is both the intent data, giving one PendingIntent per contact, and the
        // strarg1 extra sent with notify_type 2.
        i.setData(Uri.parse(contactModel.contact));
        i.putExtra("notify_type", 2);
        i.putExtra("strarg1", contactModel.contact);
        PendingIntent contentIntent = PendingIntent.getActivity(AppManager.appContext, 0, i, 0);

        notification.contentIntent = contentIntent;

        notificationManager.notify(AppManager.sysMessageNotifyId, notification);

        // After this, cancelContactNotification for this contact can remove the notification,
        // while cancelMessageNotification does so only with 0.
        NotifyManager.currentContactId = contactModel.contact;
        NotifyManager.lastMessageId = 0;
    }

    /**
     * 显示消息发送错误提示
     *
     * @param contactModel
     *            联系人模型
     * @param messageId
     *            提示文字的资源ID
     */
    public static void showSendErrorNotification(ContactModel contactModel, int messageId) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppManager.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        String title = AppManager.appContext.getString(R.string.Send_Message_Error_Notify_Title_Text);

        Notification notification = new Notification(R.drawable.ww_system_msg, title, System.currentTimeMillis());

        // 点了以后需要清除
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent i = new Intent(AppManager.appContext, NotifyHelp.class);
        // messageId is a string resource whose placeholder takes the contact's display text. The
        // resulting sentence is the notification body and also the intent data.
        String messageStr = AppManager.appContext.getString(messageId, contactModel.getShowText());
        i.setData(Uri.parse(messageStr));
        i.putExtra("notify_type", 4);
        PendingIntent contentIntent = PendingIntent.getActivity(AppManager.appContext, 0, i, 0);
        notification.setLatestEventInfo(AppManager.appContext, title, messageStr, contentIntent);

        // Posted in the message slot, so it replaces any contact or system message notification
        // showing there.
        notificationManager.notify(AppManager.sysMessageNotifyId, notification);
    }
    
    
}
