/*
 * Provides one-to-one chat actions tied to the UserContext passed at construction. sendText
 * decodes a Base64 message text and target conversation id, then sends the message from the UI
 * handler, creating a temporary P2P conversation when none exists. talk returns, rather than
 * starts, a chat-screen intent built by getP2PIntent from a long user id, with caller-related
 * extras copied from the launching Activity.
 */
package com.alibaba.mobileim.extra.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import android.util.Base64;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;
import com.alibaba.wxlib.util.UIHandler;

import java.util.Map;

public class p2pconversation implements IKeepClassForProguard {

	private UserContext mUserContext;

	public p2pconversation(UserContext userContext) {
		this.mUserContext = userContext;
	}

	@WANGX
	@WANGWANG
	public ActionResult sendText(Context context, final Map<String, String> args) {
		final ActionResult result = new ActionResult();		
		String content = args.get("text");
		String toLongId = args.get("toLongId");
		final String base64Content;
		final String conversationId;
		try {
			// 内容
			base64Content = new String(Base64.decode(content.getBytes("utf-8"), Base64.DEFAULT));
			// 发送对象
			conversationId = new String(Base64.decode(toLongId.getBytes("utf-8"), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			return result;
		}
		UIHandler.handler.post(new Runnable() {
			@Override
			public void run() {
				// Only an exact "0", or an absent value, keeps the message non-local; any other
				// value makes it local. asReceiver matters only for local messages, and only "1"
				// sets the author to the conversation id.
				String asLocal = args.get("asLocal");// 1 = true
				if (TextUtils.isEmpty(asLocal)) {
					asLocal = "0";
				}
				String asReceiver = args.get("asReceiver");// 1 = true

				if (TextUtils.isEmpty(asReceiver)) {
					asReceiver = "0";
				}
				
				try {
					YWIMCore imCore = mUserContext.getIMCore();
					YWConversation conversation = imCore.getConversationService().getConversationByConversationId(conversationId);
					if(conversation == null){
						// When the conversation service has no conversation for the id, a
						// temporary P2P conversation is created so the send can proceed.
						conversation = (YWConversation) imCore.getWxAccount().getConversationManager().createTempConversation(conversationId,YWConversationType.P2P.getValue());
					}
					Message msg = (Message) YWMessageChannel.createTextMessage(base64Content);
					if (TextUtils.equals(asLocal, "0")) {
						msg.setIsLocal(false);
					} else {
						msg.setIsLocal(true);
						if (TextUtils.equals(asReceiver, "1")) {
							msg.setAuthorId(conversationId);
						}
					}
					conversation.getMessageSender().sendMessage(msg, 120, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		result.setSuccess(true);
		return result;
	}

	@WANGX
	@WANGWANG
	public ActionResult talk(Context context, Map<String, String> args) {
		ActionResult result = new ActionResult();
		String userId = args.get("id");
		String longUserId = args.get("longid");
		String orderId = args.get("tradeId");
		if (TextUtils.isEmpty(longUserId)) {
			longUserId = AccountUtils.addCnhHupanPrefix(userId);
		}
		Intent chattingActivityIntent = getP2PIntent(context, longUserId);
		
		if(!TextUtils.isEmpty(orderId)){
			chattingActivityIntent.putExtra("orderid", orderId);
		}
		result.setIntent(chattingActivityIntent);
		result.setSuccess(true);
		return result;
	}

	public Intent getP2PIntent(Context context, String longUserId) {
		// The first eight characters of the long id are passed to AccountInfoTools.getAppKey; an
		// id shorter than eight characters throws StringIndexOutOfBoundsException.
		String appKey = longUserId.substring(0, 8);
		String userId = AccountUtils.getShortUserID(longUserId);
		String appkey = AccountInfoTools.getAppKey(appKey);
		YWIMKit imKit = (YWIMKit) mUserContext.getIMKit();
		Intent chattingActivityIntent = imKit.getChattingActivityIntent(
				userId, appkey);
		// Extras are copied only when the context is an Activity, and only for the "caller",
		// "sampleCaller" and "backtip" keys that its own intent carries.
		if (context instanceof Activity) {
			Intent fromIntent = ((Activity) context).getIntent();
			if (fromIntent.hasExtra("caller")) {
				chattingActivityIntent.putExtra("caller",
						fromIntent.getStringExtra("caller"));
			}
			if (fromIntent.hasExtra("sampleCaller")) {
				chattingActivityIntent.putExtra("sampleCaller",
						fromIntent.getStringExtra("sampleCaller"));
			}
			if (fromIntent.hasExtra("caller")) {
				chattingActivityIntent.putExtra("caller",
						fromIntent.getExtras().getString("caller"));
			}
			if (fromIntent.hasExtra("backtip")) {
				chattingActivityIntent.putExtra("backtip", fromIntent
						.getExtras().getString("backtip"));
			}
		}
		return chattingActivityIntent;
	}


}
