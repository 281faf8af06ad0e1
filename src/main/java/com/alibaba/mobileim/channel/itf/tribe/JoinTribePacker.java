/*
 * Packs a join request with checkMode, tid and vinfo into a JSON string. unpackData does nothing
 * and returns 0.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks to join a tribe. unpackData parses nothing.
 */
public class JoinTribePacker implements JsonPacker {
	private int checkMode;
	private long tid;
	private String vinfo;

	public void setCheckMode(int checkMode) {
		this.checkMode = checkMode;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public void setVinfo(String vinfo) {
		this.vinfo = vinfo;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			object.put("checkMode", checkMode);
			object.put("tid", tid);
			// A null vinfo drops the key, and the request then carries only checkMode and tid,
			// both 0 if never set.
			object.put("vinfo", vinfo);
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
