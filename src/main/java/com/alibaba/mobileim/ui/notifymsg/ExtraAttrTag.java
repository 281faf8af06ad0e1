package com.alibaba.mobileim.ui.notifymsg;

/**
 * The extra attributes of a notify template.
 */
public class ExtraAttrTag {
	private String state;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
