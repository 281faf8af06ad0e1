/*
 * Callbacks for a sliding menu starting to open, finishing opening, and closing.
 */
package com.alibaba.mobileim.ui.chat.rightSlider;

public interface SlidingMenuStateListener {
	public void OnOpen();

	public void OnOpened();

	public void OnClosed();
}
