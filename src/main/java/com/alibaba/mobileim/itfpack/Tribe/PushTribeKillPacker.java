/*
 * Parses an incoming JSON with a tribe id and a reason string into two fields. unpackData returns
 * 0 on success, or -1 if either key is missing or the text is malformed. packData returns null.
 */
package com.alibaba.mobileim.itfpack.Tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTribeKillPacker implements JsonPacker{
	
	private long tid;
	private String reason;

	@Override
	public String packData() {
		return null;
	}

	@Override
	public int unpackData(String json) {
		int result = 0;
		try {
			JSONObject message = new JSONObject(json);
			// tid is assigned before reason is read, so a missing reason leaves the new tid in
			// place with the old reason.
			tid = message.getLong("tid");
			reason = message.getString("reason");	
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
