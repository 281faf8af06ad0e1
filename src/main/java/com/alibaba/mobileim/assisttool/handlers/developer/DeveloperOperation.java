/*
 * Base for diagnostic operations that send their operation code to the other end of a chat. A
 * conversation must be set with bindConversation before sendCommand; while none is bound,
 * sendCommand only logs and sends nothing. Subclasses supply the code through getOperationCode and
 * a help text through getOperationDesc.
 */
package com.alibaba.mobileim.assisttool.handlers.developer;

import android.text.TextUtils;

import com.alibaba.mobileim.assisttool.handlers.Operation;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWPushInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeveloperOperation implements Operation {
	private final static String TAG = "DeveloperOperation";
	private YWConversation conversation;
	
	/**
	 * 获取当前操作类型的描述，使开发者在查看帮助文档时知道当前操作码用的用途
	 * @return 当前操作描述
	 */
	public abstract String getOperationDesc();
	
	/**
	 * 通过会话窗口发送当前操作码给开发者的另一端，以便执行此操作
	 * @param operand
	 */
	public void sendCommand(String operand){
		WxLog.d(TAG, "sendCommand:"+(conversation==null));
		if(conversation!=null){
			// Builds {customType:10, data:{cmd:"diagnose", control:{opcode, operand}}}; a null or
			// empty operand is sent as an empty string.
			JSONObject jsonObject = new JSONObject();

			try {

				JSONObject control = new JSONObject();
				JSONObject opcode = new JSONObject();
				opcode.put("opcode", this.getOperationCode());
				opcode.put("operand", TextUtils.isEmpty(operand)?"":operand);
				control.put("cmd", "diagnose");
				control.put("control", opcode);

				jsonObject.put("customType",10);
				jsonObject.put("data", control);

			} catch (JSONException e) {}
			
			// The JSON goes into an internal custom message with transparent flag 1, an empty push
			// info and setNeedSave(false), which is then sent with 120 and no callback.
			YWCustomMessageBody msg = new YWCustomMessageBody();
			msg.setContent(jsonObject.toString());
			msg.setTransparentFlag(1);
			YWMessage ywMessage = YWMessageChannel.createInternalCustomMessage(msg);
			ywMessage.setPushInfo(new YWPushInfo(0, null, null, null));
			ywMessage.setNeedSave(false);
			conversation.getMessageSender().sendMessage(ywMessage, 120, null);
		}
	}
	
	/**
	 * 绑定会话窗口Conversation实例
	 * @param conversation
	 */
	public void bindConversation(YWConversation conversation){
		this.conversation = conversation;
	}
	
	/**
	 * 释放绑定的会话窗口Conversation实例
	 */
	public void unBindConversation(){
		conversation = null;
	};
	
}
