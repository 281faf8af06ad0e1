/*
 * Sends an auto-reply request over SocketChannel. It removes five control keys from the argument
 * map and sends the remaining entries as a JSON payload. An MD5 of all inputs serves as a key in
 * IMRequestStatusUtil, so an identical request is not sent again while one is loading. Success is
 * returned whether the request is sent or skipped; only a missing kit or account gives failure.
 */
package com.alibaba.mobileim.extra.action;

import android.content.Context;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.utils.IMRequestStatusUtil;
import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

import java.util.Map;

import org.json.JSONObject;

public class p2sconversation implements IKeepClassForProguard {

	@WANGX
	@WANGWANG
	public ActionResult packages(Context context, Map<String, String> args) {
		final ActionResult result = new ActionResult();	
		
		final String type = args.get("serviceType");
		// Removing the control keys mutates the caller's map, so the map must be mutable; it also
		// ensures the JSON payload built below holds only package entries.
		args.remove("serviceType");
		
		final String toId = args.get("toId");
		args.remove("toId");
		
		final String sendChatMsg = args.get("sendChatMsg");
		args.remove("sendChatMsg");
		
		final String chatMsgType = args.get("chatMsgType");
		args.remove("chatMsgType");
		
		String longUserId = args.get("longuserid");
		args.remove("longuserid");
		
		JSONObject packageEntries = new JSONObject(args);
		WxLog.d("p2sconversation", packageEntries.toString());

		final YWIMKit imKit = (YWIMKit)YWAPI.getIMKitInstance(longUserId);
		if(imKit == null){
			result.setSuccess(false);
			return result;
		}		
		EgoAccount egoAccount = imKit.getIMCore().getWxAccount().getWXContext();
		if(egoAccount ==null){
			result.setSuccess(false);
			return result;
		}		
		// A missing input is concatenated as "null", and the key covers the payload JSON too, so
		// any change to the package entries produces a different key.
		final String key = WXUtil.getMD5Value(type + toId + sendChatMsg + chatMsgType + longUserId+packageEntries.toString());
		// A request is skipped only when the key is known and neither isStart nor isFinish holds;
		// that covers the load status set just below until a callback marks it finished.
		if (!IMRequestStatusUtil.contains(key) || IMRequestStatusUtil.isStart(key) || IMRequestStatusUtil.isFinish(key)) {
			IMRequestStatusUtil.setLoadStatus(key); 
			IWxCallback actionCallback = new IWxCallback() {
				
				@Override
				public void onSuccess(Object... results) {	
					WxLog.d("p2sconversation", "Success");
					IMRequestStatusUtil.setFinishStatus(key);
				}
				
				@Override
				public void onProgress(int progress) {
				}
				
				@Override
				public void onError(int code, String info) {
					WxLog.d("p2sconversation", "Failure"+code+info);
					// Errors also set the finish status, so a repeat of the same request can be
					// sent after either outcome.
					IMRequestStatusUtil.setFinishStatus(key);
				}
			};		
			// The sender id is the own account's ID converted by AccountUtils.hupanIdToTbId, and
			// toId is passed through as given.
			SocketChannel.getInstance().reqAutoReply(egoAccount,
					actionCallback, type, packageEntries, AccountUtils.hupanIdToTbId(egoAccount.getID()), toId,
					10);
		}
		result.setSuccess(true);
		return result;
	}
}
