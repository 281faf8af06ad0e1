/*
 * Requests and parses a tribe list. packData sends lastModified and, when it is set, tribeTypes as
 * a JSON array. unpackData reads tribes and lastModified, then rebuilds the reused tribes list
 * with one Tribe per entry, filling icon, name, recvFlag, tid and sign. It returns 0, or -1 on a
 * JSONException.
 */
package com.alibaba.mobileim.itfpack.Tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeListPacker implements JsonPacker{
	
	private ArrayList tribes;
	private int lastModified;
	
	public int getLastModified() {
		return lastModified;
	}

	public void setLastModified(int lastModified) {
		this.lastModified = lastModified;
	}

	public ArrayList getTribes() {
		return tribes;
	}

	public void setTribes(ArrayList tribes) {
		this.tribes = tribes;
	}

	/**
	 * Null means the tribeTypes key is left out of the request.
	 */
	private int[] tribeType;

	public void setTribeType(int[] tribeType) {
		this.tribeType = tribeType;
	}

	@Override
	public String packData() {
		String result = null;
		
		JSONObject message = new JSONObject();
		try {
			message.put("lastModified", lastModified);
			if (tribeType != null) {
				// Wraps the int array so that each value becomes one element; for example, {1, 2}
				// is sent as [1,2].
				message.put("tribeTypes", new JSONArray(tribeType));
			}
	
			result = message.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		return result;
	}

	@Override
	public int unpackData(String json) {
		int result = 0;
		try {
			JSONObject message = new JSONObject(json);
			JSONArray array = message.getJSONArray("tribes");
			// lastModified is updated before the list is rebuilt, so a failure inside the loop
			// leaves the new value alongside a partial list.
			lastModified = message.getInt("lastModified");
			if(tribes == null){
				tribes = new ArrayList();
			}else{
				// The list object is reused, so earlier references from getTribes see it cleared
				// and refilled.
				tribes.clear();
			}
			int n = array.length();
			for(int i = 0; i < n; i++){
				// If an entry is not an object, the cast throws ClassCastException rather than
				// JSONException, and that escapes the catch.
				JSONObject tribe = (JSONObject) array.get(i);
				Tribe mTribe = new Tribe();
				mTribe.setIcon(tribe.getString("icon"));
				mTribe.setName(tribe.getString("name"));
				mTribe.setRecvFlag(tribe.getInt("recvFlag"));
				mTribe.setTid(tribe.getLong("tid"));
				mTribe.setSign(tribe.getString("sign"));
				tribes.add(mTribe);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = -1; 
		
		}
		
		return result;
	} 

	

}
