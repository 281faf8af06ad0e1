package com.alibaba.mobileim.util;

import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.xml.StatusType;

import java.util.HashMap;

/**
 * A row of a contact list: the contact under "USER". Online contacts sort first, then by the
 * pinyin of the nick name.
 */
public class ContactMap extends HashMap implements IEqual<ContactMap> {
	public ContactModel contactModel;

	public ContactMap(ContactModel contactModel) {
		this.contactModel = contactModel;
	}

	@Override
	public boolean isEqual(ContactMap other) {
		return contactModel.contact.equals(other.contactModel.contact);
	}

	@Override
	public int compareTo(ContactMap other) {
		int ret = StatusType.compareByParent(contactModel.statusType, other.contactModel.statusType);
		if (ret != 0) {
			return ret;
		}
		return PinYinComparable.comparePinYin(contactModel.getNickNamePinyin(), other.contactModel.getNickNamePinyin());
	}
}
