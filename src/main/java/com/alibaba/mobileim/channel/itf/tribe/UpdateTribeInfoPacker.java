/*
 * Packs a tribe info change {"atAll","headUrl","tid"} from values set beforehand. atAll and tid
 * always appear, as 0 when unset. A null headUrl drops that key, since org.json removes keys put
 * with null.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a tribe's picture or @all setting. unpackData parses nothing.
 */
public class UpdateTribeInfoPacker implements JsonPacker {
	private int atAll;
	private String headUrl;
	private long tid;

	public void setAtAll(int atAll) {
		this.atAll = atAll;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			object.put("atAll", atAll);
			object.put("headUrl", headUrl);
			object.put("tid", tid);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a put failure, the caller gets null instead of JSON.
			return null;
		}
		return object.toString();
	}

	@Override
	public int unpackData(String buf) {
		return 0;
	}
}
