/*
 * Serializes only a tribe id into JSON such as {"tid":123}; unpackData ignores its input and
 * always returns 0.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TribeQuitPacker implements JsonPacker {

	private long tid;
	public long getTid() {
		return tid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	/**
	 * Returns null if JSONObject.put throws; tid is 0 when setTid was never called.
	 */
	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		String result = null;
		try {
			object.put("tid", tid);
			result = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	@Override
	public int unpackData(String buf) {
		return 0;
	}

}
