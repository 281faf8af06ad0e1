package com.alibaba.tcms.notice;

/**
 * How the push service's own notifications look: the app's icon and sound.
 */
public class NotificationAppConfig {

    public static int appIcon = android.R.drawable.stat_notify_chat;
    public static int appNoticeSound;
}
