package com.alibaba.mobileim.lib.model.contact;

import org.json.JSONException;
import org.json.JSONObject;

public class Clerk {
	public String empId;
	public String depDesc;
	public String firstName;
	public String lastName;
	public String email;
	public String extensionPhone;
	public String cellphone;
	public String location;
	public String jobDesc;
	public String supervisorName;
	public String nickNameCn;

	/**
	 * Serializes the fields to JSON text. A null field leaves its key out, because JSONObject.put
	 * with a null value removes the key. Returns null if building the JSON throws.
	 */
	public String pack() {
		String result = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("empId", empId);
			obj.put("depDesc", depDesc);
			obj.put("firstName", firstName);
			obj.put("lastName", lastName);
			obj.put("email", email);
			obj.put("extensionPhone", extensionPhone);
			obj.put("cellphone", cellphone);
			obj.put("location", location);
			obj.put("jobDesc", jobDesc);
			obj.put("supervisorName", supervisorName);
			obj.put("nickNameCn", nickNameCn);
			result = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null argument changes nothing. A key missing from the JSON reads back as an empty string,
	 * not null. Malformed JSON is only logged and leaves every field as it was.
	 */
	public void unpack(String pack) {
		if (pack != null) {
			JSONObject obj;
			try {
				obj = new JSONObject(pack);
				empId = obj.optString("empId");
				depDesc = obj.optString("depDesc");
				firstName = obj.optString("firstName");
				lastName = obj.optString("lastName");
				email = obj.optString("email");
				extensionPhone = obj.optString("extensionPhone");
				cellphone = obj.optString("cellphone");
				location = obj.optString("location");
				jobDesc = obj.optString("jobDesc");
				supervisorName = obj.optString("supervisorName");
				nickNameCn = obj.optString("nickNameCn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
