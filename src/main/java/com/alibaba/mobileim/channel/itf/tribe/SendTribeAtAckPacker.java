/*
 * Builds the acknowledgement body {"ackList":[ids],"tribeId":n} from the messages and tribe id set
 * beforehand. Each message contributes only its getMsgId, so acking messages 7 and 9 in tribe 5
 * gives {"ackList":[7,9],"tribeId":5}.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acknowledges messages that mentioned the user. unpackData parses nothing.
 */
public class SendTribeAtAckPacker implements JsonPacker {
	private List<IMsg> ackList;
	private long tribeId;

	public void setAckList(List<IMsg> ackList) {
		this.ackList = ackList;
	}
	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
	}

	@Override
	public String packData() {
		JSONObject object = new JSONObject();
		try {
			JSONArray ackListIds = new JSONArray();
			// A null list still yields an empty ackList array, so the key is never left out.
			if (ackList != null) {
				for (IMsg msg : ackList) {
					ackListIds.put(msg.getMsgId());
				}
			}
			object.put("ackList", ackListIds);
			object.put("tribeId", tribeId);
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
