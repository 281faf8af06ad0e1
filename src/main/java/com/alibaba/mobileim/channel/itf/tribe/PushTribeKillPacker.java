/*
 * Decodes a JSON push carrying a tribe id and a reason string; packData returns null, so this type
 * is only read.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PushTribeKillPacker implements JsonPacker {
	private long tid;
	private String reason;
	@Override
	public String packData() {
		return null;
	}

	/**
	 * Returns 0 when both keys parse and -1 on any JSONException; tid is assigned before reason,
	 * so a missing reason still leaves the new tid set.
	 */
	@Override
	public int unpackData(String buf) {
		int result = -1;
		JSONObject object = null;
		try {
			object =new JSONObject(buf);
			tid = object.getLong("tid");
			reason = object.getString("reason");
			result = 0;
		} catch (JSONException e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
	public long getTid() {
		return tid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}

}
