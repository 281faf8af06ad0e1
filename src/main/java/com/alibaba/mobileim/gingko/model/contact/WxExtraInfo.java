/*
 * Holds a display name, icon, info text and long user id as a searchable item; getId always
 * returns null and both pinyin getters return empty arrays, never null.
 */
package com.alibaba.mobileim.gingko.model.contact;

public class WxExtraInfo implements ISearchable {
	
	String longUserId;
	String name;
	String icon;
	String info;

	@Override
	public Object getId() {
		return null;
	}

	@Override
	public String getShowName() {
		return name;
	}

	@Override
	public String[] getShortPinyins() {
		return new String[0];
	}

	@Override
	public String[] getPinyins() {
		return new String[0];
	}

	@Override
	public boolean isFirstCharChinese() {
		return false;
	}

	@Override
	public String getIcon() {
		return icon;
	}
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setShowName(String name) {
		this.name = name;
	}
	
	public String getLongUserId() {
		return longUserId;
	}

	public void setLongUserId(String longUserId) {
		this.longUserId = longUserId;
	}

}
