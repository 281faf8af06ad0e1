/*
 * Requests and reads a tribe bulletin through a shared Tribe object. packData sends the tribe's
 * tid and its bulletinLastModified as lastModified. unpackData stores the bulletin and its
 * lastModified back into the same Tribe, creating one if none was set, and returns 0, or -1 on bad
 * JSON.
 */
package com.alibaba.mobileim.itfpack.Tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeBulletinPacker implements JsonPacker{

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
			// tribe must be set first. A null tribe throws NullPointerException, which the
			// JSONException catch does not handle.
			message.put("tid", tribe.getTid());
			message.put("lastModified", tribe.getBulletinLastModified());
	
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
			// tid is not read from the reply, so a newly created Tribe keeps tid 0.
			tribe.setBulletin(message.getString("bulletin"));
			tribe.setBulletinLastModified(message.getInt("lastModified"));

		} catch (JSONException e) {
			e.printStackTrace();
			result = -1; 
		
		}
		
		
		return result;
	} 

	
}
