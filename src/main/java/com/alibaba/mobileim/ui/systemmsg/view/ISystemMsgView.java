/*
 * View that shows a progress dialog and also takes a title and a friend-or-tribe message type.
 */
package com.alibaba.mobileim.ui.systemmsg.view;

public interface ISystemMsgView extends IProcessView {

	int TYPE_FRIEND = 0;
	int TYPE_TRIBE = 1;

	public void setTitleText(String text);

	public void setMsgType(int msgType);

}
