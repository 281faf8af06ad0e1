/*
 * Packs a tid and the users string into a JSON object for removing tribe members. unpackData
 * returns 0 without reading its input.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes members from a tribe. unpackData parses nothing.
 */
public class ExpelTribeMemberPacker implements JsonPacker {
	private long tid;
	private String users;

	public void setTid(long tid) {
		this.tid = tid;
	}
	public void setUsers(String users) {
		this.users = users;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			object.put("tid", tid);
			// The users value goes out as one string exactly as given; a null value leaves the key
			// out.
			object.put("users", users);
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
