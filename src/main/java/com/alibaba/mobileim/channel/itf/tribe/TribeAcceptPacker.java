package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to accepting a tribe invitation: unpackData gives its result code ({"code":n}),
 * or -1 when the answer is not JSON.
 */
public class TribeAcceptPacker implements JsonPacker {

	@Override
	public String packData() {
		return null;
	}

	@Override
	public int unpackData(String buf) {
		try {
			return new JSONObject(buf).optInt("code", -1);
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
