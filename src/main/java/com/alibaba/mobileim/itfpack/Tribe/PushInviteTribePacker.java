/*
 * Parses an incoming tribe invitation JSON into fields. tid, name, recommender, validatecode,
 * manager and ackId are required, and tribeType is optional. unpackData returns 0 on success, or
 * -1 when the text is malformed or a required key is missing. The fields are assigned in order, so
 * a failure partway through keeps the earlier values from this JSON and leaves the later fields
 * unchanged. packData returns null.
 */
package com.alibaba.mobileim.itfpack.Tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInviteTribePacker implements JsonPacker{
	
	private long tid;
	private String name;
	private String recommender;
	private String manager;
	private String validatecode;
	private String ackId;
	private int tribeType;
	
	

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecommender() {
		return recommender;
	}

	public void setRecommender(String recommender) {
		this.recommender = recommender;
	}

	public String getValidatecode() {
		return validatecode;
	}

	public void setValidatecode(String validatecode) {
		this.validatecode = validatecode;
	}

	@Override
	public String packData() {
		// Outgoing packing is not supported, so this always returns null.
		return null;
	}

	@Override
	public int unpackData(String json) {
		int result = 0;
		try {
			// Malformed text throws JSONException here, which the catch turns into -1.
			JSONObject message = new JSONObject(json);
			// getLong and getString throw when their key is absent, so each of these six keys is
			// required.
			tid = message.getLong("tid");
			name = message.getString("name");
			recommender = message.getString("recommender");
			validatecode = message.getString("validatecode");
			manager = message.getString("manager");
			ackId = message.getString("ackId");
			// optional: an ordinary tribe when absent
			tribeType = message.optInt("tribeType", 0);
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 is the only failure code, so the caller cannot tell which key was missing.
			result = -1; 
		
		}
		
		return result;
	}

	public String getAckId() {
		return ackId;
	}

	public void setAckId(String ackId) {
		this.ackId = ackId;
	}

	public int getTribeType() {
		return tribeType;
	}

	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

}
