/*
 * Declares view callbacks for progress start and finish plus two dialog prompts.
 */
package com.alibaba.mobileim.ui.contact.view;

public interface IContactFriendsView {
	void finishProcess();
	void onProcess();
	void showContactAllowDialog();
	
	void showBindPhoneDialog();
}
