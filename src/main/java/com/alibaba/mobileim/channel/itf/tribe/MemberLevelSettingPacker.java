/*
 * Packs level, tid and userId into one JSON object to set a member's level. unpackData returns 0
 * without parsing.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a member's level (manager or not). unpackData parses nothing.
 */
public class MemberLevelSettingPacker implements JsonPacker {
	private int level;
	private long tid;
	private String userId;

	public void setLevel(int level) {
		this.level = level;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			// The int level goes out unchanged; nothing here checks its range, so callers decide
			// which values are valid.
			object.put("level", level);
			object.put("tid", tid);
			// A null userId leaves the key out.
			object.put("userId", userId);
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
