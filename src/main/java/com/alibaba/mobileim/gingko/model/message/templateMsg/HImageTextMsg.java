/*
 * An image entry with alignment, a multi-text block beside it and click actions. The actions are
 * given as JSON and kept as strings.
 */
package com.alibaba.mobileim.gingko.model.message.templateMsg;

import org.json.JSONArray;

/**
 * An image with text beside it.
 */
public class HImageTextMsg extends BaseTemplateMsg {

	private SubItem image;
	private String imageAlign;
	private MultiTxt multitxt;
	private String[] action;

	public SubItem getImage() {
		return image;
	}

	public void setImage(SubItem image) {
		this.image = image;
	}

	public String getImageAlign() {
		return imageAlign;
	}

	public void setImageAlign(String imageAlign) {
		this.imageAlign = imageAlign;
	}

	public MultiTxt getMultitxt() {
		return multitxt;
	}

	public void setMultitxt(MultiTxt multitxt) {
		this.multitxt = multitxt;
	}

	public String[] getAction() {
		return action;
	}

	/**
	 * The setter takes the JSON array but stores its strings, so a null array leaves action null.
	 * Entries that are not strings become their text through optString.
	 */
	public void setAction(JSONArray action) {
		this.action = toActions(action);
	}
}
