/*
 * Handles the plugin actions video and audio, which carry senderId and receiverId for a call
 * invite. Each branches on whether the sender is the user this instance was built for. For the own
 * sender it shows a confirmation dialog on the main thread and, on confirm, resends an invite
 * custom message into the conversation. Otherwise it looks up the sender's profile through the
 * receiver's IM kit and opens a call screen with a freshly generated channel id. Both return a
 * successful result even when parameters are missing or nothing is launched.
 */
package com.alibaba.mobileim.extra.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.kit.chat.replybar.VoiceChatPluginActionHandler;
import com.alibaba.mobileim.ui.voicechat.VoiceChatActivity;
import com.alibaba.mobileim.xplugin.videochat.VideoChatPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.videochat.interfacex.IXVideoChatPluginKitFactory;

import java.security.SecureRandom;
import java.util.Map;

/**
 * mUid is the local account, compared with senderId to pick the sender or the receiver path.
 */
public class InviteMsg {
	private String mUid;
	
	public InviteMsg(String uid){
		mUid = uid;
	}
	/**
	 * 插件定义，此方法名是实际调用插件action的名称；
	 * @WANGX 注解标识插件调用方法
	 * @param context
	 * @param params 插件action的参数
	 */
	@WANGX
	public ActionResult video(final Context context, Map<String,String> params){
		// Success is set unconditionally at the end, so callers cannot detect an invite that was
		// skipped.
		ActionResult result = new ActionResult();
		String senderId = params.get("senderId");
		String receiverId = params.get("receiverId");
		if(!TextUtils.isEmpty(senderId) && !TextUtils.isEmpty(receiverId)){
			// A match means this client sent the original invite, so it is offered a resend rather
			// than the call screen.
			if(senderId.equals(mUid)){
				// The dialog is posted to the main looper rather than built on the calling thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						new WxAlertDialog.Builder(context).setTitle("测试")
						 .setMessage("是否再次发送视频聊天邀请？")
						 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									// The kit is looked up by the sender's own id and the
									// conversation by receiverId. If no conversation exists,
									// nothing is sent and no error is shown.
									YWIMKit imKit = (YWIMKit)YWAPI.getIMKitInstance(senderId);
									YWConversation conversation = imKit.getConversationService().getConversationByConversationId(receiverId);
									if(conversation != null){
										// The code passed here is "10007", while audio passes
										// "12006" through the same helper.
										VoiceChatPluginActionHandler.sendInviteCustomMsg(conversation, senderId, receiverId, "10007", imKit);
									} 
								}
							})
						 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
						
								}
							}).create().show();
					}
				});
				
			}else{
				// On the receiving side the kit belongs to receiverId, and the profile is fetched
				// with the short form of senderId plus that kit's app key.
				final YWIMKit imKit = (YWIMKit)YWAPI.getIMKitInstance(receiverId);
				IYWContactService contactService = imKit.getContactService();
				if(contactService != null){
					IYWContact contact = contactService.getContactProfileInfo(AccountUtils.getShortUserID(senderId), imKit.getIMCore().getAppKey());
					// The channel id joins a random number and the current millis, for example
					// "48213_" followed by the timestamp, so repeated calls get different ids.
					String channelId = Math.abs(new SecureRandom().nextInt()) + "_" + System.currentTimeMillis();
					
					IXVideoChatPluginKitFactory factory = VideoChatPluginKitFactoryMgr.getInstance().getPluginFactory();
					// The video screen opens only when a plugin factory is registered and the
					// contact was found. Otherwise nothing opens, yet success is still returned.
					if(factory != null && contact != null){
						Intent intent = factory.createVideoChatKit().getVideoChatActivity(context);
						intent.putExtra("EXTRA_CALLING_TYPE", 256);
						intent.putExtra("EXTRA_CHANNEL_ID", channelId);
						intent.putExtra("EXTRA_OPEN_TYPE", 2);
						intent.putExtra("VideoChatNick",  contact.getShowName());
						intent.putExtra("VideoChatAvatarUrl", contact.getAvatarPath());
						// The target is the sender, so the call is placed back to whoever sent the
						// invite.
						intent.putExtra("EXTRA_TARGET_ID", senderId);
						intent.putExtra("user_context", imKit.getUserContext());
						context.startActivity(intent);
					}
				}
			}
		}
		result.setSuccess(true);
		return result;
	}
	
	@WANGX
	public ActionResult audio(final Context context, Map<String,String> params){
		ActionResult result = new ActionResult();
		String senderId = params.get("senderId");
		String receiverId = params.get("receiverId");
		if(!TextUtils.isEmpty(senderId) && !TextUtils.isEmpty(receiverId)){
			if(senderId.equals(mUid)){
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						new WxAlertDialog.Builder(context).setTitle("测试")
						 .setMessage("是否再次发送语音聊天邀请？")
						 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									YWIMKit imKit = (YWIMKit)YWAPI.getIMKitInstance(senderId);
									YWConversation conversation = imKit.getConversationService().getConversationByConversationId(receiverId);
									if(conversation != null){
										VoiceChatPluginActionHandler.sendInviteCustomMsg(conversation, senderId, receiverId, "12006", imKit);
									} 
								}
							})
						 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
						
								}
							}).create().show();
					}
				});
			}else{
				final YWIMKit imKit = (YWIMKit)YWAPI.getIMKitInstance(receiverId);
				IYWContactService contactService = imKit.getContactService();
				if(contactService != null){
					IYWContact contact = contactService.getContactProfileInfo(AccountUtils.getShortUserID(senderId), imKit.getIMCore().getAppKey());
					String channelId = Math.abs(new SecureRandom().nextInt()) + "_" + System.currentTimeMillis();
					// Audio uses VoiceChatActivity directly with no plugin factory, and reuses the
					// same extra keys as video.
					Intent intent = new Intent(context, VoiceChatActivity.class);
					intent.putExtra("EXTRA_CALLING_TYPE", 256);
					intent.putExtra("EXTRA_CHANNEL_ID", channelId);
					intent.putExtra("EXTRA_OPEN_TYPE", 2);
					// Unlike video, the screen still opens when the contact is null, just without
					// nick and avatar extras.
					if(contact != null){
						intent.putExtra("VideoChatNick", contact.getShowName());
						intent.putExtra("VideoChatAvatarUrl", contact.getAvatarPath());
					}
					intent.putExtra("EXTRA_TARGET_ID", senderId);
					intent.putExtra("user_context", imKit.getUserContext());
					context.startActivity(intent);
				}
			}
		}
		// As with video, success is reported whatever path was taken.
		result.setSuccess(true);
		return result;
	}
}
