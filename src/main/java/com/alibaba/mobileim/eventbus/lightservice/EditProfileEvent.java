/*
 * Holds the updated nick and avator strings in public fields assigned by the constructor.
 */
package com.alibaba.mobileim.eventbus.lightservice;

/**
 * 个人资料设置成功
 *
 */
public class EditProfileEvent {
	public String nick;
	public String avator;

	public EditProfileEvent(String nick,String avator) {
		this.nick = nick;
		this.avator = avator;
	}
}
