/*
 * Describes one piece of a template message: its text, address, colour, attribute and size
 * strings, an int type, and the actions that run on a click. The actions arrive as a json array
 * and are kept as strings.
 */
package com.alibaba.mobileim.gingko.model.message.templateMsg;

import org.json.JSONArray;

/**
 * One text, image or button part of a template message, with its look and click actions.
 */
public class SubItem {

	private String label;
	private String url;
	private String color;
	private String attr;
	private String size;
	private int type;
	private String[] action;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String[] getAction() {
		return action;
	}

	/**
	 * The json array is turned into a String[] by the shared BaseTemplateMsg.toActions helper, so
	 * getAction returns the converted array and not the json itself.
	 */
	public void setAction(JSONArray action) {
		this.action = BaseTemplateMsg.toActions(action);
	}
}
