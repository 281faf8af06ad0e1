/*
 * Requests and parses the member list of one tribe. packData sends tid and lastModified.
 * unpackData reads members and lastModified, then rebuilds the reused members list with one
 * TribeMember per entry, filling nick, uid and role. It returns 0, or -1 on a JSONException. The
 * tid is never taken from the reply, so it must be set before packing.
 */
package com.alibaba.mobileim.itfpack.Tribe;

import com.alibaba.mobileim.channel.itf.tribe.TribeMember;
import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeMembersPacker implements JsonPacker{
	
	private long tid;
	private ArrayList members;
	private int lastModified;
	
	
	
	public ArrayList getMembers() {
		return members;
	}

	public void setMembers(ArrayList members) {
		this.members = members;
	}

	public int getLastModified() {
		return lastModified;
	}

	public void setLastModified(int lastModified) {
		this.lastModified = lastModified;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	@Override
	public String packData() {
		String result = null;
		
		JSONObject message = new JSONObject();
		try {
			// Sends the stored lastModified, which starts at 0 and is replaced after each
			// successful unpack.
			message.put("tid", tid);
			message.put("lastModified", lastModified);
	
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
			JSONArray array = message.getJSONArray("members");
			// Read before the list is cleared, so a failure in the loop keeps the new value with a
			// partial list.
			lastModified = message.getInt("lastModified");
			if(members == null){
				members = new ArrayList();
			}else{
				// The same list object is reused, so references from getMembers see it cleared and
				// refilled.
				members.clear();
			}
			int n = array.length();
			for(int i = 0; i < n; i++){
				// If an entry is not an object, the cast throws ClassCastException, which the
				// JSONException catch does not handle.
				JSONObject member = (JSONObject) array.get(i);
				TribeMember mMember = new TribeMember();
				mMember.setNick(member.getString("nick"));
				mMember.setUid(member.getString("uid"));
				mMember.setRole(member.getString("role"));
				members.add(mMember);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = -1; 
		
		}
		
		return result;
	} 

}
