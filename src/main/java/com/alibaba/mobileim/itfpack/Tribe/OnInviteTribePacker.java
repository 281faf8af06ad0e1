/*
 * Builds an outgoing JSON object from a tribe id, manager, recommender, validatecode and an int
 * result, all set through the setters. packData writes these five keys and returns the JSON text.
 * unpackData ignores its input and always returns 0.
 */
package com.alibaba.mobileim.itfpack.Tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class OnInviteTribePacker implements JsonPacker{

	private long tid;
	private String manager;
	private String recommender;
	private String validatecode;
	private int result;
	
	
	
	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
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

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String packData() {
		// This local String shadows the int field of the same name for the rest of the method.
		String result = null;
		
		JSONObject message = new JSONObject();
		try {
			message.put("tid", tid);
			
			// With org.json, putting a null value removes the key, so an unset manager,
			// recommender or validatecode is left out of the output rather than written as null.
			message.put("manager", manager);
			
			message.put("recommender", recommender);
			
			message.put("validatecode", validatecode);
			
			// this. is needed here because the local String result would otherwise be picked.
			message.put("result", this.result);
			
			result = message.toString();
		} catch (JSONException e) {
			// On failure the stack trace is printed and the method returns null.
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public int unpackData(String json) {
		return 0;
	}

}
