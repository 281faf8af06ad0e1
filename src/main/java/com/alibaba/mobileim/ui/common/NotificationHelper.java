/*
 * Listens on a local broadcast for new messages and decides between a status-bar notification and
 * a sound alert. init() resets the current conversation and registers the single static receiver;
 * setCurrentConversationId records which conversation is open. A broadcast is dropped unless it
 * targets the logged-in account, shouldNotify accepts its conversation, and that conversation has
 * unread messages. A message from a conversation other than the open one then produces a
 * notification, while one in the open conversation only plays a sound.
 */
package com.alibaba.mobileim.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.taobao.statistic.TBS;

import java.util.List;

/**
 * 通知帮助类：接收新消息广播，决定是否显示通知栏或提示音，而不直接与UI产生交互。
 * */
public class NotificationHelper {

	/**
	 * An empty string means no conversation is open, so every qualifying message takes the
	 * notification path.
	 */
	private static String sCurrentConversationId = "";
	private static final String TAG = "NotificationHelper";
	private static BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String cvsId = intent.getStringExtra("extraCvsId");
			IMessage msg = (IMessage) intent
					.getSerializableExtra("extraMsg");
			String userId = intent
					.getStringExtra("extraUserId");
			IWangXinAccount account = WangXinApi.getInstance().getAccount();
			if (account == null || !TextUtils.equals(userId, account.getLid())) {
				return;// 账号不存在或不为接收者的UI均不用刷新
			}
			IConversationManager cvsMgr = account
					.getConversationManager();
			IConversation mCvs;
			// The full list is fetched before filtering and is passed to showNotification along
			// with the message.
			List<IConversation> cvsList = cvsMgr.getConversationList();

			mCvs = cvsMgr.getConversation(cvsId);

			boolean shouldNotify = shouldNotify(account,mCvs, msg);
			if (!shouldNotify) {
				return;// 如果不需要notify，则不用更新UI也不用通知
			}

			if(mCvs != null && mCvs.getUnreadCount()>0){
				
				// Plugin messages record a statistic event carrying their click parameter before
				// either alert path runs.
				if(msg instanceof IPluginNotifyMessage){//插件消息统计
					IPluginNotifyMessage pluginNoticeMsg = (IPluginNotifyMessage) msg;
					TBS.Ext.commitEvent("QFW_Push_Get", 65142, pluginNoticeMsg.getClickParam());
				}
				
				if (!cvsId.equals(sCurrentConversationId)) {// 通知栏
					boolean hasPlugin = false;
					if(msg instanceof IPluginNotifyMessage){//导航消息
						hasPlugin = true;
					}
					// The last argument is 1 for plugin messages and 0 otherwise.
					PushNotificationHandler.getInstance()
							.showNotification(msg, mCvs.getConversationType(),cvsList,hasPlugin?1:0);
				} else {// 提示音
					// Plugin conversations use the R.raw.plugin sound; all others use the default
					// sound.
					if(mCvs.getConversationType() == ConversationType.WxConversationType.Plugin)
						PushNotificationHandler.getInstance().showNotify(R.raw.plugin);
					else 
						PushNotificationHandler.getInstance().showNotify();
					// 更新已读时间
					ConversationType.WxConversationType cvsType = mCvs.getConversationType();
					if (cvsType == ConversationType.WxConversationType.P2P
							|| cvsType == ConversationType.WxConversationType.Tribe
							|| cvsType == ConversationType.WxConversationType.SHOP) {
						// 点对点，群或店铺会话已读时间更新
						mCvs.setMsgReadTimeStamp(msg.getTime());
					}
				}
			}else{
				WxLog.d(TAG, "cvs unread count 0 not notify");
			}
		}
	};

	public synchronized static void setCurrentConversationId(
			String conversationId) {
		sCurrentConversationId = conversationId;
	}

	public static String getCurrentConversationId() {
		return sCurrentConversationId;
	}

	public static void init(Context context) {
		WxLog.d(TAG, "init(): ");
		sCurrentConversationId = "";
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.alibaba.mobileim.notify");
		// Only broadcasts with this action, sent through LocalBroadcastManager in this process,
		// reach the receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver,
				intentFilter);
	}

	private static boolean shouldNotify(IWangXinAccount account, IConversation cvs,
										IMessage msg) {
		if (cvs == null || msg == null) {
			return false;
		}
		
		ConversationType.WxConversationType type = cvs.getConversationType();
		// Point-to-point, tribe and shop conversations are rejected here, so only other types,
		// such as public or plugin conversations, can reach the alert paths.
		if (type == ConversationType.WxConversationType.P2P
				|| type == ConversationType.WxConversationType.Tribe
				|| type == ConversationType.WxConversationType.SHOP) {
			return false;// 过滤点对点，群或店铺会话消息
		} else {
			return true;
		}
	}

}
