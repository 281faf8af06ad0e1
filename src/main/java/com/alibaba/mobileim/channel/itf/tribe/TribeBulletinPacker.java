/*
 * Encodes a tribe's id and bulletin timestamp into JSON, and decodes bulletin text and its
 * timestamp back into the held Tribe.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;
import com.alibaba.mobileim.itfpack.Tribe.Tribe;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeBulletinPacker implements JsonPacker {
	private Tribe tribe;
	
	public Tribe getTribe() {
		return tribe;
	}

	public void setTribe(Tribe tribe) {
		this.tribe = tribe;
	}

	/**
	 * Call setTribe first, because tribe is dereferenced without a null check; returns the JSON
	 * string, or null on JSONException.
	 */
	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		String result = null;
		try {
			object.put("tid", tribe.getTid());
			object.put("lastModified", tribe.getBulletinLastModified());
			result = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Creates a Tribe when none is held, then sets bulletin before lastModified, so a missing
	 * lastModified returns -1 after the bulletin is already updated.
	 */
	@Override
	public int unpackData(String buf) {
		int result = -1;
		JSONObject object = null;
		try {
			object =new JSONObject(buf);
			if (tribe == null) {
				tribe = new Tribe();
			}
			tribe.setBulletin(object.getString("bulletin"));
			tribe.setBulletinLastModified(object.getInt("lastModified"));
			result = 0;
		} catch (JSONException e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

}
