/*
 * Carries a show flag and a URL as strings, stored and returned unchanged, plus a map for extra
 * keys.
 */
package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

import java.util.HashMap;
import java.util.Map;

public class Traceability {

	/**
	 * The flag is a string rather than a boolean, so callers compare its text themselves, and null
	 * means it was never set.
	 */
	private String isShowTraceability;
	private String taceabilityUrl;
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public String getIsShowTraceability() {
		return isShowTraceability;
	}

	public void setIsShowTraceability(String isShowTraceability) {
		this.isShowTraceability = isShowTraceability;
	}

	public String getTaceabilityUrl() {
		return taceabilityUrl;
	}

	public void setTaceabilityUrl(String taceabilityUrl) {
		this.taceabilityUrl = taceabilityUrl;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}
	
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
