package com.alibaba.mobileim.gingko.model.tribe;

/**
 * Kinds of tribe, with the type number the server uses.
 */
public enum YWTribeType {
	CHATTING_TRIBE(0),
	CHATTING_GROUP(1),
	HJ_TRIBE(2),
	CHATTING_ENTERPRISE(11),
	CHATTING_WORK(14);

	public final int type;

	YWTribeType(int type) {
		this.type = type;
	}

	public int getTribeType() {
		return type;
	}

	/**
	 * An unknown number is taken as an ordinary tribe.
	 */
	public static YWTribeType getEnumType(int type) {
		for (YWTribeType t : values()) {
			if (t.type == type) {
				return t;
			}
		}
		return CHATTING_TRIBE;
	}
}
