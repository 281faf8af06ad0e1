/*
 * Packs a tribe id and a map of string properties into JSON for changing tribe info. unpackData
 * returns 0 and ignores its input.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a tribe's properties. unpackData parses nothing.
 */
public class ModifyTribeInfoPacker implements JsonPacker {
	private Map<String,String> properties;
	private long tid;

	public void setProperties(Map<String,String> properties) {
		this.properties = properties;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			if (properties != null) {
				// The map becomes a nested JSON object: properties {"name":"a"} with tid 5 give
				// {"properties":{"name":"a"},"tid":5}. A null map leaves the key out.
				object.put("properties", new JSONObject(properties));
			}
			object.put("tid", tid);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object.toString();
	}

	@Override
	public int unpackData(String buf) {
		return 0;
	}
}
