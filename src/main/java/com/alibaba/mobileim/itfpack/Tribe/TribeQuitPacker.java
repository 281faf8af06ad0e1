/*
 * Builds a JSON request that holds only the tribe id, for example {"tid":123}. packData returns
 * this text, or null on a JSONException. unpackData ignores its input and returns 0.
 */
package com.alibaba.mobileim.itfpack.Tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeQuitPacker implements JsonPacker{

	private long tid;
	
	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	@Override
	public String packData() {

		String result = null;
		
		JSONObject message = new JSONObject();
		try {
			// tid starts at 0 unless setTid has been called first.
			message.put("tid", tid);
	
			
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
