/*
 * Plain holder for one button of a notify template: its label, a type string and an action string.
 */
package com.alibaba.mobileim.ui.notifymsg;

/**
 * A button of a notify template.
 */
public class ButtonTag {
	/**
	 * Three style codes kept as text; nothing in this class checks type against them.
	 */
	public static final String GrayStyle = "1";
	public static final String DeepStyle = "2";
	public static final String FinishStyle = "3";

	private String label;
	private String type;
	private String action;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
