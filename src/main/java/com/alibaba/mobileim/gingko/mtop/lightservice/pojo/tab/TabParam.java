/*
 * Carries one title string, the parameter object of a TabConfigItem.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tab;

public class TabParam {
	String title;
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
