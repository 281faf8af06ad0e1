/*
 * A leaf node, whose text and drawing values come from the node or from the style defaults for its
 * class. A line takes its end point from frame entries 2 and 3 instead of spans.
 */
package com.alibaba.mobileim.gingko.model.message.templateMsg;

/**
 * A leaf of a flex grid template: a label ("lbl"), button ("btn"), line ("line") or image ("img").
 * content is the text, or the url of an image.
 */
public class BoxItem extends Box {

	/**
	 * Taken from "text", or from "url" when "text" is in neither the node nor its style defaults.
	 */
	private String content;
	/**
	 * The fields from color to imageRender come from the keys "tc", "tfs", "td", "bs", "ls" and
	 * "ir". Each is null when neither the node nor its style defaults has the key.
	 */
	private String color;
	private String textSize;
	private String textDecoration;
	private String buttonStyle;
	private String lineSyle;
	private String imageRender;
	/**
	 * Set only for a "line" with a frame. For example, "f" [0,2,12,2] gives start 0,2 and end
	 * 12,2, and leaves both spans null.
	 */
	private String xLocationEnd;
	private String yLocationEnd;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getTextSize() {
		return textSize;
	}

	public void setTextSize(String textSize) {
		this.textSize = textSize;
	}

	public String getTextDecoration() {
		return textDecoration;
	}

	public void setTextDecoration(String textDecoration) {
		this.textDecoration = textDecoration;
	}

	public String getButtonStyle() {
		return buttonStyle;
	}

	public void setButtonStyle(String buttonStyle) {
		this.buttonStyle = buttonStyle;
	}

	public String getLineSyle() {
		return lineSyle;
	}

	public void setLineSyle(String lineSyle) {
		this.lineSyle = lineSyle;
	}

	public String getImageRender() {
		return imageRender;
	}

	public void setImageRender(String imageRender) {
		this.imageRender = imageRender;
	}

	public String getxLocationEnd() {
		return xLocationEnd;
	}

	public void setxLocationEnd(String xLocationEnd) {
		this.xLocationEnd = xLocationEnd;
	}

	public String getyLocationEnd() {
		return yLocationEnd;
	}

	public void setyLocationEnd(String yLocationEnd) {
		this.yLocationEnd = yLocationEnd;
	}
}
