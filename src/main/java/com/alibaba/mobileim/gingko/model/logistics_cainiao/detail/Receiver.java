/*
 * Four text parts of a delivery address: province, city, district and the rest of the address.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

/**
 * Where the package goes; each part of the address may be missing.
 */
public class Receiver {

	private String provinceName;
	private String cityName;
	private String districtName;
	/**
	 * adr holds the part of the address after the district, and it may be null like the other
	 * parts.
	 */
	private String adr;

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getAdr() {
		return adr;
	}

	public void setAdr(String adr) {
		this.adr = adr;
	}
}
