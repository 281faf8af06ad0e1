package com.alibaba.mobileim.ui.pub.presenter;

import com.alibaba.mobileim.gingko.model.contact.PubContact;

/**
 * The screen of a public account, told what its presenter has learnt.
 */
public interface PubAccountInfoCallback {

	void refreshInfo(PubContact pubContact);

	void addPubAccount(boolean isSuc);

	void removePubAccount(boolean isSuc);
}
