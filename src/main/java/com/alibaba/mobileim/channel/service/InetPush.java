/*
 * Dispatches packets pushed by the server to one account's IChannelListener. doAction picks a
 * handler by command id; the handler unpacks the binary or JSON payload into MessageItem,
 * ReadTimeItem, NotifyPlugin or Bundle values and calls the matching listener callback. Most chat
 * and plugin paths in handleNtfMessage then send an acknowledgement back through InetIO, with ack
 * result 0 when the listener accepted the push and 1 otherwise. Tribe and device messages go to
 * plugin objects built once in the constructor and shared with OfflineMsgMgr. Config pushes are
 * posted to ConfigCenter, saved per account, and their signs stored through InetIO.
 */
package com.alibaba.mobileim.channel.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.itfpack.ItfPacker.PackData;
import com.alibaba.mobileim.itfpack.ItfPacker.PackException;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendList;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqFwdMsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfCommon;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfConfig;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfEsSysMsg;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfForcedisconnect;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfMessageRead;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfOperationtip;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfTribe;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspEhelpChgSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspEhelpGetSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetLogonInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspReadTimes;
import com.alibaba.mobileim.itfpack.MimscPacker.Inputstatus;
import com.alibaba.mobileim.channel.itf.mimsc.LogonSessionInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.MessageBody;
import com.alibaba.mobileim.channel.itf.mimsc.MsgAck;
import com.alibaba.mobileim.itfpack.MimscPacker.MsgItem;
import com.alibaba.mobileim.itfpack.MimscPacker.MsgStatus;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyContactOperate;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyGroupOperate;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyMessage;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPluginAck;
import com.alibaba.mobileim.channel.itf.mimsc.ReadTimes;
import com.alibaba.mobileim.channel.itf.subscribemsg.NotifyMsg;
import com.alibaba.mobileim.channel.itf.subscribemsg.SubscribeMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigCenter;
import com.alibaba.mobileim.config.ConfigEvent;
import com.alibaba.mobileim.config.ConfigManager;
import com.alibaba.mobileim.xplugin.support.CreatorUtil;
import com.alibaba.mobileim.xplugin.support.IXDeviceMsgBProcesser;
import com.alibaba.mobileim.xplugin.tribe.ITribePluginWxSdkFactory;
import com.alibaba.mobileim.xplugin.tribe.TribePluginWxSdkFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeInetPush;
import com.alibaba.util.MsgArriveRateStatisticsManager;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.track.SocketTrafficStatsUtil;
import com.alibaba.wxlib.util.Base64Util;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InetPush {
	/**
	 * Contact ids starting with this prefix are treated as tribes, and the prefix is stripped to
	 * leave the tribe id. For example, "chntribe123" becomes "123".
	 */
	private static final String TRIBE_ID_PREFIX = "chntribe";
	private static final String TAG = "InetPush";
	/**
	 * Created eagerly when the class loads, so the constructor runs once and OfflineMsgMgr's
	 * static plugin fields are set before any push is handled.
	 */
	private static final InetPush mPusher = new InetPush();
	/**
	 * Stays null when no tribe plugin factory is registered. Every use checks for null, so tribe
	 * pushes and tribe read-time messages are then dropped without error.
	 */
	private IXTribeInetPush ixTribeInetPush; 
	/**
	 * Handles device messages (type 32 in handleNtfMessage). It is checked for null before use, so
	 * those messages are ignored when no processor is created.
	 */
	private IXDeviceMsgBProcesser ixDeviceMsgBProcesser;
	/**
	 * Set through setWXConetxt. Only the getter and onPushTemplateCardMessage read it. doAction
	 * and every handler use the context passed in as a parameter, which shadows this field.
	 */
	private WXContextDefault wxContext;
	
	public WXContextDefault getWxContext() {
		return wxContext;
	}

	
	/**
	 * Builds the tribe and device plugin handlers and also stores them in OfflineMsgMgr's static
	 * fields. Offline batches are therefore processed by the same instances as live pushes.
	 */
	private InetPush() {
		ITribePluginWxSdkFactory tribeFactory=TribePluginWxSdkFactoryMgr.getInstance().getTribePluginWxSdkFactory();
		if (tribeFactory != null) {
			ixTribeInetPush = tribeFactory.createIXTribeInetPush();
		}
		ixDeviceMsgBProcesser = CreatorUtil.createDeviceMsgDeviceProcessor();
		OfflineMsgMgr.ixTribeInetPush = ixTribeInetPush;
		OfflineMsgMgr.ixDeviceMsgBProcesser = ixDeviceMsgBProcesser;
	}
	
	public static InetPush getInstance() {
		return mPusher;
	}
	
	/**
	 * Replacing this with null makes onPushTemplateCardMessage fall back to looking the context up
	 * by account.
	 */
	public void setWXConetxt(WXContextDefault ctx) {
		wxContext = ctx;
	}

	/**
	 * force disconnect
	 */
	void forceDisconnect(WXContextDefault wxContext, byte[] requestData) {
		WxLog.d(TAG, "force disconnect");
		ImNtfForcedisconnect body = new ImNtfForcedisconnect();
		// A non-zero result from unpackData means the packet could not be decoded. Then only a
		// warning is logged and the listener is never told about the kick-off.
		int ret = body.unpackData(requestData);
		if (ret != 0) {
			WxLog.w(TAG, "unpack offline fail", new RuntimeException());
		}else{
			try {
				// A missing listener or an exception thrown by logonKickedOff is logged or
				// skipped, so a forced disconnect never throws back to the caller.
				if(wxContext.mChannelListener!=null)
				{
					wxContext.mChannelListener.logonKickedOff(body.getType(),
							body.getIp(), body.getRemark());
				}
			} catch (Exception e) {
				WxLog.w(TAG, " is not notifyed forceDisconnect.", e);
			}
		}
	}
	
	/**
	 * Central entry point for pushed packets. It returns early when the account has no listener,
	 * records the payload size for traffic stats, then switches on cmdid. Every handler runs
	 * inside one try block whose catch logs and swallows the exception, so a malformed packet
	 * never propagates to the caller. Unknown command ids are logged and ignored.
	 */
	void doAction(WXContextDefault wxContext,int product , int cmdid, byte[] requestData, long uuid,
			boolean dingDong){
		// Concatenates the decimal command id and uuid with no separator. For example, cmdid 5 and
		// uuid 42 give "542". This value is passed as the unique id to every listener callback
		// below.
		String csUID = "" + cmdid + uuid;
		if (IMChannel.DEBUG) {
			WxLog.d(
					"InetPush@contact",
					"InetPush:doAction, cmdid" + cmdid + "(0x"
							+ SysUtil.long2HexCatchException(cmdid) + ") bizId:" + product + "dingdong:"
							+ dingDong + " uuid" + csUID);
		}
		IChannelListener channelListener = wxContext.mChannelListener;
		// Every branch below calls the listener. Without one, no packet is processed at all, not
		// even those that would only be unpacked.
		if (null == wxContext.mChannelListener ) {
			WxLog.w(TAG, "doAction, but ChannelListenre is null, account:" +
			wxContext.getAccount());
			return;
		}
		
		// Only non-null payloads are counted. A null payload still reaches the switch, and several
		// cases then return or skip on it.
		if (requestData != null)
			SocketTrafficStatsUtil.addResponseSize(cmdid, requestData.length);
		
		try {
			switch (cmdid) {
			// Chat message push: a null payload is logged and dropped, and anything else goes to
			// handleNtfMessage.
			case android.R.id.summary:	
				WxLog.i(TAG, "msg coming!");
				if (requestData == null) {
					WxLog.w(TAG, "ImNtfImmessage reqdata null");
					return;
				}else{
					handleNtfMessage(wxContext,channelListener,requestData, product, csUID, dingDong);
				}
			break;
				
			case android.R.id.custom:
				WxLog.i(TAG, "ImNtfOperationtip msg coming!");
				if (requestData == null) {
					WxLog.w(TAG, "ImNtfOperationtip reqdata null");
					return;
				}else{
					handleNtfOperationTip(channelListener,requestData, csUID, dingDong);
					
				}
				break;
				

			// Offline batch: handed to OfflineMsgMgr with the same product, csUID and dingDong
			// flag that live messages get.
			case 16777245:
				WxLog.i(TAG, "ImReqOfflinemsg coming");
				if (requestData == null) {
					WxLog.d(TAG, "ImReqOfflinemsg coming reqdata is null");
					return;
				}else{
					OfflineMsgMgr.handleOfflineMsg(wxContext, channelListener, requestData, product, csUID,dingDong);
				}
				
				break;	
				
			case 16777745:
				WxLog.i(TAG, "ImReqReadTimes coming!");
				if (requestData != null) {
					handleReadTimes(wxContext, channelListener, requestData);
				}
			break;
			// Unpacks a type plus a string map. A failed unpack, or a null or empty map, returns
			// without a callback. Otherwise each entry is copied into a Bundle as a string and
			// passed to onNtfEsSysMsg with the unpacked type.
			case android.R.id.autofill: {
				ImNtfEsSysMsg info=new ImNtfEsSysMsg();
				int ret=info.unpackData(requestData);
				if(ret!=0){
					WxLog.e(TAG, "ImNtfEsSysMsg unpackData err");
					return;
				}
				Map<String,String> systemInfoMap=info.getInfo();
				 if(systemInfoMap==null||systemInfoMap.isEmpty()){
					 WxLog.e(TAG, "ImNtfEsSysMsg getInfo is err");
						return;
				 }
				Iterator<Map.Entry<String, String>> entryIterator=systemInfoMap.entrySet().iterator();
				Bundle keyValues=new Bundle();
				while(entryIterator.hasNext()){
					Map.Entry<String,String> entry=entryIterator.next();
					keyValues.putString(entry.getKey(), entry.getValue());
				}
				channelListener.onNtfEsSysMsg(info.getType(),keyValues);
			}
			    break;	
			// Read-receipt notification for a single contact. A null payload is skipped.
			case 16908818:
				WxLog.i(TAG, "ImNtfMessageRead coming!");
				if (requestData != null) {
					handleMessageRead(wxContext, channelListener, requestData);
				}
			break;
			case 16908545: {
				WxLog.i(TAG, "ImNtfTribe coming!");
				ImNtfTribe imNtfTribe = new ImNtfTribe();
				// The tribe operation and data are forwarded as unpacked, together with the app
				// id, product, csUID, dingDong and 0L. When no tribe plugin exists, the push is
				// dropped silently.
				int ret = imNtfTribe.unpackData(requestData);
				if (ret != 0) {
					WxLog.w(TAG, "ImNtfTribe unpack fail", new RuntimeException());
					return;
				}
				if (ixTribeInetPush != null){
					ixTribeInetPush.notifyTribeMsg(wxContext, imNtfTribe.getOperation(), imNtfTribe.getData(), wxContext.mAppId,
							product, csUID, dingDong, 0L);
				}
			}
			break;
				
			case android.R.id.textAssist:
				WxLog.i(TAG, "ImNtfCommon coming!");
				// handleCommons declares throws Exception (for example from JSON parsing). Its
				// failures are caught here and logged at error level, so they never reach the
				// outer catch.
				if (requestData != null) {
					try {
						handleCommons(wxContext, channelListener, requestData);
					} catch (Exception e) {
						WxLog.e(TAG, "doAction", e);
					}
				}
				break;
				
			case 16908384:
				// Only a successful unpack with non-empty data reaches handleConfigs. An unpack
				// failure logs its return code, and empty data is ignored.
				if (requestData != null) {
					ImNtfConfig config = new ImNtfConfig();
					int dRet  = config.unpackData(requestData);
					if (dRet == 0) {
						String configData = config.getData();
						WxLog.d(TAG, "configData:" + configData);
						if (!TextUtils.isEmpty(configData)) {
							handleConfigs(wxContext, configData);
						}
					} else {
						WxLog.d(TAG, "configData unpackFailed:" + dRet);
					}
				}

				break;
			case 67108865:
				WxLog.i(TAG, "ImReqGetLogonInfo coming!");
				// Each logon session in the response is reported separately through
				// handleLogonSessionInfo.
				if (requestData != null) {
					handleLogOnInfo(channelListener, requestData);
				}
			break;
			// Both commands produce one onNtfEsSysMsg call with string values. For the get
			// response, an unpack failure or non-zero retcode returns with no callback. For the
			// change response, a non-zero retcode reports E_SERVICE_STATUS_ERR with timestamp 0.
			// For example, a change reply with retcode 0, timestamp 1000 and onServer 1 yields
			// {"timestamp":"1000","onService":"1"}.
			case 16777332:// 接客状态改变
			case 16777345: {// 获取接客状态
				long onService = 0;
				long timeStamp = 0;
				int ret;
				if (cmdid == 16777345) {
						ImRspEhelpGetSrvMode param = new ImRspEhelpGetSrvMode();
						ret = param.unpackData(requestData);
						if (ret != 0) {
							WxLog.e(TAG, "ImRspEhelpGetSrvMode unpackData err");
							return;
						}
						if (param.getRetcode() != 0) {
							WxLog.e(TAG, "ImRspEhelpGetSrvMode retcode err=" + (int) param.getRetcode());
							return;
						}
						timeStamp = param.getTimestamp();
						onService = param.getOnServer();
				}else if(cmdid == 16777332) {
						ImRspEhelpChgSrvMode param = new ImRspEhelpChgSrvMode();
						ret = param.unpackData(requestData);
						if (ret != 0) {
							WxLog.e(TAG, "ImRspEhelpChgSrvMode unpackData err");
							return;
						}
						if (param.getRetcode() != 0) {
							WxLog.e(TAG, "ImRspEhelpChgSrvMode retcode err=" + (int) param.getRetcode());
							onService = WXConstant.E_SERVICE_STATUS.E_SERVICE_STATUS_ERR;
						} else{
							timeStamp = param.getTimestamp();
							onService = param.getOnServer();
						}
					}
				Bundle keyValues = new Bundle();
				keyValues.putString("timestamp", timeStamp + "");
				keyValues.putString("onService", onService + "");
				// The listener receives type 0 for both commands, the same type ResponseFail uses
				// when a change request fails.
				ret = 0;
				channelListener.onNtfEsSysMsg(ret, keyValues);
			}
				break;
			// A message forwarded by the server: voip signalling goes to the voip listeners.
			case ImReqFwdMsg.CMD_ID: {
				ImReqFwdMsg fwdMsg = new ImReqFwdMsg();
				// Only a payload that unpacks with result 0 and whose cmd equals SIP_CMD_SEND is
				// passed on. Any other forwarded message is dropped without a log entry.
				if (requestData != null && fwdMsg.unpackData(requestData) == 0
						&& fwdMsg.getCmd() == ImReqFwdMsg.SIP_CMD_SEND) {
					channelListener.onVoipTransport(fwdMsg.getMsgId(), fwdMsg.getFromId(), fwdMsg.getContent());
				}
			}
				break;
			default:
				// The return skips nothing extra here, because the switch is the last step of the
				// method.
				WxLog.w(TAG, "doAction cmd unknown" + cmdid);
				return;
			}
			 
		} catch (Exception e) {
			// Catches exceptions from every handler, including NullPointerExceptions from absent
			// fields, so one bad packet only produces a warning.
			WxLog.w(TAG, "doAction", e);
		}
		 
		
	}
	
	/**
	 * Delegates to MsgConverter. handleCommons relies on it returning a list, since it calls
	 * size() on the result.
	 */
	private List<String> parseSecurityTips(JSONObject jsonData){
		return MsgConverter.parseSecurityTips(jsonData);
	}
	/**
	 * Unpacks the message envelope and drops it when unpacking fails or the sender id is empty. It
	 * then switches on the message type. Chat, plugin, subscription, template and system types are
	 * delivered and acknowledged; contact-sync, read-flag, order-status and input-status types are
	 * delivered without any acknowledgement.
	 */
	private void handleNtfMessage(WXContextDefault wxContext,IChannelListener channelListener, byte[] requestData,
			int product, String csUID, boolean dingDong){
		ImNtfImmessage imNtfImmessage = new ImNtfImmessage();
		int ret = imNtfImmessage.unpackData(requestData);
		if (ret != 0) {
			WxLog.w(TAG, "unpack msg fail", new RuntimeException());
		}else{
			WxLog.i(TAG, "msg coming! msg type" + (int) imNtfImmessage.getMsgType() );
			String sendId=imNtfImmessage.getSendId();
			// An empty or null sender drops the message silently, with no ack and no callback.
			if(TextUtils.isEmpty(sendId)){
				return ;
			}
			
			// subscribe messages keep the raw sender id; acks always use the raw one
			if(imNtfImmessage.getMsgType()!=21){
				imNtfImmessage.setSendId(AccountUtils.tbIdToHupanId(sendId));
			}
			// Read after any sender conversion, so every case below sees the converted id through
			// getSendId(), while the sendId local still holds the raw value.
			byte msgType = imNtfImmessage.getMsgType();
			switch (msgType) {
			// Chat payloads. The statistics monitor is called even when unpacking yields null or
			// an empty list. Each item gets the envelope's ext info. Only when at least one item
			// exists is the listener called and an ack sent.
			case 0:
			case 16:
			case 80: {
				List<MessageItem> messageItems = unpackMessage(wxContext, imNtfImmessage);
				MsgArriveRateStatisticsManager.getInstance().monitorMsgArriveToApp(messageItems, wxContext, 0);
				if (messageItems != null && messageItems.size() > 0) {
					for (MessageItem item : messageItems) {
						item.setMsgExInfo(imNtfImmessage.getExtInfo());
					}
					boolean succ = false;
					if (channelListener != null) {
						// For example, if the current account id is "a", the sender is "a" and
						// msgToId is "b", the conversation is "b". If msgToId is empty, it falls
						// back to "a".
						String senderId = imNtfImmessage.getSendId();
						// a message sent by the current account belongs to the receiver's conversation
						String conversationId = wxContext.getId().equals(senderId)
								&& !TextUtils.isEmpty(imNtfImmessage.getMsgToId()) ? imNtfImmessage.getMsgToId() : senderId;
						succ = channelListener.onPushMessage(conversationId, messageItems, product, csUID, dingDong);
					}
					// One ack covers the whole batch, using the first item's msgId. A null
					// listener leaves succ false, so the server receives ack result 1.
					ackP2PMessage(wxContext, messageItems.get(0).getMsgId(), sendId, product, (byte) (succ ? 0 : 1));
				}
				break;
			}
			// The unpack result of the input status is not checked. The converted sender id is
			// passed so the status attaches to the right conversation.
			case 1: {
				byte messages[] = imNtfImmessage.getMessage();
				Inputstatus inputstatus = new Inputstatus();
				inputstatus.unpackData(messages);
				WxLog.d(TAG,"doaction inputStatus"+(int) inputstatus.getInputStatus());
				channelListener.onInputStatus(inputstatus.getInputStatus(), imNtfImmessage.getSendId());
				break;
			}
			// Type 3 is ignored, with no callback and no ack.
			case 3:
				break;
			case 4: {
				byte[] message = imNtfImmessage.getMessage();
				NotifyPlugin notifyPlugin = new NotifyPlugin();
				notifyPlugin.unpackData(message);
				int eFlag=notifyPlugin.getExtraFlag();
				WxLog.d(TAG, "ImNtfImmessage flag:"+eFlag+",dingdong:"+dingDong+" eFlag=" +eFlag);
				// An extra flag of 2 on plugin id 1 forces dingDong on. Because dingDong is a
				// parameter, this affects only this callback. For example, flag 2 with plugin id 5
				// leaves it unchanged.
				if(eFlag==2&&notifyPlugin.getPluginid()==1L){
					dingDong=true;
				}
				boolean  succ = channelListener.onPushPlugin(notifyPlugin,WXType.WXPluginMsgType.plugin_msg.getValue(), csUID, dingDong);
				// The ack is sent to the raw sender with the current account id inside it. The
				// result is 0 only if onPushPlugin returned true.
				ackPluginMessage(wxContext,WXType.WXPluginMsgType.plugin_msg,imNtfImmessage.getMsgId(), notifyPlugin.getPluginid(),notifyPlugin.getItemid(), sendId, wxContext.getId(), product, (byte) (succ ? 0 : 1));
				break;
			}
			// Operation-type plugin message. It gets no dingDong override, unlike type 4, and its
			// ack uses the operation_msg type.
			case 5: {
				byte[] message = imNtfImmessage.getMessage();
				NotifyPlugin notifyPlugin = new NotifyPlugin();
				notifyPlugin.unpackData(message);
				boolean succ = channelListener.onPushPlugin(notifyPlugin, WXType.WXPluginMsgType.operation_msg.getValue(), csUID, dingDong);
				ackPluginMessage(wxContext, WXType.WXPluginMsgType.operation_msg, imNtfImmessage.getMsgId(), notifyPlugin.getPluginid(),notifyPlugin.getItemid(), sendId, wxContext.getId(),
						product, (byte) (succ ? 0 : 1));
				break;
			}
			// Only inner type 1 is handled. The JSON under "message_content" supplies the order
			// id, the seller nick (prefixed through AccountUtils) and the new status. Other inner
			// types, unpack failures and JSON errors end without a callback or ack.
			case 6: {
				NotifyMessage systemNotifyMsg = new NotifyMessage();
				ret = systemNotifyMsg.unpackData(imNtfImmessage.getMessage());
				
				if (0 == ret) {
					// 变更类型1.订单状态
					String jsonMessage = systemNotifyMsg.getMessage();
					if (systemNotifyMsg.getType() == 1) {
						try {
							JSONObject jsonObject = new JSONObject(jsonMessage);
							JSONObject jsonmsg = jsonObject
									.getJSONObject("message_content");
							channelListener.onOrderStatusChange(
									jsonmsg.getLong("order_id"),
									AccountUtils.addCnhHupanPrefix(jsonmsg.getString("seller_nick")),
									jsonmsg.getInt("order_status"));
						} catch (JSONException e) {
							WxLog.e("WxException", e.getMessage(), e);
						}
					}
				}
				break;
			}
			// Handled exactly like type 5, including the operation_msg ack type.
			case 8: {//兼容0x08标签
				byte[] message = imNtfImmessage.getMessage();
				NotifyPlugin notifyPlugin = new NotifyPlugin();
				notifyPlugin.unpackData(message);
				boolean succ = channelListener.onPushPlugin(notifyPlugin, WXType.WXPluginMsgType.operation_msg.getValue(), csUID, dingDong);
				ackPluginMessage(wxContext, WXType.WXPluginMsgType.operation_msg, imNtfImmessage.getMsgId(), notifyPlugin.getPluginid(),notifyPlugin.getItemid(), sendId, wxContext.getId(),
						product, (byte) (succ ? 0 : 1));
				break;
			}
			case 17: {
				String senerId = imNtfImmessage.getSendId();
				if(senerId != null){
					// The listener receives a placeholder item that carries only the message id
					// and send time. The third argument is always false on this path.
					MessageItem tmpItem = new MessageItem(imNtfImmessage.getMsgId());
					tmpItem.setTime(imNtfImmessage.getSendTime());
					channelListener.onPushSyncContactMsg(senerId, tmpItem, false);
				}
				break;
			}
			// Subscription message. The body is JSON text, decoded with the platform default
			// charset and converted by SubscribeMsg. The subscription id is taken from the raw
			// sender id, which is why type 21 skipped the sender conversion above. A non-numeric
			// id drops the message with no ack.
			case 21: {
				byte[] message = imNtfImmessage.getMessage();
				String jsonSubMsg = new String(message);
				NotifyPlugin subMsgPlugin =  SubscribeMsg.toNotifyPlugin(jsonSubMsg);
				String subMsgID = AccountUtils.getSubMsgID(imNtfImmessage.getSendId());
				int submsgid;
				try {
					submsgid = Integer.parseInt(subMsgID);
				} catch (NumberFormatException e) {
					WxLog.e("InetPush", "received a bad format submsg.");
					return;
				}
				int plugin_type = WXType.WXPluginMsgType.plugin_msg.getValue();
				// Id 0 is delivered as an operation message with plugin id 0. Any other id is
				// mapped through SubscribeMsg.getLocalSubmsgId and delivered as a plugin message.
				// For example, id "0" gives operation_msg with plugin id 0.
				if (submsgid == 0) {
					plugin_type = WXType.WXPluginMsgType.operation_msg.getValue();
					subMsgPlugin.setPluginid(submsgid);
				} else {
					subMsgPlugin.setPluginid(SubscribeMsg.getLocalSubmsgId(submsgid));
				}
				subMsgPlugin.setNotifyTime(imNtfImmessage.getSendTime());
				
				int eFlag=subMsgPlugin.getExtraFlag();
				WxLog.d(TAG, "ImNtfImmessage flag:"+eFlag+",dingdong:"+dingDong+" eFlag=" +eFlag);
				if(eFlag==2&&subMsgPlugin.getPluginid()==1L){
					dingDong=true;
				}
				
				// With no listener, delivery counts as failed and the ack result is 1. The ack
				// type is plugin_msg even when the message was delivered as an operation message.
				boolean bSuc = channelListener != null
						? channelListener.onPushPlugin(subMsgPlugin, plugin_type, csUID, dingDong) : false;
				ackPluginMessage(wxContext, WXType.WXPluginMsgType.plugin_msg, imNtfImmessage.getMsgId(), 
						subMsgPlugin.getPluginid(), subMsgPlugin.getItemid(), sendId, wxContext.getId(), product, (byte) (bSuc ? 0 : 1));
				break;
			}
			// Template message. It is delivered only if the JSON has no msgSubType or has 65,
			// TemplateMsgPacker produces a plugin, and its plugin type is 3, 4 or 6. A JSON parse
			// failure is logged and does not by itself stop delivery. When a plugin exists, an ack
			// of type plugin_msg follows, with result 0 only if the message was delivered and
			// accepted.
			case 25: {
				byte[] message = imNtfImmessage.getMessage();
				String templateMsg = new String(message);
				boolean isTemplateMsg = true;
				if(templateMsg != null){
					try{
						JSONObject jsonObj = new JSONObject(templateMsg);
						if(jsonObj.has("msgSubType")){
							int msgSubType = jsonObj.getInt("msgSubType");
							if(msgSubType != 65){
								isTemplateMsg = false;
								WxLog.e(TAG, "msgSubType!=65的消息已被丢掉");
							}
						}
					}catch(JSONException e){
						WxLog.e("WxException", e.getMessage(), e);
					}
				}
				NotifyPlugin templateMsgPlugin = TemplateMsgPacker.toNotifyPlugin(templateMsg,imNtfImmessage.getMsgId());
				if(templateMsgPlugin == null){
					isTemplateMsg = false;
				}
				int biztype = 0;
				if(templateMsgPlugin != null)
					biztype = templateMsgPlugin.getPluginType();
				// For example, a plugin with biztype 5 is dropped here. It still gets an ack, with
				// result 1.
				if(isTemplateMsg && 
						biztype != 3 &&
						biztype != 4 &&
						biztype != 6){
					isTemplateMsg = false;
					WxLog.e(TAG, "biztype="+biztype+"的消息已被丢掉");
				}
				if(isTemplateMsg){
					String senerIds = imNtfImmessage.getSendId();
		        	String templateMsgID = AccountUtils.getTemplateMsgID(senerIds);
		            	int templMsgId;
		            	// Only biztype 6 keeps the raw sender id on the plugin.
		            	if(biztype == 6){
		            		templateMsgPlugin.setSendId(senerIds);
		            	}
		        	try {
		        		// A non-numeric template id returns before any ack is sent.
		        		templMsgId = Integer.parseInt(templateMsgID);
		        	} catch (NumberFormatException e) {
		        		WxLog.e("InetPush", "received a bad format submsg.");
		        		return;
		        	}
		        	templateMsgPlugin.setPluginid(templMsgId);
		        	int plugintype = WXType.WXPluginMsgType.plugin_msg.getValue();
		        	// Maps biztype to delivery: 4 uses the locally mapped subscription id as a
		        	// plugin message; 3 uses the raw id as an operation message; 6 uses the raw id
		        	// as an operation_special message.
		        	if(biztype == 4){
		        		templateMsgPlugin.setPluginid(SubscribeMsg.getLocalSubmsgId(templMsgId));
		        	}else if(biztype == 3){
		        		plugintype = WXType.WXPluginMsgType.operation_msg.getValue();
		        		templateMsgPlugin.setPluginid(templMsgId);
		        	}else if(biztype == 6){
		        		plugintype = WXType.WXPluginMsgType.operation_special_msg.getValue();
		        		templateMsgPlugin.setPluginid(templMsgId);
		        	}
		        	templateMsgPlugin.setNotifyTime(imNtfImmessage.getSendTime());
		        	// Reuses the flag to hold the listener's answer, so the ack reports whether
		        	// the listener accepted the message.
		        	isTemplateMsg = channelListener.onPushPlugin(templateMsgPlugin, plugintype, csUID, dingDong);
		        }
		        ackPluginMessage(wxContext, WXType.WXPluginMsgType.plugin_msg, imNtfImmessage.getMsgId(), 
		        		templateMsgPlugin.getPluginid(), templateMsgPlugin.getItemid(), sendId, wxContext.getId(), product, (byte) (isTemplateMsg ? 0 : 1));
				break;
			}
			case 24: {//系统通知消息
				byte[] message = imNtfImmessage.getMessage();
				String systemMsg = new String(message);
				WxLog.d(TAG, systemMsg);
				NotifyPlugin systemMsgPlugin = NotifyMsg.toSystemNotifyPlugin(systemMsg);
				// Delivered and acknowledged only when the text converts to a plugin and the
				// plugin message id derived from the sender equals "wxdese". The ack uses
				// system_msg with plugin id -1 and item "0". Any other case produces no callback
				// and no ack.
				if(systemMsgPlugin != null && AccountUtils.getPluginMsgID(imNtfImmessage.getSendId()).equals("wxdese")){
					boolean succ = channelListener.onPushPlugin(systemMsgPlugin, WXType.WXPluginMsgType.system_msg.getValue(), csUID, dingDong);
					ackPluginMessage(wxContext, WXType.WXPluginMsgType.system_msg, imNtfImmessage.getMsgId(), -1, "0", sendId, wxContext.getId(),
							product, (byte) (succ ? 0 : 1));
				}
				break;
			}
			case 32:
				if (ixDeviceMsgBProcesser != null) {
					// The processor builds a single item from the raw body and envelope fields. A
					// null result means no delivery and no ack. dingDong is always passed as false
					// for these messages.
					MessageItem deviceBMessage = ixDeviceMsgBProcesser.unpackDeviceMessage(imNtfImmessage.getMessage(),
							imNtfImmessage.getMsgId(), imNtfImmessage.getSendId(), imNtfImmessage.getNickName(),
							imNtfImmessage.getSendTime());
					if (deviceBMessage != null) {
						List<MessageItem> messageItems = new ArrayList<MessageItem>();
						messageItems.add(deviceBMessage);
						boolean succ = channelListener.onPushMessage(imNtfImmessage.getSendId(), messageItems, product, csUID, false);
						ackP2PMessage(wxContext, imNtfImmessage.getMsgId(), sendId, product, (byte) (succ ? 0 : 1));
					}
				}
				break;
			// Read-flag sync. The JSON holds a "msgs" array of {uuid, time} objects and a "toid"
			// for the conversation. Each uuid becomes both msgId and realMsgId. Any malformed
			// element aborts before the callback, so nothing is delivered and no ack is ever sent.
			case 33: {
				String jsonData = new String(imNtfImmessage.getMessage());
				WxLog.i(TAG,"imNtfImmessage msgReallyReaded ServerMsgReadedFlag content = "+ jsonData);
										
				try {
					JSONObject json = new JSONObject(jsonData);
					JSONArray jarray = json.getJSONArray("msgs");
					List<IMsg> msgItems = new ArrayList<IMsg>();
					MessageItem item = null;
					for(int i = 0; i < jarray.length(); i++){
						item = new MessageItem();
						item.setMsgId(jarray.getJSONObject(i).getLong("uuid"));
						item.setRealMsgId(jarray.getJSONObject(i).getLong("uuid"));
						item.setTime(jarray.getJSONObject(i).getInt("time"));
						msgItems.add(item);
					}
					channelListener.onMsgReallyReaded(msgItems, json.getString("toid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			}
			default:
				// Unknown types are logged with a stack trace and neither delivered nor
				// acknowledged.
				WxLog.w(TAG, "ImNtfImmessage type unknown" + (int) imNtfImmessage.getMsgType(), new RuntimeException());
				break;
		}
		
		}
	}
	/**
	 * Unpacks an operation tip and dispatches on its inner type to the contact, plugin,
	 * friend-recommend or group-operation callbacks. No branch sends an ack. Except for group
	 * operations, the inner unpack results are not checked.
	 */
	private void handleNtfOperationTip(IChannelListener channelListener,byte[] requestData,
			 String csUID, boolean dingDong){
		ImNtfOperationtip imNtfOperationtip = new ImNtfOperationtip();
		int ret = imNtfOperationtip.unpackData(requestData);
		if (ret != 0) {
			WxLog.w(TAG, "ImNtfOperationtip unpack fail", new RuntimeException());
			return;
		}
		
		byte msgType = imNtfOperationtip.getMsgType();
		byte message[] = imNtfOperationtip.getMessage();
		WxLog.i(TAG, "ImNtfOperationtip msg type" + (int) msgType );
		switch (msgType) {
		case 0:
			break;
		case 1:
			NotifyContactOperate time = new NotifyContactOperate();
			time.unpackData(message);
			channelListener.onContactNotify(time.getOptype(),
					time.getPeerId(), time.getPeerName(),
					time.getMessage(), csUID, dingDong);
			break;
		case 2:
			
			NotifyPlugin notifyPlugin = new NotifyPlugin();
			notifyPlugin.unpackData(message);
			int eFlag = notifyPlugin.getExtraFlag();
			WxLog.d(TAG, "ImNtfOperationtip flag:" + eFlag
					+ ",dingdong:" + dingDong + " eFlag="
					+ eFlag);
			// Same rule as in handleNtfMessage: extra flag 2 on plugin id 1 turns dingDong on for
			// this one callback.
			if (eFlag == 2
					&& notifyPlugin.getPluginid() == 1L) {
				dingDong = true;
			}
			channelListener.onPushPlugin(notifyPlugin,
					WXType.WXPluginMsgType.plugin_msg
							.getValue(), csUID, dingDong);
			break;
			
		
		case 3:
			FriendRecommendList friends= new FriendRecommendList();
			friends.unpackData(message);
			channelListener.onRecommendFriend(friends.getItems(), csUID, dingDong);
			break;
		case 4:
			NotifyGroupOperate notifyGroupOperate = new NotifyGroupOperate();
			// Group operations are read through a PackData stream rather than a byte-array unpack.
			// A PackException is logged and the notification dropped.
			PackData inPack = new PackData();
			inPack.resetInBuff(message);
			try {
				notifyGroupOperate.unpackData(inPack);
				if (channelListener != null) {
					channelListener.onNtfGroupOperate(
							notifyGroupOperate.getOptype(),
							notifyGroupOperate.getGroupInfo(),
							notifyGroupOperate.getTimestamp());
				}
			} catch (PackException e) {
				WxLog.e(TAG,"",e);
			}
			break;
		default:
			WxLog.w(TAG, "ImNtfOperationtip type unknown" + (int) msgType, new RuntimeException());
			break;
			
		}
	}
	/**
	 * Splits the read-time entries into tribe, public-account and ordinary-contact lists. It then
	 * calls four listeners: first the full converted list together with the raw retcode, then one
	 * list per kind. A failed unpack or a null list calls none of them. Null entries are skipped
	 * in every list.
	 */
	private void handleReadTimes(WXContextDefault wxContext,IChannelListener channelListener,byte[] requestData){
		ImRspReadTimes down = new ImRspReadTimes();
		int ret = down.unpackData(requestData);
		if (ret == 0) {
			List<ReadTimes> readTimesList = down.getReadTimesList();
			if (readTimesList != null) {
				List<ReadTimeItem> listTribe = new ArrayList<ReadTimeItem>();
				List<ReadTimeItem> listContact = new ArrayList<ReadTimeItem>();
				List<ReadTimeItem> listPublic=new ArrayList<ReadTimeItem>();
				for (ReadTimes readTimes : readTimesList) {
					if (readTimes == null) continue;
					String contactId = readTimes.getContact();
					if(contactId.startsWith(TRIBE_ID_PREFIX)){
						ReadTimeItem item = getReadTimeItem(wxContext, readTimes, wxContext.mAppId);
						if(item != null){
							listTribe.add(item);
							// Writes the id of the unpacked last tribe message back onto the
							// ReadTimes entry.
							if (item.getLastMsgItem() != null) {
								readTimes.setMsgId(item.getLastMsgItem().getMsgId());
							}
						}
					}else if (AccountUtils.isCnPublicUserId(contactId)) {
						ReadTimeItem item = getReadTimeItem(wxContext, readTimes, wxContext.mAppId);
						if(item != null)
							listPublic.add(item);
					}else {
						ReadTimeItem item = getReadTimeItem(wxContext, readTimes, wxContext.mAppId);
						if(item != null){
							listContact.add(item);
						}
					}
				}
				//返回原始list
				channelListener.onMessageReadTimeRsp(getReadTimeItemList(wxContext, down.getReadTimesList(), wxContext.mAppId),down.getRetcode());
				// Success is retcode == 0. For example, retcode 3 still delivers all three lists,
				// but with false.
				channelListener.onMessageReadTimes(listContact, down.getRetcode()==0);
				channelListener.onTribeMessageReadTimes(listTribe, down.getRetcode()==0);
				channelListener.onPubMessageReadTimes(listPublic, down.getRetcode()==0);
			}
		} 
	}
	
	/**
	 * Reports one read receipt twice: first as a converted ReadTimeItem, when one can be built,
	 * then through a per-kind callback keyed by contact. A failed unpack produces neither.
	 */
	private void handleMessageRead(WXContextDefault wxContext,IChannelListener channelListener,byte[] requestData){
		ImNtfMessageRead imNtfMessageRead = new ImNtfMessageRead();
		int ret = imNtfMessageRead.unpackData(requestData);
		if (ret == 0) {
			ReadTimes readTimes = imNtfMessageRead.getReadTimes();
			ReadTimeItem item = getReadTimeItem(wxContext, readTimes, wxContext.mAppId);
			if(item != null) {
				channelListener.onMessageReadTimeNotify(item);
			}
			if(readTimes != null) {
				String user = readTimes.getContact();
				int readMsgTime = readTimes.getTimestamp();
				if (!TextUtils.isEmpty(user)) {
					// For example, "chntribe123" calls onTribeMessageReadTime(123, ts).
					// "chntribeabc" is non-numeric after stripping, so no per-kind callback fires.
					if (user.startsWith(TRIBE_ID_PREFIX)) {
						user = user.replaceFirst(TRIBE_ID_PREFIX, "");
						if(TextUtils.isDigitsOnly(user))
							channelListener.onTribeMessageReadTime(Long.valueOf(user),readMsgTime);
					} else if(AccountUtils.isCnPublicUserId(user)){
						channelListener.onPubMessageReadTime(user, readMsgTime);
					}else {
						// Taobao-style ids are converted so the receipt matches the conversation
						// id used for pushed messages.
						if(AccountUtils.isCnTaobaoUserId(user))
							user = AccountUtils.tbIdToHupanId(user);
						channelListener.onMessageReadTime(user, readMsgTime);
					}
				}else
					channelListener.onMessageReadTime(user, readMsgTime);
			}
		} 
	}
	

	/**
	 * Handles three operations, compared case-insensitively. "message_filter" reports security
	 * level 1 when tips exist, otherwise a filter. "message_security" always reports level 2.
	 * "need_auth_check" needs sessionid, msgid and toid, with toid converted. JSON parsing errors
	 * are thrown to doAction's local catch.
	 */
	private void handleCommons(WXContextDefault wxContext,IChannelListener channelListener,byte[] requestData) throws Exception{
		ImNtfCommon imNtfCommon = new ImNtfCommon();
		int ret = imNtfCommon.unpackData(requestData);
		if(ret == 0){
			if(imNtfCommon.getOperation().equalsIgnoreCase("message_filter") || imNtfCommon.getOperation().equalsIgnoreCase("message_security")){
				JSONObject jsonData = new JSONObject(imNtfCommon.getData());
				if(jsonData != null && jsonData.has("msgid")){
					long msgid = jsonData.optLong("msgid");
					List<String> securityTips = parseSecurityTips(jsonData);
					if(imNtfCommon.getOperation().equalsIgnoreCase("message_filter")){
						if(securityTips.size() > 0){
							channelListener.onMsgSecurity(msgid, wxContext.getId(), securityTips, 1);
						}else{
							channelListener.onMsgFilter(msgid, wxContext.getId());
						}
					}else{//message_security
						channelListener.onMsgSecurity(msgid, wxContext.getId(), securityTips, 2);
					}
				}
			}
			
		}
		// Checked separately from the block above. An operation matches at most one of the
		// branches, and an unpack failure is logged only here.
		if(ret == 0 && imNtfCommon.getOperation().equalsIgnoreCase("need_auth_check")){
			JSONObject jsonData = new JSONObject(imNtfCommon.getData());
			if(jsonData != null && jsonData.has("sessionid") && jsonData.has("msgid") && jsonData.has("toid")){
				String sessionId = jsonData.optString("sessionid");
				long msgId = jsonData.optLong("msgid");
				String toId = AccountUtils.tbIdToHupanId(jsonData.optString("toid"));
				if(toId != null && sessionId!= null)
					channelListener.onNeedAuthCheck(msgId, toId, sessionId);
			}
			
		}
		else if (ret != 0) {
			WxLog.e(TAG, "unpackData ImNtfCommon error");
		}
	}

	/**
	 * An empty or null session list is logged as a warning and no callback is made.
	 */
	private void handleLogOnInfo( IChannelListener channelListener, byte[] requestData) {
		ImRspGetLogonInfo imRspGetLogonInfo = new ImRspGetLogonInfo();
		int result = imRspGetLogonInfo.unpackData(requestData);
		if (result == 0) {
			List<LogonSessionInfo> infoList = imRspGetLogonInfo.getSessionList();
			if(infoList == null || infoList.size() <= 0){
				WxLog.w(TAG, "ImReqGetLogonInfo infoList error infoList="+infoList);
				return;
			}
			for (LogonSessionInfo info : infoList) {
				handleLogonSessionInfo(channelListener, info);
			}
			
		}else {
			WxLog.e(TAG, "unpackData ImRspGetLogonInfo error");
		}
	}
	
	
	/**
	 * 
	 * @param wxContext
	 * @param requestData
	 */
	private void handleConfigs(WXContextDefault wxContext, String requestData) {
		// The payload is a JSON object mapping each config key to an object with an optional
		// "sign" and a "data" field that holds JSON text. For example,
		// {"k":{"sign":"s1","data":"{\"a\":\"1\"}"}} posts ConfigEvent("k","s1",{a=1}), saves the
		// sub-object under "k" and stores config_sign {"k":"s1"}. A key without a sign posts an
		// empty sign and is left out of config_sign.
		try {
			JSONObject jd = new JSONObject(requestData);
			JSONObject signs = new JSONObject();
			HashMap<String, String> attributes = new HashMap<String, String>();
			for (Iterator<String> ite = jd.keys(); ite.hasNext();) {
				String key = ite.next();
				JSONObject subData = jd.getJSONObject(key);
				String sign = "";
				Map<String, String> kvData = new HashMap<String, String>();
				if (subData.has("sign")) {
					sign = subData.getString("sign");
					signs.put(key, sign);
				}

				if (subData.has("data")) {
					// The data value is read as text and parsed as a second JSON object. Each of
					// its values is read with getString into the event's map.
					JSONObject dataJsonObject = new JSONObject(subData.getString("data"));
					for (Iterator<String> dataIterator = dataJsonObject
							.keys(); dataIterator.hasNext(); ) {
						String dataKey = dataIterator.next();
						kvData.put(dataKey, dataJsonObject.getString(dataKey));
					}
				}
				ConfigEvent event = new ConfigEvent(key, sign, kvData);
				// The event is posted before the config is saved. If a later key fails to parse,
				// earlier keys are already posted and saved, but config_sign is not stored at all.
				ConfigCenter.getInstance().post(event);

				ConfigManager.saveConfig(wxContext.getAccount(), key, subData);
			}
			// 保存所有配置的sign
			attributes.put("config_sign", signs.toString());
			// 通道保存
			InetIO.getInstance().updateConfigAttrsWrapper(wxContext.getAccount(), attributes);
		} catch (JSONException e) {
			WxLog.e(TAG, "handleConfigs failed:" + requestData);
		}

	}
	
	/**
	 * logon session info
	 * @param channelListener
	 * @param info
	 */

	public void handleLogonSessionInfo(IChannelListener channelListener, LogonSessionInfo info) {
		// When SysUtil.sAPPID is 1, a session with status 1 and a non-empty version that does not
		// end in "T" is reported as status 0. For example, version "1.0" becomes 0 while "1.0T"
		// stays 1. The session object itself is changed, and any exception is logged.
		try {
			if(info != null){
				if(channelListener!=null){
					if(SysUtil.sAPPID == 1 && info.getStatus() == 1 && 
							!TextUtils.isEmpty(info.getVersion()) &&
							!info.getVersion().endsWith("T")){
						info.setStatus((byte)0);
					}
					channelListener.onOtherPlatformLoginStateChange(info.getAppId(), info.getDevtype(), info.getStatus());
				}else{
					WxLog.e(TAG, "handleLogonSessionInfo service is null");
				}
			}
		} catch (Exception e) {
			WxLog.e("WxException", e.getMessage(), e);

		}
		
	
	}
	
	/**
	 * Rewrites an item's data in place. Content "1" becomes an "add" JSON with subtype 112.
	 * Content starting with "2" becomes an "update" JSON whose originMsgId is the rest of the
	 * text, so "2123" gives originMsgId 123. Anything else is left unchanged.
	 */
	private void mockVariableMsg(MsgItem item) {
		byte[] m = item.getData();
		String content = new String(m);
		if("1".equals(content)) { //添加
			item.setSubType((byte)112);
			String data = "{\"bizType\":\"mocktype\", \"bizUuid\":\"mockid\",\"opType\":\"add\", \"title\":\"mockadd\"}";
			item.setData(data.getBytes());
		} else if(!TextUtils.isEmpty(content) && content.startsWith("2")) { //更新
			item.setSubType((byte)112);
			String data = "{\"bizType\":\"mocktype\", \"bizUuid\":\"mockid\",\"opType\":\"update\", \"title\":\"mockupdate\",\"originMsgId\":" + content.substring(1) + "}";
			item.setData(data.getBytes());
		}
	}
	
	/**
	 * Delegates to MsgConverter with the same arguments.
	 */
	private List<MessageItem> getMessageFromMsgItemList(WXContextDefault wxContext,long msgId, long msgTime, String fromId
			, String fromName,List<MsgItem> bufList, boolean isMobile, ImNtfImmessage imMsg) {
		return MsgConverter.getMessageFromMsgItemList(wxContext, msgId, msgTime, fromId, fromName, bufList, isMobile, imMsg);
	}
	
	/**
	 * Returns null when the envelope has no body. Type 80 becomes one item with subtype 65360
	 * whose content is the raw body text. Other types are unpacked as a MessageBody. Type 16 takes
	 * the author from the current account's decoded id rather than the sender, and every other
	 * type uses the sender id. isMobile is always false here.
	 */
	private List<MessageItem> unpackMessage(WXContextDefault wxContext, ImNtfImmessage imMsg) {
		List<MessageItem> messageItemList = null;
		byte[] message = imMsg.getMessage();
		if (message != null) {
			if (imMsg.getMsgType() == 80) {
				String content = new String(message);
				MessageItem item = new MessageItem();
				item.setAuthorId(imMsg.getSendId());
				item.setSubType(65360);
				item.setAuthorName(imMsg.getNickName());
				item.setTime(imMsg.getSendTime());
				item.setMsgExInfo(imMsg.getExtInfo());
				item.setMsgId(imMsg.getMsgId());
				item.setContent(content);
				messageItemList = new ArrayList<MessageItem>();
				messageItemList.add(item);
			}else{
				MessageBody messageBody = new MessageBody();
				messageBody.unpackData(message);
				if (imMsg.getMsgType() == 16) {
					messageItemList = getMessageFromMsgItemList(wxContext,
							imMsg.getMsgId(), imMsg.getSendTime(),
							AccountUtils.tbIdToHupanId(Base64Util.fetchDecodeLongUserId(wxContext.getId())),
							imMsg.getNickName(), messageBody.getMessageList(), false, imMsg);
				} else {
					messageItemList = getMessageFromMsgItemList(wxContext,
							imMsg.getMsgId(), imMsg.getSendTime(),
							imMsg.getSendId(), imMsg.getNickName(),
							messageBody.getMessageList(), false, imMsg);
				}
			}
		}
		return messageItemList;
	}
	
	
    /**
     * Wraps a "received" MsgStatus in a type-0 MsgAck carrying the result, then sends it as a
     * type-18 message back to targetId under the original msgId. The send is asynchronous through
     * InetIO under command 16777249. Only WXRuntimeException is logged; other exceptions are
     * swallowed silently.
     */
    private void ackP2PMessage(WXContextDefault wxContext, long msgId, String targetId, int bizId, byte ackResult )   {
		MsgStatus msgStatus = new MsgStatus();
		msgStatus.setStatus(WXType.WXMsgState.received.getValue());
		byte status[] = msgStatus.packData();
		
		MsgAck msgAck = new MsgAck();
		msgAck.setType((byte) 0);
		msgAck.setMessage(status);
		msgAck.setAckResult(ackResult);
		byte ack[] = packAckMsg(msgAck);
		
		ImReqSendimmessage sendMsg = new ImReqSendimmessage(wxContext.mAppId);
		sendMsg.setMsgId(msgId);
		sendMsg.setTargetId(targetId);
		sendMsg.setType((byte) 0);
		sendMsg.setMsgType((byte) 18);
		sendMsg.setMessage(ack);
		
		try {
			InetIO.getInstance().asyncCall(wxContext.getAccount(), 16777249, sendMsg.packData(), 10, 
					wxContext.mAppId, bizId, 1, null);
		}catch (Exception e) {
			if(e instanceof WXRuntimeException){
				WxLog.e(TAG, e.getMessage()+"\n"+Log.getStackTraceString(new Throwable()));
			}
		}

		WxLog.i(TAG, "reqConfirmMessage invalid");
	}
	
	
	
	/**
	 * Shared by both ack builders so the MsgAck encoding happens in one place.
	 */
	private byte[] packAckMsg(MsgAck ack) {
		return ack.packData();	
	}
	
	/**
	 * Builds a NotifyPluginAck naming the item, the plugin id and the current account, wraps it in
	 * a MsgAck whose type is the plugin message type, and sends it to uid, the sender, as a
	 * type-18 message. dd is passed to asyncCall as the biz id. The plugin id is cast to int, so
	 * -1 stays -1.
	 */
	private void ackPluginMessage(WXContextDefault wxContext,WXType.WXPluginMsgType msgType,long msgId,long pluginId,String itemId,String uid,String accountName,int  dd, byte dingdongAck)  {
		NotifyPluginAck pluginAck=new NotifyPluginAck();
		pluginAck.setItemid(itemId);
		pluginAck.setPluginid((int)pluginId);
		pluginAck.setUid(accountName);
		
		byte bulk[]=pluginAck.packData();
		MsgAck msgAck = new MsgAck();
		msgAck.setType((byte) msgType.getValue());
		msgAck.setMessage(bulk);
		msgAck.setAckResult(dingdongAck);
		byte ack[]=packAckMsg(msgAck);
		ImReqSendimmessage sendMsg = new ImReqSendimmessage(wxContext.mAppId);
		sendMsg.setMsgId(msgId);
		sendMsg.setTargetId(uid);
		sendMsg.setType((byte)0);
		sendMsg.setMsgType((byte) 18);
		sendMsg.setMessage(ack);
		
 
		try {
			InetIO.getInstance().asyncCall(wxContext.getAccount(), 16777249, sendMsg.packData(), 10, 
					wxContext.mAppId, dd, 1, null);
		}catch (Exception e) {
			if(e instanceof WXRuntimeException){
				WxLog.e(TAG, e.getMessage()+"\n"+Log.getStackTraceString(new Throwable()));
			}
		}

		WxLog.i(TAG, "ackPluginMessage invalid");
	}
	
	/**
	 * Returns null only for a null entry. A tribe contact loses its prefix and is flagged as a
	 * tribe; a Taobao-style id is converted; an empty contact is left unset. The last message is
	 * unpacked through the tribe plugin for tribes that have one, or through unpackReadTimeMessage
	 * for P2P-capable or public contacts.
	 */
	private ReadTimeItem getReadTimeItem(WXContextDefault wxContext, ReadTimes item, int bizId) {
		if (item == null) return null;
		
		ReadTimeItem readTime = new ReadTimeItem();
		String contactId = item.getContact();
		if(!TextUtils.isEmpty(contactId)){
			if(contactId.startsWith(TRIBE_ID_PREFIX)){
				contactId = contactId.replaceFirst(TRIBE_ID_PREFIX, "");
				readTime.setContact(contactId);
				readTime.setIsTribe(true);
			}else if(AccountUtils.isCnTaobaoUserId(contactId)){
				contactId = AccountUtils.tbIdToHupanId(contactId);
				readTime.setContact(contactId);
			}else {
				readTime.setContact(contactId);
			}
		}
		
		readTime.setLastMsgTime(item.getLastmsgTime());
		readTime.setMsgCount(item.getMsgCount());
		readTime.setTimeStamp(item.getTimestamp());
		if (readTime.isTribe() && item.getLastMessage() != null) {
			MessageItem lastMsgItem = unpackTribeReadTimeMessage(wxContext, item, bizId);
			readTime.setLastMsgItem(lastMsgItem);
		} else if(AccountUtils.isSupportP2PImAccount(readTime.getContact()) || AccountUtils.isCnPublicUserId(readTime.getContact())){
			MessageItem lastMsgItem = unpackReadTimeMessage(wxContext, item, bizId);
			readTime.setLastMsgItem(lastMsgItem);
		}
		return readTime;
	}
	
	/**
	 * Builds a synthetic envelope from the read-time entry and reuses unpackMessage. The
	 * envelope's message type is never set here. Only the first resulting item is kept, and null
	 * is returned when none is produced. The last-message time is narrowed to int for the send
	 * time.
	 */
	private MessageItem unpackReadTimeMessage(WXContextDefault wxContext, ReadTimes item, int bizId) {
		ImNtfImmessage imMsg = new ImNtfImmessage();
		String contact = item.getContact();
		if (!TextUtils.isEmpty(contact)) {
			if(contact.startsWith(TRIBE_ID_PREFIX)){
				contact = contact.replaceFirst(TRIBE_ID_PREFIX, "");
			}else if(AccountUtils.isCnTaobaoUserId(contact)){
				contact = AccountUtils.tbIdToHupanId(contact);
			}
		}
		imMsg.setMessage(item.getLastMessage());
		imMsg.setSendTime((int)item.getLastmsgTime());
		imMsg.setSendId(contact);
		imMsg.setMsgId(item.getMsgId());
		List<MessageItem> messageItemList = unpackMessage(wxContext, imMsg);
		if (messageItemList != null && messageItemList.size() > 0) { 
			return messageItemList.get(0);
		}
		return null;
	}
	
	/**
	 * A null input gives an empty list, never null. Entries that convert to null are skipped.
	 */
	private List<ReadTimeItem> getReadTimeItemList(WXContextDefault wxContext, List<ReadTimes> readTimesList, int bizId) {
		List<ReadTimeItem> readTimeItemList = new ArrayList<ReadTimeItem>();
		if (readTimesList != null) {
			for (ReadTimes item : readTimesList) {
				ReadTimeItem readTimeItem = getReadTimeItem(wxContext, item, bizId);
				if (readTimeItem != null) {
					readTimeItemList.add(readTimeItem);
				}
			}
		}
		return readTimeItemList;
	}
	
	/**
	 * The last message is passed to the tribe plugin as text. Without the plugin, or when it adds
	 * nothing, the result is null.
	 */
	private MessageItem unpackTribeReadTimeMessage(WXContextDefault wxContext, ReadTimes item, int bizId) {
		List<MessageItem> tribeMessageList = new ArrayList<MessageItem>();
		if (ixTribeInetPush != null) {
			ixTribeInetPush.unpackTribeMessages(wxContext, WXType.WXTribeOperation.tribeMsg, new String(item.getLastMessage()), tribeMessageList, null,
					bizId, null);
		}
		if (tribeMessageList.size() > 0) {
			return tribeMessageList.get(0);
		}
		return null;
	}
	
	/**
	 * Only the service-mode change command is handled. It reports timestamp "0" and onService
	 * E_SERVICE_STATUS_ERR with type 0, matching doAction's retcode failure path. Exceptions from
	 * the listener, including a null listener, are logged as warnings.
	 */
	public void ResponseFail(IChannelListener channelListener, int cmdid,int bizId,byte[] requestData)
	{
		switch (cmdid) {
		case 16777332:// 接客状态改变
		{
			long timeStamp = 0;
			Bundle keyValues = new Bundle();
			keyValues.putString("timestamp",
					timeStamp + "");
			keyValues.putString("onService", "" + (int) WXConstant.E_SERVICE_STATUS.E_SERVICE_STATUS_ERR);
			try {
				channelListener.onNtfEsSysMsg(0, keyValues);
			} catch (Exception e) {
				WxLog.w(TAG, "ResponseFail: " + e);
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Delegates to MsgConverter and returns its result.
	 */
	public boolean unpackClientData(MessageItem item, String clientData) {
		return MsgConverter.unpackClientData(item, clientData);
	}

	/**
	 * Prefers the stored context, otherwise looks one up from the decoded account. The recipient
	 * and each item's author id are converted in place, so the caller's items are changed. The
	 * listener receives biz id 0 and isOffline as its last boolean argument.
	 */
	public void onPushTemplateCardMessage(String account, String recver,
			List<MessageItem> msgs, String msgUUID, boolean isOffline) {
		WXContextDefault wxContextDefault =  this.wxContext;
		if(wxContextDefault == null){
			wxContextDefault = WXContextManager.getInstance().getWXContext(Base64Util.fetchDecodeLongUserId(account));
		}
		recver = AccountUtils.tbIdToHupanId(recver);
		for(MessageItem item : msgs){
			item.setAuthorId(AccountUtils.tbIdToHupanId(item.getAuthorId()));
		}
		
		IChannelListener channelListener = wxContextDefault.mChannelListener;
		if (channelListener != null) {
			channelListener.onPushMessage(recver, msgs, 0, msgUUID, isOffline);
		}
	
	
	}
	

}
