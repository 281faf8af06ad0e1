package com.alibaba.mobileim.gingko.presenter.contact;

import java.util.List;

/**
 * A group of the user's contacts.
 */
public interface IGroup {

	String getName();

	/**
	 * The contacts in this group; the list may be changed in place.
	 */
	List<IWxContact> getContacts();

	long getId();
}
