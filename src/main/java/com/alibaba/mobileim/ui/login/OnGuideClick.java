/*
 * Lets a guide page report a click at its page index to the activity hosting it; GuideActivity
 * implements this interface.
 */
package com.alibaba.mobileim.ui.login;

/**
 * @ClassName:com.alibaba.mobileim.ui.login.OnGuideClick
 * @Description: 点击启动页点击事件的监听
 */
public interface OnGuideClick {
	public void onGuideClick(int position);
}
