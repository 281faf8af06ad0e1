/*
 * Packs a tribe invitation request {"managerId","recommender","tid","validtecode"} from values set
 * beforehand. An unset tid goes out as 0. Unset strings are left out, because org.json drops any
 * key put with a null value.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accepts an invitation into a tribe. unpackData parses nothing.
 */
public class TribeInvitePacker implements JsonPacker {
	private String managerId;
	private String recommender;
	private long tid;
	private String validtecode;

	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}
	public void setRecommender(String recommender) {
		this.recommender = recommender;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public void setValidtecode(String validtecode) {
		this.validtecode = validtecode;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			object.put("managerId", managerId);
			object.put("recommender", recommender);
			object.put("tid", tid);
			object.put("validtecode", validtecode);
		} catch (JSONException e) {
			e.printStackTrace();
			// Any put failure returns null rather than a partly filled body, so the caller gets
			// null instead of JSON.
			return null;
		}
		return object.toString();
	}

	@Override
	public int unpackData(String buf) {
		return 0;
	}
}
