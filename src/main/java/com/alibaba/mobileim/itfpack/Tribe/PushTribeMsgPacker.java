/*
 * Parses a pushed batch of tribe messages into a reused list of TribeMessage objects, giving each
 * one a client message id. unpackData reads the optional ackId and the required tid, then walks
 * the messages array and sorts each item by msgType. Types 3, 9, 12 and 5 carry a user id and
 * name, type 16 carries file-transfer details, and other types that have msgContent are split into
 * one message per content entry. Ids start from SettingPrefs.nextId() or from an item's nonzero
 * uuid, and they advance across the whole batch. The method returns 0, or -1 on a JSONException,
 * in which case the messages added before the failure stay in the list.
 */
package com.alibaba.mobileim.itfpack.Tribe;

import android.text.TextUtils;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SettingPrefs;

public class PushTribeMsgPacker implements JsonPacker{
	
	private ArrayList messages;
	private String ackId;

	@Override
	public String packData() {
		return null;
	}

	@Override
	public int unpackData(String json) {
		int result = 0;
		try {
			JSONObject message = new JSONObject(json);
			String ackId = null;
			// ackId is optional; when it is absent the field keeps its value from the previous
			// call.
			if(message.has("ackId")){
				ackId = message.getString("ackId");
				this.ackId = ackId;
			}
			long tid = message.getLong("tid");
			JSONArray msgContentJson = message.getJSONArray("messages");
			int messageCount = msgContentJson.length();
			
			// The list is reused between calls, so a reference returned earlier by getMessages
			// sees it cleared and refilled.
			if(messages != null){
				messages.clear();
			}else{
				messages  = new ArrayList();
			}
			
			// Read once per batch and then advanced locally; it is used whenever an item's uuid is
			// 0.
			long initClientMsgId = SettingPrefs.nextId();
			for(int i = 0; i < messageCount; i++){
				JSONObject messageObj = msgContentJson.getJSONObject(i);
				TribeMessage curMessage = new TribeMessage(tid);

				String fromId = messageObj.getString("fromId");
				int msgSendTime = messageObj.getInt("msgSendTime");
				int msgType = messageObj.getInt("msgType");
				long uuid = messageObj.getLong("uuid");
				// A nonzero uuid replaces the running id, and later ids continue from it. Example:
				// with seed 100, an item with uuid 0 gets 100, the next item with uuid 500 gets
				// 500, and a third with uuid 0 gets 501.
				if(uuid != 0){
					initClientMsgId = uuid;
				}
				curMessage.setMsgType(msgType);
				curMessage.setFromId(fromId);
				curMessage.setMsgSendTime(msgSendTime);
				// This id is kept for the second and later pieces of a split item, and it becomes
				// the base id for the next item.
				long nextClientMsgId = initClientMsgId + 1;
				curMessage.setUuid(initClientMsgId);
				// 根据msgType的不同，做不同的分类处理
				if(msgType == 3 || msgType == 9 || msgType == 12 || msgType == 5){
					// These types keep only the optional userId and userName from a msgContent
					// object; a missing key leaves that value unset.
					JSONObject msgContent = messageObj.getJSONObject("msgContent");
					if(msgContent.has("userId"))
						curMessage.setUserId(messageObj.getJSONObject("msgContent").getString("userId"));
					if(msgContent.has("userName"))
						curMessage.setUserName(messageObj.getJSONObject("msgContent").getString("userName"));
					messages.add(curMessage);
				}else if(msgType == 16){
					// 文件流消息
					JSONObject msgContent = messageObj.getJSONObject("msgContent");
					// Type 16 requires all seven of these keys. Any missing one throws and ends
					// the whole batch with -1.
					curMessage.setcSession(msgContent.getString("csession"));
					curMessage.setFileExtend(msgContent.getString("fileextend"));
					curMessage.setFileHash(msgContent.getString("filehash"));
					curMessage.setFileLen(msgContent.getInt("filelen"));
					curMessage.setFtsip(msgContent.getString("ftsip"));
					curMessage.setFtsPort(msgContent.getInt("ftsport"));
					curMessage.setsSession(msgContent.getString("ssession"));
					if(msgContent.has("width"))
						curMessage.setWidth(msgContent.getInt("width"));
					if(msgContent.has("height"))
						curMessage.setHeight(msgContent.getInt("height"));
					messages.add(curMessage);
				}else if(messageObj.has("msgContent")){	//包含有消息内容的
					// msgContent must be an array here; an object or a string throws and aborts
					// the batch.
					JSONArray msgContentArray = messageObj.getJSONArray("msgContent");
					List msgList = new ArrayList();
					int count=msgContentArray.length();
					for(int j=0; j<count; j++){
						// The first entry reuses curMessage. Each later entry gets a new message
						// with the send time raised by one and the next reserved id. Example: for
						// a two-entry item with send time 1000 and id 100, the pieces are (1000,
						// 100) and (1001, 101).
						if(j != 0){
							curMessage = new TribeMessage(tid);
							curMessage.setMsgType(msgType);
							curMessage.setFromId(fromId);
							msgSendTime++;		//不同消息区别时间
							curMessage.setMsgSendTime(msgSendTime);
							curMessage.setUuid(nextClientMsgId);
							nextClientMsgId++;
						}
						// 每项为 [类型, 内容]
						JSONArray msgContentChild = new JSONArray(msgContentArray.optString(j));
						// An entry without exactly two elements, or with blank content after
						// trimming, adds nothing, but the id and send-time bump taken for it stay
						// used.
						if(msgContentChild.length() == 2) {
							String contentStr = msgContentChild.optString(1).trim();
							if(!TextUtils.isEmpty(contentStr)) {
								curMessage.setMsgContent(contentStr);
								// P gives subtype 6 and T gives subtype 0, and both accumulate. G
								// (subtype 8) discards the earlier pieces and ends the item with
								// itself alone. Any other tag discards everything collected, so
								// the item adds nothing.
								if("P".equals(msgContentChild.optString(0))){
									curMessage.setSubType(6);
									msgList.add(curMessage);
								}
								else if("G".equals(msgContentChild.optString(0))){
									curMessage.setSubType(8);
									msgList.clear();
									msgList.add(curMessage);
									break;
								}
								else if("T".equals(msgContentChild.optString(0))){
									curMessage.setSubType(0);
									msgList.add(curMessage);
								}else{
									msgList.clear();
									break;
								}
							}
						}
					}
					// The pieces of one item are added together only after the loop, which is why
					// a later G or unknown tag can still drop earlier pieces.
					messages.addAll(msgList);
				
				}
				// 其他类型的进行了忽略，但仍占用一个客户端消息id
				initClientMsgId = nextClientMsgId;
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			result = -1; 
		}
		
		
		return result;
	}

	/**
	 * Returns the live list, which is null until the first unpackData call reaches the messages
	 * array.
	 */
	public ArrayList getMessages() {
		return messages;
	}

	public void setMessages(ArrayList messages) {
		this.messages = messages;
	}

	public String getAckId() {
		return ackId;
	}

	public void setAckId(String ackId) {
		this.ackId = ackId;
	}
	
}
