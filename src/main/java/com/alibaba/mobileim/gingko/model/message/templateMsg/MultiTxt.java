/*
 * A title and description pair with its own click actions, kept apart from the actions of the
 * enclosing entry.
 */
package com.alibaba.mobileim.gingko.model.message.templateMsg;

import org.json.JSONArray;

/**
 * The title and description beside the image of an HImageTextMsg.
 */
public class MultiTxt {

	private SubItem title;
	private SubItem description;
	private String[] action;

	public SubItem getTitle() {
		return title;
	}

	public void setTitle(SubItem title) {
		this.title = title;
	}

	public SubItem getDescription() {
		return description;
	}

	public void setDescription(SubItem description) {
		this.description = description;
	}

	public String[] getAction() {
		return action;
	}

	/**
	 * Converts through the same helper as the other template bodies, so a null array gives null
	 * actions.
	 */
	public void setAction(JSONArray action) {
		this.action = BaseTemplateMsg.toActions(action);
	}
}
