/*
 * Models a vertical image-and-text template message. Each visual part is a SubItem, the image
 * alignment is a plain string, and the buttons are an array of SubItems. The message's own click
 * actions are converted from json by the inherited toActions helper.
 */
package com.alibaba.mobileim.gingko.model.message.templateMsg;

import org.json.JSONArray;

/**
 * A title, an image with its caption, a description and buttons, one below the other.
 */
public class VImageTextMsg extends BaseTemplateMsg {

	private SubItem title;
	private SubItem image;
	/**
	 * Kept as the raw alignment string, with no check against a set of allowed values.
	 */
	private String imageAlign;
	private SubItem imageDescription;
	private SubItem description;
	/**
	 * The array given to setButtons is stored as is, and getButtons returns that same array, so
	 * changing it changes this message.
	 */
	private SubItem[] buttons;
	private String[] action;

	public SubItem getTitle() {
		return title;
	}

	public void setTitle(SubItem title) {
		this.title = title;
	}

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

	public SubItem getImageDescription() {
		return imageDescription;
	}

	public void setImageDescription(SubItem imageDescription) {
		this.imageDescription = imageDescription;
	}

	public SubItem getDescription() {
		return description;
	}

	public void setDescription(SubItem description) {
		this.description = description;
	}

	public SubItem[] getButtons() {
		return buttons;
	}

	public void setButtons(SubItem[] buttons) {
		this.buttons = buttons;
	}

	public String[] getAction() {
		return action;
	}

	/**
	 * Uses the inherited toActions helper, the same conversion that SubItem.setAction performs, so
	 * the message and its parts hold their actions in one form.
	 */
	public void setAction(JSONArray action) {
		this.action = toActions(action);
	}
}
