/*
 * Plain ISearchable holder for a non-contact search row, exposing its name and icon, returning
 * empty pinyin arrays and a null id, with extra text and a user id kept beside them.
 */
package com.alibaba.mobileim.ui.selectfriend;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

public class WxExtraInfo implements ISearchable {
	String icon;
	String name;
	String extraInfo;
	String longUserId;


	/**
	 * Every instance returns the same null id, so findMatched examines only the first of these in
	 * any one list.
	 */
	@Override
	public Object getId() {
		return null;
	}

	@Override
	public String getShowName() {
		return this.name;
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
		return this.icon;
	}
	
	
	public String getInfo(){
		return this.extraInfo;
	}
	
	public void setInfo(String info){
		this.extraInfo=info;
	}
	
	
	
	public void setIcon(String icon){
		this.icon=icon;
	}
	
	public void setShowName(String name){
		this.name=name;
	}

	public String getLongUserId() {
		return longUserId;
	}

	public void setLongUserId(String longUserId) {
		this.longUserId = longUserId;
	}

	

}
