package com.alibaba.mobileim.gingko.model.message.templateMsg;

import org.json.JSONArray;

/**
 * The parsed body of a template message; from is the account it is shown as sent by.
 */
public abstract class BaseTemplateMsg {

	private String from;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * The strings of a json action array; null for no array.
	 */
	static String[] toActions(JSONArray array) {
		if (array == null) {
			return null;
		}
		String[] actions = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			actions[i] = array.optString(i);
		}
		return actions;
	}
}
