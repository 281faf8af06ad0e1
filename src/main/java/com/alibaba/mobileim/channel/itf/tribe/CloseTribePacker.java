/*
 * Builds the JSON body for closing a tribe: setTid stores the id and packData writes it as {"tid":
 * id}, for example tid 42 gives {"tid":42}, returning null if put fails; unpackData ignores the
 * reply and returns 0.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Closes (dissolves) a tribe. unpackData parses nothing.
 */
public class CloseTribePacker implements JsonPacker {
	private long tid;

	public void setTid(long tid) {
		this.tid = tid;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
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
