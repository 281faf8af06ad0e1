/*
 * Requests and reads tribe info through a shared Tribe object. packData sends the tribe's tid and
 * its info lastModified. unpackData writes tid, icon, name, bulletin and lastModified into that
 * Tribe, creating one if none was set, and returns 0, or -1 on malformed JSON or a missing key.
 */
package com.alibaba.mobileim.itfpack.Tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeInfoPacker implements JsonPacker{
	
	private Tribe tribe;

	public Tribe getTribe() {
		return tribe;
	}

	public void setTribe(Tribe tribe) {
		this.tribe = tribe;
	}

	@Override
	public String packData() {
		String result = null;
		
		JSONObject message = new JSONObject();
		try {
			// tribe must be set before packing; a null tribe throws NullPointerException, which is
			// outside the catch.
			message.put("tid", tribe.getTid());
			message.put("lastModified", tribe.getInfolastModified());
	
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
			
			if(tribe == null)
				tribe = new Tribe();
			
			// All five keys are required. tid is set first, so a missing later key leaves the
			// Tribe partly updated and returns -1.
			tribe.setTid(message.getLong("tid"));
			tribe.setIcon(message.getString("icon"));
			tribe.setName(message.getString("name"));
			tribe.setBulletin(message.getString("bulletin"));
			tribe.setInfolastModified(message.getInt("lastModified"));
		
		} catch (JSONException e) {
			e.printStackTrace();
			result = -1; 
		
		}
		
		return result;
	} 

}
