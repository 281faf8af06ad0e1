/*
 * Callbacks a guide activity can send to its page fragments; GuideActivity calls onPageSelected on
 * them.
 */
package com.alibaba.mobileim.ui.login;

public interface GuideFragmentListener {
	public void onPageSelected(int position);
	public void onComplete();
	public void onPageScroll();
	public void onPrepare();

}
