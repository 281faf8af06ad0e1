/*
 * Serializable, map-backed ApiResponse whose data is a String-to-Object map. getData narrows the
 * interface's Object return type to that Map.
 */
package com.taobao.cli.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiResponseVO<T> implements ApiResponse, Serializable {

	private static final long serialVersionUID = -5039237776973937561L;
    
	private String api;
	private String v;
	/**
	 * Both collections start empty rather than null, so callers can add entries directly. The
	 * setters replace them wholesale and may put null back.
	 */
	private List<String> ret = new ArrayList<String>();
	private Map<String, Object> data = new HashMap<String, Object>();

	
	public ApiResponseVO() {
	}

	@Override
	public List<String> getRet() {
		return ret;
	}

	@Override
	public Map<String, Object> getData() {
		return data;
	}
	
	@Override
	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	@Override
	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public void setRet(List<String> ret) {
		this.ret = ret;
	}
	
	
	@Override
	public String toString() {
		return "ApiResponseVO [api=" + api + ", v=" + v + ", ret=" + ret
				+ ", data=" + data + "]";
	}

}
