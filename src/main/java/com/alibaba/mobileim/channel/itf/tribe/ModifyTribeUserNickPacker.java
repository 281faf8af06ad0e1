/*
 * Packs longUserId, tid and userNick into a JSON string to change a member's nick in a tribe.
 * unpackData does nothing and returns 0.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a member's nick in a tribe. unpackData parses nothing.
 */
public class ModifyTribeUserNickPacker implements JsonPacker {
	private String longUserId;
	private long tid;
	private String userNick;

	public void setLongUserId(String longUserId) {
		this.longUserId = longUserId;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			object.put("longUserId", longUserId);
			object.put("tid", tid);
			// A null nick removes the "userNick" key rather than sending JSON null, while an empty
			// string is sent as "".
			object.put("userNick", userNick);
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
