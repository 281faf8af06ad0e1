/*
 * Declares view callbacks for typed progress, a location string and several prompts or dialogs.
 */
package com.alibaba.mobileim.ui.contact.view;

public interface IFriendLbsView {
	void onProcess(int type);
	void finishProcess();
	void showLocation(String location);
	void showLbsHint();
	void showLbsSetDialog();
	void showClearLbsDialog();
}
