/*
 * Collects a tribe-creation request through its setters, and packData turns it into one JSON
 * object string with members, name, tribeProperties and tribeType. unpackData ignores its input
 * and always returns 0.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a tribe with its name, type, members and properties. unpackData parses nothing.
 */
public class CreateTribePacker implements JsonPacker {
	/**
	 * Sent as a JSON array and left out of the output when null.
	 */
	private List<String> members;
	private String name;
	private Map<String,String> tribeProperties;
	private int tribeType;

	public void setMembers(List<String> members) {
		this.members = members;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTribeProperties(Map<String,String> tribeProperties) {
		this.tribeProperties = tribeProperties;
	}
	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			if (members != null) {
				object.put("members", new JSONArray(members));
			}
			// org.json removes a key that is put with a null value, so a null name is left out
			// rather than sent as JSON null.
			object.put("name", name);
			if (tribeProperties != null) {
				object.put("tribeProperties", new JSONObject(tribeProperties));
			}
			// If never set, it is sent as 0.
			object.put("tribeType", tribeType);
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers get null instead of a JSON string when packing fails.
			return null;
		}
		return object.toString();
	}

	@Override
	public int unpackData(String buf) {
		return 0;
	}
}
