/*
 * Declares view callbacks to start and stop progress and to show a button.
 */
package com.alibaba.mobileim.ui.contact.view;

public interface IFriendShakeView {
	void onProcess();
	void stopProcess();
	void showShakeButton();
}
