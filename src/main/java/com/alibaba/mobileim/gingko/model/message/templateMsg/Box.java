/*
 * A grid layout node as FlexGridTemplateMsg.getViewFromTmp builds it. Every field is text,
 * including numbers and colours, so renderers parse them as needed. A box holds its children in
 * childrenItem, and leaves are BoxItem objects.
 */
package com.alibaba.mobileim.gingko.model.message.templateMsg;

import java.util.ArrayList;

/**
 * A node of a flex grid template. type is "fix" or "flex" for a box holding childrenItem, else the
 * kind of BoxItem. Locations and spans count grid cells (12 across), or are "FIT".
 */
public class Box {

	/**
	 * For a box this is the node's "ds" value, or "fix" when that is empty. For a leaf it is the
	 * node's "cs" class.
	 */
	private String type;
	/**
	 * The location and spans come from the four-entry "f" array. Without one, a root becomes 0,0
	 * with spans "12" and "FIT". Any other node becomes 0,0 with spans "FIT" and "1".
	 */
	private String xLocation;
	private String yLocation;
	private String xSpan;
	private String ySpan;
	/**
	 * The four padding fields take "pd" entries 0 to 3 in the order top, left, down, right. A
	 * missing entry leaves its field null.
	 */
	private String paddingTop;
	private String paddingLeft;
	private String paddingDown;
	private String paddingRight;
	private String bgColor;
	private String align;
	private String alignItems;
	private String flexDirection;
	private String justifyContent;
	/**
	 * The strings of the node's "ac" array, or null when it has none.
	 */
	private String[] action;
	/**
	 * Stays null when a box has no "sv" array. Child entries that are not objects are skipped, so
	 * the list can be shorter than "sv".
	 */
	private ArrayList<Box> childrenItem;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getxLocation() {
		return xLocation;
	}

	public void setxLocation(String xLocation) {
		this.xLocation = xLocation;
	}

	public String getyLocation() {
		return yLocation;
	}

	public void setyLocation(String yLocation) {
		this.yLocation = yLocation;
	}

	public String getxSpan() {
		return xSpan;
	}

	public void setxSpan(String xSpan) {
		this.xSpan = xSpan;
	}

	public String getySpan() {
		return ySpan;
	}

	public void setySpan(String ySpan) {
		this.ySpan = ySpan;
	}

	public String getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(String paddingTop) {
		this.paddingTop = paddingTop;
	}

	public String getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(String paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public String getPaddingDown() {
		return paddingDown;
	}

	public void setPaddingDown(String paddingDown) {
		this.paddingDown = paddingDown;
	}

	public String getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(String paddingRight) {
		this.paddingRight = paddingRight;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getAlignItems() {
		return alignItems;
	}

	public void setAlignItems(String alignItems) {
		this.alignItems = alignItems;
	}

	public String getFlexDirection() {
		return flexDirection;
	}

	public void setFlexDirection(String flexDirection) {
		this.flexDirection = flexDirection;
	}

	public String getJustifyContent() {
		return justifyContent;
	}

	public void setJustifyContent(String justifyContent) {
		this.justifyContent = justifyContent;
	}

	public String[] getAction() {
		return action;
	}

	public void setAction(String[] action) {
		this.action = action;
	}

	public ArrayList<Box> getChildrenItem() {
		return childrenItem;
	}

	public void setChildrenItem(ArrayList<Box> childrenItem) {
		this.childrenItem = childrenItem;
	}
}
