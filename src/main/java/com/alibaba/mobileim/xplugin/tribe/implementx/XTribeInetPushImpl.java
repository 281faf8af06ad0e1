/*
 * Receives tribe (group) push notifications and sends them on to the channel listener,
 * acknowledging those that are accepted. notifyTribeMsg turns the operation string into a
 * WXTribeOperation and branches on it. Invites are decoded and passed to onTribeInvite. Tribe
 * message batches go through unpackTribeMessages, which sorts each entry by msgType into a normal
 * list and a system list; both lists then go to the listener. PC status pushes become a
 * LogonSessionInfo, and any other operation is forwarded raw. Accepted invites and batches, and
 * other operations whose payload has an ackId, get a tribeAck request through InetIO.
 */
package com.alibaba.mobileim.xplugin.tribe.implementx;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.constant.WXType.WXTribeMsgType;
import com.alibaba.mobileim.channel.constant.WXType.WXTribeOperation;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqTribe;
import com.alibaba.mobileim.channel.itf.mimsc.LogonSessionInfo;
import com.alibaba.mobileim.itfpack.Tribe.PushInviteTribePacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribe0xd7MsgPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeAtMsgAckPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeAtReadSyncMsgPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeAudioMsgPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeCustomMsgPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeImageMsgPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeMsgPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeNormalMsgPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeSecurityMsgPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeShareMsgPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeSysMsgPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeTemplateMsgPacker;
import com.alibaba.mobileim.channel.itf.tribe.PushTribeWithdrawMsgPacker;
import com.alibaba.mobileim.itfpack.Tribe.TribeAckPacker;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.service.IChannelListener;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.InetPush;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeInetPush;
import com.alibaba.util.MsgArriveRateStatisticsManager;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.Base64Util;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance keeps lastTribeMsgItem between calls, so successive notifyTribeMsg calls on the same
 * object share that value.
 */
public class XTribeInetPushImpl implements IXTribeInetPush {

	private static final String TAG = "XTribeInetPushImpl";
	/**
	 * Holds the last normal item of the most recent non-empty tribeMsg batch and is passed to
	 * unpackTribeMessages on the next call. An empty batch leaves the previous value in place.
	 */
	private MessageItem lastTribeMsgItem;
	
	
	private String mockVariableMsg(String retJson){
		JSONObject result = null;
		try{
			result = new JSONObject(retJson);
			JSONArray messages = result.getJSONArray("messages");
			JSONObject msgItem = messages.getJSONObject(0);
			JSONArray keyValue = msgItem.getJSONArray("msgContent");
			String status = keyValue.getJSONArray(0).getString(1);
			if("1".equals(status)){
				String content = "{\"bizType\":\"mocktype\", \"bizUuid\":\"mockid\",\"opType\":\"add\",\"title\":\"mockadd\"}";

				msgItem.put("msgContent", new JSONObject(content));
				msgItem.put("msgType", WXType.WXTribeMsgType.Oxd7.getValue());
				JSONObject exData = new JSONObject();
				exData.put("biz_account", "1111111111111");
				msgItem.put("exData", exData);
			}else if(!TextUtils.isEmpty(retJson)&&status.startsWith("2")){
				String originId = status.substring(1);
				String content = "{\"bizType\":\"mocktype\",\"bizUuid\":\"mockid\",\"opType\":\"update\",\"title\":\"mockupdate\",\"originMsgId\":"+originId+"}";
				
				msgItem.put("msgContent", new JSONObject(content));
				msgItem.put("msgType", WXType.WXTribeMsgType.Oxd7.getValue());
			}else{
				return retJson;
			}
			messages.put(0, msgItem);
			result.put("messages", messages);
		}catch(JSONException e1){
			e1.printStackTrace();
		}
		return result.toString();
	}
	
	/**
	 * Returns true when the push was handled. Returns false when there is no listener, when the
	 * operation string names no WXTribeOperation constant, when the app-id gate rejects it, or
	 * when the invite or message listeners decline.
	 */
	@Override
	public boolean notifyTribeMsg(WXContextDefault context, String operationStr,
			String data, int length, int encodeType, String flag,
			boolean isOfflineMessage, long offlineMsgFlag) {
			IChannelListener channelListener = context.mChannelListener;
			if (channelListener == null) {
				WxLog.w(TAG, "notifyTribeMsg, but channel listener is null.");
				return false;
			}

			WXType.WXTribeOperation operation;
			// Enum.valueOf throws IllegalArgumentException for an unknown name and
			// NullPointerException for a null operationStr. Both cases end the call with false.
			try {
				operation = Enum.valueOf(WXType.WXTribeOperation.class, operationStr);
			} catch (IllegalArgumentException e) {
				return false;
			} catch (NullPointerException e) {
				return false;
			}

			if(IMChannel.DEBUG){
				WxLog.d(TAG, "notifyTribeMsg:" + data + " operation="+operationStr);
				// The extra "@tribe" log fires only when the raw text holds an atflag of 0, 1 or 2
				// written with no space after the colon.
				if (data.contains("\"atflag\":0")||data.contains("\"atflag\":1")||data.contains("\"atflag\":2")) {
					WxLog.d("@tribe", "notifyTribeMsg:" + data + " operation="+operationStr);
				}
			}
			
			long tid = 0;
			// When the app id is 100, only PCOnlineStatusNotify gets past this check, and that
			// branch returns true at once without building any session info. Every other operation
			// returns false before any parsing or ack.
			if ((IMChannel.getAppId() == 100) && (!WXType.WXTribeOperation.PCOnlineStatusNotify.equals(operation))) {
				WxLog.i(TAG, "notifyTribeMsg return false");
				return false;
			}
			boolean ret = false;
			String ackId;
			if (WXType.WXTribeOperation.inviteTribe.equals(operation)) {
				PushInviteTribePacker inviteTribePacker = new PushInviteTribePacker();
				// The manager and recommender ids are decoded with Base64Util before the call. The
				// ack is sent only if the listener returns true, and it uses the invite's own
				// ackId.
				inviteTribePacker.unpackData(data);
				ret = channelListener.onTribeInvite(inviteTribePacker.getTid(), inviteTribePacker.getName(), inviteTribePacker.getTribeType(), 
												   Base64Util.fetchDecodeLongUserId(inviteTribePacker.getManager()), Base64Util.fetchDecodeLongUserId(inviteTribePacker.getRecommender()), 
												   inviteTribePacker.getValidatecode(), flag, isOfflineMessage);
				if (ret) {
					ackTribeMessage(context, WXType.WXTribeOperation.inviteTribe, inviteTribePacker.getAckId(), length, encodeType);
					return true;
				} else{
					// Reached when onTribeInvite returns false. No ack is sent and the method ends
					// with the final return false.
					WxLog.w(TAG, "listener is null");
				}
			}else if(WXType.WXTribeOperation.tribeMsg.equals(operation)){
				// The same data is parsed twice: here for tid, ackId and the offline flag, and
				// again inside unpackTribeMessages for the message array.
				PushTribeMsgPacker pushTribeMsgPacker = new PushTribeMsgPacker();
				pushTribeMsgPacker.unpackData(data);
				tid = pushTribeMsgPacker.getTid();
				ackId = pushTribeMsgPacker.getAckId();
				List<MessageItem> listMsgItem = new ArrayList<MessageItem>();
				List<MessageItem> listMsgItem_sys = new ArrayList<MessageItem>();
				// The push length is passed in the reqId slot. System-type entries land in
				// listMsgItem_sys and all other handled types in listMsgItem.
				unpackTribeMessages(context, operation, data, listMsgItem, listMsgItem_sys, length, lastTribeMsgItem);
				// Only normal items get the caller's offlineMsgFlag here. System items are not
				// touched by this loop.
				for(int i=0; i< listMsgItem.size(); i++){
					listMsgItem.get(i).setOfflineMsgFlag(offlineMsgFlag);
					listMsgItem.get(i).setIsOffline(pushTribeMsgPacker.getIsOfflineMsg());
				}
				//统计回到App的消息
				MsgArriveRateStatisticsManager.getInstance().monitorMsgArriveToApp(listMsgItem, context, 1);

				if (listMsgItem.size()>0) {
					lastTribeMsgItem = listMsgItem.get(listMsgItem.size()-1);
				}

				// Both listeners are called every time, even with empty lists, because ret_sys is
				// computed before the OR. For example, if onTribeMessage returns false and
				// onTribeSysMessage returns true, ret becomes true, so the batch is acked and the
				// method returns true.
				ret = channelListener.onTribeMessage(tid, listMsgItem, flag, isOfflineMessage);
				boolean ret_sys = channelListener.onTribeSysMessage(tid, listMsgItem_sys, flag, isOfflineMessage);
				ret = ret_sys || ret;
				if (ret) {
					ackTribeMessage(context, WXType.WXTribeOperation.tribeMsg, ackId, length, encodeType);
					return true;
				}
			}
			else if (WXType.WXTribeOperation.PCOnlineStatusNotify.equals(operation) || WXType.WXTribeOperation.PCStatusNotify.equals(operation)) {
			    // PCOnlineStatusNotify returns true without doing anything. For PCStatusNotify, a
			    // basicStatus of 1 means online. Any other value means offline, including a
			    // missing key, because optInt then gives 0. Devtype and app id are fixed, and a
			    // missing version becomes an empty string. Unparsable data returns false and
			    // nothing is handed on.
			    LogonSessionInfo sessionInfo = new LogonSessionInfo();
			    if (WXType.WXTribeOperation.PCStatusNotify.equals(operation)) {
			    	try {
						JSONObject object = new JSONObject(data);
						if (object.optInt("basicStatus") == 1) {
							sessionInfo.setStatus(WXType.WXOnlineState.online.getValue());
						} else {
							sessionInfo.setStatus(WXType.WXOnlineState.offline.getValue());
						}
						sessionInfo.setDevtype((byte) 0);
						sessionInfo.setAppId((byte) 6);
						sessionInfo.setVersion(object.optString("version"));
					} catch (Exception e) {
						return false;
					}
				} else {
					return true;
				}
			    InetPush.getInstance().handleLogonSessionInfo(channelListener, sessionInfo);
			    return true;
			   
			}else{
				try {
					// For every other operation, the ack is sent first, and only if the payload
					// has an ackId. A parse failure is logged, and forwarding still happens.
					JSONObject payload = new JSONObject(data);
					if (payload.has("ackId")) {
						ackTribeMessage(context, operation, payload.getString("ackId"), length, encodeType);
					}
				} catch (Exception e) {
					WxLog.e(TAG, "notifyTribeMsg: ", e);
					
				}				
				if (channelListener != null) {
					// The listener receives the raw operation string and data unchanged, whether
					// or not an ack was sent.
					channelListener.onOtherTribeMsg(operationStr, data, length, encodeType, flag, isOfflineMessage);
					return true;
				}
			}
		return false;
	}
	
	/**
	 * Builds a JSON body naming the acknowledged operation and ackId, wraps it in an ImReqTribe
	 * with operation tribeAck, and sends it asynchronously for the context's account with no
	 * callback. The length and encodeType come from the incoming push. Only a WXRuntimeException
	 * is logged, together with the stack at this catch point. Other exceptions are dropped, and
	 * the closing info log is written either way.
	 */
	private void ackTribeMessage(WXContextDefault context,
			WXType.WXTribeOperation operation, String ackId, int length,
			int encodeType) {
		TribeAckPacker ackPacker = new TribeAckPacker();
		ackPacker.setAck2operation(operation.name());
		ackPacker.setAckId(ackId);
		ImReqTribe tribeAck = new ImReqTribe();
		tribeAck.setOperation(WXType.WXTribeOperation.tribeAck.name());
		tribeAck.setReqData(ackPacker.packData().getBytes());
		try {
		 InetIO.getInstance().asyncCall(
					context.getAccount(), 
					16777473,
					tribeAck.packData(), 
					10,
					length,
					encodeType, 
					1,
					null);
		} catch (Exception e) {
			if (e instanceof WXRuntimeException) {
				WxLog.e(TAG, e.getMessage() + "\n"
						+ Log.getStackTraceString(new Throwable()));
			}
		}
		WxLog.i(TAG, "reqAckTribeMsg");
	}
	
	/**
	 * Appends into the caller's lists and returns nothing. It returns without adding anything when
	 * data is empty, the operation is null or not tribeMsg, or the packet has no message array. A
	 * JSONException in one entry is logged and the loop goes on with the next entry.
	 */
	@Override
	public void unpackTribeMessages(WXContextDefault context,
			WXTribeOperation operation, String data,
			List<MessageItem> listMsgItem, List<MessageItem> listMsgItem_sys,
			int reqId , MessageItem lastTribeMessageItem) {
		if (TextUtils.isEmpty(data) || operation == null) {
			return;
		}
		
		if (!WXTribeOperation.tribeMsg.equals(operation)) {
			WxLog.e(TAG, "unpackTribeMessages illegal operations");
			return;
		}
		
		PushTribeMsgPacker packer = new PushTribeMsgPacker();
		packer.unpackData(data);
		long tid = packer.getTid();
		JSONArray messages = packer.getMsgArray();
		if (IMChannel.DEBUG) {
			WxLog.d(TAG, "unpackTribeMessages->array:" + messages); 
		}
		if (messages == null) {
			return;
		}
		JSONObject jsonObj = null;
		List<MessageItem> msgs;
		PushTribeImageMsgPacker imagePacker;
		int length = messages.length();
		for (int i = 0; i < length; i++) {
			try {
				jsonObj = messages.getJSONObject(i);
				// A missing or non-integer msgType throws, so that entry is skipped through the
				// catch below.
				int msgType = jsonObj.getInt("msgType");

				// optString gives an empty string when extData is absent. That empty value is then
				// passed to unpackClientData.
				String extData = jsonObj.optString("extData");
				
				MessageItem msg = null;
				
				if (msgType == WXTribeMsgType.image.getValue()) {
					// The image packer is built with the current account's id encoded by
					// Base64Util and with the batch's tid.
					imagePacker = new PushTribeImageMsgPacker(null, Base64Util.fetchEcodeLongUserId(context.getId()), tid);
					imagePacker.unpackData(jsonObj.toString());
					msg = imagePacker.getMsgItem();
					msg.setIsOffline(packer.getIsOfflineMsg());
					InetPush.getInstance().unpackClientData(msg,extData);
					List<MessageItem> s = new ArrayList<MessageItem>();
					s.add(msg);
					tryDegradeMsg(extData, s);
					if (listMsgItem != null) {
						listMsgItem.add(msg);
					}
				} else if (msgType == WXTribeMsgType.sysAdd2Tribe.getValue() || msgType == WXTribeMsgType.sysCloseTribe.getValue()
						|| msgType == WXTribeMsgType.sysDelMember.getValue() || msgType == WXTribeMsgType.sysQuitTribe.getValue()
						|| msgType == WXTribeMsgType.sysManagerChanged.getValue() || msgType == WXTribeMsgType.sysDelManager.getValue() 
						|| msgType == WXTribeMsgType.sysTribeInfoChanged.getValue() || msgType == WXTribeMsgType.updateMemberNick.getValue() 
						|| msgType == WXTribeMsgType.sysAskJoinTribe.getValue() || msgType == WXTribeMsgType.sysRefuseJoin.getValue()
						|| msgType == WXTribeMsgType.sysRefuseJoinSpam.getValue() || msgType == WXTribeMsgType.sysRefuseAsk.getValue()
						|| msgType == WXTribeMsgType.joinTribeMulti.getValue()) {
					if(SysUtil.isDebug())
						WxLog.e("@et", "tribe SysMsg :" + jsonObj.toString());
					// The thirteen system types listed above go only to listMsgItem_sys. They get
					// the offline flag but no client data from extData.
					PushTribeSysMsgPacker sysMsgPacker = new PushTribeSysMsgPacker(msgType);
					sysMsgPacker.unpackData(jsonObj.toString());
					msg = sysMsgPacker.getMsgItem();
					msg.setIsOffline(packer.getIsOfflineMsg());
					if(listMsgItem_sys != null){
						listMsgItem_sys.add(msg);
					}
				}else if (msgType == WXTribeMsgType.shareTransparent.getValue()) {
					WxLog.d(TAG, "tribe shareTransparent");
					// Share, audio, custom and withdraw entries each expand to a list of items.
					// Every item gets the batch offline flag and client data from extData.
					PushTribeShareMsgPacker shareMsgPacker = new PushTribeShareMsgPacker();
					shareMsgPacker.unpackData(jsonObj.toString());
					msgs = shareMsgPacker.getMsgItems();
					for (MessageItem t : msgs) {
						t.setIsOffline(packer.getIsOfflineMsg());
						InetPush.getInstance().unpackClientData(t,extData);
					}	
					tryDegradeMsg(extData, msgs);
					if (listMsgItem != null) {
						listMsgItem.addAll(msgs);
					}
				}else if (msgType == WXTribeMsgType.audio.getValue()) {
					WxLog.d(TAG, "tribe audio msg");
					PushTribeAudioMsgPacker audioMsgPacker = new PushTribeAudioMsgPacker();
					audioMsgPacker.unpackData(jsonObj.toString());
					msgs = audioMsgPacker.getMsgItems();
					for (MessageItem t : msgs) {
						t.setIsOffline(packer.getIsOfflineMsg());
						InetPush.getInstance().unpackClientData(t,extData);
					}	
					tryDegradeMsg(extData, msgs);
					if (listMsgItem != null) {
						listMsgItem.addAll(msgs);
					}							
				}else if (msgType == WXTribeMsgType.custom.getValue()){
					WxLog.d(TAG, "tribe custom msg");
					PushTribeCustomMsgPacker customMsgPacker = new PushTribeCustomMsgPacker();
					customMsgPacker.unpackData(jsonObj.toString());
					msgs = customMsgPacker.getMsgItems();
					for (MessageItem t : msgs) {
						t.setIsOffline(packer.getIsOfflineMsg());
						InetPush.getInstance().unpackClientData(t,extData);
					}				
					tryDegradeMsg(extData, msgs);
					if (listMsgItem != null) {
						listMsgItem.addAll(msgs);
					}
				}else if (msgType == WXTribeMsgType.Oxd7.getValue()){
					WxLog.d(TAG, "tribe Oxd7 msg");
					PushTribe0xd7MsgPacker oxd7MsgPacker = new PushTribe0xd7MsgPacker();
					
					// Unlike the other packers, this one receives the items already collected in
					// listMsgItem along with the JSON object itself.
					oxd7MsgPacker.unpackData(listMsgItem, jsonObj, extData);
					msgs = oxd7MsgPacker.getMsgItems();
					
					for (MessageItem t : msgs) {
						t.setIsOffline(packer.getIsOfflineMsg());
						InetPush.getInstance().unpackClientData(t,extData);
					}	
					List s = new ArrayList();
					s.add(msgs);
					tryDegradeMsg(extData, s);
					if (listMsgItem != null) {
						listMsgItem.addAll(msgs);
					}
				}else if(msgType==WXTribeMsgType.normal.getValue()){	
						PushTribeNormalMsgPacker nakeMsgPacker=new PushTribeNormalMsgPacker();
						nakeMsgPacker.unpackData(jsonObj.toString());
						msgs=nakeMsgPacker.getMsgItems();
						List<MessageItem> msgs_security = new ArrayList<MessageItem>();
						//安全提示
						for(MessageItem t: msgs){
							t.setIsOffline(packer.getIsOfflineMsg());
							//设置@状态
							unpackAtFlag(context, t, jsonObj);
							unpackAtMembers(t, jsonObj);
							InetPush.getInstance().unpackClientData(t, extData);

							// For a subType 0 message from someone other than this account that
							// carries security tips, the message gets direction 1. Each tip then
							// becomes a new subType -3 item with the same time and author. Its id
							// is the original id plus n plus 1: msgId 500 with two tips gives
							// items 501 and 502.
							if(!t.getAuthorId().equals(context.getId()) && t.getSubType() == 0 && t.getSecurityTips() != null && t.getSecurityTips().size() > 0){
								t.setDirection(1);
								List<String> secTips = t.getSecurityTips();
								for(int n=0; n < secTips.size(); n++){
									MessageItem item = new MessageItem(t.getMsgId() + n + 1L);
									item.setTime(t.getTime());
									item.setAuthorId(t.getAuthorId());
									item.setAuthorName(t.getAuthorName());
									item.setSubType(-3);
									item.setContent(secTips.get(n));
									msgs_security.add(item);
								}
							}
						}
						// Tip items are appended after all items from this entry. Two messages
						// that each carry one tip therefore come out as msg1, msg2, tip1, tip2.
						if(msgs_security != null && msgs_security.size() > 0)
							msgs.addAll(msgs_security);
						tryDegradeMsg(extData, msgs);
						if(listMsgItem!=null){
							listMsgItem.addAll(msgs);
						}
				} else if (msgType == WXTribeMsgType.atMsgAck.getValue()) {
					PushTribeAtMsgAckPacker atMsgAckPacker = new PushTribeAtMsgAckPacker();
					// At-ack and read-sync items are added only when the list is non-empty. They
					// get no offline flag and no client data.
					atMsgAckPacker.unpackData(jsonObj.toString());
					msgs = atMsgAckPacker.getMsgItems();
					if (listMsgItem != null && msgs.size() > 0) {
						listMsgItem.addAll(msgs);
					}
				} else if (msgType == WXTribeMsgType.syncAtMsgReadAck.getValue()) {
					PushTribeAtReadSyncMsgPacker atMsgAckPacker = new PushTribeAtReadSyncMsgPacker();
					atMsgAckPacker.unpackData(jsonObj.toString());
					msgs = atMsgAckPacker.getMsgItems();
					if (listMsgItem != null && msgs.size() > 0) {
						listMsgItem.addAll(msgs);
					}
				}else if( msgType == WXTribeMsgType.tribeTemplateMsg.getValue()){
					PushTribeTemplateMsgPacker templatePacker = new PushTribeTemplateMsgPacker(msgType);
					// A non-zero return from unpackData skips this entry through continue.
					if (templatePacker.unpackData(jsonObj.toString()) != 0) {
						continue;
					}
					List<MessageItem> s = new ArrayList<MessageItem>();
					s.add(templatePacker.getMsgItem());
					tryDegradeMsg(extData, s);
					listMsgItem.add(templatePacker.getMsgItem());
				}else if(msgType == WXTribeMsgType.withdraw.getValue()){
					PushTribeWithdrawMsgPacker packWithdraw = new PushTribeWithdrawMsgPacker();
					packWithdraw.unpackData(jsonObj.toString());		
					
					msgs = packWithdraw.getMsgItems();
					for (MessageItem t : msgs) {
						t.setIsOffline(packer.getIsOfflineMsg());
						InetPush.getInstance().unpackClientData(t,extData);
					}	
					tryDegradeMsg(extData, msgs);
					if (listMsgItem != null) {
						listMsgItem.addAll(msgs);
					}					
				}else if(msgType==WXTribeMsgType.securityNotify.getValue()){					
					PushTribeSecurityMsgPacker packSecurity= new PushTribeSecurityMsgPacker();					
					// Security-notify items are added without the offline flag or client data.
					packSecurity.unpackData(jsonObj.toString());		
					
					msgs = packSecurity.getMsgItems();
					if(msgs != null)
						listMsgItem.addAll(msgs);					
				}else{
					// Unknown msgTypes are logged and dropped, and the loop moves on to the next
					// entry.
					WxLog.e(TAG, "unpackTribeMessages unknow msgType="+msgType);
				}
			} catch (JSONException e) {
				WxLog.e("WxException", e.getMessage(), e);
			}
		}
	}
	
	private void tryDegradeMsg(String extData, List<MessageItem> listMsgItem) {
	}
	
	/**
	 * Applies only to subType 0. Direction becomes 0 when fromId equals the id of the account the
	 * push is for (context) and 1 otherwise; without fromId the direction is left unchanged. A bad
	 * atflag or fromId is logged and ignored.
	 */
	private void unpackAtFlag(WXContextDefault context, MessageItem msgItem, JSONObject jsonObj){
		try {
			if (msgItem.getSubType() == 0) {
				if (jsonObj.has("atflag")) {
					// The atflag is read before fromId. A non-integer atflag throws before fromId
					// is read, so the direction is then left unchanged as well.
					msgItem.setAtFlag(jsonObj.getInt("atflag"));
				}
				if (jsonObj.has("fromId")) {
					String fromId = jsonObj.getString("fromId");
					if (context.getId().equals(fromId)) {
						msgItem.setDirection(0);
					} else {
						msgItem.setDirection(1);
					}
				}
			}
		} catch (JSONException e) {
			WxLog.e(TAG, "error in unpackAtFlag:" + e.getMessage());
		}
	}
	
	/**
	 * Runs only for subType 0 items whose atFlag is above 0. Each member map keeps uid and
	 * displayName, and when displayName is missing it falls back to
	 * AccountUtils.getShortUserID(uid). An entry with neither key still adds an empty map. The
	 * list is set only after the whole array parses, so one bad entry leaves the item's member
	 * list unset.
	 */
	private void unpackAtMembers(MessageItem msgItem, JSONObject jsonObj){
		if (msgItem.getAtFlag() <= 0 || msgItem.getSubType() != 0) {
			return;
		}

		if (!jsonObj.has("atmembers")) {
			return;
		}

		try {
			JSONArray jsonArray = jsonObj.getJSONArray("atmembers");
			List<HashMap<String,String>> members = new ArrayList<HashMap<String,String>>(jsonArray.length());
			for(int i=0; i < jsonArray.length(); i++){
				HashMap<String, String> hm = new HashMap<String, String>();
				JSONObject obj = jsonArray.getJSONObject(i);
				if (obj.has("uid"))
					hm.put("uid", obj.getString("uid"));
				if (obj.has("displayName"))
					hm.put("displayName", obj.getString("displayName"));
				else if (hm.containsKey("uid")) {
					hm.put("displayName", AccountUtils.getShortUserID(hm.get("uid")));
				}
				members.add(hm);
			}
			msgItem.setAtMemberList(members);
		} catch (JSONException e) {
			WxLog.e("CloudChatSyncUtil", "parseAtMembers:" + e.getMessage());
		}
	}

}
