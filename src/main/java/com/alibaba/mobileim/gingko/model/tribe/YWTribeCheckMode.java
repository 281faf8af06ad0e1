package com.alibaba.mobileim.gingko.model.tribe;

/**
 * How others may join a tribe.
 */
public enum YWTribeCheckMode {
	NO_VERIFICATION(0, "允许任何人加入"),
	ID_VERIFICATION(1, "需要身份验证"),
	PWD_VERIFICATION(2, "需要密码验证"),
	NOBODY_JOIN(3, "不允许任何人加入");

	public final int type;
	public final String description;

	YWTribeCheckMode(int type, String description) {
		this.type = type;
		this.description = description;
	}

	/**
	 * An unknown number is taken as closed to joining.
	 */
	public static YWTribeCheckMode getEnumType(int type) {
		for (YWTribeCheckMode m : values()) {
			if (m.type == type) {
				return m;
			}
		}
		return NOBODY_JOIN;
	}
}
