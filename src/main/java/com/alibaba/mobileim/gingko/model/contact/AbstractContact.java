package com.alibaba.mobileim.gingko.model.contact;

import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Clerk;

/**
 * Common base of the contact kinds (user, public account, own account) that the contact manager
 * hands out. It gives the defaults for a contact that carries no clerk or Taobao VIP data, and
 * orders contacts by their shown name.
 */
public abstract class AbstractContact implements IWxContact {

	@Override
	public Clerk getClerk() {
		return null;
	}

	@Override
	public int getTbVipLevel() {
		return TB_VIP_LEVEL_NORMAL;
	}

	@Override
	public int compareTo(IWxContact another) {
		String name = getShowName();
		String otherName = another == null ? null : another.getShowName();
		if (name == null) {
			return otherName == null ? 0 : -1;
		}
		return otherName == null ? 1 : name.compareToIgnoreCase(otherName);
	}
}
