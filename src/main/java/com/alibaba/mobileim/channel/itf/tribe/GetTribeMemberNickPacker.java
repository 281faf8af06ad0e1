/*
 * Packs a tribe id and a list of member ids into JSON to ask for their nicks. unpackData returns 0
 * without reading its input.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for members' nicks in a tribe. unpackData parses nothing.
 */
public class GetTribeMemberNickPacker implements JsonPacker {
	private List<String> memberList;
	private long tid;

	public void setMemberList(List<String> memberList) {
		this.memberList = memberList;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			// A null list leaves out "memberList" entirely, while an empty list is sent as []. The
			// stored list is read only when packData runs, so changes made to it before then show
			// up in the output.
			if (memberList != null) {
				object.put("memberList", new JSONArray(memberList));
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
