package com.alibaba.mobileim.gingko.model.tribe;

/**
 * How the messages of a tribe are received.
 */
public enum YWTribeMsgRecType {
	NOT_RECEIVE(0, "不接收消息"),
	ONLY_RECEIVE(1, "接收但不提醒"),
	RECEIVE_AND_REMIND(2, "接收并提醒");

	public final int type;
	public final String description;

	YWTribeMsgRecType(int type, String description) {
		this.type = type;
		this.description = description;
	}

	/**
	 * Returns null for a number that names no type (a tribe not yet set is -1).
	 */
	public static YWTribeMsgRecType getEnumType(int type) {
		for (YWTribeMsgRecType t : values()) {
			if (t.type == type) {
				return t;
			}
		}
		return null;
	}
}
