/*
 * Turns incoming push messages into system notifications through a lazily built singleton.
 * showNotification first tallies senders for messages without an action. It then hands the message
 * to AlarmTimerManager when its notify time lies ahead of the server clock, or else calls
 * runNotification, which posts a TipNotificationRunning task on the XPushHandlerThread handler.
 * That task picks the summary text, sound, click intent and notification id, and passes them to
 * XPushMessageHandleService. If the service cannot start, showNotificationDefault builds and posts
 * the notification itself, with throttled sound and vibration.
 */
package com.alibaba.tcms.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.TextUtils;

import com.alibaba.tcms.PushMessageReceiver;
import com.alibaba.tcms.Sequence;
import com.alibaba.tcms.XPushManager;
import com.alibaba.tcms.XPushNotifyMessage;
import com.alibaba.tcms.service.XPushMessageHandleService;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.util.MIUICheckUtil;
import com.alibaba.wxlib.util.NotificationSoundPlayer;
import com.alibaba.wxlib.util.SysUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息提醒管理器 此类为单例类 1、 消息提醒方式的设置
 *	
 * 2、 消息提醒方式的播放 
 *
 */
public class PushNotificationManager {
	private static final String TAG = "PushNotificationManager";
	/**最小通知间隔（毫秒），间隔内的通知不再响铃和震动*/
	private static final long MIN_NOTIFY_INTERVAL = 5000;

	private static final String SPECIAL_SENDER_START = "【";
	private static final String SPECIAL_SENDER_END = "】";

	private static final String APP_NAME_QN = "千牛";//此应用的通知不计入发送者统计

	/**
	 * Static, so it outlives recycle(); each counted message adds one, and the cancel and clear
	 * methods reset it to zero.
	 */
	private static int notificationNum = 0; //未读通知数

	private MediaPlayer mediaPlayer;

	private static PushNotificationManager instance;

	private AudioManager audioManager;

	private Context context;

	/**
	 * Time of the last fallback notification allowed to sound or vibrate; starting at 0 lets the
	 * first one through.
	 */
	private long mLastSoundAndVibrateTime = 0;
	/**发送者及其消息数*/
	private ConcurrentHashMap<String, Integer> sendersMap;

	/** 显示通知id集合属性 */
	private final HashSet<Integer> notifyIdSet = new HashSet<Integer>();

	private PushNotificationManager() {
	}

	/** 初始化PushNotificationManager */
	public static synchronized PushNotificationManager getInstance(Context context) {
		// Only the first caller's context is kept, and the handler thread is initialised here
		// before runNotification can post to it.
		if ( instance ==  null ) {
			instance = new PushNotificationManager();
			instance.context = context;
			instance.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			IntentFilter headsetFilter = new IntentFilter(
					Intent.ACTION_HEADSET_PLUG);
			//初始化线程
			XPushHandlerThread.getInstance().init();
		}
		return instance;
	}

	/**
	 * 显示提醒,收尾通知都从此处调用
	 * 
	 */
	public void showNotification(PushMessage pushMessage) {
		long notifyTime = pushMessage.notifyTime;
		long serviceTime = XPushManager.getInstance().getServiceTime();
		// Only messages without an action feed the sender summary that TipNotificationRunning
		// builds.
		if (TextUtils.isEmpty(pushMessage.action)) {
			countSenders(pushMessage);
		}
		// The server-side delay is shifted onto the local clock: notifyTime 10000, serviceTime
		// 7000 and local time 50000 give an alarm at 53000.
		if (notifyTime > serviceTime) {
			long currentTime = System.currentTimeMillis();
			long alarmTime = notifyTime - serviceTime + currentTime;
			AlarmTimerManager.getInstance(context).setAlarmTimes(alarmTime,
					pushMessage);
		} else {
			runNotification(pushMessage);
		}
	}

	/**
	 * Skips messages whose title, or app id fallback, is 千牛, then adds one to the total and to the
	 * extracted sender's count. Content starting with 【 yields the text up to the first 】.
	 * Otherwise the name starts two characters past the first ']' (or at 0 if there is none, or if
	 * it is at the start or end) and runs up to the first ASCII or full-width colon. Example:
	 * "[图片] Tom: hi" has ']' at 3 and ':' at 8, giving substring(5, 8) = "Tom".
	 */
	private void countSenders(PushMessage pushMessage) {
		if (APP_NAME_QN.equals(pushMessage.getTitle())) {
			return;
		}
		if (sendersMap == null) {
			sendersMap = new ConcurrentHashMap<String, Integer>();
		}
		notificationNum++;
		String content = pushMessage.content;
		int mark0 = 0;// 自定义消息标记
		int idx0 = 0;
		int idx1 = 0;
		if (content.startsWith(SPECIAL_SENDER_START)) {
			mark0 = 1;
			idx0 = 0;
			idx1 = content.indexOf(SPECIAL_SENDER_END);
		} else {
			idx0 = content.indexOf("]");
			idx1 = content.indexOf(":");
			if (idx1 == -1) {
				idx1 = content.indexOf("：");
			}
			if (idx0 == content.length() - 1) {
				idx0 = 0;
			}

			if (idx0 == -1) {
				idx0 = 0;
			} else if (idx0 != 0) {
				idx0 += 2;
			}
		}
		// A missing or too-early colon or 】 records no name, though notificationNum was already
		// increased.
		if (idx1 > idx0 + mark0) {
			String senderName = content.substring(mark0 + idx0, idx1);
			int count = 0;
			if (sendersMap.get(senderName) == null) {
				count = 0;
			} else {
				count = sendersMap.get(senderName);
			}
			sendersMap.put(content.substring(idx0 + mark0, idx1), ++count);
		}

	}

	/**
	 * 执行操作
	 */
	public void runNotification(PushMessage pushMessage) {
		//异步处理、防止阻塞当前的线程
		TipNotificationRunning tipNotificationRunning = new TipNotificationRunning(pushMessage);
		// Posting with a 500 ms delay moves the work off the caller's thread. The task later
		// writes soundId and soundUriStr into this same PushMessage.
		XPushHandlerThread.getInstance().getHandler().postDelayed(tipNotificationRunning, 500);
	}


	private class TipNotificationRunning implements Runnable {
		private PushMessage pushMessage;

		public TipNotificationRunning(PushMessage pushMessage){
			this.pushMessage = pushMessage;
		}

		@Override
		public void run() {
			String content = pushMessage.content;
			//显示通知,如果是离线推送
			if (TextUtils.isEmpty(pushMessage.action)) {
				// With one sender and more than one message, the text becomes "<name>发来<n>条消息。".
				// With several senders it becomes "<k>个朋友发来<n>条消息。". Example: senders {Tom=2} with
				// notificationNum 2 gives "Tom发来2条消息。".
				if (sendersMap != null && sendersMap.size() > 0) {
					if (sendersMap.size() == 1 && notificationNum > 1) {
						Iterator it = sendersMap.keySet().iterator();
						if (!it.hasNext()) {
							return;
						}
						String name = (String) it.next();
						content = String.format(Locale.getDefault(), "%1$s发来%2$d条消息。", name, notificationNum);
					} else if (sendersMap.size() > 1) {
						content = String.format(Locale.getDefault(), "%1$d个朋友发来%2$d条消息。", sendersMap.size(), notificationNum);
					}
				}
			}
			if (pushMessage.soundId == 0) {
				pushMessage.soundId = XPushManager.getInstance().getSoundId();
			}
			if (TextUtils.isEmpty(pushMessage.soundUriStr)) {
				Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + pushMessage.soundId);
				pushMessage.soundUriStr = soundUri.toString();
			}

			PushLog.v(TAG, "smallIconId : " + pushMessage.smallIconId + " largeIconId = " + pushMessage.largeIconId);

			// Final id is this base plus pushMessage.notifyId; messages with an action switch to
			// the action sequence instead.
			int notifySeq = Sequence.getCurrentSeq(pushMessage.title);
			Intent extraIntent = null;
			final String action = pushMessage.action;
			XPushNotifyMessage xpnm = new XPushNotifyMessage();
			if (!TextUtils.isEmpty(action)) {
				ActionParser.ActionVO mActionVO = ActionParser.parser(action);
				// An unparsable action drops the message without any notification.
				if (mActionVO == null) {
					PushLog.i(TAG, "action:" + action + "------parser error");
					return;
				} else {
					final boolean isApp = mActionVO.app;
					final String actionData = mActionVO.actionData;
					// openapp sends the decoded data and tracking extras to the message's app
					// package (type 3). Any other scheme opens the data as a URI (type 4).
					if (isApp) {
						extraIntent = new Intent();
						extraIntent.setAction("com.alibaba.tcms.TCMSRECEIVER");
						extraIntent.setPackage(pushMessage.appId);
						extraIntent.putExtra("xpush_data", actionData);
						extraIntent.putExtra("xpush_type", "DATA_TYPE");
						extraIntent.putExtra("xpush_msg_id", pushMessage.msgId);
						extraIntent.putExtra("xpush_ack", pushMessage.ack);
						extraIntent.putExtra("xpush_event_id", pushMessage.eventId);
						extraIntent.putExtra("type", 3);
					} else {
						extraIntent = new Intent();
						extraIntent.setAction(Intent.ACTION_VIEW);
						extraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //App在后台时另开一个Task栈
						extraIntent.setData(Uri.parse(actionData));
						extraIntent.putExtra("type", 4);
					}
					notifySeq = Sequence.getActionNotifySeq(pushMessage.title);
				}
			} else {
				extraIntent = new Intent(context, XPushMessageHandleService.class);
				extraIntent.putExtra("type", 0);
			}

			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context,
					XPushMessageHandleService.class));
			intent.putExtra("type", 1);//显示通知

			xpnm.setTitle(pushMessage.title)
				.setBadgerCount(notificationNum)
				.setTicker(content)
				.setContent(content)
				.setSmallIconId(pushMessage.smallIconId)
				.setIconUrl(pushMessage.iconUrl)
				.setNeedBadger(pushMessage.needBadger)
				.setNeedSound(pushMessage.needRing)
				.setNeedVibrate(pushMessage.needVibrate)
				.setNotifyId(notifySeq + pushMessage.notifyId)
				.setSoundUri(pushMessage.soundUriStr)
				.setPackageName(pushMessage.appId)
				.setIntent(extraIntent);
			xpnm.pushMessage = pushMessage ;
			intent.putExtra("extra_notification_msg", xpnm);
			intent.putExtra("extra_notification_bundle", xpnm.bundle);//兼容使用bundle方式获取Message
			try {
				// The fallback uses the raw pushMessage, so it shows neither the sender summary
				// nor the sequence-based id.
				context.startService(intent);
			} catch (Exception e) {
				// 服务无法启动时直接显示默认通知
				showNotificationDefault(context, pushMessage);
			}
		}
	}


	/** 服务无法启动时，直接发送一个默认的消息通知 */
	private void showNotificationDefault(Context context , PushMessage pushMessage) {

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		long currentSoundTime = System.currentTimeMillis();
		// A gap of 1 to 5000 ms since the last alert mutes sound and vibration; for example, last
		// 10000 and now 13000 is muted. A zero or negative gap resets the timestamp like any gap
		// past 5 s.
		if (currentSoundTime - mLastSoundAndVibrateTime <= MIN_NOTIFY_INTERVAL
				&& currentSoundTime - mLastSoundAndVibrateTime > 0) {
			//触发疲劳度控制
			pushMessage.soundUriStr = null;
			pushMessage.needVibrate = false;
			PushLog.d(TAG, "触发疲劳度控制");
		}else{
			mLastSoundAndVibrateTime = currentSoundTime;
		}

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		builder.setWhen(System.currentTimeMillis());
		builder.setTicker(pushMessage.content).setContentTitle(pushMessage.title).setWhen(System.currentTimeMillis())
			.setOnlyAlertOnce(true).setAutoCancel(true).setLights(Color.parseColor("#00b4ff"), 300, 1000);
		/**设置 contextText*/
		if(!TextUtils.isEmpty(pushMessage.content)) {
			// CRLF-separated content uses an inbox style showing at most four lines, with a
			// "更多..." summary only when there are five or more.
			String[] contentLines = pushMessage.content.split("\r\n");
			if (contentLines.length > 1) {
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				for (int i = 0; i < contentLines.length; i++) {
					if (i >= 4) {
						inboxStyle.setSummaryText("更多...");
						break;
					}
					inboxStyle.addLine(contentLines[i]);
				}
				builder.setStyle(inboxStyle);
			} else {
				SpannableString spannableString  = new SpannableString(pushMessage.content);
				builder.setContentText(spannableString);
			}
		}

		/**设置 smallIcon*/
		builder.setSmallIcon(pushMessage.smallIconId);

		/**设置音频,震动*/
		if (null != audio) {
			try {
				// Any non-normal ringer mode drops the sound, but only silent mode also drops
				// vibration. Errors from the audio service are swallowed.
				if (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
					PushLog.d(TAG, "手机处于非响铃模式");
					//无论是否在通话中，只要手机非处于响铃模式，本次新消息通知也不提示铃声。
					pushMessage.soundUriStr = null;
				}
				if(audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT){
					PushLog.d(TAG, "手机处于静音模式");
					//静音模式下本次新消息通知也不震动。
					pushMessage.needVibrate = false;
				}
			}catch (Throwable e) {
			}

		}
		// Sound is set only when ringing is requested and neither throttling nor ringer mode has
		// cleared the URI.
		if (pushMessage.needRing && !TextUtils.isEmpty(pushMessage.soundUriStr)) {
			Uri notificationUri = Uri.parse(pushMessage.soundUriStr);
			builder.setSound(notificationUri, AudioManager.STREAM_NOTIFICATION);
		}
		/** 设置震动 */
		if (pushMessage.needVibrate) {
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		Intent intent = new Intent(context, PushMessageReceiver.class);
		intent.setPackage(pushMessage.appId);
		intent.setAction("com.alibaba.xpush.notification_click");
		intent.putExtra("extra_message", pushMessage);
		// Click and delete both broadcast the whole message to PushMessageReceiver. notifyId as
		// the request code with FLAG_CANCEL_CURRENT replaces an earlier matching PendingIntent.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, pushMessage.notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(contentIntent);

		Intent deleteIntent = new Intent(context, PushMessageReceiver.class);
		deleteIntent.setPackage(pushMessage.appId);
		deleteIntent.setAction("com.alibaba.xpush.notification_remove");
		deleteIntent.putExtra("extra_message", pushMessage);
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, pushMessage.notifyId, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setDeleteIntent(deletePendingIntent);

		Notification notification =  builder.build();
		/** 设置未读消息角标 */
		if(pushMessage.needBadger){
			showBadger(notification, notificationNum);
		}

		// If NotificationSoundPlayer plays the alert itself, default sound and vibration are
		// stripped from the notification; otherwise any notification with this id is cancelled
		// first.
		if (NotificationSoundPlayer.getInstance().playSound(notification, pushMessage.needVibrate)) {
			notification.defaults &= ~Notification.DEFAULT_VIBRATE;
			notification.defaults &= ~Notification.DEFAULT_SOUND;
			notification.sound = null;
		} else {
			nm.cancel(pushMessage.notifyId);
		}

		// Remembered so cancelAllNotifications can cancel fallback notifications later.
		synchronized (notifyIdSet) {
			notifyIdSet.add(pushMessage.notifyId);
		}
		nm.notify(pushMessage.notifyId, notification);
	}

	/**  回收操作 */
	public void recycle() {
		// Acts on the static instance rather than this, and quits the shared handler looper; the
		// next getInstance builds a new manager.
		if (instance == null) {
			return;
		}
		AlarmTimerManager.recycle();
		if (instance.mediaPlayer != null) {
			instance.mediaPlayer.release();
			instance.mediaPlayer = null;
		}
		if (XPushHandlerThread.getInstance().getLooper() != null) {
			XPushHandlerThread.getInstance().getLooper().quit();
		}
		instance.audioManager = null;
		instance = null;
	}

	public void cancelAllNotifications(String packageName,
			Set<Integer> notifyIds) {
		// Counters reset in every process, but notifications are cleared only in the main process
		// when bit 0 of SysUtil.sInetMode is set.
		notificationNum = 0;
		if (sendersMap != null) {
			sendersMap.clear();
		}

		if (SysUtil.isMainProcess() && (SysUtil.sInetMode & 1) != 0) {
			if (MIUICheckUtil.isMIUI() && XPushManager.getInstance().getMiPushManager() != null) {
				MiPushClient.clearNotification(context);
			}
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context,
					XPushMessageHandleService.class));
			// type 5 asks the service to clear; any given ids travel as an int array under
			// extra_clear_id.
			intent.putExtra("type", 5);
			if (notifyIds != null) {
				int[] notifyIdInts = new int[notifyIds.size()];
				Iterator<Integer> integers = notifyIds.iterator();
				int index = 0;
				while (integers.hasNext()) {
					notifyIdInts[index] = integers.next();
					index++;
				}
				intent.putExtra("extra_clear_id", notifyIdInts);
			}
			SysUtil.startServiceSafely(intent);

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Fallback notifications posted by this process are cancelled directly, then
			// forgotten.
			synchronized (notifyIdSet) {
				for (Integer integer : notifyIdSet) {
					nm.cancel(integer);
				}
				notifyIdSet.clear();
			}
		}
	}

	public void cancelAllNotifications(String packageName) {
		cancelAllNotifications(packageName, null);
	}

	/** 清除未读消息信息和聊天信息 */
	public void clearUnreadCount() {
        if(sendersMap != null)
            sendersMap.clear();
        notificationNum = 0;
	}

	/**
	 * Finds this app's launcher component and calls ShortcutBadger.applyCountOrThrow by reflection
	 * with the notification and count.
	 */
	public void showBadger(Notification notification, int num) {
		String packageName = context.getPackageName();
		Intent launcherIntent = SysUtil.getLauncherIntent(SysUtil.sApp, packageName);
		ComponentName componentName = launcherIntent.getComponent();
		SysUtil.invokeVoidStaticMethod("com.alibaba.mobileim.fundamental.widget.shortcutbadger.ShortcutBadger",
				"applyCountOrThrow",
				new Class[] { Context.class, ComponentName.class, Notification.class, int.class },
				SysUtil.sApp, componentName, notification, num);
	}
}
