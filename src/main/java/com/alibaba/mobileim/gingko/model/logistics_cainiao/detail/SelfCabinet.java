/*
 * Holds a code, name, phone, longitude/latitude pair and flag values as plain strings, with
 * getters and setters that store and return them unchanged and no checks, plus an
 * additionalProperties map for keys with no field of their own.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

import java.util.HashMap;
import java.util.Map;

public class SelfCabinet {

	private String isGuiPackage;
	private String guestPhone;
	private String guiCode;
	private String guiName;
	/**
	 * Both coordinates are stored as strings, so code that plots or compares them must parse each
	 * one and handle null or malformed text itself.
	 */
	private String guiLng;
	private String guiLat;
	private String newLocker;
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public String getIsGuiPackage() {
		return isGuiPackage;
	}

	public void setIsGuiPackage(String isGuiPackage) {
		this.isGuiPackage = isGuiPackage;
	}

	public String getGuestPhone() {
		return guestPhone;
	}

	public void setGuestPhone(String guestPhone) {
		this.guestPhone = guestPhone;
	}

	public String getGuiCode() {
		return guiCode;
	}

	public void setGuiCode(String guiCode) {
		this.guiCode = guiCode;
	}

	public String getGuiName() {
		return guiName;
	}

	public void setGuiName(String guiName) {
		this.guiName = guiName;
	}

	public String getGuiLng() {
		return guiLng;
	}

	public void setGuiLng(String guiLng) {
		this.guiLng = guiLng;
	}

	public String getGuiLat() {
		return guiLat;
	}

	public void setGuiLat(String guiLat) {
		this.guiLat = guiLat;
	}

	public String getNewLocker() {
		return newLocker;
	}

	public void setNewLocker(String newLocker) {
		this.newLocker = newLocker;
	}

	/**
	 * Returns the live map itself, so callers change this object's extra entries directly;
	 * setAdditionalProperty overwrites a name that is already present.
	 */
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}
	
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
