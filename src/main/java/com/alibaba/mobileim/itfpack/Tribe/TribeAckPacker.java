/*
 * Builds an acknowledgement JSON with operation and ackId keys from two string fields. packData
 * returns the JSON text, or null on a JSONException. unpackData ignores its input and returns 0.
 */
package com.alibaba.mobileim.itfpack.Tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeAckPacker implements JsonPacker{
	
	private String ack2operation;
	private String ackId;
	
	
	public String getAck2operation() {
		return ack2operation;
	}

	public void setAck2operation(String ack2operation) {
		this.ack2operation = ack2operation;
	}

	public String getAckId() {
		return ackId;
	}

	public void setAckId(String ackId) {
		this.ackId = ackId;
	}

	@Override
	public String packData() {
		String result = null;
		
		JSONObject message = new JSONObject();
		try {
			// The ack2operation field is written under the key operation, not under its own name;
			// a null value leaves the key out.
			message.put("operation", ack2operation);
			message.put("ackId", ackId);
	
			result = message.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		return result;
	}

	@Override
	public int unpackData(String json) {
		return 0;
	}

}
