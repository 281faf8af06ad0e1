package com.alibaba.mobileim.gingko.presenter.contact;

import java.util.List;

/**
 * A group of the user's contacts.
 */
public interface IGroup {

	String getName();

	/**
	 * The contacts in this group (IWxContact); the list may be changed in place. Raw, as the
	 * lib group that stands for it lists the same contacts as IIMContact.
	 */
	@SuppressWarnings("rawtypes")
	List getContacts();

	long getId();
}
