/*
 * Posts two kinds of status bar notification through the application context. One is an ongoing
 * login-state notification, the other an auto-cancelling new-message notification, and each has
 * its own id, so a new post replaces the last one of its kind. getInstance creates the handler
 * lazily; recycle cancels both notifications and drops the handler, so the next getInstance builds
 * a new one. Both notifications open MainTabActivity through mainIntent. showNotify plays a sound
 * without posting anything.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.ui.tab.MainTabActivity;

import java.util.List;

/**
 * Shows the status bar notifications of new messages and of the online state, and plays the
 * notify sound.
 */
public class PushNotificationHandler {

	/**
	 * Ids under which the manager keeps each notification; posting again with the same id replaces
	 * the earlier notification.
	 */
	private static final int MSG_NOTIFY_ID = 1;
	private static final int STATE_NOTIFY_ID = 2;
	/** State passed to showNotification(Context, int, String). */
	private static final int STATE_ONLINE = 1;

	private static PushNotificationHandler sInstance;

	private final Context mContext;

	private PushNotificationHandler() {
		mContext = IMChannel.getApplication();
	}

	public static synchronized PushNotificationHandler getInstance() {
		if (sInstance == null) {
			sInstance = new PushNotificationHandler();
		}
		return sInstance;
	}

	public static synchronized void recycle() {
		if (sInstance != null) {
			sInstance.cancelNotification();
			sInstance.getManager().cancel(STATE_NOTIFY_ID);
			sInstance = null;
		}
	}

	private NotificationManager getManager() {
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private PendingIntent mainIntent(Context context, Intent intent) {
		intent.setClass(context, MainTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Intents carrying a conversation id get request code 1 and others 0, which keeps the
		// PendingIntents apart because extras are not compared. FLAG_UPDATE_CURRENT then swaps in
		// the newest extras, such as a later conversation id.
		int requestCode = intent.hasExtra("conversationId") ? MSG_NOTIFY_ID : 0;
		return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * The ongoing notification of the login state: 1 online, else offline.
	 */
	public void showNotification(Context context, int state, String userName) {
		// A null name leaves only the state word with its leading space.
		String text = (userName == null ? "" : userName) + (state == STATE_ONLINE ? " 在线" : " 离线");
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.setContentIntent(mainIntent(context, new Intent()))
				.build();
		getManager().notify(STATE_NOTIFY_ID, notification);
	}

	/**
	 * Notifies a new message: a single unread conversation opens its chat, more open the main
	 * screen. hasPlugin is 1 for plugin messages, which play their own sound.
	 */
	public void showNotification(IMessage msg, ConversationType.WxConversationType type, List<IConversation> cvsList, int hasPlugin) {
		// Counts the conversations that have unread messages and sums their counts; current is the
		// list entry for msg's conversation, matched by id whether it is unread or not.
		int unreadConversations = 0;
		int unreadMessages = 0;
		IConversation current = null;
		if (cvsList != null) {
			for (IConversation cvs : cvsList) {
				if (cvs.getUnreadCount() > 0) {
					unreadConversations++;
					unreadMessages += cvs.getUnreadCount();
				}
				if (msg != null && TextUtils.equals(cvs.getConversationId(), msg.getConversationId())) {
					current = cvs;
				}
			}
		}
		String title;
		String text;
		Intent intent = new Intent();
		// Example: conversations with 3 and 2 unread give 2 conversations, 5 messages and the
		// summary text. A single unread conversation that is msg's own gives its name, its content
		// and a chat-opening intent. If msg's conversation is missing from the list, the summary
		// is used even when only one conversation is unread.
		if (unreadConversations <= 1 && current != null) {
			title = current.getConversationName();
			text = current.getContent();
			intent.putExtra("conversationId", current.getConversationId());
		} else {
			title = mContext.getString(R.string.app_name);
			text = unreadConversations + "个联系人发来" + unreadMessages + "条消息";
		}
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.setNumber(unreadMessages)
				.setContentIntent(mainIntent(mContext, intent));
		if (hasPlugin == 1) {
			// Plugin messages play the app's raw sound by resource URI instead of the default
			// sound.
			builder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.plugin));
		} else {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		getManager().notify(MSG_NOTIFY_ID, builder.build());
	}

	/**
	 * Plays the default notify sound, for a message of the conversation on screen.
	 */
	public void showNotify() {
		play(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	}

	public void showNotify(int soundResId) {
		play(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + soundResId));
	}

	private void play(Uri uri) {
		// getRingtone returns null for a URI it cannot open, and then nothing plays.
		Ringtone ringtone = RingtoneManager.getRingtone(mContext, uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}

	public void cancelNotification() {
		getManager().cancel(MSG_NOTIFY_ID);
	}
}
