package com.alibaba.mobileim.gingko.model.tribe;

import android.text.TextUtils;

/**
 * A member's role in a tribe; description is the role string the server sends.
 */
public enum YWTribeRole {
	TRIBE_HOST(1, "host"),
	TRIBE_MANAGER(2, "manager"),
	TRIBE_MEMBER(3, "normal");

	public final int type;
	public final String description;

	YWTribeRole(int type, String description) {
		this.type = type;
		this.description = description;
	}

	/**
	 * An unknown number is taken as a plain member.
	 */
	public static YWTribeRole getEnumType(int type) {
		for (YWTribeRole r : values()) {
			if (r.type == type) {
				return r;
			}
		}
		return TRIBE_MEMBER;
	}

	/**
	 * An unknown or empty role string is taken as a plain member.
	 */
	public static YWTribeRole getEnumDescription(String description) {
		for (YWTribeRole r : values()) {
			if (TextUtils.equals(r.description, description)) {
				return r;
			}
		}
		return TRIBE_MEMBER;
	}
}
