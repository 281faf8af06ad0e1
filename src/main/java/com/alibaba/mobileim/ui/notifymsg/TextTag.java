package com.alibaba.mobileim.ui.notifymsg;

/**
 * A text of a notify template: its label, colour ("#rrggbb"), extra attribute and click action.
 */
public class TextTag {
	private String label;
	private String color;
	private String attr;
	private String action;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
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

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
