/*
 * Serializes a tribe message into one JSON object from values the setters stored beforehand.
 * packData reads every field at once, so all setters must run before it. Unset numbers go out as
 * 0. The @ data has two shapes: a plain id list, and a list of string maps that become one JSON
 * object each.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a message to a tribe. unpackData parses nothing.
 */
public class SendTribeMsgPacker implements JsonPacker {
	private int atFlag;
	private List<String> atUserList;
	private List<HashMap<String,String>> atUserPairList;
	private String extData;
	private String msgContent;
	private long msgTime;
	private int msgType;
	private long msgid;
	private long tid;

	public void setAtFlag(int atFlag) {
		this.atFlag = atFlag;
	}
	public void setAtUserList(List<String> atUserList) {
		this.atUserList = atUserList;
	}
	public void setAtUserPairList(List<HashMap<String,String>> atUserPairList) {
		this.atUserPairList = atUserPairList;
	}
	public void setExtData(String extData) {
		this.extData = extData;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			object.put("atFlag", atFlag);
			// The id list is sent only when set; if it is null, the key is absent.
			if (atUserList != null) {
				object.put("atUserList", new JSONArray(atUserList));
			}
			// Unlike the id list, the pair list is always sent, as an empty array when it is null.
			JSONArray atUserPairListArray = new JSONArray();
			if (atUserPairList != null) {
				for (HashMap<String, String> pair : atUserPairList) {
					atUserPairListArray.put(new JSONObject(pair));
				}
			}
			object.put("atUserPairList", atUserPairListArray);
			// With org.json, putting a null value removes the key, so a null extData or msgContent
			// leaves that key out.
			object.put("extData", extData);
			object.put("msgContent", msgContent);
			object.put("msgTime", msgTime);
			object.put("msgType", msgType);
			object.put("msgid", msgid);
			object.put("tid", tid);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object.toString();
	}

	@Override
	public int unpackData(String buf) {
		return 0;
	}
}
