/*
 * Decides how incoming-message notifications behave: whether to notify at all, play a sound,
 * vibrate, or stay quiet, each based on stored preference keys. needQuiet checks, in order, a
 * master switch, per-contact and per-tribe mute flags, and then a daily quiet-hours window.
 * needSound and needVibrator first suppress alerts for the conversation already on top while the
 * app is in the foreground. The remaining overrides return null, zero or fixed values.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.notification.CustomerNotificationAdvice;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.conversation.P2PConversation;
import com.alibaba.mobileim.tribe.conversation.TribeConversation;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

/**
 * 该类是自定义通知示例
 *
 */
public class CustomNotificationSample extends BaseAdvice implements CustomerNotificationAdvice{
	
	private static final String TAG = "CustomNotificationSample";

	public CustomNotificationSample(Pointcut pointcut) {
		super(pointcut);
	}


	@Override
	public String getNotificationTips(YWConversation conversation, YWMessage message, int count) {
		//TODO  示例功能
		return null;
	}

	 /* 
	  * 控制通知是否静音 
	  * @param conversation 该消息所在会话  
	  * @param message 该消息
	  * @return true：不能有声音 false:可以有声音 
	  */ 
	@Override
	public boolean needQuiet(YWConversation conversation, YWMessage message) {
		// Default result; only the quiet-hours branch below changes it.
		boolean bresult = false;
		Context context = IMChannel.getApplication();
		boolean set_master = IMPrefsTools.getBooleanPrefs(context, "setting_master", true);
		// When the master setting is off (it defaults to on), the method reports not quiet and
		// skips every other check.
		if (!set_master) {
			return false;
		}

		// 免打扰设置
		if (conversation instanceof P2PConversation) {
			WangXinAccount wxAccount = (WangXinAccount) WangXinApi.getInstance().getAccount();
			if (wxAccount != null && wxAccount.getContactManager() != null) {
				AbstractContact abstractContact = wxAccount.getContactManager()
						.getContact(message.getAuthorId());
				if (abstractContact instanceof Contact) {
					Contact contact = (Contact) abstractContact;
					// A contact whose message-receive flag is 1 is muted, unless the message
					// carries a non-zero @ flag.
					if (contact.getMsgRecFlag() == 1
							&& message.getAtFlag() == 0) {// 屏蔽的联系人且未@自己的消息静音
						return true;
					}
				}
			}else{
				WxLog.d(TAG,"needQuiet: WangxinAccount" + "为空");
			}
		}

		if (conversation instanceof TribeConversation) {
			WangXinAccount wxAccount = (WangXinAccount) WangXinApi.getInstance().getAccount();
			if (wxAccount != null && wxAccount.getTribeManager() != null) {
				ITribe privateTribe = wxAccount.getTribeManager().getSingleTribe(
						((TribeConversation)conversation).getTribeId());
				if (privateTribe != null) {
					int tribeValue = privateTribe.getTribeValue();
					// A tribe whose value is 1 is muted without further checks.
					if (tribeValue == 1) {
						return true;
					}
				}
			}

			// A second lookup through the conversation's own account also treats a message-receive
			// type of 1 as muted.
			IXTribeItem privateTribe = ((TribeConversation)conversation).mWxAccount.getTribeManager()
					.getSingleTribe(((TribeConversation)conversation).getTribeId());
			if (privateTribe != null && privateTribe.getMsgRecType() == 1) {
				return true;
			}
		}
		// 新消息免打扰功能
		boolean newMsgRemindClose = PrefsTools.getBooleanPrefs(context,"setting_new_message_remind_close");
		// When new-message reminders are turned off, quiet hours are not applied and the result
		// stays false.
		if(newMsgRemindClose){
			bresult = false;
		}else{
			Time time = new Time();
			time.setToNow();
			int currentHour = time.hour;
			int currentMinute = time.minute;
			int startHour = PrefsTools.getIntPrefs(context,"setting_new_message_remind_start_hour",-1);
			int startMinute = PrefsTools.getIntPrefs(context,"setting_new_message_remind_start_minute",-1);
			int endHour = PrefsTools.getIntPrefs(context,"setting_new_message_remind_end_hour",-1);
			int endMinute = PrefsTools.getIntPrefs(context,"setting_new_message_remind_end_minute",-1);
			// If any bound is missing or negative, all four are replaced with the default window
			// 23:00 to 08:00.
			if(startHour<0||startMinute<0||endHour<0||endMinute<0){
				startHour=23;
				startMinute=0;
				endHour=8;
				endMinute=0;
			}
			// Identical start and end times make every moment of the day quiet.
			if(startHour==endHour && startMinute==endMinute){
				bresult = true;
			}else if(startHour>endHour||(startHour==endHour&&startMinute>endMinute)){
				if((startHour>currentHour||(startHour==currentHour&&startMinute>currentMinute))&&
						(endHour<currentHour||(endHour==currentHour&&endMinute<currentMinute))){
					bresult = false;
				}else{
					bresult = true;
				}
			}else {
				// A window that does not wrap is quiet from start to end inclusive. For
				// 13:00–14:30, 14:30 is quiet and 14:31 is not.
				if((currentHour>startHour||(currentHour==startHour&&currentMinute>=startMinute))&&
						(currentHour<endHour ||(endHour==currentHour&&currentMinute<=endMinute))){
					bresult = true;
				}else{
					bresult = false;
				}
			}
		}
		if(IMChannel.DEBUG) {
			WxLog.d(TAG + "needQuiet", "lanfeng  当前是否需要免打扰 == " + bresult + " 当前时间 == " + System.currentTimeMillis());
		}
		return bresult;
	}


	
	/* 
	 * 控制通知是否震动 
	 * @param conversation 该消息所在会话  
	 * @param message 该消息
	 * @return true：需要震动，false:不需要震动 
	 */ 
	@Override
	public boolean needVibrator(YWConversation conversation, YWMessage message) {
		// No vibration when the app is in the foreground and this conversation is the top one;
		// otherwise the settingVibration preference decides, defaulting to on.
		if(SysUtil.isForeground()){
			if(WangXinApi.getInstance().getIMKit() != null && conversation != null) {
				if (TextUtils.equals(conversation.getConversationId(),
						WangXinApi.getInstance().getIMKit().getTopConversationId())) {
					return false;
				}
			}
		}
		
		return IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),
				"settingVibration", true);
		
	}
	
	
	/* 
	 * 控制通知是否有声音 
	 * @param conversation 该消息所在会话  
	 * @param message 该消息
	 * @return true：需要声音 false:不需要声音 
	 */ 
	@Override
	public boolean needSound(YWConversation conversation, YWMessage message) {
		// Same foreground and top-conversation rule as needVibrator, with the setting_voice
		// preference defaulting to on.
		if(SysUtil.isForeground()){
			if(WangXinApi.getInstance().getIMKit() != null && conversation != null) {
				if (TextUtils.equals(conversation.getConversationId(),
						WangXinApi.getInstance().getIMKit().getTopConversationId())) {
					return false;
				}
			}
		}
		
		return IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),
				"setting_voice", true);
		
	}
	
	@Override
	public boolean needNotification(YWConversation conversation,
			YWMessage message) {
		// Plain on/off notification setting, defaulting to on.
		return PrefsTools.getBooleanPrefs(IMChannel.getApplication(),
				"setting_notification", true);
	}

	/**
	 * *************************************************** 开启开发者自定义通知。
	 * *************************************************
	 */

	@Override
	public CharSequence getNotificationTips(YWConversation conversation, YWMessage message, int count, IMSmilyCache cache) {
		return null;
	}
	
	@Override
	public String getAppName() {
		//TODO  示例功能
		return "旺信";
	}

	@Override
	public int getNotificationIconResID() {
		//TODO  示例功能
		return R.drawable.notification_bg;
	}

	@Override
	public Intent getCustomNotificationIntent(YWConversation conversation,
			YWMessage message,int notificationId) {
		//TODO  示例功能
		return null;
	}
	@Override
	public Intent getCustomNotificationIntent(Intent orginalIntent, YWConversation conversation,
			YWMessage message,int notificationId) {
		//TODO  示例功能
		return null;
	}


	@Override
	public int getNotificationSoundResId() {
		return 0;
	}

	@Override
	public String getTicker(YWConversation conversation, YWMessage message, int notificationId) {
		return null;
	}

	/**
	 * ****************************************************结束开发者自定义通知。
	 * ************************************************
	 */

}
