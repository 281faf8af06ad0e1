/*
 * Parses a JSON greeting-card configuration into GreetingCardItem lists, narrows them to visible
 * cards, and maps card ids or URLs to local files. getLocalGreetingCards walks CardList, then each
 * Category, then each Card, copying the category name and index onto every card before reading its
 * background, text, portrait and optional image layout. getVisibleCards is meant to run on that
 * parsed list. The file helpers all name files with WXUtil.getMD5FileName under
 * Constants.imageRootPath, so the same input string always resolves to the same cached file.
 */
package com.alibaba.mobileim.utility;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.greetingcard.GreetingCardItem;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GreetingCardsUtil {

	private static final String TAG = "GreetingCardsUtil";

	// =====================一级元素====================//
	/** 根元素 */
	public static final String CARDROOT = "CardList";

	/** 二级元素 */
	public static final String CATEGORY = "Category";

	// =====================二级元素属性+三级元素====================//
	public static final String CATEGORY_INDEX = "Index";

	public static final String CATEGORY_NAME = "Name";

	public static final String CARDS = "Card";

	// =====================三级元素属性+四级元素====================//
	public static final String CARDID = "CardID";

	public static final String VERSION = "Version";

	public static final String ENABLE = "Enable";
	// 背景图片
	public static final String BACKGROUND = "Background";

	public static final String TEXT = "Text";

	public static final String PORTRAIT = "Portrait";

	public static final String IMAGE = "Image";

	// =====================四级元素属性====================//
	public static final String URL = "URL";
	public static final String HEIGHT = "Height";
	public static final String WIDTH = "Width";
	public static final String XPOSITION = "XPosition";
	public static final String YPOSITION = "YPosition";
	public static final String FONTSIZE = "FontSizeAndroid";
	public static final String COLOR = "Color";
	public static final String GRAVITY = "HorizontalGravity";
	public static final String MAXLINE = "MaxInputLine";
	public static final String CONTENT = "Content";

	/**
	 * 将本地配置文件中的卡片数据全部解析出来
	 * @param localDatas 传入的卡片json数据
	 */
	public static LinkedList<GreetingCardItem> getLocalGreetingCards(String localDatas) {
		LinkedList<GreetingCardItem> list = new LinkedList<GreetingCardItem>();
		// Null or empty input yields an empty list rather than an exception.
		if (TextUtils.isEmpty(localDatas)) {
			return list;
		}
		try {
			JSONObject json = new JSONObject(localDatas);
			// Every key read with a getX call is required; a missing key or a value of the wrong
			// type throws JSONException and ends the whole parse.
			JSONArray categoryJsonArray = json.getJSONObject(CARDROOT)
					.getJSONArray(CATEGORY);

			for (int i = 0; i < categoryJsonArray.length(); i++) {
				JSONObject categoryJsonObject = categoryJsonArray.getJSONObject(i);
				String categoryName = categoryJsonObject.getString(CATEGORY_NAME);
				int categoryIndex = categoryJsonObject.getInt(CATEGORY_INDEX);

				JSONArray cardJsonArray = categoryJsonObject.getJSONArray(CARDS);

				for (int j = 0; j < cardJsonArray.length(); j++) {
					GreetingCardItem item = new GreetingCardItem();
					// Each card carries its category's name and index, so the flat result list can
					// still be grouped by category; a category with an empty Card array adds
					// nothing.
					item.setCategory(categoryName);
					item.setCategoryIndex(categoryIndex);

					JSONObject cardJsonObject = cardJsonArray.getJSONObject(j);
					item.setCardID(cardJsonObject.getString(CARDID));
					item.setVisible(cardJsonObject.getInt(ENABLE));
					item.setVersion(cardJsonObject.getString(VERSION));
					JSONObject bgJsonObject = cardJsonObject
							.getJSONObject(BACKGROUND);

					item.setCardBgImageHeight(bgJsonObject.getInt(HEIGHT));
					item.setCardBgImageWidth(bgJsonObject.getInt(WIDTH));
					item.setCardBgUrl(bgJsonObject.getString(URL));

					JSONObject textJsonObject = cardJsonObject
							.getJSONObject(TEXT);

					item.setCardTextX(textJsonObject.getInt(XPOSITION));
					item.setCardTextY(textJsonObject.getInt(YPOSITION));
					item.setCardTextWidth(textJsonObject.getInt(WIDTH));
					item.setCardTextSize(textJsonObject.getInt(FONTSIZE));

					// These literal keys match the COLOR, GRAVITY, MAXLINE and CONTENT constants.
					String color = textJsonObject.getString("Color");
					item.setCardTextColor(getColorFromHexString(color));
					String gravity = textJsonObject.getString("HorizontalGravity");
					item.setCardTextGravity(gravity);
					item.setCardTextMaxLines(textJsonObject.getInt("MaxInputLine"));
					item.setDefaultMsg(textJsonObject.getString("Content"));

					JSONObject headJsonObject = cardJsonObject
							.getJSONObject(PORTRAIT);
					item.setCardHeadX(headJsonObject.getInt(XPOSITION));
					item.setCardHeadY(headJsonObject.getInt(YPOSITION));

					// Image is the only optional block; without it the card's image position and
					// size keep whatever defaults GreetingCardItem has.
					if (cardJsonObject.has("Image")) {
						JSONObject imageJsonObject = cardJsonObject
								.getJSONObject(IMAGE);
						item.setCardImageX(imageJsonObject.getInt(XPOSITION));
						item.setCardImageY(imageJsonObject.getInt(YPOSITION));
						item.setCardImageWidth(imageJsonObject.getInt(WIDTH));
						item.setCardImageHeight(imageJsonObject.getInt(HEIGHT));
					}

					list.add(item);
				}
			}

		} catch (JSONException e) {
			WxLog.w(TAG, e);
			// Clearing on failure means callers get either every card or none, never a partly
			// parsed set.
			list.clear();
		}
		return list;
	}

	/**
	 * 转化字符颜色
	 * @param color
	 */
	private static int getColorFromHexString(String color) {
		// -1 marks a colour that could not be parsed. For example "0xFF00FF00" parses as the long
		// 4278255360, and the int cast keeps its 32 bits, giving opaque green (0xFF00FF00). Input
		// without the "0x" prefix, with bad hex digits, or too long for a long falls back to
		// Color.BLACK.
		long c = -1;
		if (color.startsWith("0x")) {
			try {
				c = Long.parseLong(color.substring(2), 16);

			} catch (Exception e) {
			}
		}
		if (c == -1) {
			return Color.BLACK;
		}
		else {
			return (int) c;
		}
	}

	/**
	 * 获取要显示的卡片
	 * @param dataSet
	 */
	public static LinkedList<GreetingCardItem> getVisibleCards(LinkedList<GreetingCardItem> dataSet) {
		// Builds a new list in the original order and leaves the input list unchanged.
		LinkedList<GreetingCardItem> mTimeCardDataSet = new LinkedList<GreetingCardItem>();
		for (GreetingCardItem item : dataSet) {
			if (item.isVisible()) {
				mTimeCardDataSet.add(item);
			}
		}
		return mTimeCardDataSet;
	}

	public static Bitmap getCardBgImage(String cardId) {

		// The card id itself is hashed, so the background must have been saved under the MD5 name
		// of that id.
		String imgFullFileName = WXUtil.getMD5FileName(cardId);
		imgFullFileName = Constants.imageRootPath + File.separator
				+ imgFullFileName;

		return FileTools.readBitmap(imgFullFileName);
	}
	
	public static boolean isCardImageExist(String url){
		// Only checks that the file is there; it does not check that the file is complete or
		// decodable.
		File imageFile = new File(Constants.imageRootPath,WXUtil.getMD5FileName(url));
		return imageFile.exists();
	}
	
	//  获取贺卡音频的本地文件路径
	public static String getGreetingCardSoundFilePath(String originalUrl){
		String url = "";
		if (!TextUtils.isEmpty(originalUrl)) {
			// Only strings that begin with "http" are mapped to a cached file path; anything else,
			// such as a local path, is returned unchanged, and null or empty input gives "".
			if (originalUrl.indexOf("http") == 0) {
				String imgFullFileName = WXUtil.getMD5FileName(originalUrl);
				imgFullFileName =  Constants.imageRootPath + File.separator
						+ imgFullFileName;
				url = imgFullFileName;
			} else {
				url = originalUrl;
			}
		}
		return url;
	}

}
