/*
 * Holds a buyer's body and shoe sizes and converts them to and from json text. setTradeSize parses
 * json and overwrites only the keys it finds. getTradeSizeParams turns every field into a string
 * map, and getTradeSize turns that map into json. Both directions use the same key constants, so
 * text produced by getTradeSize can be fed back into setTradeSize.
 */
package com.alibaba.mobileim.gingko.model.trade;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sizes, kept as the json object that the server stores under the same keys.
 */
public class TradeClothingSize implements ITradeClothingSize {

	private static final String TAG = "TradeClothingSize";
	/**
	 * These key names are both read and written here. Renaming one breaks the reading of text that
	 * was written under the old name.
	 */
	private static final String HEIGHT = "height";
	private static final String WEIGHT = "weight";
	private static final String BUST = "bust";
	private static final String SHOULDER = "shoulder";
	private static final String WAISTLINE = "waistline";
	private static final String WAISTLINE_UNIT = "waistlineUnit";
	private static final String HIPS = "hips";
	private static final String HIPS_UNIT = "hipsUnit";
	private static final String SNEAKER_SIZE = "sneakerSize";
	private static final String LEATHER_SIZE = "leatherSize";

	private int height;
	private int weight;
	private int bust;
	private int shoulder;
	private float waistline;
	private String waistlineUnit;
	private float hips;
	private String hipsUnit;
	private int sneakerSize;
	private int leatherSize;

	/**
	 * Reads the sizes from json text; empty or broken text leaves them as they were.
	 */
	public void setTradeSize(String tradeSize) {
		// Null or empty text returns early, so every field keeps its current value.
		if (TextUtils.isEmpty(tradeSize)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(tradeSize);
			// Each opt call falls back to the current value. For example, the input {"height":170}
			// sets height to 170 and leaves every other field as it was. A value that cannot be
			// read as a number also keeps the old one.
			height = json.optInt(HEIGHT, height);
			weight = json.optInt(WEIGHT, weight);
			bust = json.optInt(BUST, bust);
			shoulder = json.optInt(SHOULDER, shoulder);
			// optDouble reads the value as a double and it is then narrowed to float. For example,
			// 68.5 stays 68.5, but a value with many decimal places is rounded.
			waistline = (float) json.optDouble(WAISTLINE, waistline);
			// If the key is absent, the current unit is kept. If it is present, its text replaces
			// the unit, including an empty string.
			waistlineUnit = json.optString(WAISTLINE_UNIT, waistlineUnit);
			hips = (float) json.optDouble(HIPS, hips);
			hipsUnit = json.optString(HIPS_UNIT, hipsUnit);
			sneakerSize = json.optInt(SNEAKER_SIZE, sneakerSize);
			leatherSize = json.optInt(LEATHER_SIZE, leatherSize);
		} catch (JSONException e) {
			// Only the JSONObject constructor throws here, and it does so before any field is
			// assigned, so broken text changes nothing.
			WxLog.w(TAG, "setTradeSize", e);
		}
	}

	public String getTradeSize() {
		// Every value in the map is a string, so the json holds, for example, "height":"170" and
		// "waistline":"70.0". setTradeSize still reads these back, because optInt and optDouble
		// parse numeric strings.
		return new JSONObject(getTradeSizeParams()).toString();
	}

	public Map<String, String> getTradeSizeParams() {
		// A HashMap, so the keys come out of the map and the json in no fixed order.
		Map<String, String> params = new HashMap<String, String>();
		params.put(HEIGHT, String.valueOf(height));
		params.put(WEIGHT, String.valueOf(weight));
		params.put(BUST, String.valueOf(bust));
		params.put(SHOULDER, String.valueOf(shoulder));
		params.put(WAISTLINE, String.valueOf(waistline));
		// A null unit is written as an empty string, so after a round trip the unit reads back as
		// "" and not as null.
		params.put(WAISTLINE_UNIT, waistlineUnit == null ? "" : waistlineUnit);
		params.put(HIPS, String.valueOf(hips));
		params.put(HIPS_UNIT, hipsUnit == null ? "" : hipsUnit);
		params.put(SNEAKER_SIZE, String.valueOf(sneakerSize));
		params.put(LEATHER_SIZE, String.valueOf(leatherSize));
		return params;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public int getBust() {
		return bust;
	}

	public void setBust(int bust) {
		this.bust = bust;
	}

	@Override
	public int getShoulder() {
		return shoulder;
	}

	public void setShoulder(int shoulder) {
		this.shoulder = shoulder;
	}

	@Override
	public float getWaistline() {
		return waistline;
	}

	public void setWaistline(float waistline) {
		this.waistline = waistline;
	}

	@Override
	public String getWaistlineUnit() {
		return waistlineUnit;
	}

	public void setWaistlineUnit(String waistlineUnit) {
		this.waistlineUnit = waistlineUnit;
	}

	@Override
	public float getHips() {
		return hips;
	}

	public void setHips(float hips) {
		this.hips = hips;
	}

	@Override
	public String getHipsUnit() {
		return hipsUnit;
	}

	public void setHipsUnit(String hipsUnit) {
		this.hipsUnit = hipsUnit;
	}

	@Override
	public int getSneakerSize() {
		return sneakerSize;
	}

	public void setSneakerSize(int sneakerSize) {
		this.sneakerSize = sneakerSize;
	}

	@Override
	public int getLeatherSize() {
		return leatherSize;
	}

	public void setLeatherSize(int leatherSize) {
		this.leatherSize = leatherSize;
	}
}
