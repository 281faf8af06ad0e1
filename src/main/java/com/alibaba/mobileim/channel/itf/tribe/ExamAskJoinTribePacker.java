/*
 * Packs an answer to a tribe join request as a JSON string of info, longUserId, tid and type,
 * which the setters must fill before packData. unpackData reads nothing and returns 0.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a request to join a tribe. unpackData parses nothing.
 */
public class ExamAskJoinTribePacker implements JsonPacker {
	private String info;
	private String longUserId;
	private long tid;
	private int type;

	public void setInfo(String info) {
		this.info = info;
	}
	public void setLongUserId(String longUserId) {
		this.longUserId = longUserId;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			// A null info or longUserId drops that key, since org.json removes a key put with
			// null. tid and type are always written, as 0 if never set.
			object.put("info", info);
			object.put("longUserId", longUserId);
			object.put("tid", tid);
			object.put("type", type);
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
