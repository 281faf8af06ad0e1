/*
 * Callback for a contact fetch that passes back one boolean flag.
 */
package com.alibaba.mobileim.ui.chat.rightSlider;

public interface IGetContactListener {
	public void onGetContact(boolean isUserIds);
}
