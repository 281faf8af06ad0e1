/*
 * Packs an invitation as JSON with tribeId, tribeMembers and tribeType, all taken from the setters
 * when packData runs. unpackData returns 0 and reads nothing.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invites users into a tribe. unpackData parses nothing.
 */
public class InviteTribePacker implements JsonPacker {
	private long tribeId;
	private List<String> tribeMembers;
	private int tribeType;

	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
	}
	public void setTribeMembers(List<String> tribeMembers) {
		this.tribeMembers = tribeMembers;
	}
	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			// The id key here is "tribeId", not "tid" as in the sibling packers, so the receiver
			// must read this name.
			object.put("tribeId", tribeId);
			// With no members set, the "tribeMembers" key is absent rather than an empty array.
			if (tribeMembers != null) {
				object.put("tribeMembers", new JSONArray(tribeMembers));
			}
			object.put("tribeType", tribeType);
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
