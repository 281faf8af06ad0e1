/*
 * Model of one greeting card layout: identity, category, background image, and placement of the
 * head, text and image views. It can be filled either through the full constructor or through the
 * no-arg constructor and setters; the paths differ in that only the constructor sets visible to
 * true and only a setter can set version, while text gravity is taken as a raw int by the
 * constructor but parsed from a string by its setter. Apart from setVisible and
 * setCardTextGravity, every accessor stores or returns its field unchanged.
 */
package com.alibaba.mobileim.gingko.model.greetingcard;

import android.text.TextUtils;
import android.view.Gravity;

import java.util.Locale;

/**
 * 祝福卡片model类
 * 
 *
 */
public class GreetingCardItem {

	/**
	 * Wire value meaning visible; setVisible maps exactly 1 to true and any other int, such as 0
	 * or 2, to false.
	 */
	private static final int VISIBLE = 1;

	/**
	 * 卡片的ID号
	 */
	private String cardID;
	/**
	 * 卡片所属的种类
	 */
	private String category;

	/**
	 * 版本
	 */
	private String version;
	/**
	 * 卡片的索引号
	 */
	private int categoryIndex;
	/**
	 * 背景图片的URL
	 */
	private String cardBgUrl;
	/**
	 * 空文本输入时显示的默认文本消息
	 */
	private String defaultMsg;
	/**
	 * 背景图片的宽度
	 */
	private int cardBgImageWidth;
	/**
	 * 背景图片的高度
	 */
	private int cardBgImageHeight;
	/**
	 * 卡片头视图的横向位置，相对于卡片左上角
	 */
	private int cardHeadX;
	/**
	 * 卡片头视图的纵向位置，相对于卡片左上角
	 */
	private int cardHeadY;

	/**
	 * 卡片文本视图的横向位置，相对于卡片左上角
	 */
	private int cardTextX;
	/**
	 * 卡片文本视图的纵向位置，相对于卡片左上角
	 */
	private int cardTextY;
	/**
	 * 卡片文本视图的宽度
	 */
	private int cardTextWidth;
	/**
	 * 卡片文本视图的文字颜色
	 */
	private int cardTextColor;
	/**
	 * 卡片文本视图的对齐方式，取值有left、center、right
	 */
	private int cardTextGravity;
	/**
	 * 卡片文本视图的文字大小
	 */
	private int cardTextSize;
	/**
	 * 卡片文本视图的最大行数
	 */
	private int cardTextMaxLines;

	/**
	 * 卡片图片视图的横向位置，相对于卡片左上角
	 */
	private int cardImageX;
	/**
	 * 卡片图片视图的纵向位置，相对于卡片左上角
	 */
	private int cardImageY;
	/**
	 * 卡片图片视图的宽度
	 */
	private int cardImageWidth;
	/**
	 * 卡片图片视图的高度
	 */
	private int cardImageHeight;
	/**
	 * 当前卡片一级种类下是否可用
	 */
	private boolean visible;

	/**
	 * Leaves every field at its Java default: strings null, ints 0 and visible false, so a card
	 * built this way stays hidden until setVisible(1) is called.
	 */
	public GreetingCardItem() {

	}

	/**
	 * Takes gravity as an already resolved int, skipping the string mapping in setCardTextGravity,
	 * and does not set version, which stays null until setVersion is called.
	 */
	public GreetingCardItem(String cardID, String category,
			int categoryIndex, String cardBgUrl, String defaultMsg,
			int cardBgImageWidth, int cardBgImageHeight, int cardHeadX,
			int cardHeadY, int cardTextX, int cardTextY, int cardTextWidth,
			int cardTextColor, int cardTextGravity, int cardTextSize,
			int cardTextMaxLines, int cardImageX, int cardImageY,
			int cardImageWidth, int cardImageHeight) {
		super();
		this.cardID = cardID;
		this.category = category;
		this.categoryIndex = categoryIndex;
		this.cardBgUrl = cardBgUrl;
		this.defaultMsg = defaultMsg;
		this.cardBgImageHeight = cardBgImageHeight;
		this.cardBgImageWidth = cardBgImageWidth;
		this.cardHeadX = cardHeadX;
		this.cardHeadY = cardHeadY;
		this.cardTextX = cardTextX;
		this.cardTextY = cardTextY;
		this.cardTextWidth = cardTextWidth;
		this.cardTextColor = cardTextColor;
		this.cardTextGravity = cardTextGravity;
		this.cardTextSize = cardTextSize;
		this.cardTextMaxLines = cardTextMaxLines;
		this.cardImageX = cardImageX;
		this.cardImageY = cardImageY;
		this.cardImageWidth = cardImageWidth;
		this.cardImageHeight = cardImageHeight;
		// Cards built with full data start visible, unlike cards from the no-arg path.
		this.visible = true;
	}

	public String getCardID() {
		return cardID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCardBgUrl() {
		return cardBgUrl;
	}

	public void setCardBgUrl(String cardBgUrl) {
		this.cardBgUrl = cardBgUrl;
	}

	public String getDefaultMsg() {
		return defaultMsg;
	}

	public void setDefaultMsg(String defaultMsg) {
		this.defaultMsg = defaultMsg;
	}

	public int getCategoryIndex() {
		return categoryIndex;
	}

	public void setCategoryIndex(int categoryIndex) {
		this.categoryIndex = categoryIndex;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Accepts an int flag rather than a boolean: setVisible(1) makes isVisible() return true,
	 * while setVisible(0) or setVisible(-1) makes it return false.
	 */
	public void setVisible(int visible) {
		this.visible = visible == VISIBLE;
	}

	public int getCardBgImageWidth() {
		return cardBgImageWidth;
	}

	public void setCardBgImageWidth(int cardBgImageWidth) {
		this.cardBgImageWidth = cardBgImageWidth;
	}

	public int getCardBgImageHeight() {
		return cardBgImageHeight;
	}

	public void setCardBgImageHeight(int cardBgImageHeight) {
		this.cardBgImageHeight = cardBgImageHeight;
	}

	public int getCardHeadX() {
		return cardHeadX;
	}

	public void setCardHeadX(int cardHeadX) {
		this.cardHeadX = cardHeadX;
	}

	public int getCardHeadY() {
		return cardHeadY;
	}

	public void setCardHeadY(int cardHeadY) {
		this.cardHeadY = cardHeadY;
	}

	public int getCardTextX() {
		return cardTextX;
	}

	public void setCardTextX(int cardTextX) {
		this.cardTextX = cardTextX;
	}

	public int getCardTextY() {
		return cardTextY;
	}

	public void setCardTextY(int cardTextY) {
		this.cardTextY = cardTextY;
	}

	public int getCardTextWidth() {
		return cardTextWidth;
	}

	public void setCardTextWidth(int cardTextWidth) {
		this.cardTextWidth = cardTextWidth;
	}

	public int getCardTextColor() {
		return cardTextColor;
	}

	public void setCardTextColor(int cardTextColor) {
		this.cardTextColor = cardTextColor;
	}

	/**
	 * Returns an android.view.Gravity constant, not the alignment string that was passed to the
	 * setter.
	 */
	public int getCardTextGravity() {
		return cardTextGravity;
	}

	/**
	 * Maps a case-insensitive alignment name to a Gravity constant: "Right" gives Gravity.RIGHT,
	 * "LEFT" gives Gravity.LEFT, and anything else, such as "center" or "middle", gives
	 * Gravity.CENTER_HORIZONTAL. A null argument throws NullPointerException at toLowerCase.
	 */
	public void setCardTextGravity(String cardTextGravity) {
		// Lowercasing with the default locale lets upper- or mixed-case input match the lowercase
		// comparisons below.
		String gravity = cardTextGravity.toLowerCase(Locale.getDefault());
		if (TextUtils.equals(gravity, "right")) {
			this.cardTextGravity = Gravity.RIGHT;
		} else if (TextUtils.equals(gravity, "left")) {
			this.cardTextGravity = Gravity.LEFT;
		} else {
			// This fallback covers both an explicit center value and any unrecognized name.
			this.cardTextGravity = Gravity.CENTER_HORIZONTAL;
		}
	}

	public int getCardTextSize() {
		return cardTextSize;
	}

	public void setCardTextSize(int cardTextSize) {
		this.cardTextSize = cardTextSize;
	}

	public int getCardImageX() {
		return cardImageX;
	}

	public void setCardImageX(int cardImageX) {
		this.cardImageX = cardImageX;
	}

	public int getCardImageY() {
		return cardImageY;
	}

	public void setCardImageY(int cardImageY) {
		this.cardImageY = cardImageY;
	}

	public int getCardImageWidth() {
		return cardImageWidth;
	}

	public void setCardImageWidth(int cardImageWidth) {
		this.cardImageWidth = cardImageWidth;
	}

	public int getCardImageHeight() {
		return cardImageHeight;
	}

	public void setCardImageHeight(int cardImageHeight) {
		this.cardImageHeight = cardImageHeight;
	}

	public int getCardTextMaxLines() {
		return cardTextMaxLines;
	}

	public void setCardTextMaxLines(int cardTextMaxLines) {
		this.cardTextMaxLines = cardTextMaxLines;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
