/*
 * Each start request is handled synchronously on the main thread and then released with stopSelf.
 * show reads plain keys from a bundle and throttles sound and vibration by the static
 * sLastAlertTime. It also records each posted id in the static sShownIds, which is shared by every
 * instance and guarded by locking on the set itself. Every notification's delete intent routes
 * back here as TYPE_CLEAR with its id, so a dismissed notification also leaves the set.
 */
package com.alibaba.tcms.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.tcms.XPushNotifyMessage;
import com.alibaba.tcms.notice.PushNotificationManager;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.util.NotificationSoundPlayer;
import com.alibaba.wxlib.util.SysUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows, opens and clears the push notifications built by {@link PushNotificationManager}.
 * <ul>
 * <li>type 1: show the notification carried in "extra_notification_msg" (or "extra_notification_bundle");</li>
 * <li>type 0: the user tapped an offline-message notification: open the app and reset the unread count;</li>
 * <li>type 5: cancel the notifications listed in "extra_clear_id" (all shown ones when absent).</li>
 * </ul>
 */
public class XPushMessageHandleService extends Service {

    private static final String TAG = "XPushMessageHandleService";

    public static final int TYPE_OPEN = 0;
    public static final int TYPE_SHOW = 1;
    public static final int TYPE_CLEAR = 5;

    /** within this interval a new notification neither rings nor vibrates */
    private static final long MIN_NOTIFY_INTERVAL = 5000;

    /**
     * Ids posted by show and not yet cleared. clear with no ids cancels exactly these.
     */
    private static final Set<Integer> sShownIds = new HashSet<Integer>();
    /**
     * Time of the last notification allowed to ring or vibrate. It starts at 0, so the first one
     * always may.
     */
    private static long sLastAlertTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Any failure is logged and swallowed so that the start request is still stopped
            // below.
            handle(intent);
        } catch (Throwable e) {
            PushLog.e(TAG, "handle intent failed", e);
        }
        // stopSelf(startId) stops the service only when this is the latest start request.
        // START_NOT_STICKY keeps the system from restarting it with no work.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra("type", -1);
        PushLog.d(TAG, "onStartCommand type:" + type);
        switch (type) {
            case TYPE_SHOW:
                Bundle bundle = null;
                XPushNotifyMessage message = null;
                try {
                    // Reading the parcelable can throw. The failure is logged and the bundle extra
                    // is tried instead.
                    message = intent.getParcelableExtra("extra_notification_msg");
                } catch (Throwable e) {
                    PushLog.w(TAG, "read extra_notification_msg failed", e);
                }
                if (message != null) {
                    bundle = message.bundle;
                }
                // The message's own bundle wins, and the plain bundle extra is used only when that
                // is missing. With neither, nothing is shown.
                if (bundle == null) {
                    bundle = intent.getBundleExtra("extra_notification_bundle");
                }
                if (bundle != null) {
                    show(bundle);
                }
                break;
            case TYPE_OPEN:
                openApp(this, getPackageName());
                break;
            case TYPE_CLEAR:
                clear(intent.getIntArrayExtra("extra_clear_id"));
                break;
            default:
                break;
        }
    }

    private void show(Bundle b) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        String title = b.getString("title");
        String content = b.getString("content");
        String ticker = b.getString("ticker");
        // Absent ints read as 0, so a missing notifyId posts under id 0 and a missing icon falls
        // back to the app icon.
        int notifyId = b.getInt("notifyId");
        int smallIconId = b.getInt("smallIconId");
        if (smallIconId == 0) {
            smallIconId = getApplicationInfo().icon;
        }
        boolean needSound = b.getBoolean("needSound");
        boolean needVibrate = b.getBoolean("needVibrate");
        String soundUri = needSound ? b.getString("soundUri") : null;

        long now = System.currentTimeMillis();
        // Only a positive gap of at most 5000 ms mutes the alert. Example: last alert at 10,000
        // and now 13,000 gives a gap of 3,000, so it is silent and the mark stays at 10,000. At
        // 15,001 it rings and moves the mark. A clock set backwards gives a gap of 0 or less,
        // which rings and resets the mark.
        if (now - sLastAlertTime > 0 && now - sLastAlertTime <= MIN_NOTIFY_INTERVAL) {
            soundUri = null;
            needVibrate = false;
        } else {
            sLastAlertTime = now;
        }
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            int mode = audio.getRingerMode();
            // Vibrate mode drops only the sound. Silent mode drops the vibration too.
            if (mode != AudioManager.RINGER_MODE_NORMAL) {
                soundUri = null;
            }
            if (mode == AudioManager.RINGER_MODE_SILENT) {
                needVibrate = false;
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(smallIconId)
                .setContentTitle(title)
                .setTicker(TextUtils.isEmpty(ticker) ? content : ticker)
                .setWhen(now)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setLights(Color.parseColor("#00b4ff"), 300, 1000);
        if (!TextUtils.isEmpty(content)) {
            String[] lines = content.split("\r\n");
            if (lines.length > 1) {
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                for (int i = 0; i < lines.length; i++) {
                    if (i >= 4) {
                        style.setSummaryText("更多...");
                        break;
                    }
                    style.addLine(lines[i]);
                }
                builder.setStyle(style);
            } else {
                builder.setContentText(content);
            }
        }
        if (!TextUtils.isEmpty(soundUri)) {
            builder.setSound(Uri.parse(soundUri), AudioManager.STREAM_NOTIFICATION);
        }
        if (needVibrate) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        // Without an "intent" parcelable, tapping the notification starts nothing and just
        // auto-cancels it.
        Intent target = b.getParcelable("intent");
        PendingIntent pi = toPendingIntent(target, notifyId);
        if (pi != null) {
            builder.setContentIntent(pi);
        }
        Intent delete = new Intent(this, XPushMessageHandleService.class);
        delete.putExtra("type", TYPE_CLEAR);
        delete.putExtra("extra_clear_id", new int[]{notifyId});
        // -notifyId - 1 can never equal notifyId, so the delete intent never shares a request code
        // with this id's content intent. For example, id 7 gives -8 and id 0 gives -1.
        // FLAG_UPDATE_CURRENT makes a later notification with the same id refresh the extras.
        builder.setDeleteIntent(PendingIntent.getService(this, -notifyId - 1, delete, pendingFlags()));

        Notification notification = builder.build();
        if (b.getBoolean("needBadger")) {
            try {
                // A badge failure is logged and does not stop the notification from being posted.
                PushNotificationManager.getInstance(getApplicationContext()).showBadger(notification,
                        b.getInt("badgerCount"));
            } catch (Throwable e) {
                PushLog.w(TAG, "badger failed", e);
            }
        }
        // When the player takes the alert itself, the notification's own sound and vibration are
        // stripped so it does not alert twice. Otherwise any notification already posted under
        // this id is cancelled before posting again.
        if (NotificationSoundPlayer.getInstance().playSound(notification, needVibrate)) {
            notification.defaults &= ~Notification.DEFAULT_VIBRATE;
            notification.defaults &= ~Notification.DEFAULT_SOUND;
            notification.sound = null;
        } else {
            nm.cancel(notifyId);
        }
        synchronized (sShownIds) {
            sShownIds.add(notifyId);
        }
        nm.notify(notifyId, notification);
    }

    /** the "type" extra of the target tells how it is to be started: 0 this service, 3 a broadcast, 4 an activity */
    private PendingIntent toPendingIntent(Intent target, int requestCode) {
        if (target == null) {
            return null;
        }
        // A missing type means TYPE_OPEN, and every value other than 3 or 4 gives a service
        // intent.
        int type = target.getIntExtra("type", TYPE_OPEN);
        switch (type) {
            case 3:
                return PendingIntent.getBroadcast(this, requestCode, target, pendingFlags());
            case 4:
                return PendingIntent.getActivity(this, requestCode, target, pendingFlags());
            default:
                return PendingIntent.getService(this, requestCode, target, pendingFlags());
        }
    }

    private static int pendingFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 the pending intents are immutable, so whoever fires them cannot fill in
            // the extras.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    private void clear(int[] ids) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (sShownIds) {
            // A null list cancels every tracked id and empties the set. A given list cancels and
            // untracks just those ids, including ids never tracked.
            if (ids == null) {
                if (nm != null) {
                    for (Integer id : sShownIds) {
                        nm.cancel(id);
                    }
                }
                sShownIds.clear();
            } else {
                for (int id : ids) {
                    if (nm != null) {
                        nm.cancel(id);
                    }
                    sShownIds.remove(id);
                }
            }
        }
    }

    /** brings the app to the front and resets the unread counters of the notifications */
    public static void openApp(Context context, String packageName) {
        try {
            // A failure here is only logged, and the app is still launched.
            PushNotificationManager.getInstance(context.getApplicationContext()).clearUnreadCount();
        } catch (Throwable e) {
            PushLog.w(TAG, "clearUnreadCount failed", e);
        }
        // An empty package name falls back to the caller's own package. If there is no launcher
        // intent, nothing is opened.
        Intent launcher = SysUtil.getLauncherIntent(context, TextUtils.isEmpty(packageName)
                ? context.getPackageName() : packageName);
        if (launcher == null) {
            return;
        }
        // NEW_TASK is required because the context here is usually a service, not an activity.
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(launcher);
        } catch (Throwable e) {
            PushLog.w(TAG, "start launcher failed", e);
        }
    }
}
