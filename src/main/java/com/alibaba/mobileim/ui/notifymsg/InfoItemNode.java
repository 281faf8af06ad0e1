/*
 * Holds one key and value text pair from a notification template's infos list.
 */
package com.alibaba.mobileim.ui.notifymsg;

public class InfoItemNode {
	private TextTag key;
	private TextTag value;
	public TextTag getKey() {
		return key;
	}
	public void setKey(TextTag key) {
		this.key = key;
	}
	public TextTag getValue() {
		return value;
	}
	public void setValue(TextTag value) {
		this.value = value;
	}
	/**
	 * True when either side is set.
	 */
	public boolean isHasValue(){
		if(key != null || value !=null){
			return true;
		}
		return false;
	}
}
