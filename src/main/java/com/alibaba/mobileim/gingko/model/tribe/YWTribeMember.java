package com.alibaba.mobileim.gingko.model.tribe;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * A member of a tribe.
 */
public interface YWTribeMember extends IYWContact {

	/**
	 * The member's long id (app key prefix and user id).
	 */
	String getId();

	String getTribeNick();

	int getTribeRole();
}
